/*
 * Axis-aligned bounding box stored as six floats. Slots 0-2 act as the max corner and slots 3-5 as
 * the min corner, as combine shows. After each change, preCalculate caches the corner points, the
 * center and the longest and shortest extents. getVertexs expands the two corners into eight
 * vertices, and the shared index buffer pairs those vertices into twelve edges for line drawing.
 */
package ht.svbase.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SBox {

    /**
     * Get BoundingBox from an array of max and min coordinates
     * @param arrays
     * @return
     */
    public static SBox fromArray(float[] arrays) {
        // Copies the input, so later changes to the caller's array do not reach the box; at least
        // six entries are needed because preCalculate reads indexes 0 to 5.
        return new SBox(arrays.clone());
    }
    
    public static SBox fromBox(SBox box) {
    	// array() exposes the live internal array; the clone in fromArray makes the new box
    	// independent of the source.
    	return SBox.fromArray(box.array());
    }

    public static SBox fromPoints(SPoint p1, SPoint p2) {
        // p1 fills the max slots and p2 the min slots; the order is not checked, and the extent
        // getters use absolute differences.
        return new SBox(new float[]{p1.X(), p1.Y(), p1.Z(), p2.X(), p2.Y(), p2.Z()});
    }

    /**
     * Built on the first call and then reused by every box.
     */
    static ShortBuffer indexBuffer;

    public static ShortBuffer getDrawIndexBuffer() {
        if (indexBuffer == null) {
            // Twelve index pairs over getVertexs order: 0-1-2-3 loop the max-Z face, 4-5-6-7 loop
            // the min-Z face (through 5-6, 6-7, 7-4), and 3-4, 5-0, 6-1, 7-2 join the two faces.
            short indics[] = {0, 1, 1, 2, 2, 3, 3, 0, 3, 4, 4, 5, 5, 0, 5, 6, 6, 7, 7, 4, 6, 1, 7, 2};
            // Two bytes per short; native byte order is what graphics APIs reading direct buffers
            // expect.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indics.length*2);
            byteBuffer.order(ByteOrder.nativeOrder());
            indexBuffer = byteBuffer.asShortBuffer();
            indexBuffer.put(indics);
            ((Buffer) indexBuffer).position(0);
        }
        return indexBuffer;
    }

    /**
     * Leaves all six slots at 0 and skips preCalculate, so the cached points are default SPoint
     * instances.
     */
    public SBox() {

    }

    public SBox(float[] box) {
        // Keeps the caller's array by reference; later writes to it are not reflected in the
        // cached points until combine recalculates them.
        m_Box = box;
        preCalculate();
    }

    public float[] array() {
        return m_Box;
    }


    /**
     * Grows slots 0-2 to the larger value and slots 3-5 to the smaller one, in place. For example,
     * {1,1,1,0,0,0} combined with {2,0,0,-1,0,0} becomes {2,1,1,-1,0,0}.
     */
    public void combine(SBox box) {
        if (box == null) {
            return;
        }
        float[] b = box.array();
        if (b[0] > m_Box[0]) {
            m_Box[0] = b[0];
        }
        if (b[1] > m_Box[1]) {
            m_Box[1] = b[1];
        }
        if (b[2] > m_Box[2]) {
            m_Box[2] = b[2];
        }
        if (b[3] < m_Box[3]) {
            m_Box[3] = b[3];
        }
        if (b[4] < m_Box[4]) {
            m_Box[4] = b[4];
        }
        if (b[5] < m_Box[5]) {
            m_Box[5] = b[5];
        }
        preCalculate();
    }

    public SPoint getCenter() {
        return centerPoint;
    }


    public FloatBuffer getDrawBuffer() {
        // Room for 24 floats, filled with the eight vertices in getVertexs order so the index
        // buffer can refer to them.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 24);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        SPoint points[] = getVertexs();
        buffer.put(points[0].array());
        buffer.put(points[1].array());
        buffer.put(points[2].array());
        buffer.put(points[3].array());

        buffer.put(points[4].array());
        buffer.put(points[5].array());
        buffer.put(points[6].array());
        buffer.put(points[7].array());
        ((Buffer) buffer).position(0);

        return buffer;
    }

    public float getHeight() {
        // Height is the Y extent, length is Z and width is X; each is an absolute difference, so
        // slot order does not matter.
        if (m_Box[1] > m_Box[4]) {
            return m_Box[1] - m_Box[4];
        }
        return m_Box[4] - m_Box[1];
    }

    public float getLength() {
        if (m_Box[2] > m_Box[5]) {
            return m_Box[2] - m_Box[5];
        }
        return m_Box[5] - m_Box[2];
    }

    public SPoint getMax() {
        return maxPoint;
    }

    public float getMaxEdge() {
        return this.maxLength;
    }

    public SPoint getMin() {
        return minPoint;
    }

    public float getMinEdge() {
        return this.minLength;
    }

    /**
     * Same corner order as getVertexs, flattened to x, y, z triples.
     */
    public float[] getVertexPoints(){
        float points[] = new float[24];

        SPoint maxPoint = getMax();
        SPoint minPoint = getMin();

        points[0] = maxPoint.X();
        points[1] = maxPoint.Y();
        points[2] = maxPoint.Z();

        points[3] = minPoint.X();
        points[4] = maxPoint.Y();
        points[5] = maxPoint.Z();

        points[6] = minPoint.X();
        points[7] = minPoint.Y();
        points[8] = maxPoint.Z();

        points[9] = maxPoint.X();
        points[10] = minPoint.Y();
        points[11] = maxPoint.Z();

        points[12] = maxPoint.X();
        points[13] = minPoint.Y();
        points[14] = minPoint.Z();

        points[15] = maxPoint.X();
        points[16] = maxPoint.Y();
        points[17] = minPoint.Z();

        points[18] = minPoint.X();
        points[19] = maxPoint.Y();
        points[20] = minPoint.Z();

        points[21] = minPoint.X();
        points[22] = minPoint.Y();
        points[23] = minPoint.Z();


        return points;

    }

    public SPoint[] getVertexs() {
        SPoint vertexs[] = new SPoint[8];
        SPoint maxPoint = getMax();
        SPoint minPoint = getMin();
        // Vertex 0 and vertex 7 are the cached max and min objects themselves, not new points.
        vertexs[0] = maxPoint;

        vertexs[1] = new SPoint(minPoint.X(), maxPoint.Y(), maxPoint.Z());
        vertexs[2] = new SPoint(minPoint.X(), minPoint.Y(), maxPoint.Z());
        vertexs[3] = new SPoint(maxPoint.X(), minPoint.Y(), maxPoint.Z());

        vertexs[4] = new SPoint(maxPoint.X(), minPoint.Y(), minPoint.Z());
        vertexs[5] = new SPoint(maxPoint.X(), maxPoint.Y(), minPoint.Z());
        vertexs[6] = new SPoint(minPoint.X(), maxPoint.Y(), minPoint.Z());

        vertexs[7] = minPoint;

        return vertexs;
    }

    public float getWidth() {
        if (m_Box[0] > m_Box[3]) {
            return m_Box[0] - m_Box[3];
        }
        return m_Box[3] - m_Box[0];
    }

    private float m_Box[] = new float[6];
    private SPoint minPoint = new SPoint();
    private SPoint maxPoint = new SPoint();

    private SPoint centerPoint = new SPoint();

    private float maxLength = .0f;
    private float minLength = .0f;



    private float getCenter(float edge1, float edge2) {
        return (edge1 + edge2) / 2.0f;
    }

    /**
     * Each step creates new SPoint objects, so points returned before a combine keep their old
     * values.
     */
    private void preCalculate() {
        preCalculateMaxEdge();
        preCalculateMinEdge();
        priCalculateMax();
        priCalculateMin();
        priCalculateCenter();
    }

    /**
     * For {4,3,2,0,0,0}, the height is 3, the length 2 and the width 4, which gives a max edge of
     * 4 and a min edge of 2.
     */
    private void preCalculateMaxEdge() {
        float _max = getHeight();
        if (_max < getLength()) {
            _max = getLength();
        }
        if (_max < getWidth()) {
            _max = getWidth();
        }
        this.maxLength = _max;
    }

    private void preCalculateMinEdge() {
        float _min = getHeight();
        if (_min > getLength()) {
            _min = getLength();
        }
        if (_min > getWidth()) {
            _min = getWidth();
        }
        this.minLength = _min;
    }

    private void priCalculateCenter() {
        this.centerPoint = new SPoint(getCenter(m_Box[0], m_Box[3]), getCenter(m_Box[1], m_Box[4]), getCenter(m_Box[2], m_Box[5]));
    }

    private void priCalculateMax() {
        this.maxPoint = new SPoint(m_Box[0], m_Box[1], m_Box[2]);
    }

    private void priCalculateMin() {
        this.minPoint = new SPoint(m_Box[3], m_Box[4], m_Box[5]);
    }
}
