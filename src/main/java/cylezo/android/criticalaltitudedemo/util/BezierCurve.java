package cylezo.android.criticalaltitudedemo.util;

/**
 * Helper class for bezier curve operations.
 */
public class BezierCurve {

    private static final int LINEAR = 1;
    private static final int QUADRATIC = 2;
    private static final int CUBIC = 3;
    private static float _dpoints[] = new float[0];
    private static final float EPSILON = 0.001f;

    BezierCurve() {
    }

    /**
     * Compute a point along a linear curve between two given points for a given magnitude.
     *
     * @param value_1 the first value to interpolate between.
     * @param value_2 the second value to interpolate between.
     * @param time    A value between 0 and 1.0 used to interpolate.
     * @return the interpolated value.
     */
    public static float interpolateLinear(float value_1, float value_2, float time) {
        return (value_2 - value_1) * time + value_1;
    }

    /**
     * Compute a point along a quadratic bezier curve between two given points for a given magnitude.
     *
     * @param value_1 the first value to interpolate between.
     * @param control the control point.
     * @param value_2 the second value to interpolate between.
     * @param time    The position along the quadratic curve.
     * @return the interpolated value.
     */
    public static float interpolateQuadratic(float value_1, float control, float value_2, float time) {
        // Power form of the quadratic: (a t + b) t + v1, with b = 2(c - v1) and a = v1 - 2c + v2.
        float b = 2 * (control - value_1);
        float a = value_1 - (2 * control) + value_2;
        return (a * time + b) * time + value_1;
    }

    /**
     * Compute a point along a cubic curve between two given points for a given magnitude.
     *
     * @param value_1   The first value to interpolate between.
     * @param control_1 The first control point.
     * @param control_2 The last control point.
     * @param value_2   The second value to interpolate between.
     * @param time      The position along the cubic curve.
     * @return the interpolated value.
     */
    public static float interpolateCubic(float value_1, float control_1,
                                         float control_2, float value_2, float time) {
        // The same expansion as coefficientsCubic, but for a single scalar.
        float c = 3 * (control_1 - value_1);
        float b = 3 * (control_2 - control_1) - c;
        float a = value_2 - value_1 - c - b;
        return ((a * time + b) * time + c) * time + value_1;
    }

    /**
     * Evaluate a Bezier curve a point T
     *
     * @param points coordinate points, the length of this array must be even
     * @param t      evaluate at this point
     * @return coordinates of the point
     */
    public static float[] pointEvaluation(float[] points, float t) {
        int nPoints = points.length;
        if ((nPoints % 2) != 0) {
            throw new IllegalArgumentException("wrong number of coordinate points");
        }
        // Point count minus one gives the degree: 4 floats is linear, 6 quadratic, 8 cubic. Other
        // even lengths fail in coefficients.
        int order = (nPoints >> 1) - 1;
        float[] f = coefficients(points, order);

        float[] ret;
        switch (order) {
            case LINEAR:
                if (nPoints != 4) {
                    throw new IllegalArgumentException("an array of four floats is expected.");
                }
                // The power-basis coefficients are stored as x,y pairs per power of t and
                // evaluated with Horner's rule.
                ret = new float[]{
                        f[0] + t * f[2],
                        f[1] + t * f[3]};
                break;
            case QUADRATIC:
                if (nPoints != 6) {
                    throw new IllegalArgumentException("an array of six floats is expected.");
                }
                ret = new float[]{
                        f[0] + t * (f[2] + t * f[4]),
                        f[1] + t * (f[3] + t * f[5])};
                break;
            case CUBIC:
                if (nPoints != 8) {
                    throw new IllegalArgumentException("an array of eight floats is expected.");
                }
                ret = new float[]{
                        f[0] + t * (f[2] + t * (f[4] + t * f[6])),
                        f[1] + t * (f[3] + t * (f[5] + t * f[7]))};
                break;
            default:
                throw new IllegalArgumentException("Bezier curves of order " + order + " is not supported yet.");
        }
        return ret;
    }

