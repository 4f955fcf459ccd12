package cylezo.android.criticalaltitudedemo.util;

/**
 * Defines a vector with 3 float components.
 */
public class Vector3f
{
	public float x;
	public float y;
	public float z;
	
	/**
	 * Constructs the zero vector.
	 */
	public Vector3f()
	{
	}
	
	/**
	 * Constructs a vector with the given components.
	 */
	public Vector3f( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Sets the values of this vector.
	 */
	public final void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Normalizes this vector to unit length; a zero-length vector is left unchanged.
	 */
	public final void normalize()
	{
		float mag = (float) Math.sqrt( x * x + y * y + z * z );
		
		// Any vector shorter than 0.000001, not only the zero vector, is left as it is.
		if ( mag >= 0.000001f )
		{
			mag = 1.0f / mag;
			x = x * mag;
			y = y * mag;
			z = z * mag;
		}
	}
	
	/**
	 * Subtracts v from this vector in place.
	 */
	public final void subtract( Vector3f v )
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}
	
	/**
	 * Stores the cross product v1 x v2 in 'dst', which may be one of the inputs.
	 */
	public static void cross( Vector3f v1, Vector3f v2, Vector3f dst )
	{
		// The results go into locals first, so that dst may be v1 or v2.
		float cx = v1.y * v2.z - v1.z * v2.y;
		float cy = v1.z * v2.x - v1.x * v2.z;
		float cz = v1.x * v2.y - v1.y * v2.x;
		
		dst.x = cx;
		dst.y = cy;
		dst.z = cz;
	}
	
	public boolean equals( Object obj )
	{
		if ( obj instanceof Vector3f )
		{
			Vector3f v = (Vector3f) obj;
			// Components are compared exactly, so 0.0f and -0.0f count as equal.
			return ( x == v.x && y == v.y && z == v.z );
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		int h = 7;
		// Each component is scaled by 65536 and truncated, so vectors that are equal hash equally;
		// 0.0f and -0.0f both give 0.
		h = h * 23 + (int) ( 65536 * x );
		h = h * 23 + (int) ( 65536 * y );
		h = h * 23 + (int) ( 65536 * z );
		return h;
	}
}
