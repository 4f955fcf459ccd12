package cylezo.android.criticalaltitudedemo.util;

/**
 * Defines a quaternion with 4 float components.
 */
public class Quaternion4f
{
	public float x;
	public float y;
	public float z;
	public float w;
	
	/**
	 * Constructs the identity quaternion.
	 */
	public Quaternion4f()
	{
		w = 1;	// identity quaternion
	}
	
	/**
	 * Constructs a quaternion with the given components.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param w
	 */
	public Quaternion4f( float x, float y, float z, float w )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
	
	/**
	 * Constructs a quaternion as a copy of the given quaternion.
	 * 
	 * @param q the quaternion to copy.
	 */
	public Quaternion4f( Quaternion4f q )
	{
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;
	}
	
	/**
	 * Sets this quaternion to its complete conjugate.
	 */
	public final void conjugate()
	{
		// Leaves w unchanged. For a unit quaternion this produces the inverse rotation.
		x = -x;
		y = -y;
		z = -z;
	}
	
	/**
	 * Sets 'dst' to the conjugate of this quaternion.
	 */
	public final void conjugate( Quaternion4f dst )
	{
		dst.x = -x;
		dst.y = -y;
		dst.z = -z;
		dst.w = w;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object obj )
	{
		if ( obj instanceof Quaternion4f )
		{
			Quaternion4f q = (Quaternion4f) obj;
			return ( x == q.x && y == q.y && z == q.z && w == q.w );
		}
		else
		{
			return false;
		}		
	}
	
	public boolean equals( Quaternion4f q )
	{
		return ( x == q.x && y == q.y && z == q.z && w == q.w );
	}
	
	public int hashCode()
	{
		int h = 7;
		// Each component is scaled by 65536 and truncated, so components that differ by less than
		// 1/65536 can share a hash even though equals tells them apart.
		h = h * 23 + (int) ( 65536 * x );
		h = h * 23 + (int) ( 65536 * y );
		h = h * 23 + (int) ( 65536 * z );
		h = h * 23 + (int) ( 65536 * w );
		return h;
	}
	
	/**
	 * Sets this quaternion to the inverse of itself.
	 */
	public final boolean inverse()
	{
		x = -x;
		y = -y;
		z = -z;
		//	Check the square length and invert if not =1
		float norm = x * x + y * y + z * z + w * w;
		// Exact comparison: a quaternion within rounding of unit length still goes through the
		// division below.
		if ( norm == 1 )
		{
			return true;
		}
		else
		{
			// handle zero-length quaternion
			// A near-zero quaternion has no inverse. The components are left negated and false is
			// returned.
			if ( norm < 0.000001f )
			{
				return false;
			}
			else
			{
				// The inverse is the conjugate divided by the squared length.
				norm = 1 / norm;
				x = x * norm;
				y = y * norm;
				z = z * norm;
				w = w * norm;
				
				return true;
			}
		}
		
	}


	/**
	 * Sets 'dst' to be the inverse of this quaternion.
	 * 
	 * @param dst the destination quaternion.
	 */
	public final boolean inverse( Quaternion4f dst )
	{
		// dst is written first from this quaternion's components, so passing dst == this still
		// reads the original values.
		dst.set( -x, -y, -z, w );
		
		//	Check the square length and invert if not =1
		float norm = x * x + y * y + z * z + w * w;
		if ( norm == 1 )
		{
			return true;
		}
		else
		{
			// handle zero-length quaternion
			if ( norm < 0.000001f )
			{
				return false;
			}
			else
			{
				norm = 1 / norm;
				dst.x = dst.x * norm;
				dst.y = dst.y * norm;
				dst.z = dst.z * norm;
				dst.w = dst.w * norm;
				return true;
			}
		}
	}

	
	/**
	 * Determines whether this quaternion represents an identity
	 * rotation.
	 * 
	 * @return whether this quaternion represents an identity rotation.
	 */
	public final boolean isIdentity()
	{
		return ( x == 0 && y == 0 && z == 0 && w == 1 );
	}

		
	/**
	 * Multiplies this quaternion by the given quaternion.
	 * 
	 * @param q the quaternion to multiply by.
	 */
	public final void multiply( Quaternion4f q)
	{
		multiply( this, q, this );
	}


	/**
	 * Multiplies q1 by q2 and stores the result in 'dst'.
	 * 
	 * @param q1 the first quaternion.
	 * @param q2 the second quaternion.
	 * @param dst the the destination quaternion.
	 */
	public static void multiply( Quaternion4f q1, Quaternion4f q2, Quaternion4f dst )
	{
		float a = q1.w * q2.x + q1.x * q2.w + q1.y * q2.z - q1.z * q2.y;
		float b = q1.w * q2.y - q1.x * q2.z + q1.y * q2.w + q1.z * q2.x;
		float c = q1.w * q2.z + q1.x * q2.y - q1.y * q2.x + q1.z * q2.w;
		float d = q1.w * q2.w - q1.x * q2.x - q1.y * q2.y - q1.z * q2.z;
		
		dst.x = a;
		dst.y = b;
		dst.z = c;
		dst.w = d;
	}

