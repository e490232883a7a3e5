/*
 * Holds a mesh in draw-ready form: direct NIO buffers for points, normals and short indices, plus
 * a colour, bounding box, owning shape, a dirty flag and several VBO size fields that are only
 * stored and returned. setPointIndex turns an int array into a ShortBuffer and records its length,
 * and the float buffer getters rewind to position 0 before returning. For edge drawing,
 * getTriEdgeIndexBuffer and getTriEdgePointBuffer expand each triangle into its three edges AB, BC
 * and CA on first request and then cache the result.
 */
package ht.svbase.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SMeshDrawData {
    private int shapeType = 1;
    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    private SBox box;
    private SShape shape = null;

    public int getVboOffSet() {
        return vboOffSet;
    }

    public void setVboOffSet(int vboOffSet) {
        this.vboOffSet = vboOffSet;
    }

    /**
     * vboOffSet has its own getter and setter; the VboVertex, VboNormal, VboIndex and VboTriPoint
     * OffSet accessors read and write the matching ...ArraySize fields.
     */
    private int vboOffSet;    public int getVboVertexOffSet() {
        return vboVertexArraySize;
    }

    public void setVboVertexOffSet(int vboOffSet) {
        this.vboVertexArraySize = vboOffSet;
    }

    private int vboVertexArraySize;

    public int getVboNormalOffSet() {
        return vboNormalArraySize;
    }

    public void setVboNormalOffSet(int vboOffSet) {
        this.vboNormalArraySize = vboOffSet;
    }

    private int vboNormalArraySize;    public int getVboIndexOffSet() {
        return vboIndexArraySize;
    }

    public void setVboIndexOffSet(int vboOffSet) {
        this.vboIndexArraySize = vboOffSet;
    }

    private int vboIndexArraySize;

    public int getVboTriPointOffSet() {
        return vboTriPointArraySize;
    }

    public void setVboTriPointOffSet(int vboOffSet) {
        this.vboTriPointArraySize = vboOffSet;
    }

    private int vboTriPointArraySize;

    /**
     * Static, so one flag is shared by every SMeshDrawData.
     */
    public static Boolean useArrayStyle =true;

    public SMeshDrawData() {
    }

    public SMeshDrawData(SShape shape) {
        setShape(shape);
    }

    public SShape getShape() {
        return shape;
    }

    public void setShape(SShape shape) {
        this.shape = shape;
    }

    private ShortBuffer indexBuffer = null;

    public int getIndexNum() {
        // Falls back to the buffer's capacity when no count is set; a 36-short buffer given to
        // setIndexbBuffer yields 36, stored for later calls. A nonzero count from earlier is kept
        // even after setIndexbBuffer swaps the buffer.
        if (indexNum == 0 && indexBuffer != null) {
            indexNum = indexBuffer.capacity();
        }
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    private int indexNum = 0;

    public FloatBuffer getPointBuffer() {
        if (pointBuffer == null) {
            return null;
        }
        pointBuffer.position(0);
        return pointBuffer;
    }

    public int getPointNum() {
        if (pointBuffer == null) {
            return 0;
        }
        // Capacity counts floats, not vertices: one triangle of 9 floats gives 9.
        return pointBuffer.capacity();
    }

    private FloatBuffer pointBuffer = null;

    public FloatBuffer getNormalBuffer() {
        if (normalBuffer == null) {
            return null;
        }
        normalBuffer.position(0);
        return normalBuffer;
    }

    public int getNormalNum() {
        if (normalBuffer == null) {
            // Recomputed from the buffer on every call, so a value from setNormalNum is
            // overwritten here.
            normalNum=0;
        }else {
            normalNum = normalBuffer.capacity();
        }
        return normalNum;
    }

    public void setNormalNum(int normalNum) {
        this.normalNum = normalNum;
    }
    private FloatBuffer normalBuffer = null;
    private int normalNum = 0;

    private  Boolean meshDataDirt =true;

    public Boolean getMeshDataDirt() {
        return meshDataDirt;
    }

    public void setMeshDataDirt(Boolean meshDataDirt) {
        this.meshDataDirt = meshDataDirt;
    }

    private  float[] color = null;

    public boolean isUseIndex() {
        // True only when an index buffer exists and holds at least one index.
        return indexBuffer != null && getIndexBuffer().capacity() > 0;
    }

    public float[] getColor() {
        return color;
    }

    private boolean hasColor = false;

    public SBox getBox() {
        return box;
    }

    public void setBox(float[] box) {
        this.box = SBox.fromArray(box);
    }

    public void setBox(SBox box) {
        this.box = box;
    }


    public ShortBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public void setIndexbBuffer(ShortBuffer indexbBuffer) {
        indexBuffer = indexbBuffer;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setPointIndex(int[] indexArray) {
        this.indexBuffer = ht.svbase.util.Buffer.IntArry2ShortBuffer(indexArray);
        // The count comes from the int array's length, not from the returned buffer.
        this.indexNum = indexArray.length;
    }

    public void setPoints(float[] points) {
        // Replacing the points does not reset a cached triEdgePointBuffer, which keeps the old
        // edges.
        pointBuffer = ht.svbase.util.Buffer.FloatArry2FloatBuffer(points);
    }

    public void setNormals(float[] normals) {
        normalBuffer = ht.svbase.util.Buffer.FloatArry2FloatBuffer(normals);
    }

    public void prepareDraw(SMeshData data) {



    }

    public void prepareDraw(SMeshData data, SMeshData parentMeshData, SMeshDrawData parentMeshDrawData) {




    }

    public void setNormalBuffer(FloatBuffer normalBuffer)
    {
        this.normalBuffer = normalBuffer;
    }

    public void setPointBuffer(FloatBuffer pointBuffer)
    {
        this.pointBuffer = pointBuffer;
    }




    private ShortBuffer triEdgeIndexBuffer = null;
    public ShortBuffer getTriEdgeIndexBuffer() {
        // indexBuffer is dereferenced here, so an index buffer must be set before the first call;
        // once built, the edge buffer is reused even if the indices change.
        if (triEdgeIndexBuffer == null) {
            ByteBuffer bb = ByteBuffer.allocateDirect(indexBuffer.capacity() * 2 * 2);  //每个三角形的3个索引展开为6个,一个short占两个字节
            bb.order(ByteOrder.nativeOrder());
            triEdgeIndexBuffer = bb.asShortBuffer();

            // Each full triangle of 3 indices becomes 3 index pairs, so indices {0,1,2} give
            // {0,1,1,2,2,0}; 1 or 2 trailing indices past the last full triangle are skipped.
            // Absolute gets leave indexBuffer's position unchanged.
            for (int i = 0; i < indexBuffer.capacity() / 3; i++) {
                short i1 = indexBuffer.get(i * 3);
                short i2 = indexBuffer.get(i * 3 + 1);
                short i3 = indexBuffer.get(i * 3 + 2);
                triEdgeIndexBuffer.put(new short[]{i1, i2, i2, i3, i3, i1});
            }
            // Rewinds after the relative puts so drawing reads from the first edge.
            triEdgeIndexBuffer.position(0);
        }
        return triEdgeIndexBuffer;
    }

    private FloatBuffer triEdgePointBuffer = null;

    public void setTriEdgePointBuffer(FloatBuffer triEdgePointBuffer) {
        this.triEdgePointBuffer = triEdgePointBuffer;
    }

    public FloatBuffer getTriEdgePointBuffer() {
        if (triEdgePointBuffer == null) {
            // With no point buffer nothing is built and null is returned, so a later call tries
            // again.
            if (this.pointBuffer == null) {
                return triEdgePointBuffer;
            }
            ByteBuffer bb = ByteBuffer.allocateDirect(pointBuffer.capacity() * 2 * 4);  //每个三角形的3个点展开为6个,一个float占四个字节
            bb.order(ByteOrder.nativeOrder());
            triEdgePointBuffer = bb.asFloatBuffer();

            // Points are read as unindexed triangles of 9 floats; one triangle A, B, C becomes 18
            // floats A B B C C A, matching the doubled capacity.
            for (int i = 0; i < pointBuffer.capacity() / 9; i++) {
                float x1 = pointBuffer.get(i * 9);
                float y1 = pointBuffer.get(i * 9 + 1);
                float z1 = pointBuffer.get(i * 9 + 2);

                float x2 = pointBuffer.get(i * 9 + 3);
                float y2 = pointBuffer.get(i * 9 + 4);
                float z2 = pointBuffer.get(i * 9 + 5);

                float x3 = pointBuffer.get(i * 9 + 6);
                float y3 = pointBuffer.get(i * 9 + 7);
                float z3 = pointBuffer.get(i * 9 + 8);

                //AB BC CA
                triEdgePointBuffer.put(new float[]{x1, y1, z1, x2, y2, z2, x2, y2, z2, x3, y3, z3, x3, y3, z3, x1, y1, z1});
            }
            triEdgePointBuffer.position(0);
        }
        return triEdgePointBuffer;
    }




}