    /**
     * Approximate the length of this curve using the control polygon
     *
     * @param points coordinate points, the length of this array must be even
     * @return length of the curve
     */
    public static float length(float[] points) {
        // calculate the estimated length of the control polygon
        int nPoints = points.length;
        if ((nPoints % 2) != 0) {
            throw new IllegalArgumentException("wrong number of coordinate points");
        }
        int order = (nPoints >> 1) - 1;
        float Lpoly = polyLength(points, order);
        float Lchord = chordLength(points);
        // Default tolerance is one thousandth of the polygon-chord gap. A straight control polygon
        // gives 0, so lengthDoIt accepts it at once.
        float err = Math.abs(Lpoly - Lchord) / 1000.0f;
        return length(points, err);
    }

    /**
     * Approximate the length of this curve using the control polygon
     *
     * @param points coordinate points, the length of this array must be even
     * @param eps    acceptable error
     * @return the approximated length of the curve with error
     */
    public static float length(float[] points, float eps) {
        // Resets the shared static buffer that lengthDoIt appends accepted sub-curves to, so each
        // call starts fresh; concurrent callers share this buffer and would interleave their
        // output.
        _dpoints = new float[0];
        return lengthDoIt(points, eps);
    }

    private static float lengthDoIt(float[] points, float eps) {
        int nPoints = points.length;
        if ((nPoints % 2) != 0) {
            throw new IllegalArgumentException("wrong number of coordinate points");
        }
        int order = (nPoints >> 1) - 1;
        switch (order) {
            case LINEAR:
                if (nPoints != 4) {
                    throw new IllegalArgumentException("an array of four floats is expected.");
                }
                break;
            case QUADRATIC:
                if (nPoints != 6) {
                    throw new IllegalArgumentException("an array of six floats is expected.");
                }
                break;
            case CUBIC:
                if (nPoints != 8) {
                    throw new IllegalArgumentException("an array of eight floats is expected.");
                }
                break;
            default:
                throw new IllegalArgumentException("Bezier curves of order " + order + " is not supported yet.");
        }

        // calculate the estimated length of the control polygon
        float Lpoly = polyLength(points, order);
        // calculate the chord length
        float Lchord = chordLength(points);
        // Linear functions can achieve the desired precision straight away
        float err = Math.abs(Lpoly - Lchord) / 1000.0f;
        // Weighted mix of chord and control-polygon length, (2*Lchord + (n-1)*Lpoly)/(n+1). For a
        // cubic (n=3) with Lchord=10 and Lpoly=14 this gives (20+28)/4 = 12.
        float order_factor = (2 * Lchord + (order - 1) * Lpoly) / (order + 1);
        // Stops when the polygon and chord agree within eps. The sub-curve is then appended to
        // _dpoints, so the buffer fills left to right in curve order.
        if (err <= eps) {
            int offset = _dpoints.length;
            float[] tpoints = new float[offset + nPoints];
            System.arraycopy(_dpoints, 0, tpoints, 0, offset);
            System.arraycopy(points, 0, tpoints, offset, nPoints);
            _dpoints = tpoints;//mem copy.
            return order_factor;
        }
        // subdivide the curve
        float[] left = new float[nPoints];
        float[] right = new float[nPoints];
        subdivide(points, left, right);

        // recursively get the length of the left and right sides
        float l0 = lengthDoIt(left, eps / 2);
        float l1 = lengthDoIt(right, eps / 2);
        return l0 + l1;
    }

