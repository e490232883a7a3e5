/*
 * Keeps one shared list of gesture strokes and lazily builds the two touch views that draw into
 * it. Each view gets a back reference to this controller and reads or changes the same list
 * through getStrokes. The plain view adds undo through undoLast, while the SView view empties the
 * list once it commits a note. A list set with setStrokes reaches both views on their next draw,
 * since they fetch it on every pass.
 */
package ht.sview.gesture;

import android.view.ViewGroup;

import ht.svbase.note.SGestureStroke;
import ht.sview.frame.SViewFrame;

import java.util.ArrayList;
import java.util.List;

public class GestureController{
    private ViewGroup container = null;
    SViewFrame frame            = null;

    private GestureDrawView plainGestureView;
    private SViewGestureView       sviewGestureView;

    private List<SGestureStroke>  strokes   = new ArrayList<SGestureStroke>();


    public GestureController(SViewFrame frame) {
        this.frame = frame;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer( ViewGroup container ) {
        this.container = container;
    }

    public void addStroke( SGestureStroke stroke ) {
        strokes.add( stroke );
    }

    //-----------------------------------
    // Methods: GestureStroke management 笔画管理
    //-----------------------------------

    public GestureDrawView getPlainGestureView() {
        // Built on first request and cached after that; frame must already be set here, because
        // its context creates the view.
        if ( plainGestureView == null ) {
            plainGestureView = new GestureDrawView( frame.getContext());
            plainGestureView.setGestureView( this );
        }
        return plainGestureView;
    }
        
    public SViewGestureView getSViewGestureView() {
        if ( sviewGestureView == null ) {
            sviewGestureView = new SViewGestureView( frame.getContext(), frame.getSView());
            sviewGestureView.setGestureView( this );
        }
        return sviewGestureView;
    }
    
    public List<SGestureStroke> getStrokes() {
        return strokes;
    }

    /**
     * Undoes the last stroke.
     */
    public void undoLast() {
        // undo the path
        int count = strokes.size();
        // With an empty list, undo does nothing.
        if (count > 0) {
            strokes.remove( count-1 );
            getPlainGestureView().startNewStroke();

            // count is the size before removal, so 1 means the last stored stroke is now gone;
            // clearing the drawing flag makes the next touch start a new stroke instead of
            // dragging a shape.
            if ( count == 1) {
                // the layer is empty now
                getPlainGestureView().setIsDrawing(false);
            }
        }
    }
    
    public void removeStroke( SGestureStroke stroke ){
        strokes.remove( stroke );
    }

    /**
     * Sets the strokes.
     * @param strokes The new collection of strokes.
     */
    public void setStrokes(List<SGestureStroke> strokes) {
        this.strokes = strokes;
    }
}
