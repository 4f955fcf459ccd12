package cylezo.android.criticalaltitudedemo;

/**
 * GL utility matrices, as GLU builds them.
 */
public class GLut
{
	/**
	 * Returns the perspective projection that gluPerspective builds, as 16 floats in
	 * column-major order, ready for glLoadMatrixf.
	 * 
	 * @param fovy the field of view in the y direction, in degrees.
	 * @param aspect width divided by height.
	 * @param near the distance to the near clipping plane.
	 * @param far the distance to the far clipping plane.
	 */
	public static float[] createPerspectiveFieldOfView(float fovy, float aspect, float near, float far)
	{
		// f is the cotangent of half the field of view: at 90 degrees tan(45) = 1, so f = 1 and
		// m[0] = 1 / aspect.
		float f = 1.0f / (float)Math.tan(Math.toRadians(fovy) / 2.0);
		float[] m = new float[16];
		m[0] = f / aspect;
		m[5] = f;
		m[10] = (far + near) / (near - far);
		// This entry copies -z into w, which gives the perspective divide; m[15] stays 0.
		m[11] = -1.0f;
		// With near 0.1 and far 1000, m[10] and m[14] map z = -near to depth -1 and z = -far to
		// +1.
		m[14] = (2.0f * far * near) / (near - far);
		return m;
	}
}