    /**
     * Subdivide this curve into sub curves.
     *
     * @param cpoints the control points of this curve
     * @param left    the control pointsequence of the left part
     * @param right   the control pointsequence of the right part
     */
    private static void subdivide(float[] cpoints, float[] left, float[] right) {
        // Row i holds the i-th level of de Casteljau midpoints. Only the first nPoints/2 rows are
        // filled.
        float[][] dpoints = new float[cpoints.length][cpoints.length];

        int nPoints = cpoints.length;
        for (int i = 0; i < nPoints; i++) {
            dpoints[0][i] = cpoints[i];
        }
        int nShrink = nPoints / 2;
        for (int i = 1; i < nShrink; i++) {
            for (int j = 0; j < (nShrink - i); j++) {
                dpoints[i][2 * j] = (dpoints[i - 1][2 * j] + dpoints[i - 1][2 * j + 2]) * 0.5f;
                dpoints[i][2 * j + 1] = (dpoints[i - 1][2 * j + 1] + dpoints[i - 1][2 * j + 3]) * 0.5f;
            }
        }

        // The left half takes the first point of each level, from the start point down to the
        // split point.
        for (int i = 0; i < nShrink; i++) {
            left[2 * i] = dpoints[i][0];
            left[2 * i + 1] = dpoints[i][1];
        }
        // The right half takes the last point of each level in reverse, from the split point up to
        // the end point.
        for (int i = 0; i < nShrink; i++) {
            right[2 * i] = dpoints[nShrink - 1 - i][2 * i];
            right[2 * i + 1] = dpoints[nShrink - 1 - i][2 * i + 1];
        }
    }

    private static float polyLength(float[] points, int order) {
        float len = 0;
        for (int i = 0; i < order; i++) {
            len += distance(points[i * 2], points[i * 2 + 1], points[i * 2 + 2], points[i * 2 + 3]);
        }
        return len;
    }

    private static float chordLength(float[] points) {
        int lgth = points.length;
        return distance(points[0], points[1], points[lgth - 2], points[lgth - 1]);
    }

    /**
     * Round-off error prone 2-norm
     *
     * @param x0 1st point's x coordinate
     * @param y0 1st point's y coordinate
     * @param x1 2nd point's x coordinate
     * @param y1 2nd point's y coordinate
     * @return 2-norm
     */
    private static float distance(float x0, float y0, float x1, float y1) {
        float dX = x1 - x0;
        float dY = y1 - y0;
        return (float) Math.sqrt(dX * dX + dY * dY);
    }

    private static float[] coefficients(float[] points, int order) {
        float[] ret = null;
        switch (order) {
            case LINEAR:
                ret = coefficientsLinear(points);
                break;
            case QUADRATIC:
                ret = coefficientsQuadratic(points);
                break;
            case CUBIC:
                ret = coefficientsCubic(points);
                break;
            default:
                throw new IllegalArgumentException("Bezier curves of order " + order + " is not supported yet.");
        }
        return ret;
    }

    private static float[] coefficientsOfDerivative(float[] points, int order) {
        float[] coeff = coefficients(points, order);
        int nPoints = coeff.length;
        // The derivative has one fewer term. Each coefficient of t^(i+1) is multiplied by i+1 and
        // moves down to t^i.
        float[] dcoeff = new float[nPoints - 2];
        int nSeg = nPoints / 2;
        for (int i = 0; i < nSeg - 1; i++) {
            dcoeff[i * 2] = (i + 1) * coeff[i * 2 + 2];
            dcoeff[i * 2 + 1] = (i + 1) * coeff[i * 2 + 3];
        }
        return dcoeff;
    }

    private static float[] coefficientsLinear(float[] points) {
        return new float[]{
                points[0],
                points[1],
                points[2] - points[0],
                points[3] - points[1]
        };
    }

    private static float[] coefficientsQuadratic(float[] points) {
        return new float[]{
                points[0],
                points[1],
                2 * (points[2] - points[0]),
                2 * (points[3] - points[1]),
                points[0] - 2 * points[2] + points[4],
                points[1] - 2 * points[3] + points[5]
        };
    }

    private static float[] coefficientsCubic(float[] points) {
        float[] f = new float[8];
        // Power-basis form of the cubic: P0 + c t + b t^2 + a t^3. This matches interpolateCubic
        // applied to x and y separately.
        f[0] = points[0];
        f[1] = points[1];
        f[2] = 3 * (points[2] - points[0]);
        f[3] = 3 * (points[3] - points[1]);
        f[4] = 3 * (points[4] - points[2]) - f[2];
        f[5] = 3 * (points[5] - points[3]) - f[3];
        f[6] = points[6] - points[0] - f[2] - f[4];
        f[7] = points[7] - points[1] - f[3] - f[5];
        return f;
    }

