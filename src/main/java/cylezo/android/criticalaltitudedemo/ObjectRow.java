package cylezo.android.criticalaltitudedemo;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * One row of obstacles across the plane's path: 15 slots side by side, each empty (radius 0),
 * a building or a balloon. Offsets are relative to the row's translation.
 */
public class ObjectRow
{
	/**
	 * Buildings are drawn opaque in draw(), and balloons blended in drawAlpha().
	 */
	public static final int TYPE_BUILDING = 0;
	/** A balloon: it drifts sideways and can be passed over or under. */
	public static final int TYPE_MOVING = 1;
	
	public static final int SLOTS = 15;
	private static final float SLOT_WIDTH = 4.0f;
	private static final float GROUND = 3.0f;
	private static final float BUILDING_RADIUS = 1.5f;
	/** Above the plane's ceiling of 14, so a building can't be flown over. */
	private static final float BUILDING_HEIGHT = 15.0f;
	private static final float BALLOON_RADIUS = 1.0f;
	private static final float DRIFT = 1.0f;
	
	/**
	 * These meshes are static, so every row shares them; they are built once when the class loads.
	 */
	private static XOGMLMesh _buildingMesh = buildBuildingMesh();
	private static XOGMLMesh _balloonMesh = buildBalloonMesh();
	
	private int _rowNumber;
	private float _transX = 0.0f;
	/**
	 * Balloons are drawn at _transY plus their offset, but buildings always stand at GROUND.
	 */
	private float _transY = GROUND;
	private float _transZ;
	private boolean _hasFinished = false;
	private boolean _hasBonus = false;
	/**
	 * This is the balloons' swing phase, advanced by 0.05 on every drawAlpha call.
	 */
	private float _drift = 0.0f;
	
	private int[] _types = new int[SLOTS];
	private float[] _radius = new float[SLOTS];
	private float[] _offsetX = new float[SLOTS];
	private float[] _offsetY = new float[SLOTS];
	private float[] _offsetZ = new float[SLOTS];
	
	/**
	 * The layout depends only on level, stage and row number, and grows by one obstacle with
	 * each stage played (up to 12 of the 15 slots); a quarter of them are balloons.
	 */
	public ObjectRow(int rowNumber, int level, int stage)
	{
		_rowNumber = rowNumber;
		// Rows are spaced 20 + level + stage apart, so at level 1, stage 1, row 0 sits at -22 and
		// row 14 at -330.
		_transZ = (rowNumber + 1) * (-20.0f - level - stage);
		
		// The fixed seed rebuilds the same layout every time for a given level, stage and row.
		Random random = new Random(level * 10000 + stage * 100 + rowNumber);
		// Level 1, stage 1 gives 3 obstacles and level 2, stage 1 gives 8; the cap of 12 keeps
		// free slots left among the 15.
		int count = Math.min(2 + (level - 1) * 5 + stage, 12);
		// placed only counts a pick that lands on an empty slot, so an occupied slot just draws
		// again.
		for (int placed = 0; placed < count; )
		{
			int j = random.nextInt(SLOTS);
			if (_radius[j] == 0)
			{
				// Integer division gives SLOTS / 2 = 7, so slot 0 is at -28, slot 7 at 0 and slot
				// 14 at 28.
				_offsetX[j] = (j - SLOTS / 2) * SLOT_WIDTH;
				// Each obstacle is jittered between -2 and 2 along z.
				_offsetZ[j] = random.nextFloat() * 4.0f - 2.0f;
				if (random.nextInt(4) == 0)
				{
					// Centre 6.5 to 10.5 high: the plane (3.5 to 14) fits over or under it.
					_types[j] = TYPE_MOVING;
					_radius[j] = BALLOON_RADIUS;
					_offsetY[j] = 3.5f + random.nextFloat() * 4.0f;
				}
				else
				{
					_types[j] = TYPE_BUILDING;
					// A building keeps an offsetY of 0.
					_radius[j] = BUILDING_RADIUS;
				}
				placed++;
			}
		}
	}
	
	/**
	 * A building's sides and top, wound clockwise seen from outside, as Game draws with GL_CW;
	 * it stands on y = 0 at its centre.
	 */
	private static XOGMLMesh buildBuildingMesh()
	{
		float h = BUILDING_RADIUS;
		float top = BUILDING_HEIGHT;
		// Each face: bottom-left corner, right edge and up edge seen from outside, normal.
		float[][] faces = {
			{ -h, 0, h,    2 * h, 0, 0,    0, top, 0,    0, 0, 1 },
			{ h, 0, -h,    -2 * h, 0, 0,   0, top, 0,    0, 0, -1 },
			{ h, 0, h,     0, 0, -2 * h,   0, top, 0,    1, 0, 0 },
			{ -h, 0, -h,   0, 0, 2 * h,    0, top, 0,    -1, 0, 0 },
			{ -h, top, h,  2 * h, 0, 0,    0, 0, -2 * h, 0, 1, 0 }
		};
		// Five faces of 4 corners make 20 vertices, and two triangles each make 30 indices.
		XOGMLMesh mesh = new XOGMLMesh(20, 30, GL10.GL_TRIANGLES,
			XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_NORMALS | XOGMLMesh.FORMAT_UVS);
		FloatBuffer vertices = (FloatBuffer)mesh.getVertexBuffer();
		FloatBuffer normals = (FloatBuffer)mesh.getNormalBuffer();
		FloatBuffer uvs = (FloatBuffer)mesh.getTexCoordBuffer();
		ShortBuffer indices = mesh.getIndexBuffer();
		for (int f = 0; f < faces.length; f++)
		{
			float[] face = faces[f];
			// Corners bottom-left, top-left, bottom-right, top-right.
			for (int corner = 0; corner < 4; corner++)
			{
				// For corners 0 to 3, right runs 0, 0, 1, 1 and up runs 0, 1, 0, 1.
				int right = corner / 2;
				int up = corner % 2;
				for (int k = 0; k < 3; k++)
				{
					vertices.put(face[k] + right * face[3 + k] + up * face[6 + k]);
					normals.put(face[9 + k]);
				}
				uvs.put(right);
				// The top corners get v = 0 and the bottom ones v = 1.
				uvs.put(1 - up);
			}
			short first = (short)(f * 4);
			// The face's corners 0, 1, 2 and 2, 1, 3 form its two triangles, both wound the same
			// way.
			indices.put(new short[] { first, (short)(first + 1), (short)(first + 2),
				(short)(first + 2), (short)(first + 1), (short)(first + 3) });
		}
		// The buffers are rewound so GL reads each one from its start.
		vertices.rewind();
		normals.rewind();
		uvs.rewind();
		indices.rewind();
		return mesh;
	}
	
