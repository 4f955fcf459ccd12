package cylezo.android.criticalaltitudedemo.util;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Defines a 4x4 floating point matrix.
 * 
 * Matrix4f are stored in column-major order in memory. This
 * is the same ordering that OpenGL uses internally.
 */
public class Matrix4f
{
	/**
	 * Sixteen floats in column-major order: element (row, col) sits at index col * 4 + row, so the
	 * translation occupies indices 12, 13 and 14. Every array-based helper and every
	 * android.opengl.Matrix call here assumes this layout.
	 */
	private float[] _m;
	
	/**
	 * Shared scratch vectors for createLookAt. Since they are static, two threads building look-at
	 * matrices at the same time would overwrite each other's intermediate results.
	 */
	static Vector3f forward = new Vector3f();
    static Vector3f up = new Vector3f();
    static Vector3f side = new Vector3f();
    static Vector3f trueUp = new Vector3f();
	
	/**
	 * Constructs a matrix initialized to the identity matrix:
	 * <p>
	 * <pre>
	 * [ 1 0 0 0 ]
	 * [ 0 1 0 0 ]
	 * [ 0 0 1 0 ]
	 * [ 0 0 0 1 ]
	 * </pre>
	 */
	public Matrix4f()
	{
		_m = new float[16];
		_m[0] = 1;
		_m[5] = 1;
		_m[10] = 1;
		_m[15] = 1;
	}
	
	/**
	 * Constructs a matrix with the provided values.
	 * 
	 * @param m00 the first element of the first row
	 * @param m01 the second element of the first row
	 * @param m02 ..
	 * @param m03 ..
	 * @param m10 .. 
	 * @param m11
	 * @param m12
	 * @param m13
	 * @param m20
	 * @param m21
	 * @param m22
	 * @param m23
	 * @param m30
	 * @param m31
	 * @param m32
	 * @param m33
	 */
	public Matrix4f( float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33 )
	{
		_m = new float[ 16 ];
		// The arguments arrive row by row but are stored column by column, so m01 (row 0, column
		// 1) ends up at index 4, not index 1.
		_m[0] = m00;  _m[1] = m10; _m[2] = m20; _m[3] = m30;
		_m[4] = m01; _m[5] = m11; _m[6] = m21; _m[7] = m31;
		_m[8] = m02; _m[9] = m12; _m[10] = m22; _m[11] = m32;
		_m[12] = m03; _m[13] = m13; _m[14] = m23; _m[15] = m33;
	}
	
	/**
	 * Constructs a matrix as a copy of the provided Matrix4f.
	 * 
	 * @param m the source matrix
	 */
	public Matrix4f( Matrix4f m )
	{
		_m = new float[ 16 ];
		// Only the values are copied, so later changes to either matrix do not affect the other.
		// The source must hold at least 16 elements.
		System.arraycopy( m._m, 0, _m, 0, 16 );
	}
	
	/**
	 * Constructs a matrix as a copy of the provided array.
	 * 
	 * @param m a 16 element array of values for this matrix
	 */
	public Matrix4f( float[] m )
	{
		_m = new float[ 16 ];
		// Reads exactly the first 16 elements; a shorter array throws and a longer one has its
		// tail ignored.
		System.arraycopy( m, 0, _m, 0, 16 );
	}
		
	/**
	 * Adds the specified scalar to each element in this matrix.
	 * 
	 * @param s the scalar
	 */
	public final void add( float s )
	{
		add( _m, s, _m );
	}
	
	/**
	 * Adds the specified scalar to each element in this matrix and stores the result in 'dst'.
	 * 
	 * @param s the scalar
	 * @param dst the destination matrix
	 */
	public final void add( float s, Matrix4f dst )
	{
		add( _m, s, dst._m );
	}
	
	/**
	 * Adds the specified matrix to this matrix.
	 * <p>
	 * This method computes <code>this + m1</code> and stores the result in this matrix.
	 * 
	 * @param m1 the matrix to be added
	 */
	public final void add( Matrix4f m1 )
	{
		add( _m, m1._m, _m );
	}
	
	/**
	 * Adds the two specified matrices and stores the result in 'dst'.
	 * <p>
	 * This method computes <code>m1 + m2</code> and stores the result in <code>dst</code>.
	 * 
	 * @param m1 the first matrix
	 * @param m2 the second matrix
	 * @param dst the destination matrix
	 */
	public static void add( Matrix4f m1, Matrix4f m2, Matrix4f dst )
	{
		add( m1._m, m2._m, dst._m );
	}
	
