/*
 * Line annotation with start and end points, arrow styles and a stroke width. Each constructor
 * calls init last, which applies the default note colour and sets the width to 3, overriding the
 * field default of 2.
 */
package ht.svbase.model;

import android.annotation.SuppressLint;

import ht.svbase.views.SViewParameters;

import java.nio.FloatBuffer;

@SuppressLint("FloatMath")
public class SLine extends SGraphicElement {

    public SLine() {
        init();
    }

    /**
     * The float arrays are wrapped as SPoint objects through SPoint's array constructor.
     */
    public SLine(float start[], float end[]) {
        setStartPoint(new SPoint(start));
        setEndPoint(new SPoint(end));
        init();
    }

    public SLine(SPoint start, SPoint end) {
        setStartPoint(start);
        setEndPoint(end);
        init();
    }

    public float[] array() {
        // Builds a new six-float array, start point then end point; both points must be set, since
        // the no-argument constructor leaves them null.
        return new float[]{startPoint.X(), startPoint.Y(), startPoint.Z(),
                endPoint.X(), endPoint.Y(), endPoint.Z()};
    }

    public int getEndArrow() {
        return endArrowType;
    }

    public SPoint getEndPoint() {
        return endPoint;
    }

    public int getStartArrow() {
        return startArrowType;
    }

    public SPoint getStartPoint() {
        return startPoint;
    }

    public int getWidth() {
        return width;
    }

    // arrow style
    public void setEndArrow(int style) {
        this.endArrowType = style;
    }

    public void setEndPoint(SPoint point) {
        this.endPoint = point;
    }

    public void setStartArrow(int style) {
        this.startArrowType = style;
    }

    public void setStartPoint(SPoint point) {
        this.startPoint = point;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private FloatBuffer endArrowBufferArray[];

    private SPoint endPoint;

    private FloatBuffer startArrowBufferArray[];
    private SPoint startPoint;
    /**
     * -1 means no arrow style has been chosen.
     */
    private int endArrowType = -1; // arrow style
    private int startArrowType = -1; // arrow style
    private int width = 2;

    private void init() {
        this.setColor(SViewParameters.getDefaultNoteColor());
        // This runs after the field initialisers, so a constructed line ends up with width 3, not
        // 2.
        setWidth(3);

    }

}
