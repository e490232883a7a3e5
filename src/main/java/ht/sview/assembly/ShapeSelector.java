/*
 * Selector subclass that keeps its own list of selected shapes in insertion order; clear empties
 * only that list.
 */
package ht.sview.assembly;

import ht.svbase.model.SShape;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;

import java.util.ArrayList;
import java.util.List;

public class ShapeSelector extends Selector {
    /** 选择的模块 */
    private List<SShape> shapes = new ArrayList<SShape>();

    public ShapeSelector(SView sview) {
        super(sview);
    }

    /**
     * Clear all selected objects.
     */
    @Override
    public void clear() {
        // Does not call super.clear, so any selection state held by Selector itself is left as it
        // is.
        shapes.clear();
    }

    /**
     * Duplicates are allowed.
     */
    public void addShape2(SShape shape) {
        shapes.add(shape);
    }

    public boolean removeShape2(SShape shape) {
        shapes.remove(shape);
        return false;
    }

    public SShape getFirstShape() {
        // Returns null when the list is empty.
        return shapes.size() > 0 ? shapes.get(0) : null;
    }

    public List<SShape> getShapes2() {
        return shapes;
    }
}