	/**
	 * Attempts to decompose this matrix into its scale, rotation, and translation components and assigns the values
	 * to the given scale, rotation, and translation parameters.
	 * 
	 * @param scale
	 * @param rotation
	 * @param translation
	 * @return true if successful, false otherwise.
	 */
	public final boolean decompose( Vector3f scale, Quaternion4f rotation, Vector3f translation )
	{
		return decompose( _m, scale, rotation, translation );
	}
	
	/**
	 * Computes the determinant of this matrix.
	 * 
	 * @return the determinant.
	 */
	public final float determinant( )
	{
		return determinant( _m );
	}
	
	/**
	 * Determines whether this matrix equals the one given  
	 * 
	 * @param obj
	 * @return true if obj is a Matrix4f with the same elements.
	 */
	public boolean equals( Object obj )
	{
		if ( obj instanceof Matrix4f )
		{
			Matrix4f m = (Matrix4f) obj;
			for ( int i = 0; i < 16; i++ )
			{
				// Exact float comparison: -0.0f equals 0.0f, NaN never equals itself, and values
				// that differ only by rounding compare as different.
				if ( _m[i] != m._m[i] )
				{	
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * An overload, not an override, so it is chosen only when the static type of the argument is
	 * Matrix4f. A null argument throws instead of returning false.
	 */
	public boolean equals( Matrix4f m )
	{
		for ( int i = 0; i < 16; i++ )
		{
			if ( _m[i] != m._m[i] )
			{	
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Stores this matrix in 'm'.
	 * 
	 * @param m the destination matrix.
	 */
	public final void get( float[] m )
	{
		System.arraycopy( _m, 0, m, 0, 16 );
	}
	
	/**
	 * Returns the specified element in this matrix.
	 * 
	 * @param index the index of the element to retrieve.
	 * @return the specified element.
	 */
	public final float get( int index )
	{
		return _m[ index ];
	}
	
	/**
	 * Returns the specified element in this matrix.
	 * 
	 * @param row the row of the element to retrieve.
	 * @param col the column of the element to retrieve.
	 * @return the specified element.
	 */
	public final float get( int row, int col )
	{
		// col << 2 equals col * 4, the column's starting offset in column-major storage. For
		// example, row 2, column 3 maps to 12 + 2 = 14.
		return _m[ ( col << 2 ) + row ];
	}
	
	/**
	 * Returns an array representing this matrix.
	 * 
	 * @return the array.
	 */
	public final float[] getArray()
	{
		// Returns the live backing array, so writes through it change this matrix directly.
		return _m;
	}
	
	/**
	 * Stores the specified column of this matrix in the given 4 element array.
	 * 
	 * @param column the column to store in the vector.
	 */
	public final void getColumn( int column, float[] v )
	{
		// A column is four consecutive elements starting at column * 4.
		int index = column << 2;
		
		v[0] = _m[index];
		v[1] = _m[index + 1];
		v[2] = _m[index + 2];
		v[3] = _m[index + 3];
	}
	
	/**
	 * Stores the first three elements of the specified column of this matrix in the given vector.
	 * 
	 * @param column the column to store in the vector.
	 */
	public final void getColumn( int column, Vector3f v )
	{
		int index = column << 2;
		
		v.x = _m[index];
		v.y = _m[index + 1];
		v.z = _m[index + 2];
	}
	
	/**
	 * Gets the rotation part of this matrix and store it in the given quaternion.
	 * 
	 * @param rotation
	 * @return true if successful, false otherwise.
	 */
	public final boolean getRotation( Quaternion4f rotation )
	{
		return getRotation( _m, rotation );
	}
	
	/**
	 * Stores the specified row of this matrix in the given 4 element array.
	 * 
	 * @param row the row to store in the vector.
	 */
	public final void getRow( int row, float[] v )
	{
		// A row is strided: its elements lie 4 apart, starting at index row.
		v[0] = _m[row];
		v[1] = _m[row + 4];
		v[2] = _m[row + 8];
		v[3] = _m[row + 12];
	}
	
	/**
	 * Stores the first three elements of the specified row of this matrix in the given vector.
	 * 
	 * @param row the row to store in the vector.
	 */
	public final void getRow( int row, Vector3f v )
	{
		v.x = _m[row];
		v.y = _m[row + 4];
		v.z = _m[row + 8];
	}
	
	/**
	 * Stores the scale part of this matrix in the given vector.
	 * 
	 * @param scale the vector in which to store the scale.
	 */
	public final void getScale( Vector3f scale )
	{
		getScale( _m, scale );
	}
	
	/**
	 * Gets the translation part of this matrix and stores it in 'translation'.
	 * 
	 * @param translation the vector in which to store the translation component of this matrix.
	 */
	public final void getTranslation( Vector3f translation )
	{
		translation.x = _m[12];
		translation.y = _m[13];
		translation.z = _m[14];
	}
	
	public int hashCode()
	{
		// The hash is accumulated as a float, so large elements or repeated multiplication by 7
		// can push it to infinity. The cast to int then saturates at Integer.MAX_VALUE.
		float h = 3;
		for ( int i = 0; i < 16; i++ )
		{
			h = 7 * h + _m[i];
		}
		// Scaling by 65536 before truncating keeps fractional differences in the result. For
		// example, h = 0.5 hashes to 32768 instead of 0.
		return (int) ( h * 65536 );
	}

	/**
	 * Inverts this matrix in place.
	 */
	public final boolean invert()
	{
		return invert( _m, _m );
	}

	/**
	 * Inverts this matrix and stores the result in <code>dst</code>.
	 * 
	 * @param dst the destination matrix.
	 */
	public final boolean invert( Matrix4f dst )
	{
		return invert( _m, dst._m );
	}


	/**
	 * Determines if this matrix is the identity matrix.
	 * 
	 * @return Whether or not the matrix represents an identity.
	 */
	public final boolean isIdentity()
	{
		return isIdentity( _m );
	}


	/**
	 * Multiplies this matrix by the specified scalar.
	 * 
	 * @param s the scalar
	 */
	public final void multiply( float s )
	{	
		multiply( _m, s, _m );
	}
	
	/**
	 * Multiplies this matrix by the specified scalar and stores the result in 'dst'.
	 * 
	 * @param s the scalar.
	 * @param dst the destination matrix.
	 */
	public final void multiply( float s, Matrix4f dst )
	{
		multiply( _m, s, dst._m );
	}
	
	/**
	 * Multiples this matrix with the provided matrix.
	 * @param m1 the matrix to multiply this matrix by
	 */
	public final void multiply( Matrix4f m1 )
	{
		// Passes this object as both source and destination; the static multiply computes into a
		// new array first.
		multiply( this, m1, this );
	}
	
	/**
	 * Multiplies m1 with m2 and puts the result in dst.
	 * 
	 * @param m1 the first matrix.
	 * @param m2 the second matrix.
	 * @param dst the destination matrix.
	 */
	public static void multiply( Matrix4f m1, Matrix4f m2, Matrix4f dst )
	{
		// Computes m1 * m2. Under column-vector convention m2 is applied to a vector first, then
		// m1. multiplyMM's result must not overlap its inputs, so it goes through a new array.
		float[] result = new float[16];
		Matrix.multiplyMM( result, 0, m1._m, 0, m2._m, 0 );
		System.arraycopy( result, 0, dst._m, 0, 16 );
	}

	
	/**
	 * Negates this matrix.
	 */
	public final void negate()
	{
		negate( _m, _m );
	}
	
	/**
	 * Negate this matrix and stores the result in 'dst'.
	 * 
	 * @param dst the destination matrix.
	 */
	public final void negate( Matrix4f dst )
	{
		negate( _m, dst._m );
	}

	/**
	 * Rotates this matrix by rotating around the given quaternion rotation.
	 * 
	 * @param q the quaternion to rotate around.
	 */
	public final void rotate( Quaternion4f q )
	{
		rotateQuat( _m, q.x, q.y, q.z, q.w, _m );
	}
	
	/**
	 * Rotates this matrix by rotating around the given quaternion rotation.
	 * 
	 * @param q the quaternion to rotate around.
	 * @param dst the destination matrix.
	 */
	public final void rotate( Quaternion4f q, Matrix4f dst )
	{
		rotateQuat( _m, q.x, q.y, q.z, q.w, dst._m );
	}
	
	
	/**
	 * Rotates about an arbitrary axis.
	 */
	public final void rotate( Vector3f axis, float angle )
	{
		// android.opengl.Matrix.rotateM takes its angle in degrees, while rotateX, rotateY and
		// rotateZ are documented as taking radians.
		Matrix.rotateM( _m, 0, angle, axis.x, axis.y, axis.z );
	}
	
	/**
	 * Rotates about an arbitrary axis.
	 */
	public final void rotate( Vector3f axis, float angle, Matrix4f dst )
	{
		Matrix.rotateM( dst._m, 0, _m, 0, angle, axis.x, axis.y, axis.z );
	}
	
	/**
	 * Rotates this matrix by rotating around the X axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the X axis.
	 */
	public final void rotateX( float angle )
	{
		rotateX( _m, angle, _m );
	}
	
	/**
	 * Rotates this matrix by rotating around the X axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the x axis.
	 * @param dst the destination matrix.
	 */
	public final void rotateX( float angle, Matrix4f dst )
	{
		rotateX( _m, angle, dst._m );
	}
		
	/**
	 * Rotates this matrix by rotating around the Y axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the y axis.
	 */
	public final void rotateY( float angle )
	{
		rotateY( _m, angle, _m );
	}
	
	/**
	 * Rotates this matrix by rotating around the Y axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the y axis.
	 * @param dst	the destination matrix.
	 */
	public final void rotateY( float angle, Matrix4f dst )
	{
		rotateY( _m, angle, dst._m );
	}
		
	/**
	 * Rotates this matrix by rotating around the Z axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the z axis.
	 */
	public final void rotateZ( float angle )
	{
		rotateZ( _m, angle, _m );
	}
	
	/**
	 * Rotates this matrix by rotating around the Z axis by
	 * the given angle.
	 * 
	 * @param angle the angle (in radians) to rotate on the Z axis.
	 * @param dst the destination matrix.
	 */
	public final void rotateZ( float angle, Matrix4f dst )
	{
		rotateZ( _m, angle, dst._m );
	}
	
	/**
	 * Scales this matrix along each dimension by the given value.
	 * 
	 * @param s the scale factor.
	 */
	public final void scale( float s )
	{
		scale( _m, s, s, s, _m );
	}

	/**
	 * Scales this matrix along each dimension by the given value.  Stores the result in 'dst'.
	 * 
	 * @param s the scale factor.
	 * @param dst the destination matrix.
	 */
	public final void scale( float s, Matrix4f dst )
	{
		scale( _m, s, s, s, dst._m );
	}

	/**
	 * Scales this matrix along each axis by the given values.
	 * 
	 * @param xScale the scale factor along the X axis.
	 * @param yScale the scale factor along the y axis.
	 * @param zScale the scale factor along the z axis.
	 */
	public final void scale( float xScale, float yScale, float zScale )
	{
		scale( _m, xScale, yScale, zScale, _m );
	}

	/**
	 * Scales this matrix along each axis by the given values and stores the result in 'dst'.
	 * 
	 * @param xScale the scale factor along the X axis.
	 * @param yScale the scale factor along the Y axis.
	 * @param zScale the scale factor along the Z axis.
	 * @param dst the destination matrix.
	 */
	public final void scale( float xScale, float yScale, float zScale, Matrix4f dst )
	{
		scale( _m, xScale, yScale, zScale, dst._m );
	}
	
	/**
	 * Copies the given array into this matrix.
	 * 
	 * @param m
	 */
	public final void set( float[] m )
	{
		System.arraycopy( m, 0, _m, 0, 16 );
	}
	
	/**
	 * Copies the provided values into this matrix.
	 * @param m00 the first element of the first row
	 * @param m01 the second element of the first row
	 * @param m02 ..
	 * @param m03 ..
	 * @param m10 .. 
	 * @param m11
	 * @param m12
	 * @param m13
	 * @param m20
	 * @param m21
	 * @param m22
	 * @param m23
	 * @param m30
	 * @param m31
	 * @param m32
	 * @param m33
	 */
	public final void set ( float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33 )
	{
		_m[0] = m00;  _m[1] = m10; _m[2] = m20; _m[3] = m30;
		_m[4] = m01; _m[5] = m11; _m[6] = m21; _m[7] = m31;
		_m[8] = m02; _m[9] = m12; _m[10] = m22; _m[11] = m32;
		_m[12] = m03; _m[13] = m13; _m[14] = m23; _m[15] = m33;
	}
	
	/**
	 * Copies the values in the given matrix into this matrix.
	 * 
	 * @param m
	 */
	public final void set( Matrix4f m )
	{
		System.arraycopy( m._m, 0, _m, 0, 16 );
	}
	
	/**
	 * Sets the specified element of this matrix.
	 * 
	 * @param index the element index to set.
	 * @param value the value to set the element to.
	 */
	public final void set( int index, float value )
	{
		_m[index] = value;
	}
	
	/**
	 * Sets the specified element of this matrix.
	 * 
	 * @param row the row of the element.
	 * @param col the column of the element.
	 * @param value the value to set the element to.
	 */
	public final void set( int row, int col, float value )
	{
		_m[ ( col << 2 ) + row ] = value;
	}
	
	/**
	 * Sets this matrix to the identity matrix.
	 */
	public final void setIdentity()
	{
		Matrix.setIdentityM( _m, 0 );
	}
	
	/**
	 * Sets this matrix's elements to zero.
	 */
	public final void setZero()
	{
		setZero( _m );
	}
	
	/**
	 * Subtracts m1 from this matrix.
	 * 
	 * @param m1 the matrix to subtract.
	 */
	public final void subtract( Matrix4f m1 )
	{
		subtract( _m, m1._m, _m );
	}
	
	/**
	 * Subtracts m2 from m1 and store the results in dst.
	 * 
	 * @param m1 the first matrix.
	 * @param m2 the second matrix.
	 * @param dst the destination matrix.
	 */
	public static void subtract( Matrix4f m1, Matrix4f m2, Matrix4f dst )
	{
		subtract( m1._m, m2._m, dst._m );
	}
	
	/**
	 * Transforms the given normal by this matrix.
	 * 
	 * @param normal the normal to transform.
	 */
	public final void transformNormal( Vector3f normal )
	{
		// w = 0 drops the translation column, so only the upper 3x3 part acts on the direction.
		transformVector( _m, normal.x, normal.y, normal.z, 0.0f, normal );
	}
	
	/**
	 * Transforms the given normal by this matrix and stores the result in 'dst'.
	 * 
	 * @param normal the normal to transform.
	 * @param dst the transformed normal.
	 */
	public final void transformNormal( Vector3f normal, Vector3f dst )
	{
		transformVector( _m, normal.x, normal.y, normal.z, 0.0f, dst );
	}

	/**
	 * Transforms the given point by this matrix.
	 * 
	 * @param point the point to transform.
	 */
	public final void transformPoint( Vector3f point )
	{
		// w = 1 includes the translation column, so the point is moved as well as rotated and
		// scaled.
		transformVector( _m, point.x, point.y, point.z, 1.0f, point );
	}

	/**
	 * Transforms the given point by this matrix and stores the result in 'dst'.
	 * 
	 * @param point the point to transform.
	 * @param dst the transformed point.
	 */
	public final void transformPoint( Vector3f point, Vector3f dst )
	{
		transformVector( _m, point.x, point.y, point.z, 1.0f, dst );
	}
	
	public final void translate( float x, float y, float z )
	{
		// translateM post-multiplies, meaning the translation is applied in this matrix's local
		// space before the existing transform.
		Matrix.translateM( _m, 0, _m, 0, x, y, z );
	}
	
	public final void translate( float x, float y, float z, Matrix4f dst )
	{
		Matrix.translateM( dst._m, 0, _m, 0, x, y, z );
	}
	
	/**
	 * Transposes this matrix in place.
	 */
	public final void transpose()
	{
		transpose( _m, _m );
	}

	/**
	 * Transposes this matrix and stores the result in 'dst'.
	 * 
	 * @param dst the transposed matrix.
	 */
	public final void transpose( Matrix4f dst )
	{
		transpose( _m, dst._m );
	}
	
	/**
	 * Gets a string representation of this matrix.
	 * 
	 * @return the String.
	 */
	public String toString()
	{
		StringBuffer b = new StringBuffer( 100 );
		b.append( "[ " );
		
		for ( int i = 0; i < 4; i++ )
		{
			b.append( "[ " );
			for( int j = 0; j < 4; j++ )
			{
				// Index i * 4 + j walks the storage contiguously, so each bracketed group printed
				// is one column, not one row.
				b.append( _m[ (i << 2) + j ] );
				b.append( ' ' );
			}
			b.append( "] " );
		}
		
		b.append( ']' );
		return b.toString();
	}


	/**
	 * Creates a matrix that represents a scale along each
	 * direction vector.
	 * 
	 * @param xScale the scale along the X axis.
	 * @param yScale the scale along the Y axis.
	 * @param zScale the scale along the Z axis.
	 * @param dst the matrix that receives the scale matrix.
	 */
	public static void createScale( float xScale, float yScale, float zScale, Matrix4f dst )
	{
		// set takes its values row by row, so the layout below reads as the matrix would be
		// written by hand.
		dst.set
		(
			xScale, 0,      0,      0,
			0,      yScale, 0,      0,
			0,      0,      zScale, 0,
			0,      0,      0,      1
		);
		
	}
	
	public static void createTranslation( float xTrans, float yTrans, float zTrans, Matrix4f dst )
	{
		dst.set
		(
			1,      0,      0,      xTrans,
			0,      1,      0,      yTrans,
			0,      0,      1,      zTrans,
			0,      0,      0,      1
		);
	}
	
	/**
	 * Creates a matrix from the given quaternion rotation.
	 * 
	 * @param q the quaternion to rotate by.
	 */
	public static void createRotation( Quaternion4f q, Matrix4f dst )
	{
		createRotationQuat( q.x, q.y, q.z, q.w, dst._m );
	}
	
	/**
	 * Creates a matrix from the given axis and angle.
	 * 
	 * @param axis the axis to rotate on.
	 * @param angle the angle to rotate by (in radians).
	 */
	public static void createRotation( Vector3f axis, float angle, Matrix4f dst )
	{
		createRotationAxisAngle( axis.x, axis.y, axis.z, angle, dst._m );
	}
	
	/**
	 * Creates a rotation matrix from the given angle around the X axis.
	 * 
	 * @param angle the angle to rotate by (in radians).
	 */
	public static void createRotationX( float angle, Matrix4f dst )
	{
		createRotationX( angle, dst._m );
	}
	
	/**
	 * Creates a rotation matrix from the given angle around the Y axis.
	 * 
	 * @param angle the angle to rotate by (in radians).
	 */
	public static void createRotationY( float angle, Matrix4f dst )
	{
		createRotationY( angle, dst._m );
	}
	

	/**
	 * Creates a rotation matrix from the given angle around the Z axis.
	 * 
	 * @param angle the angle to rotate by (in radians).
	 */
	public static void createRotationZ( float angle, Matrix4f dst )
	{
		createRotationZ( angle, dst._m );
	}
	
	
	public static void createLookAt ( GL10 gl, Vector3f cameraPos, Vector3f cameraTarget, Vector3f cameraUpVector, Matrix4f dst )
	{
		createLookAt( gl, cameraPos.x, cameraPos.y, cameraPos.z, 
				cameraTarget.x, cameraTarget.y, cameraTarget.z, 
				cameraUpVector.x, cameraUpVector.y, cameraUpVector.z,
				dst._m );
	}
	
	public static void createLookAt( GL10 gl, float eyeX, float eyeY, float eyeZ, 
			float centerX, float centerY, float centerZ, float upX, float upY, float upZ, float[] dst )
	{
		// Forward points from the eye toward the target. If eye and target coincide, this vector
		// has zero length and the basis degenerates.
		forward.set( centerX - eyeX, centerY - eyeY, centerZ - eyeZ );
        forward.normalize();
        
        up.set( upX, upY, upZ );
        // If up is parallel to forward, the cross product below is zero and side cannot be
        // normalized meaningfully.
        up.normalize();
        
         // Side = forward x up
        Vector3f.cross( forward, up, side );
        side.normalize();

        // Recompute up as: up = side x forward
        Vector3f.cross( side, forward, trueUp );
        trueUp.normalize();

        // The array literal fills storage in column-major order, so each written line is a column.
        // The basis vectors therefore appear as rows of the matrix, making this the transpose
        // (inverse) of the camera orientation. Forward is negated because the camera looks down
        // -Z.
        float[] rotMatArray =
  		{ 
        		side.x, trueUp.x, -forward.x, 0,
                      side.y, trueUp.y, -forward.y, 0,
                      side.z, trueUp.z, -forward.z, 0,
                      0, 0, 0, 1
        };
        
        // Written column-major, the last line is the fourth column, which holds the translation
        // -eye.
        float[] transMat =
  		{ 
        		1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                -eyeX, -eyeY, -eyeZ, 1
        };

        // now multiply rotation matrix by the translation matrix
        Matrix.multiplyMM( dst, 0, rotMatArray, 0, transMat, 0 );
	}
	
	//  private methods, in plain Java
	private static void add( float[] m, float s, float[] dst )
	{
		for ( int i = 0; i < 16; i++ )
		{
			dst[i] = m[i] + s;
		}
	}
	
	private static void add( float[] m0, float[] m1, float[] dst )
	{
		for ( int i = 0; i < 16; i++ )
		{
			dst[i] = m0[i] + m1[i];
		}
	}
	
	/**
	 * The scale is the length of each of the first three columns, the rotation is what is left
	 * once they are divided out, and the translation is the fourth column. Fails when a scale is
	 * zero, as then no rotation can be taken.
	 */
	private static boolean decompose( float[] m, Vector3f scale, Quaternion4f rotation, Vector3f translation )
	{
		translation.set( m[12], m[13], m[14] );
		getScale( m, scale );
		return getRotation( m, rotation );
	}
	
	private static float determinant( float[] m )
	{
		return subFactors( m, new float[6], new float[6] );
	}
	
	/**
	 * Fills the 2x2 sub-determinants of the first two (s) and the last two (c) columns and
	 * returns the determinant built from them.
	 */
	private static float subFactors( float[] m, float[] s, float[] c )
	{
		s[0] = m[0] * m[5] - m[4] * m[1];
		s[1] = m[0] * m[6] - m[4] * m[2];
		s[2] = m[0] * m[7] - m[4] * m[3];
		s[3] = m[1] * m[6] - m[5] * m[2];
		s[4] = m[1] * m[7] - m[5] * m[3];
		s[5] = m[2] * m[7] - m[6] * m[3];
		c[0] = m[8] * m[13] - m[12] * m[9];
		c[1] = m[8] * m[14] - m[12] * m[10];
		c[2] = m[8] * m[15] - m[12] * m[11];
		c[3] = m[9] * m[14] - m[13] * m[10];
		c[4] = m[9] * m[15] - m[13] * m[11];
		c[5] = m[10] * m[15] - m[14] * m[11];
		return s[0] * c[5] - s[1] * c[4] + s[2] * c[3] + s[3] * c[2] - s[4] * c[1] + s[5] * c[0];
	}
	
	/**
	 * Takes the rotation from the upper 3x3 part with its scale divided out.
	 */
	private static boolean getRotation( float[] m, Quaternion4f rotation )
	{
		Vector3f scale = new Vector3f();
		getScale( m, scale );
		if ( scale.x < 0.000001f || scale.y < 0.000001f || scale.z < 0.000001f )
		{
			return false;
		}
		float m00 = m[0] / scale.x, m10 = m[1] / scale.x, m20 = m[2] / scale.x;
		float m01 = m[4] / scale.y, m11 = m[5] / scale.y, m21 = m[6] / scale.y;
		float m02 = m[8] / scale.z, m12 = m[9] / scale.z, m22 = m[10] / scale.z;
		float trace = m00 + m11 + m22;
		float s;
		if ( trace > 0 )
		{
			s = 0.5f / (float) Math.sqrt( trace + 1.0f );
			rotation.set( ( m21 - m12 ) * s, ( m02 - m20 ) * s, ( m10 - m01 ) * s, 0.25f / s );
		}
		else if ( m00 > m11 && m00 > m22 )
		{
			s = 2.0f * (float) Math.sqrt( 1.0f + m00 - m11 - m22 );
			rotation.set( 0.25f * s, ( m01 + m10 ) / s, ( m02 + m20 ) / s, ( m21 - m12 ) / s );
		}
		else if ( m11 > m22 )
		{
			s = 2.0f * (float) Math.sqrt( 1.0f + m11 - m00 - m22 );
			rotation.set( ( m01 + m10 ) / s, 0.25f * s, ( m12 + m21 ) / s, ( m02 - m20 ) / s );
		}
		else
		{
			s = 2.0f * (float) Math.sqrt( 1.0f + m22 - m00 - m11 );
			rotation.set( ( m02 + m20 ) / s, ( m12 + m21 ) / s, 0.25f * s, ( m10 - m01 ) / s );
		}
		rotation.normalize();
		return true;
	}
	
	private static void getScale( float[] m, Vector3f scale )
	{
		scale.x = (float) Math.sqrt( m[0] * m[0] + m[1] * m[1] + m[2] * m[2] );
		scale.y = (float) Math.sqrt( m[4] * m[4] + m[5] * m[5] + m[6] * m[6] );
		scale.z = (float) Math.sqrt( m[8] * m[8] + m[9] * m[9] + m[10] * m[10] );
	}
	
	/**
	 * Leaves 'dst' untouched and returns false when the matrix is singular.
	 */
	private static boolean invert( float[] m, float[] dst )
	{
		float[] s = new float[6];
		float[] c = new float[6];
		float det = subFactors( m, s, c );
		if ( det == 0 )
		{
			return false;
		}
		float d = 1.0f / det;
		float[] r =
		{
			( m[5] * c[5] - m[6] * c[4] + m[7] * c[3] ) * d,
			( -m[1] * c[5] + m[2] * c[4] - m[3] * c[3] ) * d,
			( m[13] * s[5] - m[14] * s[4] + m[15] * s[3] ) * d,
			( -m[9] * s[5] + m[10] * s[4] - m[11] * s[3] ) * d,
			( -m[4] * c[5] + m[6] * c[2] - m[7] * c[1] ) * d,
			( m[0] * c[5] - m[2] * c[2] + m[3] * c[1] ) * d,
			( -m[12] * s[5] + m[14] * s[2] - m[15] * s[1] ) * d,
			( m[8] * s[5] - m[10] * s[2] + m[11] * s[1] ) * d,
			( m[4] * c[4] - m[5] * c[2] + m[7] * c[0] ) * d,
			( -m[0] * c[4] + m[1] * c[2] - m[3] * c[0] ) * d,
			( m[12] * s[4] - m[13] * s[2] + m[15] * s[0] ) * d,
			( -m[8] * s[4] + m[9] * s[2] - m[11] * s[0] ) * d,
			( -m[4] * c[3] + m[5] * c[1] - m[6] * c[0] ) * d,
			( m[0] * c[3] - m[1] * c[1] + m[2] * c[0] ) * d,
			( -m[12] * s[3] + m[13] * s[1] - m[14] * s[0] ) * d,
			( m[8] * s[3] - m[9] * s[1] + m[10] * s[0] ) * d
		};
		System.arraycopy( r, 0, dst, 0, 16 );
		return true;
	}
	
	private static boolean isIdentity( float[] m )
	{
		for ( int i = 0; i < 16; i++ )
		{
			if ( m[i] != ( i % 5 == 0 ? 1 : 0 ) )
			{
				return false;
			}
		}
		return true;
	}
	
	private static void multiply( float[] m, float s, float[] dst )
	{
		for ( int i = 0; i < 16; i++ )
		{
			dst[i] = m[i] * s;
		}
	}
	
	private static native void multiply( float[] m0, float[] m1, float[] dst );
	
	private static void negate( float[] m, float[] dst )
	{
		multiply( m, -1, dst );
	}
	
	/**
	 * Stores m * r in 'dst', which may be 'm'.
	 */
	private static void postMultiply( float[] m, float[] r, float[] dst )
	{
		float[] result = new float[16];
		Matrix.multiplyMM( result, 0, m, 0, r, 0 );
		System.arraycopy( result, 0, dst, 0, 16 );
	}
	
	private static void rotateQuat( float[] m, float x, float y, float z, float w,  float[] dst )
	{
		float[] r = new float[16];
		createRotationQuat( x, y, z, w, r );
		postMultiply( m, r, dst );
	}
	
	private static native void rotateAxisAngle( float[] m, float x, float y, float z, float angle,  float[] dst );
	
	private static void rotateX( float[] m, float angle,  float[] dst )
	{
		float[] r = new float[16];
		createRotationX( angle, r );
		postMultiply( m, r, dst );
	}
	
	private static void rotateY( float[] m, float angle,  float[] dst )
	{
		float[] r = new float[16];
		createRotationY( angle, r );
		postMultiply( m, r, dst );
	}
	
	private static void rotateZ( float[] m, float angle,  float[] dst )
	{
		float[] r = new float[16];
		createRotationZ( angle, r );
		postMultiply( m, r, dst );
	}
	
	/**
	 * Stores m * S in 'dst': the first three columns are scaled by x, y and z.
	 */
	private static void scale( float[] m, float x, float y, float z, float[] dst )
	{
		for ( int i = 0; i < 4; i++ )
		{
			dst[i] = m[i] * x;
			dst[i + 4] = m[i + 4] * y;
			dst[i + 8] = m[i + 8] * z;
			dst[i + 12] = m[i + 12];
		}
	}
	
	private static native void setIdentity( float[] m );
	
	private static void setZero( float[] m )
	{
		java.util.Arrays.fill( m, 0 );
	}
	
	private static void subtract( float[] m, float[] m1, float[] dst )
	{
		for ( int i = 0; i < 16; i++ )
		{
			dst[i] = m[i] - m1[i];
		}
	}
	
	private static void transformVector( float[] m, float x, float y, float z, float w, Vector3f dst )
	{
		dst.set( m[0] * x + m[4] * y + m[8] * z + m[12] * w,
			m[1] * x + m[5] * y + m[9] * z + m[13] * w,
			m[2] * x + m[6] * y + m[10] * z + m[14] * w );
	}
	
	private static void transpose( float[] m, float[] dst )
	{
		float[] t = new float[16];
		for ( int i = 0; i < 16; i++ )
		{
			t[( ( i & 3 ) << 2 ) + ( i >> 2 )] = m[i];
		}
		System.arraycopy( t, 0, dst, 0, 16 );
	}
	
	private static native void translate( float[] m, float x, float y, float z, float[] dst );
	
	// creations
	private static void createRotationQuat( float x, float y, float z, float w, float[] dst )
	{
		dst[0] = 1 - 2 * ( y * y + z * z );
		dst[1] = 2 * ( x * y + z * w );
		dst[2] = 2 * ( x * z - y * w );
		dst[3] = 0;
		dst[4] = 2 * ( x * y - z * w );
		dst[5] = 1 - 2 * ( x * x + z * z );
		dst[6] = 2 * ( y * z + x * w );
		dst[7] = 0;
		dst[8] = 2 * ( x * z + y * w );
		dst[9] = 2 * ( y * z - x * w );
		dst[10] = 1 - 2 * ( x * x + y * y );
		dst[11] = 0;
		dst[12] = 0;
		dst[13] = 0;
		dst[14] = 0;
		dst[15] = 1;
	}
	
	private static void createRotationAxisAngle( float x, float y, float z, float angle, float[] dst )
	{
		Matrix.setRotateM( dst, 0, (float) Math.toDegrees( angle ), x, y, z );
	}
	
	private static void createRotationX( float angle, float[] dst )
	{
		createRotationAxisAngle( 1, 0, 0, angle, dst );
	}
	
	private static void createRotationY( float angle, float[] dst )
	{
		createRotationAxisAngle( 0, 1, 0, angle, dst );
	}
	
	private static void createRotationZ( float angle, float[] dst )
	{
		createRotationAxisAngle( 0, 0, 1, angle, dst );
	}
}
