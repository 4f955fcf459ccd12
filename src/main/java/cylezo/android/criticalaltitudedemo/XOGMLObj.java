/*
 * Turns a mesh file into an XOGMLMesh in one of two ways. loadBinary checks a four-byte id, reads
 * counts and flag bytes, then fixed-size blocks of positions, optional normals, texture
 * coordinates, colors and 16-bit indices, and copies them into the mesh's int or float buffers.
 * loadText reads a whole OBJ-style text stream into a byte array, and parse walks it with a shared
 * cursor, collecting positions, texture coordinates, normals and triangle faces in instance
 * vectors. buildIndexedData expands each face corner into a Vertex, optionally merging equal ones
 * through a hash table, and buildXOGMLMesh writes the attributes and index list into a new mesh.
 * Each loadText call uses a fresh importer, and loadInternal resets all shared state before
 * parsing.
 */
package cylezo.android.criticalaltitudedemo;

import cylezo.android.criticalaltitudedemo.util.Vector3f;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class XOGMLObj {
	/**
	 * _data holds the whole text input and _pos is the parse cursor into it; every read helper
	 * advances _pos, so they must run in file order.
	 */
	private byte[] _data;
	private int _pos;
	private StringBuffer _token = new StringBuffer(50);
	/**
	 * Maps a Vertex to its index in _finalVertices so that equal corners share one index; used
	 * only when _optimize is set.
	 */
	private Hashtable _vertexLookupTable = new Hashtable();
	private Vector _vertices = new Vector();
	private Vector _normals = new Vector();
	private Vector _uvs = new Vector();
	private Vector _faces = new Vector();
	private Vector _finalVertices = new Vector();
	/**
	 * Grows by one entry per face corner, so it ends with three indices per face, in face order.
	 */
	private short[] _finalIndices;
	private boolean _optimize;

	public static XOGMLMesh loadText(InputStream stream, boolean optimize) throws IOException{
		XOGMLObj importer = new XOGMLObj();
		return importer.loadInternal(stream, optimize);
	}

	public static XOGMLMesh loadBinary(InputStream stream) throws IOException{
		DataInputStream in = new DataInputStream(stream);
		// The four id bytes must match in order; the || chain stops reading at the first byte that
		// differs.
		if(in.readByte()!='O'||in.readByte()!='B'||in.readByte()!='J'||in.readByte()!='B'){
			throw new IOException("Invalid OBJ binary file id.");
		}

		// After the id come two ints (vertex count, index count), then five flag bytes in which
		// only the value 1 counts as true.
		int vCount = in.readInt();
		int iCount = in.readInt();

		boolean tristrip = (in.readByte()==1);
		boolean fixedPoint = (in.readByte()==1);

		boolean hasNormals = (in.readByte()==1);
		boolean hasTexCoords = (in.readByte()==1);
		boolean hasColors = (in.readByte()==1);

		// read each block
		int size;
		
		// Each position takes 12 bytes, three 4-byte values that are ints in fixed-point mode and
		// floats otherwise; for example 100 vertices need 1200 bytes.
		size = vCount*12;
		byte[] vBlock = new byte[size];
		// A single read() may return fewer bytes than asked for even when the stream has more, so
		// each block is read until it is full or the stream ends.
		if(readBlock(in, vBlock)!=size){
			throw new IOException("Failed to read all vertices.");
		}

		int vFormat = XOGMLMesh.FORMAT_VERTICES;
		if(fixedPoint){
			vFormat |= XOGMLMesh.FORMAT_FIXED_POINT;
		}
		
		byte[] nBlock = null;
		if(hasNormals==true){
			size = vCount*12;
			nBlock = new byte[size];
			if(readBlock(in, nBlock)!=size){
				throw new IOException("Failed to read all normals.");
			}
			vFormat |= XOGMLMesh.FORMAT_NORMALS;
		}

		byte[] uvBlock = null;
		if(hasTexCoords==true){
			// Texture coordinates have two 4-byte components, 8 bytes per vertex; colors below
			// have four, 16 bytes per vertex.
			size = vCount*8;
			uvBlock = new byte[size];
			if(readBlock(in, uvBlock)!=size){
				throw new IOException("Failed to read all texture coordinates.");
			}
			vFormat |= XOGMLMesh.FORMAT_UVS;
		}

		byte[] cBlock = null;
		if(hasColors==true){
			size = vCount*16;
			cBlock = new byte[size];
			if(readBlock(in, cBlock)!=size){
				throw new IOException("Failed to read all color values.");
			}
			vFormat |= XOGMLMesh.FORMAT_COLORS;
		}

		byte[] iBlock = null;
		// With an index count of zero no index block is read and the mesh is built without an
		// index buffer.
		if(iCount>0){
			// Indices are 16-bit, 2 bytes each; 300 indices need 600 bytes.
			size = iCount*2;
			iBlock = new byte[size];
			if(readBlock(in, iBlock)!=size){
				throw new IOException("Failed to read all indices.");
			}
		}

		XOGMLMesh m;
		if(iBlock==null){
			m = new XOGMLMesh(vCount, tristrip?GL10.GL_TRIANGLE_STRIP:GL10.GL_TRIANGLES, vFormat);
		}else{
			m = new XOGMLMesh(vCount, iCount, tristrip?GL10.GL_TRIANGLE_STRIP:GL10.GL_TRIANGLES, vFormat);
		}

		// ByteBuffer.wrap uses big-endian order by default, so every block is read as big-endian
		// ints, floats or shorts; each buffer is rewound after filling so it is read from its
		// start.
		if(fixedPoint){
			IntBuffer vbo = (IntBuffer)m.getVertexBuffer();
			vbo.put(ByteBuffer.wrap(vBlock).asIntBuffer());
			vbo.rewind();
			if(nBlock!=null){
				vbo = (IntBuffer)m.getNormalBuffer();
				vbo.put(ByteBuffer.wrap(nBlock).asIntBuffer());
				vbo.rewind();
			}
			if(uvBlock!=null){
				vbo = (IntBuffer)m.getTexCoordBuffer();
				vbo.put(ByteBuffer.wrap(uvBlock).asIntBuffer());
				vbo.rewind();
			}
			if(cBlock!=null){
				vbo = (IntBuffer)m.getColorBuffer();
				vbo.put(ByteBuffer.wrap(cBlock).asIntBuffer());
				vbo.rewind();
			}
			if(iBlock!=null){
				ShortBuffer ibo = m.getIndexBuffer();
				ibo.put(ByteBuffer.wrap(iBlock).asShortBuffer());
				ibo.rewind();
			}
		}else{
			FloatBuffer vbo = (FloatBuffer)m.getVertexBuffer();
			vbo.put(ByteBuffer.wrap(vBlock).asFloatBuffer());
			vbo.rewind();
			if(nBlock!=null){
				vbo = (FloatBuffer)m.getNormalBuffer();
				vbo.put(ByteBuffer.wrap(nBlock).asFloatBuffer());
				vbo.rewind();
			}
			if(uvBlock!=null){
				vbo = (FloatBuffer)m.getTexCoordBuffer();
				vbo.put(ByteBuffer.wrap(uvBlock).asFloatBuffer());
				vbo.rewind();
			}
			if(cBlock!=null){
				vbo = (FloatBuffer)m.getColorBuffer();
				vbo.put(ByteBuffer.wrap(cBlock).asFloatBuffer());
				vbo.rewind();
			}
			if(iBlock!=null){
				ShortBuffer ibo = m.getIndexBuffer();
				ibo.put(ByteBuffer.wrap(iBlock).asShortBuffer());
				ibo.rewind();
			}
		}
		return m;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// parse methods
	/////////////////////////////////////////////////////////////////////////////////////////

	XOGMLObj(){
	}

	private XOGMLMesh loadInternal(InputStream stream, boolean optimize) throws IOException{
		_pos = 0;
		_data = null;
		_token.setLength(0);
		_optimize = optimize;
		_vertexLookupTable.clear();
		_vertices.removeAllElements();
		_normals.removeAllElements();
		_uvs.removeAllElements();
		_faces.removeAllElements();
		_finalVertices.removeAllElements();
		_finalIndices = new short[0];
		// The stream is read to its end: available() may count fewer bytes than the file holds.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while((len = stream.read(buff))!=-1){
			data.write(buff, 0, len);
		}
		_data = data.toByteArray();

		// The order matters: parse fills the raw lists that buildIndexedData looks up, and
		// buildXOGMLMesh needs the final vertices and indices it produces.
		parse();
		buildIndexedData();
		return buildXOGMLMesh();
	}

	private void parse() throws IOException{
		while(_pos<_data.length){
			// Dispatch is on the first byte of a line, and each branch consumes up to the start of
			// the next line; for 'v' the second byte picks a normal ("vn"), a texture coordinate
			// ("vt") or otherwise a position.
			switch(_data[_pos]){
			case '#':
				nextLine();
				break;
			case 'v':
				if(_data[_pos+1]=='n'){
					readNormal();
				}else if(_data[_pos+1]=='t'){
					readTexCoord();
				}else{
					readVertex();
				}
				break;
			case 'f':
				readFace();
				break;
			case 'g':
				// groups are ignored
				nextLine();
				break;
			default:
				// ignore this line
				nextLine();
				break;	
			}
		}
	}

	private void readVertex() throws IOException{
		float x, y, z;
		// Skips the "v " prefix; the texture and normal readers skip three bytes for "vt " and "vn
		// ".
		_pos += 2;
		x = readFloat();
		y = readFloat();
		z = readFloat();
		_vertices.addElement(new Vector3f(x, y, z));
		nextLine();
	}

	private void readTexCoord() throws IOException{
		float u, v;
		_pos += 3;
		u = readFloat();
		v = readFloat();
		// Only u and v are read; they are kept in a Vector3f whose z is zero.
		_uvs.addElement(new Vector3f(u, v, 0));
		nextLine();
	}

	private void readNormal() throws IOException{
		float x, y, z;
		_pos += 3;
		x = readFloat();
		y = readFloat();
		z = readFloat();
		_normals.addElement(new Vector3f(x, y, z));
		nextLine();
	}

	private void readFace() throws IOException{
		_pos += 2;
		Face f = new Face();
		String[] parts;
		int index = 0;
		// nextToken stops before whitespace or a line break without consuming the newline, so the
		// loop only takes tokens from this face's line and ends at an empty token.
		while(nextToken()!=false&&_token.length()!=0){
			// A fourth corner raises IOException, so only triangles are accepted.
			if(index>=3){
				throw new IOException("Input XOGMLMesh is not triangulated. Illegal number of vertices for face: "+index);
			}
			// OBJ indices start at 1: "3/7/2" gives vertex 2, uv 6, normal 1; "3//2" has an empty
			// uv part, so uv is -1; "3" alone sets both uv and normal to -1.
			parts = _token.toString().split("/");
			f.vertexIndices[index] = Integer.parseInt(parts[0]) - 1;
			if(parts.length>=2&&parts[1].length()>0){
				f.uvIndices[index] = Integer.parseInt(parts[1]) - 1;
			}else{
				f.uvIndices[index] = -1;
			}
			if(parts.length>=3&&parts[2].length()>0){
				f.normalIndices[index] = Integer.parseInt(parts[2]) - 1;
			}else{
				f.normalIndices[index] = -1;
			}
			index++;
		}
		_faces.addElement(f);
		nextLine();
	}

	private void skipWhitespace(){
		while(_pos<_data.length){
			switch(_data[_pos]){
			case '\t':
			case ' ':
				_pos++;
				break;
			default:
				return;
			}
		}
	}

	/**
	 * Skips leading spaces and tabs, then collects bytes up to whitespace, a line break or the end
	 * of data; it returns true only if at least one byte was collected.
	 */
	private boolean nextToken(){
		_token.setLength(0);
		skipWhitespace();
		boolean rc = false;
		while(_pos<_data.length){
			switch(_data[_pos]){
			case '\t':
			case ' ':
			case '\r':
			case '\n':
				return rc;
			default:
				rc = true;
				_token.append((char)_data[_pos]);
				_pos++;
				break;
			}
		}
		return rc;
	}

	/**
	 * Reads into 'block' until it is full or the stream ends, returning the number of bytes read.
	 */
	private static int readBlock(InputStream in, byte[] block) throws IOException
	{
		int count = 0;
		int len;
		// read returns -1 at end of stream, which ends the loop early; the caller compares the
		// returned count with the block size.
		while(count<block.length&&(len = in.read(block, count, block.length-count))!=-1){
			count += len;
		}
		return count;
	}

	private float readFloat() throws IOException
	{
		// Raises EOFException when no token is found before the line ends or the data runs out.
		if(nextToken()==false){
			throw new EOFException();
		}
		return Float.parseFloat(_token.toString());
	}

	private short readShort() throws IOException
	{
		if(nextToken()==false){
			throw new EOFException();
		}
		return Short.parseShort(_token.toString());
	}

	private String readLine() throws IOException
	{
		int pos = _pos;
		readLine();
		_pos = pos;
		int len = _pos;
		if(len==0){
			return "";
		}else{
			return new String(_data, pos, len, "ISO-8859-1").trim();
		}
	}

	/**
	 * Moves to the first byte after the next run of CR/LF bytes, so blank lines in that run are
	 * skipped too; with no line break left it stops at the end of the data.
	 */
	private void nextLine()
	{
		boolean rc = false;
		while(_pos<_data.length){
			switch(_data[_pos]){
			case '\r':
			case '\n':
				rc = true;
				_pos++;
				continue;
			}
			if(rc==true){
				return;
			}
			_pos++;
		}
	}

	/**
	 * Each face adds its three corners in order, so the index list stays grouped in triangles with
	 * the file's winding.
	 */
	private void buildIndexedData(){
		int faceCount = _faces.size();
		for(int i=0;i<faceCount;i++){
			Face f = (Face)_faces.elementAt(i);
			addVertex(f.vertexIndices[0], f.uvIndices[0], f.normalIndices[0]);
			addVertex(f.vertexIndices[1], f.uvIndices[1], f.normalIndices[1]);
			addVertex(f.vertexIndices[2], f.uvIndices[2], f.normalIndices[2]);
		}
	}

	/**
	 * With _optimize, corners with equal position, uv and normal share one index: two triangles
	 * sharing an edge give 4 vertices and 6 indices instead of 6 and 6. Without it every corner
	 * becomes a new vertex.
	 */
	void addVertex(int vIndex, int uvIndex, int nIndex){
		Vertex v = new Vertex();
		v.position = (Vector3f)_vertices.elementAt(vIndex);
		if(uvIndex!=-1){
			v.uv = (Vector3f)_uvs.elementAt(uvIndex);
		}
		if(nIndex!=-1){
			v.normal = (Vector3f)_normals.elementAt(nIndex);
		}

		int index;
		if(_optimize==true){
			Integer it = (Integer)_vertexLookupTable.get(v);
			if(it==null){
				index = _finalVertices.size();
				_finalVertices.addElement(v);
				_vertexLookupTable.put(v, new Integer(index));
			}else{
				index = it.intValue();
			}
		}else{
			index = _finalVertices.size();
			_finalVertices.addElement(v);
		}
		
		// update the index array
		_finalIndices = XOGMLoader.resizeArray(_finalIndices, _finalIndices.length+1);
		_finalIndices[_finalIndices.length-1] = (short)index;
	}

	private XOGMLMesh buildXOGMLMesh() throws IOException{
		XOGMLMesh m;
		int vCount = _finalVertices.size();
		int iCount = _finalIndices.length;
		int vFormat;
		boolean hasUVs, hasNormals, hasColors;

		// The first vertex decides which attributes the mesh has; any later vertex that differs
		// destroys the mesh and raises IOException. With no faces, elementAt(0) throws
		// ArrayIndexOutOfBoundsException.
		Vertex v = (Vertex)_finalVertices.elementAt(0);
		hasUVs = (v.uv!=null);
		hasNormals = (v.normal!=null);
		hasColors = false;
		// build the vertex buffer
		vFormat = XOGMLMesh.FORMAT_VERTICES;
		if(hasUVs){
			vFormat |= XOGMLMesh.FORMAT_UVS;
		}
		if(hasNormals){
			vFormat |= XOGMLMesh.FORMAT_NORMALS;
		}
		if(hasColors){
			vFormat |= XOGMLMesh.FORMAT_COLORS;
		}
		m = new XOGMLMesh(vCount, iCount, GL10.GL_TRIANGLES, vFormat);

		FloatBuffer vBuffer =(FloatBuffer)m.getVertexBuffer();
		FloatBuffer uvBuffer = (FloatBuffer)m.getTexCoordBuffer();
		FloatBuffer nBuffer = (FloatBuffer)m.getNormalBuffer();
		FloatBuffer cBuffer = (FloatBuffer)m.getColorBuffer();
		ShortBuffer iBuffer = m.getIndexBuffer();

		for(int i=0;i<vCount;i++){
			v = (Vertex)_finalVertices.elementAt(i);
			if(hasUVs!=(v.uv!=null)){
				m.destroy();
				throw new IOException("Inconsistent uvs found (only some faces have uvs specified).");
			}
			if(hasNormals!=(v.normal!=null)){
				m.destroy();
				throw new IOException("Inconsistent normals found (only some faces have normals specified).");
			}
			vBuffer.put(v.position.x);
			vBuffer.put(v.position.y);
			vBuffer.put(-v.position.z); // flip the z axis
			if(hasUVs){
				uvBuffer.put(v.uv.x);
				uvBuffer.put(v.uv.y);
			}
			if(hasNormals){
				nBuffer.put(v.normal.x);
				nBuffer.put(v.normal.y);
				nBuffer.put(-v.normal.z); // flip the z axis
			}
			if(hasColors){
				//  TODO: add support for colors
				cBuffer.put(1);
				cBuffer.put(1);
				cBuffer.put(1);
				cBuffer.put(1);
			}
		}
		for(int i=0;i<_finalIndices.length;i++){
			iBuffer.put(_finalIndices[i]);
		}
		vBuffer.rewind();
		if(uvBuffer!=null){
			uvBuffer.rewind();
		}
		if(nBuffer!=null){
			nBuffer.rewind();
		}
		if(cBuffer!=null){
			cBuffer.rewind();
		}
		iBuffer.rewind();
		return m;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// helper methods
	/////////////////////////////////////////////////////////////////////////////////////////

	private static int toFP(float value){
		// Converts to 16.16 fixed point by scaling by 65536 and truncating; 1.5 becomes 98304.
		return (int)(value * 65536.0f);
	}

	private class Face{
		int[] vertexIndices = new int[3];
		int[] uvIndices = new int[3];
		int[] normalIndices = new int[3];
	}

	private class Vertex{
		Vector3f position;
		Vector3f uv;
		Vector3f normal;

		/**
		 * Starts at 7 and applies hash*23 plus the fixed-point value for each component, adding uv
		 * and normal terms only when they are present.
		 */
		public int hashCode()
		{
			int hash = 7;
			hash = appendHash(hash, position.x);
			hash = appendHash(hash, position.y);
			hash = appendHash(hash, position.z);
			if(uv!=null){
				hash = appendHash(hash, uv.x);
				hash = appendHash(hash, uv.y);
			}
			if(normal!=null){
				hash = appendHash(hash, normal.x);
				hash = appendHash(hash, normal.y);
				hash = appendHash(hash, normal.z);
			}
			return hash;
		}
		
		private int appendHash(int hash, float value){
			return (((hash * 23) + toFP(value)));
		}

		/**
		 * uv and normal must each be absent on both vertices or present on both and equal.
		 */
		public boolean equals(Object o)
		{
			if (this == o){
				return true;
			}
			Vertex other;
			other = (Vertex)o;
			if(!position.equals(other.position)){
				return false;
			}
			if(uv==null){
				if(other.uv!=null){
					return false;
				}
			}else{
				if(other.uv==null){
					return false;
				}
				if(!uv.equals(other.uv)){
					return false;
				}
			}
			if(normal==null){
				if(other.normal!=null){
					return false;
				}
			}else{
				if(other.normal==null){
					return false;
				}
				if(!normal.equals(other.normal)){
					return false;
				}
			}
			return true;
		}
	}
}
