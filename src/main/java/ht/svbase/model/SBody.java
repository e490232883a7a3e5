/*
 * Groups a body's edges, faces and points, setting each one's back-reference to this body as it is
 * added. clone(SModel) builds a copy bound to another model, with freshly cloned face and edge
 * lists.
 */
package ht.svbase.model;

import java.util.ArrayList;
import java.util.List;

public class SBody extends SShape {

    /**
     * Defaults to -1 when no type has been assigned.
     */
    public int type = -1;

    private List<SEdge> m_Edges = new ArrayList<SEdge>();
    private SModel model = null;
    private List<SFace> m_Faces = new ArrayList<SFace>();
    private List<SPoint> points = new ArrayList<SPoint>();
    public SBody() {
    }

    public void InitFromNative() {

    }

    /**
     * The edge must be non-null, because setBody is called on it before it is stored.
     */
    public void addEdge(SEdge edge){
        edge.setBody(this);
        this.m_Edges.add(edge);
    }

    public void addEdges(SEdge edge){
        edge.setBody(this);
        this.m_Edges.add(edge);
    }

    public void addFace(SFace face){
        face.setBody(this);
        this.m_Faces.add(face);
    }

    public void addPoint(SPoint point){
        // Null points are skipped, unlike edges and faces.
        if(point!=null){
            point.setBody(this);
            this.points.add(point);
        }
    }

    public Object clone(SModel fmodel) {
        SBody temp = (SBody) super.clone();

        // This sets the model on the clone, not on the source body.
        temp.setModel(fmodel);
        List<SFace> faces = new ArrayList<SFace>();
        for (SFace sf : this.m_Faces) {
            // Each face clone is re-pointed to the new body, so faces of the copy do not refer
            // back to the source body.
            SFace f = (SFace) sf.clone(fmodel);
            f.setBody(temp);
            faces.add(f);
        }
        List<SEdge> edges = new ArrayList<SEdge>();
        for (SEdge se : this.m_Edges) {
            edges.add((SEdge) se.clone(fmodel));
        }
        temp.m_Faces = faces;
        temp.m_Edges = edges;

        temp.setColor(getColor());
        return temp;
    }

    public List<SEdge> getEdges() {
        return this.m_Edges;
    }

    public List<SFace> getFaces() {
        return this.m_Faces;
    }

    /**
     * Zeroes the native address of every face and edge; the lists themselves keep their entries.
     */
    public void clear(){
        for(SFace f:this.m_Faces){
            f.setNativeAddress(0);
        }
        new ArrayList<SFace>();
        for(SEdge e:this.m_Edges){
            e.setNativeAddress(0);
        }
    }

    public List<SPoint> getPoints() {
        return points;
    }

    public void setPoints(List<SPoint> points) {
        this.points = points;
    }

    public void setModel(SModel model) {
        this.model = model;
    }

    public SModel getModel() {
        return model;
    }
}
