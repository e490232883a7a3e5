/*
 * Base for annotation graphics, holding an id, name, integer type, bounding box, colour, attached
 * note and selection, visibility and index flags. Subclasses inherit its shallow clone.
 */
package ht.svbase.model;

public class SGraphicElement implements SObject, Cloneable {

    public enum NoteElementType {
        LINE,
        PLANE,
        POINT,
        POLYLINE,
        TEXT
    }

    public SGraphicElement() {
    }

    /**
     * Returns a shallow copy of the same runtime class as this element. Box, color and note stay
     * shared with the source.
     */
    @Override
    public Object clone() {
        SGraphicElement em = null;
        try {
            em = (SGraphicElement) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch does not run and the result is
            // non-null.
            e.printStackTrace();
        }
        return em;
    }

    public float getAlpha() {
        // Works because color starts as a new SColor, but fails if setColor(SColor) was given
        // null.
        return color.A;
    }

    public SBox getBox() {
        return this.box;
    }

    public SColor getColor() {
        return this.color;
    }

    @Override
    public int getID() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public SNote getNote() {
        return this.note;
    }

    public int getType() {
        return this.elementType;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isUseIndex() {
        return this.useIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBox(float[] arrays) {
        // fromArray copies the array, so the caller can reuse it.
        this.box = SBox.fromArray(arrays);
    }

    public void setBox(SBox sBox) {
        this.box = sBox;
    }

    public void setColor(float[] matrix) {
        // Changes the existing colour object in place, which clones that share it also see;
        // setColor(SColor) replaces the reference instead.
        color.setColor(matrix);
    }

    public void setColor(SColor color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(SNote mNote) {
        this.note = mNote;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTransparent(float transparent) {
        // Also writes into the shared colour object.
        color.A = transparent;
    }

    public void setType(int type) {
        this.elementType = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void useIndex(boolean index) {
        this.useIndex = index;
    }

    private SBox box;

    private SColor color = new SColor();
    /**
     * -1 means no type has been set.
     */
    private int elementType = -1;

    private int id;
    private String name;
    private SNote note;

    private boolean selected = false;
    private boolean useIndex = false;
    /**
     * Elements start visible and unselected.
     */
    private boolean visible = true;
}
