/*
 * Records finger input as strokes and draws them over the views beneath, in the mode chosen by
 * setStrokeMode: freehand pen (0), circle (1), rectangle (2) or triangle (3). handleTouch passes
 * each touch to beginStroke, moveStroke and endStroke, which grow the path and flat point list of
 * currentStroke. Finished strokes go into the list of the GestureController set with
 * setGestureView, which must be set before any touch or draw. In pen mode each lift stores the
 * stroke and starts a new one, while the shape modes keep the current shape so that a later touch
 * drags it.
 */
package ht.sview.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import ht.svbase.note.SGestureStroke;

public class GestureDrawView extends Button {

    //
    // Constants
    //
    private static float moveThreshold = 0.1f;

    //
    // Instance Data
    //
    private GestureController  gestureView;
    /**
     * Stroke now being drawn; its points list holds x and y as alternating ints, so n points take
     * 2n entries, and the shape modes read only the first and last pair.
     */
    private SGestureStroke       currentStroke  = new SGestureStroke();
    /**
     * Set on the first touch down and cleared only by setIsDrawing or resetDefaults; while it is
     * set in a shape mode with points recorded, a new touch drags the shape instead of starting
     * one.
     */
    private boolean             drawing         = false;
    private int                 strokeAlpha     = 255;
    /**
     * Last touch position; pen smoothing uses it as the control point, and dragging uses it as the
     * base of each offset.
     */
    private float               lastX;
    private float               lastY;
    /**
     * End of the last smoothed segment, which lies halfway between two successive touch points.
     */
    private float               anchorX;
    private float               anchorY;
    private int                 strokeColor     = Color.rgb(255, 128, 0);
    /**
     * Half the size of the box repainted around each touched point; resetDefaults sets it to
     * max(1, width - 1), which is 5 for the default width of 6.
     */
    private int                 dirtyPadding    = 10;
    private final Rect          dirtyRect       = new Rect();
    private final Paint         strokePaint     = new Paint();
    private float               strokeWidth     = 6;
    private int                 strokeMode      = 0; // 0, 画笔, 1, 圈选, 2, 框选, 3，套索
    /**
     * True while a touch drags an existing shape rather than drawing a new one.
     */
    private boolean             moving          = false;