    public static float angleOfRotation(float[] cpoints, float t) {
        int nPoints = cpoints.length;
        if ((nPoints % 2) != 0) {
            throw new IllegalArgumentException("wrong number of coordinate points");
        }
        int order = (nPoints >> 1) - 1;

        float[] dcoeff = coefficientsOfDerivative(cpoints, order);
        // x = x0 + alpha * t
        // y = y0 + beta * t
        float x, y;
        // Two entries means a linear curve, four quadratic and six cubic, so the derivative is a
        // constant, a line or a quadratic in t.
        switch (dcoeff.length) {
            case 2:
                x = dcoeff[0];
                y = dcoeff[1];
                break;
            case 4:
                x = dcoeff[0] + dcoeff[2] * t;
                y = dcoeff[1] + dcoeff[3] * t;
                break;
            case 6:
                x = dcoeff[0] + t * (dcoeff[2] + dcoeff[4] * t);
                y = dcoeff[1] + t * (dcoeff[3] + dcoeff[5] * t);
                break;
            default:
                throw new IllegalArgumentException();
        }

        // The tangent's angle in degrees: 90, -90, 0 or 180 along the axes, atan2 otherwise.
        float angle = 0;
        if (x == 0) {
            if (y > 0) {
                angle = 90;
            } else if (y == 0) {
                angle = 0; // error
            } else {
                angle = -90;
            }
        } else if (y == 0) {
            if (x > 0) {
                angle = 0;
            } else if (x < 0) {
                angle = 180;
            }
        } else {
            angle = (float) Math.toDegrees(Math.atan2(y, x));
        }
        return angle;
    }

    /**
     * Computes Y for the given X.
     */
    public static float computeYGivenX(float[] cpoints, float value) {
        // fills _dpoints with the subdivided control points
        length(cpoints, EPSILON);
        // After length(cpoints, EPSILON) the buffer holds every accepted sub-curve's control
        // points in order, so each pair of floats here is one control point, including the shared
        // end points.
        int num = _dpoints.length / 2;
        float[] px = new float[num];
        float[] py = new float[num];
        for (int i = 0; i < num; ++i) {
            px[i] = _dpoints[i * 2];
            py[i] = _dpoints[i * 2 + 1];
        }

        for (int i = 0; i < (num - 1); ++i) {
            if (value == px[i]) {
                return py[i];
            } else if ((px[i] < value) && (value <= px[i + 1])) {
                // Linear between the two points, by the fraction of the way from px[i] to px[i+1].
                return py[i] + (py[i + 1] - py[i]) * (value - px[i]) / (px[i + 1] - px[i]);
            }
        }

        return 0.0f;
    }


    private static final int CURVE_DEGREE = 4;
    private static final int NUM_SEGMENTS = CURVE_DEGREE * CURVE_DEGREE;
    private static final int POINTS_PER_SEGMENT = 16;
    private static final int NUM_SUBQUADS = POINTS_PER_SEGMENT;

    /**
     * tPrime is mapped to a 0..1 progress by looking up the stored quadratics, then used to blend
     * the start and end coordinates.
     */
    public static float interpolateSpline(int keyFrame, float startCoordinate, float endCoordinate, float tPrime, float[] q) {
        float arclengthYPrime =
                quadraticArrayYForX(keyFrame, q, tPrime, NUM_SUBQUADS);

        // Solve for y given the arclengthY
        return interpolateLinear(startCoordinate, endCoordinate, arclengthYPrime);
    }

    public static void generateQuadratics(int keyFrame, float[] a, float[] result) {
        generateQuadratics(keyFrame, a, 0, result);
    }

    /**
     * Each key frame uses four floats of a, starting at keyFrame*4+off, as the two inner control
     * points. The curve always runs from (0,0) to (1,1).
     */
    public static void generateQuadratics(int keyFrame, float[] a, int off, float[] result) {
        /* generate bezier points */
        float[] bezierPts = new float[8];
        bezierPts[0] = 0;
        bezierPts[1] = 0;
        bezierPts[2] = a[(keyFrame * 4) + off];
        bezierPts[3] = a[(keyFrame * 4) + off + 1];
        bezierPts[4] = a[(keyFrame * 4) + off + 2];
        bezierPts[5] = a[(keyFrame * 4) + off + 3];
        bezierPts[6] = 1;
        bezierPts[7] = 1;
        // Four levels of halving give 2^4 = 16 cubics of 8 floats each, which is 128 floats.
        float[] newPts = new float[POINTS_PER_SEGMENT * 8];
        subdivideCubicAtLevel(bezierPts, newPts, CURVE_DEGREE);
        // Then convert the list of cubics to list of quadratics and save it
        convertCubicsToQuadratics(newPts, result, keyFrame, NUM_SEGMENTS);
    }

