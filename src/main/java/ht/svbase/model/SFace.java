package ht.svbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A face keeps its own edge list. addEdge sets each edge's face back-reference.
 */
public class SFace extends SShape {

    private SBody body = null;

    private List<SEdge> mEdges;

    public SFace() {
        this.mEdges = new ArrayList<SEdge>();
    }

    public void addEdge(SEdge edge) {
        edge.setFace(this);
        this.mEdges.add(edge);

    }

    /**
     * The clone gets its own copied edge list, separate from the original face's edge list.
     */
    public Object clone(SModel fmodel) {
        SFace temp = (SFace) super.clone();
        List<SEdge> edges = new ArrayList<SEdge>();
        for (SEdge se : this.mEdges) {
            edges.add((SEdge) se.clone());
        }
        temp.mEdges = edges;
        // The color object is shared, not copied.
        temp.setColor(this.getColor());
        return temp;
    }

    /**
     * @return the body
     */
    public SBody getBody() {
        return body;
    }

    /**
     * @return the mEdges
     */
    public List<SEdge> getEdges() {
        return mEdges;
    }

    /**
     * Returns null when the face has not been attached to a body.
     */
    public SModel getModel() {
        if (getBody() == null) {
            return null;
        }
        return getBody().getModel();
    }

    /**
     * @param body
     *            the body to set
     */
    public void setBody(SBody body) {
        this.body = body;
    }

    /**
     * @param mEdges
     *            the mEdges to set
     */
    public void setEdges(List<SEdge> mEdges) {
        this.mEdges = mEdges;
    }

}
