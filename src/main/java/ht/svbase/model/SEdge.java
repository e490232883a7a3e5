/*
 * Edge shape holding back-references to its owning body and face, which SBody.addEdge and
 * SFace.addEdge set when the edge is added.
 */
package ht.svbase.model;

public class SEdge extends SShape {

    private SBody body;

    private SFace face = null;

    public SEdge() {

    }

    public Object clone(SModel fmodel) {
        SEdge edge = (SEdge) super.clone();
        return edge;
    }

    public SBody getBody() {
        return this.body;
    }

    public SFace getFace() {
        return this.face;
    }

    public void setBody(SBody body) {
        this.body = body;
    }

    public void setFace(SFace face) {
        this.face = face;
    }

}