    public GestureDrawView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        resetDefaults();
    }
    public GestureDrawView(Context context, AttributeSet attrs) {
        super( context, attrs );
        resetDefaults();
    }

    public GestureDrawView(Context context) {
        super( context );
        resetDefaults();
    }

    /**
     * Empties the shared stroke list and drops the current stroke, so the repaint shows nothing.
     */
    public void clear2() {
        gestureView.getStrokes().clear();
        currentStroke = new SGestureStroke();     
        updatePaintColor();
        invalidate();        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is handled here first, then the Button processes it as usual.
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw( canvas );
        // Pen mode paints every stored stroke and then the current one; the shape modes paint only
        // the current shape, and any other mode value paints nothing.
        if ( currentStroke.strokeMode == 0 ){
            // 普通手写笔画
            for(SGestureStroke group : gestureView.getStrokes() ) {
                drawStroke( canvas, group );
            }
            drawStroke( canvas, currentStroke );
        }
        else if( currentStroke.strokeMode == 1 ) {
            // 圆形笔画
            drawCircleStroke( canvas, currentStroke );
        }
        else if( currentStroke.strokeMode == 2 ) {
            // 矩形笔画
            drawRectStroke( canvas, currentStroke );
        }
        else if( currentStroke.strokeMode == 3 ) {
            // 三角笔画
            drawTriangleStroke( canvas, currentStroke );
        }
        // Asks for another pass after each draw, so the view keeps repainting.
        invalidate();
    }

    public GestureController getGestureView(){
        return gestureView;
    }

    public int getStrokeAlpha() {
        return strokeAlpha;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean getIsDrawing(){
        return drawing;
    }

    public void setIsDrawing(boolean drawing){
        this.drawing = drawing;
    }

    //-----------------------------------
    // Public Methods
    //-----------------------------------

    public void resetDefaults(){
        drawing     = false;
        moving      = false;
        strokeWidth = 6;
        strokeAlpha = 255;
        strokeColor = Color.rgb(255, 128, 0);

        strokePaint.setAntiAlias( true );
        strokePaint.setStyle( Paint.Style.STROKE );
        strokePaint.setStrokeJoin( Paint.Join.ROUND );
        strokePaint.setStrokeCap( Paint.Cap.ROUND );
        strokePaint.setStrokeWidth( strokeWidth );
        strokePaint.setDither( false );
        setStrokeAlpha( strokeAlpha );

        // An alpha byte of 0 makes the background fully transparent.
        setBackgroundColor( 0x00FF0000 );
        dirtyPadding = Math.max( 1, (int)strokeWidth - 1 );
    }

    /**
     * Scales the color's own alpha by strokeAlpha; adding the top bit turns 255 into 256, so full
     * strokeAlpha leaves the color unchanged. Example: strokeAlpha 128 with a color alpha of 255
     * gives (128 + 1) * 255 >> 8 = 128, which becomes the top byte, while the low 24 bits keep the
     * RGB.
     */
    public void updatePaintColor() {
        currentStroke.color = strokeColor;
        int alpha = strokeAlpha;
        int alphaTopBit = alpha >> 7;
        int a = (alpha + alphaTopBit) * (currentStroke.color >>> 24) >> 8;
        strokePaint.setColor( (a << 24) | ((currentStroke.color << 8) >>> 8) );
    }

    public void setGestureView(GestureController view){
        this.gestureView = view;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
        updatePaintColor();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        updatePaintColor();
    }

    /**
     * Changes only the current stroke and the paint; stored strokes keep their own width.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        currentStroke.width = this.strokeWidth;
        strokePaint.setStrokeWidth( this.strokeWidth );
    }
    
    public void setStrokeMode(int mode){
        strokeMode = mode;
    }

    /**
     * Changes every stroke drawn after this, since all strokes share one Paint.
     */
    public void setStrokeFill( boolean fill ){
        if ( fill ) {
            strokePaint.setStyle(Paint.Style.FILL);
        }
        else {
            strokePaint.setStyle( Paint.Style.STROKE );
        }
    }

    //-----------------------------------
    // Private Methods
    //-----------------------------------
    private void drawStroke(Canvas canvas, SGestureStroke stroke){
        // The paint width is saved so that this stroke can be drawn at its own width and the
        // shared paint restored afterwards. The color is rebuilt from the stroke's color and the
        // current strokeAlpha, so changing the alpha re-tints stored strokes as well.
        float width = strokePaint.getStrokeWidth();
        strokePaint.setStrokeWidth( stroke.width );
        int a = (strokeAlpha + (strokeAlpha >> 7)) * (stroke.color >>> 24) >> 8;
        strokePaint.setColor( (a << 24) | ((stroke.color << 8) >>> 8) );
        canvas.drawPath( stroke.path, strokePaint );
        strokePaint.setStrokeWidth( width );
    }
    
    private void drawCircleStroke(Canvas canvas, SGestureStroke stroke){
        // Needs at least two recorded points, more than two ints, to have a distinct first and
        // last point.
        if ( stroke.points.isEmpty() || stroke.points.size() <= 2 ) {
            return;
        }
        float width = strokePaint.getStrokeWidth();
        strokePaint.setStrokeWidth( stroke.width );
        Point pt0 = new Point( stroke.points.get(0), stroke.points.get(1) );
        Point pt1 = new Point( stroke.points.get( stroke.points.size() - 2 ), stroke.points.get( stroke.points.size() - 1 ) );
        // The circle is centred on the first touch point, with a radius equal to its distance from
        // the last point.
        double radius = Math.sqrt( Math.abs( ( pt0.x - pt1.x) * (pt0.x - pt1.x) ) + ( pt0.y - pt1.y) * (pt0.y - pt1.y) );
        canvas.drawCircle( pt0.x, pt0.y, (float)radius, strokePaint );
        strokePaint.setStrokeWidth( width );
    }
    
    private void drawRectStroke(Canvas canvas, SGestureStroke stroke){
        if ( stroke.points.isEmpty() || stroke.points.size() <= 2 ) {
            return;
        }
        float width = strokePaint.getStrokeWidth();
        strokePaint.setStrokeWidth( stroke.width );
        Point pt0 = new Point( stroke.points.get(0), stroke.points.get(1) );
        Point pt1 = new Point( stroke.points.get( stroke.points.size() - 2 ), stroke.points.get( stroke.points.size() - 1 ) );
        // Axis-aligned rectangle with the first and last points as opposite corners, traced
        // through the two mixed corners.
        Path path = new Path();
        path.moveTo(pt0.x, pt0.y);
        path.lineTo(pt0.x, pt1.y);
        path.lineTo(pt1.x, pt1.y);
        path.lineTo(pt1.x, pt0.y);
        path.lineTo(pt0.x, pt0.y);
        path.close();
        
        canvas.drawPath( path, strokePaint );
        strokePaint.setStrokeWidth( width );        
    }
    
    private void drawTriangleStroke(Canvas canvas, SGestureStroke stroke){
        if ( stroke.points.isEmpty() || stroke.points.size() <= 2 ) {
            return;
        }
        Point pt0 = new Point( stroke.points.get(0), stroke.points.get(1) );
        Point pt1 = new Point( stroke.points.get( stroke.points.size() - 2 ), stroke.points.get( stroke.points.size() - 1 ) );
        // Length of the side joining the first and last points; the third vertex lies this far
        // from the last point.
        double side = Math.sqrt( Math.abs( ( pt0.x - pt1.x) * (pt0.x - pt1.x) + ( pt0.y - pt1.y) * (pt0.y - pt1.y) ) );
        double px, py;
        // The third vertex is the last point plus the vector toward the first point, turned by 60
        // degrees, which gives an equilateral triangle. Example: last (0,0) and first (10,0) give
        // angle 0, so (10 cos 60°, 10 sin 60°) = (5, 8.66), cut to (5, 8). When both points share
        // an x, nothing is drawn. The paint's current width is used, not the stroke's width.
        if ( pt0.x - pt1.x != 0 ) {
            px = pt1.x + side * Math.cos( Math.atan2( pt0.y - pt1.y, pt0.x - pt1.x ) + Math.toRadians( 60 ) );
            py = pt1.y + side * Math.sin( Math.atan2( pt0.y - pt1.y, pt0.x - pt1.x ) + Math.toRadians( 60 ) );
            Point pt2 = new Point( (int)px, (int)py );
            Path path = new Path();
            path.moveTo(pt0.x, pt0.y);
            path.lineTo(pt2.x, pt2.y);
            path.lineTo(pt1.x, pt1.y);
            path.close();
            
            canvas.drawPath( path, strokePaint );            
        }
    }

    //-----------------------------------
    // Event Handlers
    //-----------------------------------

    private boolean handleTouch(MotionEvent event) {
        // The whole action value is compared, so only down, up and move are handled; any other
        // event is ignored but still reported as handled.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                beginStroke( event );
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                endStroke( event, false );
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Rect toRefresh = moveStroke( event );
                // A null rectangle, from a move below the threshold or from a drag, repaints the
                // whole view.
                if (toRefresh != null) {
                    invalidate( toRefresh );
                } else {
                    invalidate();
                }
                break;
            }
        }
        return true;
    }

    private void beginStroke(MotionEvent event) {
        // In a shape mode with a shape already present, the touch starts a drag: only the drag
        // base is updated and no point is recorded.
        if ( drawing && strokeMode != 0 && !currentStroke.points.isEmpty() ) {
            // 当前已经在画图了
            moving = true;
            // 更新起点
            lastX = event.getX();
            lastY = event.getY();
            return;
        }
        drawing = true;
        updatePaintColor();
        // The stroke keeps the width and mode in force now, so draw can later pick its shape and
        // width.
        currentStroke.width = strokePaint.getStrokeWidth();
        currentStroke.strokeMode = strokeMode;
        float eventX = event.getX();
        float eventY = event.getY();
        lastX = eventX;
        lastY = eventY;
        currentStroke.path.moveTo( eventX, eventY );
        currentStroke.points.add((int)eventX);
        currentStroke.points.add((int)eventY);

        int padding = dirtyPadding;
        dirtyRect.set( (int) eventX - padding, (int) eventY - padding, (int) eventX + padding, (int) eventY + padding );
        anchorX = eventX;
        anchorY = eventY;
    }

    private Rect moveStroke( MotionEvent event ) {
        Rect r = null;
        if (drawing) {
            float eventX = event.getX();
            float eventY = event.getY();
            float dx = Math.abs( eventX - lastX);
            float dy = Math.abs( eventY - lastY);
            // A drag shifts the first and last points by the finger's movement since the last
            // event; points in between stay where they are. Example: a finger moving from (50,50)
            // to (53,48) moves a first point at (10,10) to (13,8).
            if ( strokeMode != 0 && moving ) {
                // 如果不是手写笔画
                Point pt0 = new Point( currentStroke.points.get(0), currentStroke.points.get(1) );
                Point pt1 = new Point( currentStroke.points.get( currentStroke.points.size() - 2 ), currentStroke.points.get( currentStroke.points.size() - 1 ) );
                currentStroke.points.set( 0, (int)(pt0.x + (eventX-lastX)) );
                currentStroke.points.set( 1, (int)(pt0.y + (eventY-lastY)) );
                currentStroke.points.set( currentStroke.points.size() - 2, (int)(pt1.x + (eventX-lastX)) );
                currentStroke.points.set( currentStroke.points.size() - 1, (int)(pt1.y + (eventY-lastY)) );
                lastX = eventX;
                lastY = eventY;
            }
            else if (dx >= moveThreshold || dy >= moveThreshold) {
                
                // The repaint area covers the previous segment end, the control point and the new
                // segment end, each padded by dirtyPadding.
                r = dirtyRect;
                int dirtyPadding = this.dirtyPadding;
                r.set( (int) anchorX - dirtyPadding, (int) anchorY - dirtyPadding, (int) anchorX + dirtyPadding, (int) anchorY + dirtyPadding );
                // Smooths the pen path: each segment ends halfway between the last two touch
                // points, with the older point as control. Example: last (10,10) and new (20,14)
                // give quadTo(10,10, 15,12).
                anchorX = (lastX + eventX) / 2;
                anchorY = (lastY + eventY) / 2;
                currentStroke.path.quadTo( lastX, lastY, anchorX, anchorY );
                r.union( (int) lastX - dirtyPadding, (int) lastY - dirtyPadding, (int) lastX + dirtyPadding, (int) lastY + dirtyPadding );
                r.union( (int) anchorX - dirtyPadding, (int) anchorY - dirtyPadding, (int) anchorX + dirtyPadding, (int) anchorY + dirtyPadding );
                lastX = eventX;
                lastY = eventY;
                // The point list records each accepted raw position, not the smoothed midpoint.
                currentStroke.points.add( (int)eventX );
                currentStroke.points.add( (int)eventY );
            }
        }
        return r;
    }

    private void endStroke( MotionEvent event, boolean cancel ){
        if ( drawing ) {
            // A stroke is stored when it was drawn, not when it was dragged, so a shape enters the
            // list once however often it is moved.
            if ( !moving && drawing) {
                gestureView.getStrokes().add( currentStroke );                
            }
            // Shape modes keep currentStroke so the next touch can drag it; pen mode starts a new
            // stroke for the next touch.
            if ( strokeMode != 0 ) {
                moving = false;
            }
            else {
                startNewStroke();
            }
        }
    }

    /**
     * Drops the unfinished stroke without storing it; undoLast calls this after removing a stored
     * stroke.
     */
    public void startNewStroke() {
        currentStroke = new SGestureStroke();
    }
}
