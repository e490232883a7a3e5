/*
 * Captures one freehand stroke over an SView and turns it into a 3D gesture note when the finger
 * lifts. handleTouch passes events to beginStroke and moveStroke, which build a smoothed path in
 * currentStroke. On lift, endStroke adds the stroke to the GestureController's shared list, and
 * commitStroke wraps the whole list in a ThreeDGestureNote and registers it with the SView.
 * clearAndDetach then empties the list and removes this view from its parent. setGestureView must
 * be called before any touch or draw.
 */
package ht.sview.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import ht.svbase.macro.MacroFactory;
import ht.svbase.note.SGestureStroke;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.views.SView;

public class SViewGestureView extends Button {

    //
    // Constants
    //
    private static float moveThreshold = 0.1f;

    //
    // Instance Data
    //
    private GestureController  gestureView;
    private SGestureStroke       currentStroke  = new SGestureStroke();
 
    private int                 strokeAlpha     = 255;
    private float               lastX;
    private float               lastY;
    private float               anchorX;
    private float               anchorY;
    private int                 strokeColor     = Color.rgb(255, 128, 0);
    private int                 dirtyPadding    = 10;
    private final Rect          dirtyRect       = new Rect();
    private final Paint         strokePaint     = new Paint();
    private float               strokeWidth     = 6;
    private float               reserveWidth    = 0;
    /**
     * When true, endStroke does not add the current stroke and commits only what the list already
     * holds.
     */
    public boolean             strokeSaved = false;
    /**
     * SView that the committed note is given to and registered with.
     */
    private SView sView;
    
    public SViewGestureView(Context context, SView sview, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        sView = sview;
        resetDefaults();
    }
    public SViewGestureView(Context context, SView sview, AttributeSet attrs) {
        super( context, attrs );
        sView = sview;
        resetDefaults();
    }

    public SViewGestureView(Context context, SView sview ) {
        super( context );
        sView = sview;
        resetDefaults();
    }

    public void clearAndDetach() {
        // 清除笔条并从父view中去掉
        gestureView.getStrokes().clear();
        currentStroke = new SGestureStroke();     
        updatePaintColor();
        invalidate(); 
        
        // Without a parent, getParent returns null and only the clearing above takes place.
        ViewGroup container = (ViewGroup)this.getParent();
        if ( container != null ) {
            container.removeView( this );
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handleTouch(event);
        // The event is handled here but reported as not consumed.
        return false;
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw( canvas );
        // Stored strokes are painted first and the stroke in progress on top.
        for(SGestureStroke group : gestureView.getStrokes() ) {
            drawStroke( canvas, group );
        }
        drawStroke( canvas, currentStroke );
    }

    public GestureController getGestureView(){
        return gestureView;
    }

    //-----------------------------------
    // Public Methods
    //-----------------------------------

    public void resetDefaults(){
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

        // An alpha byte of 0 keeps the background transparent, so the SView below stays visible.
        setBackgroundColor( 0x00F0F0F0 );
        dirtyPadding = Math.max( 1, (int)strokeWidth - 1 );
    }

    /**
     * Scales the color's alpha by strokeAlpha, with the top bit turning 255 into 256. Example:
     * strokeAlpha 100 has top bit 0, so with a color alpha of 255 the result is 100 * 255 >> 8 =
     * 99.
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

    //-----------------------------------
    // Private Methods
    //-----------------------------------
    private void drawStroke( Canvas canvas, SGestureStroke stroke ){
        // Each stroke is painted in its stored color as is, which replaces the alpha-scaled color
        // set by updatePaintColor; every stroke uses the paint's current width.
        strokePaint.setColor( stroke.color );
        canvas.drawPath( stroke.path, strokePaint );
    }

    private boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Compared with the raw action value, these constants match the lifting of an extra
            // finger with pointer index 0, 1 or 2; the stroke is then dropped without making a
            // note.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:{
                clearAndDetach();
                break;
            }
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
        // There is no mode or drag state here, so every touch down starts the path at the touch
        // point.
        updatePaintColor();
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
        float eventX = event.getX();
        float eventY = event.getY();
        float dx = Math.abs( eventX - lastX);
        float dy = Math.abs( eventY - lastY);
        // Moves below the threshold on both axes add nothing and return null, which repaints the
        // whole view.
        if (dx >= moveThreshold || dy >= moveThreshold) {
            r = dirtyRect;
            int dirtyPadding = this.dirtyPadding;
            r.set( (int) anchorX - dirtyPadding, (int) anchorY - dirtyPadding, (int) anchorX + dirtyPadding, (int) anchorY + dirtyPadding );
            // Each segment ends halfway between the last two touch points, with the older point as
            // control. Example: last (0,0) and new (8,6) give quadTo(0,0, 4,3).
            anchorX = (lastX + eventX) / 2;
            anchorY = (lastY + eventY) / 2;
            currentStroke.path.quadTo( lastX, lastY, anchorX, anchorY );
            r.union( (int) lastX - dirtyPadding, (int) lastY - dirtyPadding, (int) lastX + dirtyPadding, (int) lastY + dirtyPadding );
            r.union( (int) anchorX - dirtyPadding, (int) anchorY - dirtyPadding, (int) anchorX + dirtyPadding, (int) anchorY + dirtyPadding );
            lastX = eventX;
            lastY = eventY;
            currentStroke.points.add( (int)eventX );
            currentStroke.points.add( (int)eventY );
        }
        return r;
    }

    private void endStroke( MotionEvent event, boolean cancel ){
        // Unless strokeSaved is set, the finished stroke joins the shared list before the commit.
        if ( !strokeSaved ) {
            gestureView.getStrokes().add( currentStroke );                
        }
        commitStroke();
    }
    
    // 把笔画用Gesture Note的方式提交
    private void commitStroke(){
        ThreeDGestureNote note = new ThreeDGestureNote();
        // A note is built only when strokes exist. When create succeeds, the note is added to the
        // SView's measure manager and recorded through MacroFactory. In every case the view then
        // clears and detaches, so each lift ends the session.
        if ( gestureView.getStrokes().size() > 0 ) {
            note.setGestureStrokes( gestureView.getStrokes() );
            note.setsView( sView );
            if (note.create()) {
                sView.getMeasureManager().add( note );
                MacroFactory.addGestureNote( sView, note, false ); 
            }
        }
        clearAndDetach();
    }

}