    private static void subdivideCubicAtLevel(float[] pts, float[] subCurves,
                                              int level) {
        recursiveSubdivide(pts, subCurves, level, 1, 0);
    }

    // and return the new curve at the
    // proper index...
    private static int recursiveSubdivide(float[] pts,
                                          float[] subCurves,
                                          int levels,
                                          int currentLevel,
                                          int currentIndex) {
        // Subdivide the given cubic into 2 other cubics
        // these two cubics will be have 2x2 parameter space, as
        // they are technically part of the original beziers
        // 2x2 deparameterized curve
        float[] left;
        float[] right;
        float[] subb1 = new float[8];
        float[] subb2 = new float[8];

        // Recursive subdivide the original cubic
        subDivideCubic(pts, subb1, subb2);
        // If we've reached total subdivisions then return the newly
        // computed... otherwise keep subdividing
        if (currentLevel == levels) {
            left = subb1;
            right = subb2;

            // Add left to cubics list
            System.arraycopy(left, 0, subCurves, currentIndex, 8);
            currentIndex += 8;

            // Add right to cubics list
            System.arraycopy(right, 0, subCurves, currentIndex, 8);
            currentIndex += 8;

            // Return the updated index
            return currentIndex;
        } else {
            int num = currentLevel + 1;
            // Recursively subdivide left
            currentIndex = recursiveSubdivide(subb1, subCurves, levels, num,
                    currentIndex);

            // Recursively subdivide right
            return recursiveSubdivide(subb2, subCurves, levels, num,
                    currentIndex);
        }
    }

    /**
     * *
     * Subdivides the given cubic bezier by dividing in half
     *
     * @param pts        control points for the original curve
     * @param leftCurve  this cubic bezier's curve will represent the left subdivided cubic for
     *                   the half at beginning of time
     * @param rightCurve this cubic bezier's curve will reprsent the right subdivided cubic for
     *                   the half at the end of time
     */
    private static void subDivideCubic(float[] pts, float[] leftCurve, float[] rightCurve) {

        float[] im1 = new float[2];
        float[] im2 = new float[2];
        float[] im3 = new float[2];
        float[] im4 = new float[2];
        float[] im5 = new float[2];
        float[] im6 = new float[2];

        // Calculate all the mid-points of the line segments
        im1[0] = interpolateLinear(pts[0], pts[2], 0.5f);
        im1[1] = interpolateLinear(pts[1], pts[3], 0.5f);

        im2[0] = interpolateLinear(pts[2], pts[4], 0.5f);
        im2[1] = interpolateLinear(pts[3], pts[5], 0.5f);

        im3[0] = interpolateLinear(pts[4], pts[6], 0.5f);
        im3[1] = interpolateLinear(pts[5], pts[7], 0.5f);

        im4[0] = interpolateLinear(im1[0], im2[0], 0.5f);
        im4[1] = interpolateLinear(im1[1], im2[1], 0.5f);

        im5[0] = interpolateLinear(im2[0], im3[0], 0.5f);
        im5[1] = interpolateLinear(im2[1], im3[1], 0.5f);

        im6[0] = interpolateLinear(im4[0], im5[0], 0.5f);
        im6[1] = interpolateLinear(im4[1], im5[1], 0.5f);

        // Setup the 2 cubics
        leftCurve[0] = pts[0];
        leftCurve[1] = pts[1];
        leftCurve[2] = im1[0];
        leftCurve[3] = im1[1];
        leftCurve[4] = im4[0];
        leftCurve[5] = im4[1];
        leftCurve[6] = im6[0];
        leftCurve[7] = im6[1];

        rightCurve[0] = im6[0];
        rightCurve[1] = im6[1];
        rightCurve[2] = im5[0];
        rightCurve[3] = im5[1];
        rightCurve[4] = im3[0];
        rightCurve[5] = im3[1];
        rightCurve[6] = pts[6];
        rightCurve[7] = pts[7];
    }

