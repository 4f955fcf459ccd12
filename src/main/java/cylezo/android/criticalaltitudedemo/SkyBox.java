/*
 * Draws a three-sided sky cube centred on the origin, with one textured square each for the north
 * (z = -size/2), east (x = +size/2) and west (x = -size/2) faces. The constructor uploads the
 * three bitmaps as GL textures and builds one four-vertex triangle-strip mesh per face. Textures
 * and meshes share the NORTH, EAST and WEST indices, so render binds texture i for mesh i. setSize
 * rebuilds only the meshes; destroy frees both.
 */
package cylezo.android.criticalaltitudedemo;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SkyBox
{
	private static final int NORTH = 0;
	private static final int EAST = 1;
	private static final int WEST = 2;
	
	private XOGMLMesh[] _meshes;
	private GL10 _gl;
	private float _size;
	private float _halfSize;
	private int[] _textures;
	
	public SkyBox(GL10 gl, Bitmap[] textures, float size)
	{
		// Bitmaps must come in north, east, west order to match the face constants.
		if(textures.length != 3)
			throw new IllegalArgumentException("length != 3");
		
		_gl = gl;
		_size = size;
		_halfSize = _size / 2f;
		
		_textures = new int[3];
		
		_gl.glGenTextures(3, _textures, 0);
		
		for(int i = 0; i < 3; ++i)
		{
			_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[i]);
			
			// Bitmap row 0 lands at t = 0, which the meshes give to their upper corners, so images
			// appear upright.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textures[i], 0);
			_gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			
			_gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			_gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Clamping keeps linear filtering at the borders from blending in texels from the
			// opposite edge, which would show seams where faces meet.
			_gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
			_gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
			
			// The caller's bitmaps are recycled here and cannot be used afterwards.
			textures[i].recycle();
		}
		
		buildMeshes();
	}
	
	
	private void buildMeshes()
	{
		_meshes = new XOGMLMesh[3];
	
		buildNorthMesh();
		buildEastMesh();
		buildWestMesh();
	}
	
	private void buildNorthMesh()
	{
		// Strip order is top-left, bottom-left, top-right, bottom-right. With size 80 the corners
		// span x and y from -40 to 40 at z = -40, and four strip vertices give two triangles.
		float[] vertices = {
			-_halfSize, _halfSize, -_halfSize,
			-_halfSize, -_halfSize, -_halfSize,
			_halfSize, _halfSize, -_halfSize,
			_halfSize, -_halfSize, -_halfSize
		};
		
		XOGMLMesh mesh = new XOGMLMesh(4, GL11.GL_TRIANGLE_STRIP, XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_UVS);
		
		((FloatBuffer)mesh.getVertexBuffer()).put(vertices);
		mesh.getVertexBuffer().rewind();
		
		float[] texCoords = {
			0f, 0f,
			0f, 1f,
			1f, 0f,
			1f, 1f
		};
		
		((FloatBuffer)mesh.getTexCoordBuffer()).put(texCoords);
		mesh.getTexCoordBuffer().rewind();
		
		_meshes[NORTH] = mesh;
	}
	
	private void buildEastMesh()
	{
		float[] vertices = {
			_halfSize, _halfSize, -_halfSize,
			_halfSize, -_halfSize, -_halfSize,
			_halfSize, _halfSize, _halfSize,
			_halfSize, -_halfSize, _halfSize
		};
		
		XOGMLMesh mesh = new XOGMLMesh(4, GL11.GL_TRIANGLE_STRIP, XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_UVS);
		
		((FloatBuffer)mesh.getVertexBuffer()).put(vertices);
		mesh.getVertexBuffer().rewind();
		
		float[] texCoords = {
			0f, 0f,
			0f, 1f,
			1f, 0f,
			1f, 1f
		};
		
		((FloatBuffer)mesh.getTexCoordBuffer()).put(texCoords);
		mesh.getTexCoordBuffer().rewind();
		
		_meshes[EAST] = mesh;
	}
	
	private void buildWestMesh()
	{
		float[] vertices = {
			-_halfSize, _halfSize, _halfSize,
			-_halfSize, -_halfSize, _halfSize,
			-_halfSize, _halfSize, -_halfSize,
			-_halfSize, -_halfSize, -_halfSize
		};
		
		XOGMLMesh mesh = new XOGMLMesh(4, GL11.GL_TRIANGLE_STRIP, XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_UVS);
		
		((FloatBuffer)mesh.getVertexBuffer()).put(vertices);
		mesh.getVertexBuffer().rewind();
		
		float[] texCoords = {
			0f, 0f,
			0f, 1f,
			1f, 0f,
			1f, 1f
		};
		
		((FloatBuffer)mesh.getTexCoordBuffer()).put(texCoords);
		mesh.getTexCoordBuffer().rewind();
		
		_meshes[WEST] = mesh;
	}
	
	
	public void destroy()
	{
		// Meshes.
		for(int i = 0; i < 3; ++i)
			_meshes[i].destroy();
		
		// Textures.
		_gl.glDeleteTextures(3, _textures, 0);
	}
	
	
	public float getSize()
	{
		return _size;
	}
	
	public void setSize(float size)
	{
		if(_size == size)
			return;
		
		_size = size;
		// Textures are kept; only the geometry depends on the size.
		_halfSize = _size / 2f;
		
		for(int i = 0; i < 3; ++i)
			_meshes[i].destroy();
		
		buildMeshes();
	}
	
	
	public void render()
	{
		_gl.glDisable(GL10.GL_LIGHTING);
		// With depth testing off the sky writes no depth, so anything drawn after it covers it.
		// Culling is off so the faces show whichever way they wind.
		_gl.glDisable(GL10.GL_DEPTH_TEST);
		_gl.glDisable(GL10.GL_CULL_FACE);
		
		_gl.glActiveTexture(GL10.GL_TEXTURE0);
		_gl.glEnable(GL10.GL_TEXTURE_2D);
		
		for(int i = 0; i < 3; ++i)
		{
			_gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[i]);
			_meshes[i].render(_gl);
		}
		
		// The three states are switched on regardless of their earlier setting, and GL_TEXTURE_2D
		// is left enabled.
		_gl.glEnable(GL10.GL_LIGHTING);
		_gl.glEnable(GL10.GL_DEPTH_TEST);
		_gl.glEnable(GL10.GL_CULL_FACE);
	}
}