	/**
	 * Normalizes this quaternion.
	 */
	public final void normalize()
	{
		float mag = x * x + y * y + z * z + w * w;
		
		// Exact check that skips the sqrt when the length is already exactly 1.
		if( mag != 1.0f )
		{
			mag = (float) Math.sqrt( mag );
			
			if ( mag < 0.000001f )
			{
				// leave a zero-length quaternion unchanged
			}
			else
			{
				mag = 1.0f / mag;
			
				x = x * mag;
				y = y * mag;
				z = z * mag;
				w = w * mag;
			}
		}
		
	}
	
	/**
	 * Sets 'dst' to this quaternion normalized to unit length.
	 * 
	 * @param dst the destination vector.
	 */
	public final void normalize( Quaternion4f dst )
	{
		// Copies first so that a zero-length quaternion still leaves dst holding the input.
		dst.set( x, y, z, w );
		
		float mag = x * x + y * y + z * z + w * w;
		
		if( mag != 1.0f )
		{
			mag = (float) Math.sqrt( mag );
			
			if ( mag < 0.000001f )
			{
				// leave a zero-length quaternion unchanged
			}
			else
			{
				mag = 1.0f / mag;
			
				dst.x = dst.x * mag;
				dst.y = dst.y * mag;
				dst.z = dst.z * mag;
				dst.w = dst.w * mag;
			}
		}
	}
	
	/**
	 * Sets the values of this quaternion.
	 * 
	 * @param x the new X value.
	 * @param y the new Y value.
	 * @param z the new Z value.
	 * @param w the new W value.
	 */
	public final void set( float x, float y, float z, float w )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
	
	/**
	 * Sets the values of this quaternion to the values in the given array, starting at
	 * the specified offset.  Values in the offset are in the order x, y, z, w.
	 * 
	 * @param array the array containing this quaternion's new values.
	 * @param offset the offset into the array where the x value is located.
	 */
	public final void set( float[] array, int offset )
	{
		this.x = array[offset];
		this.y = array[offset + 1];
		this.z = array[offset + 2];
		this.w = array[offset + 3];
	}
	
	/**
	 * Sets this quaternion to the rotation matrix.
	 * 
	 * @param m the rotation matrix.
	 */
	public final void set( Matrix4f m )
	{
		// Delegates extraction of the rotation to Matrix4f.getRotation, and discards the success
		// flag it returns.
		m.getRotation( this );
	}
	
	/**
	 * Sets this quaternion to the values of the given quaternion.
	 * 
	 * @param q the quaternion to copy.
	 */
	public final void set( Quaternion4f q )
	{
		this.x = q.x;
		this.y = q.y;
		this.z = q.z;
		this.w = q.w;
	}

	/**
	 * Sets this quaternion to the given axis and angle.
	 * 
	 * @param axis the axis of rotation.
	 * @param angle the angle of rotation.
	 */
	public final void set( Vector3f axis, float angle )
	{
		// A quaternion stores the half-angle: angle 180 degrees gives w = cos(90) = 0. The axis is
		// expected to be unit length, or the result will not be a unit quaternion.
		angle *= 0.5f;
		
		float sinAngle = (float) Math.sin( angle );
		x = axis.x * sinAngle;
		y = axis.y * sinAngle;
		z = axis.z * sinAngle;
		
		w = (float) Math.cos( angle );
	}
	
	/**
	 * Sets this quaternion to the identity quaternion.
	 */
	public final void setIdentity()
	{
		x = y = z = 0;
		w = 1;
	}
	

	/**
	 * Sets dst to the spherical linear interpolation between q1 and q2 by amount of 'alpha'
	 * 
	 * @param q1 the first quaternion.
	 * @param q2 the other quaternion.
	 * @param alpha alpha in the range [0,1].
	 */
	public static void slerp( Quaternion4f q1, Quaternion4f q2, float alpha, Quaternion4f dst )
	{
		slerp( q1.x, q1.y, q1.z, q1.w, q2.x, q2.y, q2.z, q2.w, alpha, dst );
	}

	
	/**
	 * Gets a string representation of the quaternion.
	 * 
	 * @return the string.
	 */
	public String toString()
	{
		StringBuffer b = new StringBuffer( 30 );
		b.append( '(' );
		
		b.append( x );
		b.append( ", " );
		
		b.append( y );
		b.append( ", " );
		
		b.append( z );
		b.append( ", " );
		
		b.append( w );
		b.append( ')' );
		
		return b.toString();
	}
	
	
	/**
	 * Takes the shorter way round, and falls back to a normalized linear blend where the two are
	 * too close for the sine to be divided by.
	 */
	private static void slerp( float fromX, float fromY, float fromZ, float fromW, float toX, float toY, float toZ, float toW, float alpha, Quaternion4f dst )
	{
		float cosOmega = fromX * toX + fromY * toY + fromZ * toZ + fromW * toW;
		if ( cosOmega < 0 )
		{
			cosOmega = -cosOmega;
			toX = -toX;
			toY = -toY;
			toZ = -toZ;
			toW = -toW;
		}
		float from = 1 - alpha;
		float to = alpha;
		if ( cosOmega < 0.9999f )
		{
			float omega = (float) Math.acos( cosOmega );
			float sinOmega = (float) Math.sin( omega );
			from = (float) Math.sin( from * omega ) / sinOmega;
			to = (float) Math.sin( to * omega ) / sinOmega;
		}
		dst.set( from * fromX + to * toX, from * fromY + to * toY, from * fromZ + to * toZ, from * fromW + to * toW );
		dst.normalize();
	}

}