    /**
     * Given an array of cubic bezier curves, converts them to quadratics and dumps them
     * in the resulting qarr
     *
     * @param carr   input cubic beziers
     * @param qarr   [output] qarr, must have room to populate
     * @param curve  the curve index
     * @param numSeg carr length of carr
     */
    private static void convertCubicsToQuadratics(float[] carr,
                                                  float[] qarr,
                                                  int curve,
                                                  int numSeg) {
        for (int i = 0; i < numSeg; ++i) {
            quadraticFromCubic(carr, qarr, curve, i);
        }
    }

    /**
     * Given the index of a cubic bezier curve, converts it to quadratic representation
     *
     * @param curves   input cubic beziers
     * @param results  [output] carr, must have room to populate
     * @param curve    current curve offset in the curve array
     * @param segment  current segment offset in the segment array
     */
    private static void quadraticFromCubic(float[] curves,
                                           float[] results,
                                           int curve,
                                           int segment) {
        // Cubic bezier
        int i0 = (curve * NUM_SEGMENTS * 6) + (segment * 6);

        int icubic = segment * 8;
        results[i0] = curves[icubic];
        results[i0 + 1] = curves[icubic + 1];
        // The single control point is the average of the two inner cubic control points. This is
        // approximate; the end points stay exact.
        results[i0 + 2] = (curves[icubic + 2] + curves[icubic + 4]) / 2.0f;
        results[i0 + 3] = (curves[icubic + 3] + curves[icubic + 5]) / 2.0f;
        results[i0 + 4] = curves[icubic + 6];
        results[i0 + 5] = curves[icubic + 7];
    }

    /**
     * Returns the y of the first quadratic in q whose end x is at or beyond xVal, or 0.0 if none is found
     *
     * @param curve    the curve index
     * @param q        quadratic array for which to search
     * @param xVal     value to find
     * @param numCurve total number of curves
     */
    public static float quadraticArrayYForX(int curve, float[] q, float xVal, int numCurve) {
        // Same 96-float-per-curve layout as quadraticFromCubic. Offset 4 is the end x of each
        // quadratic.
        int curveOffset = curve * 6 * NUM_SEGMENTS;
        float result = 0;
        for (int i = 0; i < numCurve; ++i) {
            float x0 = q[i * 6 + curveOffset + 4];
            // The scan takes the first quadratic whose end x reaches xVal. This relies on x
            // increasing along the stored quadratics. If none qualifies, the result is 0.
            if (xVal <= x0) {
                float[] nq = new float[6];
                System.arraycopy(q, i * 6 + curveOffset, nq, 0, 6);
                result = quadraticYForX(xVal, nq);
                break;
            }
        }
        return result;
    }

    /**
     * For a given x value this method returns the appropriate y value
     *
     * @param xval           Normalized value between 0.0 and 1.0 representing the x value on the curve
     * @param quadraticCurve Array of points representing the curve
     * @return The appropriate y value
     */
    private static float quadraticYForX(float xval, float[] quadraticCurve) {
        // A zero or negative x span would divide by zero or reverse, so 0 is returned instead.
        float xDiff = quadraticCurve[4] - quadraticCurve[0];
        if (xDiff <= 0) {
            return 0.0f;
        }
        // The x offset is normalized over the x span and used directly as the Bezier parameter.
        // This matches the curve only when x is linear in t.
        float normalizedXval = (xval - quadraticCurve[0]) / xDiff;
        return (1 - normalizedXval) * (1 - normalizedXval) * quadraticCurve[1] +  //P0
                2 * normalizedXval * (1 - normalizedXval) * quadraticCurve[3] +  //P1
                normalizedXval * normalizedXval * quadraticCurve[5];  //P2
    }

}