	/**
	 * A balloon's quad facing the camera, wound clockwise, with its corner of the effects
	 * texture.
	 */
	private static XOGMLMesh buildBalloonMesh()
	{
		float r = BALLOON_RADIUS;
		// The strip order is bottom-left, top-left, bottom-right, top-right, which makes two
		// clockwise triangles.
		float[] vertices = {
			-r, -r, 0,
			-r, r, 0,
			r, -r, 0,
			r, r, 0
		};
		float[] texCoords = {
			0.25f, 0.125f,
			0.25f, 0.0f,
			0.375f, 0.125f,
			0.375f, 0.0f
		};
		XOGMLMesh mesh = new XOGMLMesh(4, GL10.GL_TRIANGLE_STRIP, XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_UVS);
		((FloatBuffer)mesh.getVertexBuffer()).put(vertices);
		mesh.getVertexBuffer().rewind();
		((FloatBuffer)mesh.getTexCoordBuffer()).put(texCoords);
		mesh.getTexCoordBuffer().rewind();
		return mesh;
	}
	
	/**
	 * Draws the row's buildings; Game binds their texture and enables the arrays first.
	 */
	public void draw(GL10 gl)
	{
		// The arrays are set up once for all of the row's buildings; the push and pop around each
		// one restore the matrix.
		_buildingMesh.beginInstances(gl);
		for (int j = 0; j < SLOTS; j++)
		{
			if (_radius[j] > 0 && _types[j] == TYPE_BUILDING)
			{
				gl.glPushMatrix();
				// Only x and z are offset here; a building's y is GROUND whatever _transY holds.
				gl.glTranslatef(_transX + getOffsetX(j), GROUND, _transZ + getOffsetZ(j));
				_buildingMesh.renderInstance(gl);
				gl.glPopMatrix();
			}
		}
		_buildingMesh.endInstances(gl);
	}
	
	/**
	 * Moves the balloons on by one frame and draws them blended; Game binds the effects texture
	 * first. A retired row shows nothing.
	 */
	public void drawAlpha(GL10 gl)
	{
		// The phase moves on before the finished check, so it also advances for a retired row.
		_drift += 0.05f;
		if (_hasFinished)
		{
			return;
		}
		// Front faces are set to clockwise to match the balloon quad's winding.
		gl.glFrontFace(GL10.GL_CW);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_balloonMesh.beginInstances(gl);
		for (int j = 0; j < SLOTS; j++)
		{
			if (_radius[j] > 0 && _types[j] == TYPE_MOVING)
			{
				gl.glPushMatrix();
				gl.glTranslatef(_transX + getOffsetX(j), _transY + getOffsetY(j), _transZ + getOffsetZ(j));
				_balloonMesh.renderInstance(gl);
				gl.glPopMatrix();
			}
		}
		_balloonMesh.endInstances(gl);
		// Blending is turned off again so that later opaque drawing is not blended.
		gl.glDisable(GL10.GL_BLEND);
	}
	
	public int getRowNumber()
	{
		return _rowNumber;
	}
	
	public float getTransX()
	{
		return _transX;
	}
	
	public void setTransX(float transX)
	{
		_transX = transX;
	}
	
	public float getTransY()
	{
		return _transY;
	}
	
	public float getTransZ()
	{
		return _transZ;
	}
	
	public void setTransZ(float transZ)
	{
		_transZ = transZ;
	}
	
	public boolean hasFinished()
	{
		return _hasFinished;
	}
	
	public void setHasFinished(boolean hasFinished)
	{
		_hasFinished = hasFinished;
	}
	
	public boolean hasBonus()
	{
		return _hasBonus;
	}
	
	public void setHasBonus(boolean hasBonus)
	{
		_hasBonus = hasBonus;
	}
	
	public int getType(int slot)
	{
		return _types[slot];
	}
	
	public float getRadius(int slot)
	{
		return _radius[slot];
	}
	
	/** A balloon's offset swings up to DRIFT either side of its slot as it drifts. */
	public float getOffsetX(int slot)
	{
		if (_types[slot] == TYPE_MOVING)
		{
			// Adding the slot to the phase keeps a row's balloons out of step. At 0.05 a frame,
			// one full swing takes about 126 frames.
			return _offsetX[slot] + DRIFT * (float)Math.sin(_drift + slot);
		}
		return _offsetX[slot];
	}
	
	public float getOffsetY(int slot)
	{
		return _offsetY[slot];
	}
	
	public float getOffsetZ(int slot)
	{
		return _offsetZ[slot];
	}
}
