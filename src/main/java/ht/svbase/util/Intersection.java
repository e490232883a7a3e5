/*
 * Planar and spatial geometry helpers for SPoint, SPoint2D and float triples: distances, triangle
 * area by Heron's formula and a point-in-triangle test. getTriArea builds on the 2D getDistance,
 * and isTriContainPoint computes areas through it but returns the edge-sign result of
 * isTriContainPoint1.
 */
package ht.svbase.util;

import android.annotation.SuppressLint;

import ht.svbase.model.SLine;
import ht.svbase.model.SPoint;
import ht.svbase.model.SPoint2D;

@SuppressLint("FloatMath")
public class Intersection {
    // /
    // / get 3D point distance
    // /
    static public float get3DPointDistance(float[] v0, float[] v1) {
        // Uses only indices 0 to 2 of each array: (0,0,0) to (1,2,2) gives 3.
        float result = (float) Math.sqrt((v0[0] - v1[0]) * (v0[0] - v1[0]) + (v0[1] - v1[1]) * (v0[1] - v1[1]) + (v0[2] - v1[2]) * (v0[2] - v1[2]));

        return result;
    }

    static public SPoint getCrossPoint(float[] v0, float[] v1, float[] v2, SLine line) {
        SPoint result = new SPoint();

        SPoint pt0 = line.getStartPoint();
        SPoint pt1 = line.getEndPoint();
        return result;
    }

    static public float getDistance(SPoint v0, SPoint v1) {
        if (v0 == null || v1 == null) {
            Log.Info("getDistance: v0 or v1 is null");
            // A real distance is never negative, so -1 marks a null argument.
            return -1; // 非法值
        }
        float distance = (float) Math.sqrt((v0.X() - v1.X()) * (v0.X() - v1.X()) + (v0.Y() - v1.Y()) * (v0.Y() - v1.Y()) + (v0.Z() - v1.Z()) * (v0.Z() - v1.Z()));

        return distance;
    }

    static public float getDistance(SPoint2D v0, SPoint2D v1) {
        float distance = (float) Math.sqrt((v0.X() - v1.X()) * (v0.X() - v1.X()) + (v0.Y() - v1.Y()) * (v0.Y() - v1.Y()));
        return distance;
    }

    // 海伦公式：利用三角形的三条边的边长直接求三角形面积。
    // 三角形边长分别为 a, b, c；令 s=(a+b+c)/2 三角形的面积=√[s(s-a)(s-b)(s-c)]。

    // ////
    // /// @brief 给定三点输出这三点构成的三角形面积
    // ///
    // /// @param v0
    // /// @param v1
    // /// @param v2
    static public float getTriArea(SPoint2D v0, SPoint2D v1, SPoint2D v2) {
        double area = -1.0;
        float alen = getDistance(v0, v1);
        float blen = getDistance(v0, v2);
        float clen = getDistance(v2, v1);
        float pp = (alen + blen + clen) / 2.0f;
        // Example: sides 3, 4 and 5 give s = 6 and √(6·3·2·1) = 6; for nearly collinear points
        // rounding can make the product negative and the result NaN.
        area = Math.sqrt(pp * (pp - alen) * (pp - blen) * (pp - clen));

        return (float) area;
    }

    static public boolean isTriContainPoint(SPoint2D v0, SPoint2D v1, SPoint2D v2, SPoint2D v3) {
        float areaa = getTriArea(v0, v1, v3);// -----v3v0为底的三角形
        float areab = getTriArea(v0, v2, v3);// -------v3v1为底的三角形
        float areac = getTriArea(v1, v2, v3);// ---------v3v2为底得三角形

        float areaSum = areaa + areab + areac;
        float originArea = getTriArea(v0, v1, v2);

        // Truncating to int treats any area difference below 1 as a match, so the tolerance
        // depends on the scale of the coordinates; the result comes from the edge-sign test instead.
        int areaCompare = (int) (areaSum - originArea);

        return isTriContainPoint1(v0, v1, v2, v3);
    }

    /*
     * 测试点在三角形内外的算法
     */
    static public boolean isTriContainPoint1(SPoint2D pA, SPoint2D pB, SPoint2D pC, SPoint2D pP) {
        // Each value is a cross product whose sign tells which side of an edge P lies on; P is
        // inside when the signs agree, and a zero counts as agreeing, so points on an edge are
        // inside. Example: A(0,0), B(2,0), C(0,2), P(0.5,0.5) give v0 = -1, v1 = -2 and v2 = -1,
        // so the result is true.
        float v0 = (pP.X() - pA.X()) * (pB.Y() - pA.Y()) - (pB.X() - pA.X()) * (pP.Y() - pA.Y());
        float v1 = (pP.X() - pB.X()) * (pC.Y() - pB.Y()) - (pP.Y() - pB.Y()) * (pC.X() - pB.X());
        if (v0 * v1 < 0) {
            return false;
        }

        float v2 = (pP.X() - pC.X()) * (pA.Y() - pC.Y()) - (pP.Y() - pC.Y()) * (pA.X() - pC.X());

        return (v2 * v1 >= 0);
    }
}
