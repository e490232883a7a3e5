/*
 * Records one freehand stroke twice: as an Android Path for drawing and as a flat integer list for
 * serialisation. It also holds a color, a width and a mode value. Points arrive in buffers of
 * alternating X and Y values.
 */
package ht.svbase.note;

import android.graphics.Color;
import android.graphics.Path;

import java.util.ArrayList;

public class SGestureStroke {
    public Path path;
    public int color = Color.BLACK;
    public float width = 6;
    /**
     * Flat X,Y sequence: points (3,4) and (5,6) are stored as 3,4,5,6.
     */
    public ArrayList<Integer> points = new ArrayList<Integer>();
    public int strokeMode = 0;
    public SGestureStroke() {
        path = new Path();
    }

    public void addPoints(int[] buf) {
        // A buffer of fewer than four values, which is less than two points, is ignored, so a
        // single tap adds nothing.
        if (buf.length < 4)
            return;
        path.moveTo(buf[0], buf[1]);
        points.add(buf[0]);
        points.add(buf[1]);
        // The first point starts the path and is stored in points; an odd-length buffer
        // reads past its end.
        for (int i = 2; i < buf.length; i = i + 2) {
            path.lineTo(buf[i], buf[i + 1]);
            points.add(buf[i]);
            points.add(buf[i + 1]);
        }
    }

    public int getColor() {
        return color;
    }

    public ArrayList<Integer> getPointBuf() {
        return points;
    }


    public float getWidth() {
        return width;
    }

    /**
     * Joins the flat coordinates with a space after each, e.g. "3 4 5 6 ".
     */
    public String pointsToString() {
        StringBuilder sb = new StringBuilder();
        for (Integer point : points) {
            sb.append(point + " ");
        }
        return sb.toString();
    }
}
