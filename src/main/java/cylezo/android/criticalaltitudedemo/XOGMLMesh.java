/*
 * Holds one drawable mesh as direct, native-order NIO buffers. These are positions plus optional
 * normals, texture coordinates, colours and 16-bit indices, each sized from the vertex count and
 * stored as floats or GL_FIXED ints. Callers fill the buffers through the getters and rewind them.
 * They then draw with render, which sets the client arrays, draws and turns the texture-coordinate
 * arrays off again. Alternatively, beginInstances, repeated renderInstance calls and endInstances
 * set the arrays once for several draws. The static load overloads read bytes from the SD card,
 * the classpath, an array or a stream, and choose a text or binary XOGMLObj parser from the name's
 * ending.
 */
package cylezo.android.criticalaltitudedemo;

import android.content.res.Resources;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class XOGMLMesh
{
	/**
	 * Bit flags combined with | into vertexFormat. FORMAT_VERTICES is required, and
	 * FORMAT_FIXED_POINT switches every attribute buffer from GL_FLOAT to GL_FIXED.
	 */
	public static final int FORMAT_VERTICES = 1;
	public static final int FORMAT_NORMALS = 2;
	public static final int FORMAT_UVS = 4;
	public static final int FORMAT_COLORS = 8;
	public static final int FORMAT_FIXED_POINT = 16;
	
	protected int _vertexCount;
	/**
	 * Counts primitives of the current mode (points, lines or triangles), not only triangles.
	 */
	protected int _triangleCount;
	protected int _indexCount;
	protected int _mode;
	protected int _vertexType;
	protected int _vertexFormat;
	
	protected Buffer _vertices;
	protected Buffer _normals;
	/**
	 * Slot i feeds texture unit i. It starts with one slot, which stays null unless FORMAT_UVS is
	 * set.
	 */
	protected Buffer[] _uvs = new Buffer[1];
	protected Buffer _colors;
	protected ShortBuffer _indices;
	
	public XOGMLMesh(int vertexCount, int mode, int vertexFormat)
	{
		this(vertexCount, 0, mode, vertexFormat);
	}
	
	public XOGMLMesh(int vertexCount, int indexCount, int mode, int vertexFormat)
	{
		if((vertexFormat & FORMAT_VERTICES) == 0)
			throw new IllegalArgumentException("FORMAT_VERTICES must always be included in vertexFormat flags.");
		
		_vertexCount = vertexCount;
		_indexCount = indexCount;
		_mode = mode;
		_vertexFormat = vertexFormat;
		
		// The count comes from indices when there are any, otherwise from vertices. A 4-vertex
		// GL_TRIANGLE_STRIP gives 4 - 2 = 2, and 9 indices of GL_TRIANGLES give 3.
		switch(mode)
		{
			case GL11.GL_POINTS:
				_triangleCount = (indexCount == 0 ? vertexCount : indexCount);
				break;
			case GL11.GL_LINES:
				_triangleCount = (indexCount == 0 ? (vertexCount / 2) : (indexCount / 2));
				break;
			case GL11.GL_LINE_LOOP:
				_triangleCount = (indexCount == 0 ? vertexCount : indexCount);
				break;
			case GL11.GL_LINE_STRIP:
				_triangleCount = (indexCount == 0 ? (vertexCount - 1) : (indexCount - 1));
				break;
			case GL11.GL_TRIANGLES:
				_triangleCount = (indexCount == 0 ? (vertexCount / 3) : (indexCount / 3));
				break;
			case GL11.GL_TRIANGLE_FAN:
			case GL11.GL_TRIANGLE_STRIP:
				_triangleCount = (indexCount == 0 ? (vertexCount - 2) : (indexCount - 2));
				break;
			default:
				throw new IllegalArgumentException("Unsupported mode: " + mode);
		}
		
		boolean fixedPoint = ((vertexFormat & FORMAT_FIXED_POINT) == FORMAT_FIXED_POINT);
		
		_vertexType = (fixedPoint ? GL11.GL_FIXED : GL11.GL_FLOAT);
		
		// VERTICES.
		if(fixedPoint)
		{
			// Each component takes four bytes either way, since a GL_FIXED value is a 32-bit int.
			// Positions have 3 components, so 4 vertices take 48 bytes, which is 12 floats.
			_vertices = ByteBuffer.allocateDirect(vertexCount * 3 * 4)
				.order(ByteOrder.nativeOrder()).asIntBuffer();
		}
		else
		{
			_vertices = ByteBuffer.allocateDirect(vertexCount * 3 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		
		// NORMALS.
		if((vertexFormat & FORMAT_NORMALS) == FORMAT_NORMALS)
		{
			if(fixedPoint)
			{
				_normals = ByteBuffer.allocateDirect(vertexCount * 3 * 4)
					.order(ByteOrder.nativeOrder()).asIntBuffer();
			}
			else
			{
				_normals = ByteBuffer.allocateDirect(vertexCount * 3 * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}
		
		// TEXCOORDS.
		if((vertexFormat & FORMAT_UVS) == FORMAT_UVS)
		{
			if(fixedPoint)
			{
				_uvs[0] = ByteBuffer.allocateDirect(vertexCount * 2 * 4)
					.order(ByteOrder.nativeOrder()).asIntBuffer();
			}
			else
			{
				_uvs[0] = ByteBuffer.allocateDirect(vertexCount * 2 * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}
		
		// COLORS.
		if((vertexFormat & FORMAT_COLORS) == FORMAT_COLORS)
		{
			if(fixedPoint)
			{
				// Colours take four components per vertex, matching the size 4 passed to
				// glColorPointer.
				_colors = ByteBuffer.allocateDirect(vertexCount * 4 * 4)
					.order(ByteOrder.nativeOrder()).asIntBuffer();
			}
			else
			{
				_colors = ByteBuffer.allocateDirect(vertexCount * 4 * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}
		
		// INDICES.
		if(indexCount > 0)
		{
			// Always GL_UNSIGNED_SHORT
			_indices = ByteBuffer.allocateDirect(indexCount * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		}
	}
	
	
	private void destroyBuffer(Buffer buf)
	{
		// clear only resets position and limit; the memory goes once nothing refers to the buffer.
		buf.clear();
	}
	
	public void destroy()
	{
		if(_vertices != null)
		{
			destroyBuffer(_vertices);
			_vertices = null;
		}
		
		if(_normals != null)
		{
			destroyBuffer(_normals);
			_normals = null;
		}
		
		for(int i = 0; i < _uvs.length; ++i)
		{
			if(_uvs[i] != null)
				destroyBuffer(_uvs[i]);
		}
		// An empty array makes getTexCoordBuffer return null and lets the texture-unit loops in
		// render run zero times.
		_uvs = new Buffer[0];
		
		if(_colors != null)
		{
			destroyBuffer(_colors);
			_colors = null;
		}
		
		if(_indices != null)
		{
			destroyBuffer(_indices);
			_indices = null;
		}
		
		_vertexCount = 0;
		_indexCount = 0;
		_triangleCount = 0;
	}
	
	
	public Buffer getVertexBuffer()
	{
		return _vertices;
	}
	
	public Buffer getNormalBuffer()
	{
		return _normals;
	}
	
	public Buffer getTexCoordBuffer()
	{
		return _uvs.length == 0 ? null : _uvs[0];
	}
	
	public void setTexCoordBuffer(Buffer buf)
	{
		_uvs[0] = buf;
	}
	
	public Buffer getTexCoordBuffer(int target)
	{
		// A target at or past the slot count yields null.
		return target >= _uvs.length ? null : _uvs[target];
	}
	
	public int getTexCoordBufferCount()
	{
		return _uvs.length;
	}
	
	/**
	 * Adds a new UV buffer to the list.
	 * If referToIndex is not equal to -1, the buffer at that index 
	 * will be added again. Otherwise a new buffer will be allocated.
	 */
	public int addTexCoordBuffer(int referToIndex)
	{
		Buffer newBuffer;
		
		// With -1, a buffer sized like the constructor's UV buffer is allocated. Any other value
		// reuses that existing buffer object, so both units read the same coordinates and share
		// one position.
		if(referToIndex == -1)
		{
			if(isFixedPoint())
			{
				newBuffer = ByteBuffer.allocateDirect(_vertexCount * 2 * 4)
				.order(ByteOrder.nativeOrder()).asIntBuffer();
			}
			else
			{
				newBuffer = ByteBuffer.allocateDirect(_vertexCount * 2 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}
		else
			newBuffer = _uvs[referToIndex];
		
		// Grows the array by one, keeps the existing slots and returns the new index, so starting
		// from one slot the first call returns 1.
		Buffer tmp[] = _uvs;
		
		_uvs = new Buffer[tmp.length + 1];
		System.arraycopy(tmp, 0, _uvs, 0, tmp.length);
		
		_uvs[_uvs.length-1] = newBuffer;
		
		return _uvs.length - 1;
	}
	
	public Buffer getColorBuffer()
	{
		return _colors;
	}
	
	public ShortBuffer getIndexBuffer()
	{
		return _indices;
	}
	
	
	public int getVertexCount()
	{
		return _vertexCount;
	}
	
	public int getTriangleCount()
	{
		return _triangleCount;
	}
	
	public int getMode()
	{
		return _mode;
	}
	
	public int getVertexFormat()
	{
		return _vertexFormat;
	}
	
	public boolean isFixedPoint()
	{
		return (_vertexFormat & FORMAT_FIXED_POINT) == FORMAT_FIXED_POINT;
	}
	
	
	public static XOGMLMesh load(byte[] data, String typeExtension) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		
		try
		{
			return load(in, typeExtension);
		}
		finally
		{
			in.close();
		}
	}
	
	public static XOGMLMesh load(Resources res, String path) throws IOException
	{
		if(path.toLowerCase().startsWith("file:///sdcard/"))
		{
			byte[] data = loadFromSD(res, path.substring(15)); 
			return load(data, path);
		}
		
		// Any other path is read from the classpath.
		return load(XOGMLMesh.class, path);
	}
	
	public static XOGMLMesh load(Class clazz, String path) throws IOException
	{
		// Resolved by Class.getResourceAsStream, so a path without a leading slash is relative to
		// this class's package.
		InputStream in = clazz.getResourceAsStream(path);
		
		if(in == null)
			throw new IOException("Unable to load resource: " + path);
		
		try
		{
			return load(in, path);
		}
		finally
		{
			in.close();
		}
	}
	
	
	public static XOGMLMesh load(InputStream in, String typeExtension) throws IOException
	{
		// An OBJB name does not end in OBJ, so it reaches the binary branch, and any other ending
		// returns null rather than throwing. The stream is not closed here; the calling overloads
		// close it.
		String type = typeExtension.toUpperCase();
		
		if(type.endsWith("OBJ"))
			return XOGMLObj.loadText(in, false);
		else if(type.endsWith("OBJB"))
			return XOGMLObj.loadBinary(in);
		
		else
			return null;
	}
	
	
	public static byte[] loadFromSD(Resources res, String path) throws IOException
	{
		// The path is relative to the SD card, the external storage directory.
		InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), path));
		
		try
		{
			// Reads 1 KB at a time and copies into a longer array after each read. For example,
			// 2500 bytes read as 1024, 1024 and 452 give lengths 1024, 2048 and 2500, and an empty
			// file gives a zero-length array.
			byte[] buf = new byte[1024];
			byte[] result = new byte[0];
			
			for(;;)
			{
				int bytesRead = in.read(buf);
				
				if(bytesRead == -1)
					break;
				
				byte[] tmp = result;
				result = new byte[result.length + bytesRead];
				
				System.arraycopy(tmp, 0, result, 0, tmp.length);
				System.arraycopy(buf, 0, result, tmp.length, bytesRead);
			}
			
			return result;
		}
		finally
		{
			in.close();
		}
	}
	
	
	/**
	 * Leaves the client active texture on the last UV unit, which endInstances resets to unit 0.
	 */
	public void beginInstances(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, _vertexType, 0, _vertices);
		
		// This disable applies only to the currently active client texture unit.
		if((_vertexFormat & FORMAT_UVS) == 0)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		else
		{
			for(int i = 0; i < _uvs.length; ++i)
			{
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				gl.glTexCoordPointer(2, _vertexType, 0, _uvs[i]);
			}
		}
		
		if(_normals == null)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		else
		{
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glNormalPointer(_vertexType, 0, _normals);
		}
		
		if(_colors == null)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		else
		{
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, _vertexType, 0, _colors);
		}
	}
	
	
	/**
	 * Draws with the arrays beginInstances set. The array path starts at vertex 0, and the index
	 * path uses _indexCount.
	 */
	public void renderInstance(GL10 gl)
	{
		if(_indices == null)
			gl.glDrawArrays(_mode, 0, _vertexCount);
		else
			gl.glDrawElements(_mode, _indexCount, GL11.GL_UNSIGNED_SHORT, _indices);
	}
	
	
	/**
	 * Turns off units above 0 only, so unit 0's texture-coordinate array and the normal and colour
	 * arrays stay enabled.
	 */
	public void endInstances(GL10 gl)
	{
		// Disable attributes.
		for(int i = 1; i < _uvs.length; ++i)
		{
			gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
			
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}
	
	
	public void render(GL10 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, _vertexType, 0, _vertices);
		
		if((_vertexFormat & FORMAT_UVS) == 0)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		else
		{
			// The loop runs in descending order so that it ends with unit 0 as the active client
			// texture.
			for(int i = _uvs.length - 1; i >= 0; --i)
			{
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
				gl.glTexCoordPointer(2, _vertexType, 0, _uvs[i]);
			}
		}
		
		// Reads and discards one pending GL error flag so that a later glGetError check does not
		// report it.
		gl.glGetError();
		
		if(_normals == null)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		else
		{
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glNormalPointer(_vertexType, 0, _normals);
		}
		
		if(_colors == null)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		else
		{
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, _vertexType, 0, _colors);
		}
		
		if(_indices == null)
			gl.glDrawArrays(_mode, 0, _vertexCount);
		else
			gl.glDrawElements(_mode, _indexCount, GL11.GL_UNSIGNED_SHORT, _indices);
			
		// Disable attributes.
		for(int i = _uvs.length - 1; i >= 0; --i)
		{
			// Unlike endInstances, this disables every UV unit and again ends on unit 0; the
			// normal and colour arrays stay as set.
			gl.glClientActiveTexture(GL10.GL_TEXTURE0 + i);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		
		gl.glGetError();
	}
}
