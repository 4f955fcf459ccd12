/*
 * Exercises Matrix4f, Quaternion4f and BezierCurve with small inputs whose results can be worked
 * by hand. The tests pin down conventions a caller relies on: constructor arguments go row by row
 * with the translation in the last column, get takes row then column, angles are in radians,
 * translate, rotate and scale multiply on the right, and an operation that cannot succeed returns
 * false. Bezier inputs are flat arrays of x, y pairs, and the count of points is checked.
 */
package cylezo.android.criticalaltitudedemo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The math library: Matrix4f, Quaternion4f and BezierCurve through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class MathTest
{
	private static final float HALF_PI = (float)(Math.PI / 2);

	/**
	 * Compares each component to within 1e-4.
	 */
	private static void assertVector(float x, float y, float z, Vector3f v)
	{
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
		assertEquals(z, v.z, 1e-4f);
	}

	@Test
	public void matrixMath()
	{
		// Upper triangular with diagonal 2, 3, 4, 1 and translation (1, 2, 3), so the determinant
		// is the diagonal's product, 2·3·4·1 = 24.
		Matrix4f m = new Matrix4f(2, 0, 0, 1, 0, 3, 0, 2, 0, 0, 4, 3, 0, 0, 0, 1);
		assertEquals(24, m.determinant(), 1e-5f);

		Vector3f p = new Vector3f(1, 1, 1);
		// The point is scaled and moved: (2+1, 3+2, 4+3) = (3, 5, 7); the normal below skips the
		// translation and gives (2, 3, 4).
		m.transformPoint(p);
		assertVector(3, 5, 7, p);
		Vector3f n = new Vector3f(1, 1, 1);
		m.transformNormal(n);
		assertVector(2, 3, 4, n);

		Matrix4f inverse = new Matrix4f();
		assertTrue(m.invert(inverse));
		// Inverse times m must be the identity; in the 16-float array the diagonal sits at indices
		// 0, 5, 10 and 15, which are exactly those with i % 5 == 0.
		inverse.multiply(m);
		for (int i = 0; i < 16; i++)
		{
			assertEquals(i % 5 == 0 ? 1 : 0, inverse.get(i), 1e-5f);
		}

		Matrix4f t = new Matrix4f(m);
		// Transposing moves the translation's x of 1 from get(0, 3) to get(3, 0).
		t.transpose();
		assertEquals(1, t.get(3, 0), 0);
		assertEquals(0, t.get(0, 3), 0);

		Matrix4f sum = new Matrix4f(m);
		sum.add(m);
		sum.subtract(m);
		assertTrue(sum.equals(m));
		// After negate and multiply(-2) the matrix is 2m, with (0,0) = 4, (0,3) = 2, (2,3) = 6;
		// scale(0.5f) is a scale transform that halves only the first three columns, giving (0,0)
		// = 2 while (0,3) stays 2 and (2,3) stays 6.
		sum.negate();
		sum.multiply(-2);
		sum.scale(0.5f);
		assertEquals(2, sum.get(0, 0), 0);
		assertEquals(2, sum.get(0, 3), 0);
		assertEquals(6, sum.get(2, 3), 0);
		// setZero clears (3,3) as well, so the result is not the identity that the default
		// constructor gives.
		sum.setZero();
		assertEquals(0, sum.get(3, 3), 0);
		assertFalse(sum.isIdentity());
		assertTrue(new Matrix4f().isIdentity());
	}

	@Test
	public void rotationsTakeRadiansAndPostMultiply()
	{
		Vector3f p = new Vector3f(1, 0, 0);
		Matrix4f z = new Matrix4f();
		// Right-handed turns by π/2: about z, x goes to y; about x, y goes to z; about y, z goes
		// to x.
		z.rotateZ(HALF_PI);
		z.transformPoint(p);
		assertVector(0, 1, 0, p);

		Matrix4f x = new Matrix4f();
		x.rotateX(HALF_PI);
		p.set(0, 1, 0);
		x.transformPoint(p);
		assertVector(0, 0, 1, p);

		Matrix4f y = new Matrix4f();
		Matrix4f.createRotationY(HALF_PI, y);
		p.set(0, 0, 1);
		y.transformPoint(p);
		assertVector(1, 0, 0, p);

		// A rotation after a translation turns about the translated origin.
		Matrix4f m = new Matrix4f();
		// The rotation acts on the point first, taking (0, 0, 1) to (1, 0, 0), and the translation
		// then adds 5, giving (6, 0, 0).
		m.translate(5, 0, 0);
		m.rotateY(HALF_PI);
		p.set(0, 0, 1);
		m.transformPoint(p);
		assertVector(6, 0, 0, p);

		// The same quarter turn about z is built four ways; the axis (0, 0, 2) is not unit length
		// yet gives the same matrix.
		Quaternion4f q = new Quaternion4f();
		q.set(new Vector3f(0, 0, 1), HALF_PI);
		Matrix4f fromQuaternion = new Matrix4f();
		Matrix4f.createRotation(q, fromQuaternion);
		Matrix4f fromAxis = new Matrix4f();
		Matrix4f.createRotation(new Vector3f(0, 0, 2), HALF_PI, fromAxis);
		Matrix4f rotated = new Matrix4f();
		rotated.rotate(q);
		Matrix4f.createRotationZ(HALF_PI, z);
		assertArrayEquals(z.getArray(), fromQuaternion.getArray(), 1e-5f);
		assertArrayEquals(z.getArray(), fromAxis.getArray(), 1e-5f);
		assertArrayEquals(z.getArray(), rotated.getArray(), 1e-5f);
	}

	@Test
	public void singularMatrixDoesNotInvert()
	{
		// Row 1 is twice row 0, so the determinant is 0; invert returns false and the destination
		// is still the identity.
		Matrix4f m = new Matrix4f(1, 2, 3, 4, 2, 4, 6, 8, 0, 0, 1, 0, 0, 0, 0, 1);
		Matrix4f dst = new Matrix4f();
		assertEquals(0, m.determinant(), 0);
		assertFalse(m.invert(dst));
		assertTrue(dst.isIdentity());
	}

	@Test
	public void decomposeGivesBackScaleRotationAndTranslation()
	{
		Quaternion4f q = new Quaternion4f();
		q.set(new Vector3f(0, 1, 0), 0.8f);
		Matrix4f m = new Matrix4f();
		// m is translation times rotation times scale; decompose recovers scale (2, 3, 4) and
		// translation (1, 2, 3), and the rotation, about y only, is checked on y and w, starting
		// from all zeros so that a result must be written.
		m.translate(1, 2, 3);
		m.rotate(q);
		m.scale(2, 3, 4);

		Vector3f scale = new Vector3f();
		Quaternion4f rotation = new Quaternion4f(0, 0, 0, 0);
		Vector3f translation = new Vector3f();
		assertTrue(m.decompose(scale, rotation, translation));
		assertVector(2, 3, 4, scale);
		assertVector(1, 2, 3, translation);
		assertEquals(q.y, rotation.y, 1e-5f);
		assertEquals(q.w, rotation.w, 1e-5f);

		Matrix4f flat = new Matrix4f();
		// A zero y scale flattens the matrix, so neither getRotation nor decompose can succeed.
		flat.scale(1, 0, 1);
		assertFalse(flat.getRotation(rotation));
		assertFalse(flat.decompose(scale, rotation, translation));
	}

	@Test
	public void quaternionSlerpInverseAndConjugate()
	{
		Quaternion4f from = new Quaternion4f();
		Quaternion4f to = new Quaternion4f();
		to.set(new Vector3f(0, 0, 1), HALF_PI);
		Quaternion4f half = new Quaternion4f();
		// Halfway from no turn to a quarter turn about z is an eighth turn, whose quaternion has z
		// = sin(π/8) and w = cos(π/8).
		Quaternion4f.slerp(from, to, 0.5f, half);
		assertEquals(Math.sin(Math.PI / 8), half.z, 1e-5f);
		assertEquals(Math.cos(Math.PI / 8), half.w, 1e-5f);

		// The same rotation written with the opposite sign takes the same, shorter way.
		Quaternion4f negated = new Quaternion4f(-to.x, -to.y, -to.z, -to.w);
		// The negated quaternion is the same rotation; z still comes out as +sin(π/8), so slerp
		// takes the shorter arc rather than the long way round.
		Quaternion4f.slerp(from, negated, 0.5f, half);
		assertEquals(Math.sin(Math.PI / 8), half.z, 1e-5f);

		// (0, 0, 2, 0) has squared length 4, so its inverse is (0, 0, -0.5, 0) and the product is
		// the identity; the all-zero quaternion has no inverse.
		Quaternion4f q = new Quaternion4f(0, 0, 2, 0);
		Quaternion4f inverse = new Quaternion4f();
		assertTrue(q.inverse(inverse));
		Quaternion4f.multiply(q, inverse, inverse);
		assertTrue(inverse.equals(new Quaternion4f()));
		assertFalse(new Quaternion4f(0, 0, 0, 0).inverse());

		// The 9s make sure each component is overwritten: x, y, z are negated and w is kept.
		Quaternion4f conjugate = new Quaternion4f(9, 9, 9, 9);
		new Quaternion4f(1, 2, 3, 4).conjugate(conjugate);
		assertTrue(conjugate.equals(new Quaternion4f(-1, -2, -3, 4)));
	}

	@Test
	public void bezierCurves()
	{
		// Control points (0,0), (0,1), (1,1), (1,0); at t = 0.5 the weights are 1/8, 3/8, 3/8,
		// 1/8, giving x = (0+0+3+1)/8 = 0.5 and y = (0+3+3+0)/8 = 0.75, and for the values 0, 0.5,
		// 1, 0.25: (0 + 1.5 + 3 + 0.25)/8 = 0.59375.
		float[] cubic = { 0, 0, 0, 1, 1, 1, 1, 0 };
		assertArrayEquals(new float[] { 0.5f, 0.75f }, BezierCurve.pointEvaluation(cubic, 0.5f), 1e-6f);
		assertEquals(0.59375f, BezierCurve.interpolateCubic(0, 0.5f, 1, 0.25f, 0.5f), 1e-6f);
		// The line from (0,0) to (3,4) measures 5; the cubic's length is approximate, so it is
		// checked only to 0.01, and the angle of a line of slope 1 comes back in degrees, 45.
		assertEquals(5, BezierCurve.length(new float[] { 0, 0, 3, 4 }), 1e-5f);
		assertEquals(2, BezierCurve.length(cubic), 0.01f);
		assertEquals(45, BezierCurve.angleOfRotation(new float[] { 0, 0, 1, 1 }, 0), 1e-5f);

		// A straight line from (0, 0) to (4, 2): y is half of x.
		assertEquals(0.5f, BezierCurve.computeYGivenX(new float[] { 0, 0, 4, 2 }, 1), 1e-6f);
	}

	@Test
	public void bezierCurvesCheckTheNumberOfPoints()
	{
		// An odd count of floats and five points are both rejected.
		float[][] wrong = { { 0, 0, 1 }, { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 } };
		for (float[] points : wrong)
		{
			try
			{
				BezierCurve.pointEvaluation(points, 0.5f);
				// Thrown inside the try, this is not caught, since the catch takes only
				// IllegalArgumentException.
				throw new AssertionError("accepted " + points.length + " floats");
			}
			catch (IllegalArgumentException expected)
			{
			}
			try
			{
				BezierCurve.length(points);
				throw new AssertionError("measured " + points.length + " floats");
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}
}
