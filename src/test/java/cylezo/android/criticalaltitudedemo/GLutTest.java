package cylezo.android.criticalaltitudedemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GLutTest
{
	/** Game's projection: 90 degrees up and down, twice as wide as high. */
	@Test
	public void perspectiveFieldOfView()
	{
		// With fovy 90, f = 1, so an aspect of 2 gives m[0] = 0.5.
		float[] m = GLut.createPerspectiveFieldOfView(90, 2, 0.1f, 1000);
		assertEquals(0.5f, m[0], 1e-6f);
		assertEquals(1, m[5], 1e-6f);
		assertEquals(-1, m[11], 0);
		// m[15] is 0, so w comes only from -z.
		assertEquals(0, m[15], 0);
		// A point on the near plane lands on depth -1, one on the far plane on +1.
		assertEquals(-1, (m[10] * -0.1f + m[14]) / 0.1f, 1e-4f);
		assertEquals(1, (m[10] * -1000 + m[14]) / 1000, 1e-4f);
	}
}
