/*
 * Wraps a 4x4 float matrix held as a flat 16-element array in the layout android.opengl.Matrix
 * works on, and supports building it from float, double or another matrix, multiplying,
 * transposing and inverting it. All three factory methods end in setArray, which keeps the given
 * array by reference rather than copying it. Products and inverses come back as new SMatrix
 * objects and leave the receiver untouched, while the transpose is computed on first request and
 * cached on the instance.
 */
package ht.svbase.model;

import android.opengl.Matrix;

public class SMatrix implements Cloneable {

    public static final float[] EmptyMatrix = new float[]{
            0.0f, 0.0f, 0.0f,0.0f,
            0.0f, 0.0f, 0.0f,0.0f,
            0.0f, 0.0f, 0.0f,0.0f,
            0.0f,0.0f,0.0f,0.0f
    };
    /**
     * Identity matrix; instances and the transpose cache take clones of it so they never write
     * into this shared array.
     */
    public static final float[] UnitMatrix = new float[]{
            1.0f, 0.0f, 0.0f,0.0f,
            0.0f, 1.0f, 0.0f,0.0f,
            0.0f, 0.0f, 1.0f,0.0f,
            0.0f,0.0f,0.0f,1.0f
    };

    private float transposeFloatArray[] = null;
    private float floatArray[] = UnitMatrix.clone();

    /**
     * Stores array itself, not a copy, so later writes to it by the caller show up in this matrix.
     */
    public static SMatrix fromArray(float[] array) {
        SMatrix matrix = new SMatrix();
        matrix.setArray(array);
        return matrix;
    }

    /**
     * Each double is narrowed to float; the length is not checked here, while the other methods
     * read indices 0 to 15.
     */
    public static SMatrix fromDoubleArray(double[] array) {
        float[] floats = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            floats[i] = (float) array[i];
        }
        return fromArray(floats);
    }

    /**
     * The new matrix shares the source's array, so a change made through either one is seen by
     * both.
     */
    public static SMatrix fromMatrix(SMatrix matrix) {
        return fromArray(matrix.array());
    }

    public float[] array() {
        return floatArray;
    }
    public float[] getTransposeArray()
    {
        if(this.transposeFloatArray==null)
        {
            transposeFloatArray = UnitMatrix.clone();

            for(int y=0;y<4;y++)
            {
                for(int x=0;x<4;x++)
                {
                    // Swaps row and column: with y=0, x=1 the value at index 1 moves to index 4,
                    // while diagonal indices 0, 5, 10 and 15 stay put.
                    transposeFloatArray[4*x+y]=floatArray[4*y+x];
                }
            }
        }
        return transposeFloatArray;
    }

    /** 矩阵乘法 **/
    public SMatrix multiMatrix(float[] mat)
    {
        SMatrix result = new SMatrix();
        // Computes this times mat by android.opengl.Matrix rules, writing into the fresh result
        // array so neither input is overwritten.
        Matrix.multiplyMM(result.floatArray, 0, floatArray, 0, mat,0);
        return result;
    }

    public SMatrix multiMatrix(SMatrix mat)
    {
        return  multiMatrix(mat.array());
    }



    public void setArray(float[] array) {
        this.floatArray = array;
    }

    /** 求此矩阵逆矩阵 **/
    public SMatrix inverse() {
        // Element mRC is floatArray[4*R+C], so m01 is index 1 and m10 is index 4.
        float m00 = floatArray[0];
        float m01 = floatArray[1];
        float m02 = floatArray[2];
        float m03 = floatArray[3];
        float m10 = floatArray[4];
        float m11 = floatArray[5];
        float m12 = floatArray[6];
        float m13 = floatArray[7];
        float m20 = floatArray[8];
        float m21 = floatArray[9];
        float m22 = floatArray[10];
        float m23 = floatArray[11];
        float m30 = floatArray[12];
        float m31 = floatArray[13];
        float m32 = floatArray[14];
        float m33 = floatArray[15];
        // 2x2 minors of rows 2 and 3
        float b01 = m20 * m31 - m21 * m30;
        float b02 = m20 * m32 - m22 * m30;
        float b03 = m20 * m33 - m23 * m30;
        float b12 = m21 * m32 - m22 * m31;
        float b13 = m21 * m33 - m23 * m31;
        float b23 = m22 * m33 - m23 * m32;
        // cof00 to cof03 pair with m00 to m03 and reuse the row-2/3 minors, so the sum in the next
        // line is the determinant expanded along those four entries.
        float cof00 = b23 * m11 - b13 * m12 + b12 * m13;
        float cof01 = -(b23 * m10 - b03 * m12 + b02 * m13);
        float cof02 = b13 * m10 - b03 * m11 + b01 * m13;
        float cof03 = -(b12 * m10 - b02 * m11 + b01 * m12);
        // A determinant of zero makes invDet infinite, so the entries come out infinite or NaN and
        // no exception is thrown; for UnitMatrix, b23 = 1, cof00 = 1, the determinant is 1 and the
        // identity comes back.
        float invDet = 1.0f / (cof00 * m00 + cof01 * m01 + cof02 * m02 + cof03 * m03);
        float inv00 = cof00 * invDet;
        float inv10 = cof01 * invDet;
        float inv20 = cof02 * invDet;
        float inv30 = cof03 * invDet;
        float inv01 = -(b23 * m01 - b13 * m02 + b12 * m03) * invDet;
        float inv11 = (b23 * m00 - b03 * m02 + b02 * m03) * invDet;
        float inv21 = -(b13 * m00 - b03 * m01 + b01 * m03) * invDet;
        float inv31 = (b01 * m02 + (b12 * m00 - b02 * m01)) * invDet;
        // 2x2 minors of rows 1 and 3
        float d01 = m10 * m31 - m11 * m30;
        float d02 = m10 * m32 - m12 * m30;
        float d03 = m10 * m33 - m30 * m13;
        float d12 = m11 * m32 - m12 * m31;
        float d13 = m11 * m33 - m31 * m13;
        float d23 = m33 * m12 - m32 * m13;
        // 2x2 minors of rows 1 and 2
        float e01 = m21 * m10 - m20 * m11;
        float e02 = m22 * m10 - m20 * m12;
        float e03 = m10 * m23 - m20 * m13;
        float e12 = m22 * m11 - m21 * m12;
        float e13 = m11 * m23 - m21 * m13;
        float e23 = m12 * m23 - m13 * m22;
        return fromArray(new float[]{inv00, inv01, (d23 * m01 - d13 * m02 + d12 * m03) * invDet,
                -(e23 * m01 - e13 * m02 + e12 * m03) * invDet, inv10, inv11, -(d23 * m00 - d03 * m02 + d02 * m03) * invDet,
                (e23 * m00 - e03 * m02 + e02 * m03) * invDet, inv20, inv21, (d13 * m00 - d03 * m01 + d01 * m03) * invDet,
                -(m03 * e01 + (e13 * m00 - e03 * m01)) * invDet, inv30, inv31, -(d12 * m00 - d02 * m01 + d01 * m02) * invDet,
                (m00 * e12 - m01 * e02 + e01 * m02) * invDet});
    }
}
