/*
 * Holds one mesh's geometry as boxed lists of point coordinates, normals, vertex indices and
 * normal indices, along with an id, a name, an owning SShape and an integer layout tag. Points are
 * read as consecutive x, y, z triples, which MultiMatrix rewrites in place. Setters and the
 * three-list constructor keep the caller's lists by reference, so edits on either side are shared.
 */
package ht.svbase.model;

import ht.svbase.util.SMath;

import java.util.ArrayList;
import java.util.List;

public class SMeshData implements SObject,Cloneable {
    /**
     * Values for pointsType; setPointsType stores whatever int it gets without checking it against
     * these.
     */
    public final static int PointsType_Triangle = 0;
    public final static int PointsType_Triangle_Strip = 1;
    public final static int PointsType_Triangle_Fan = 2;
    public final static int PointsType_Index = 3;
    public final static int PointsType_PointAndNomal = 4;
    private int pointsType;
    /**
     * All lists start empty, so hasPointsData is false on a new object until points are added or
     * set.
     */
    private List<Integer> m_Indexs = new ArrayList<Integer>();
    private List<Integer> m_NormalIndexs = new ArrayList<Integer>();
    private List<Float> m_Normals = new ArrayList<Float>();
    private List<Float> m_Points = new ArrayList<Float>();

    public SShape getShape() {
        return shape;
    }

    public void setShape(SShape shape) {
        this.shape = shape;
    }

    private SShape shape = null;

    @Override
    public int getID() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int id;
    private String name;

    public List<Integer> getIndexs() {
        return m_Indexs;
    }

    public void setIndexs(List<Integer> m_Indexs) {
        this.m_Indexs = m_Indexs;
    }

    public List<Integer> getNormalIndexs() {
        return m_NormalIndexs;
    }

    public void setNormalIndexs(List<Integer> m_NormalIndexs) {
        this.m_NormalIndexs = m_NormalIndexs;
    }

    public List<Float> getNormals() {
        return m_Normals;
    }

    public void setNormals(List<Float> m_Normals) {
        this.m_Normals = m_Normals;
    }

    public List<Float> getPoints() {
        return m_Points;
    }

    public void setPoints(List<Float> m_Points) {
        this.m_Points = m_Points;
    }

    public boolean hasPointsData() {
        return getPoints().size() > 0;
    }

    public void MultiMatrix(float[] matrixArray) {
        // Steps by three over x, y, z triples; a size that is not a multiple of 3, say 7, makes
        // get(7) throw IndexOutOfBoundsException when i is 6.
        for (int i = 0; i < m_Points.size(); i = i + 3) {
            // Each triple is replaced by the first three values SMath.Point3fMatrix4X4 returns for
            // that point and matrixArray.
            float[] p = SMath.Point3fMatrix4X4(new float[]{m_Points.get(i), m_Points.get(i + 1), m_Points.get(i + 2)}, matrixArray);
            m_Points.set(i, p[0]);
            m_Points.set(i + 1, p[1]);
            m_Points.set(i + 2, p[2]);
        }
    }
    public void MultiMatrix(SMatrix matrix) {
        MultiMatrix(matrix.array());
    }
    public int getPointsType() {
        return pointsType;
    }

    public void setPointsType(int type) {
        this.pointsType = type;
    }

    public SMeshData() {
    }

    /**
     * m_NormalIndexs keeps its own empty list here.
     */
    public SMeshData(List<Float> points, List<Float> normals, List<Integer> indexs) {
        this.m_Points = points;
        this.m_Normals = normals;
        this.m_Indexs = indexs;
    }
    public SMeshData(SShape shape) {
        setShape(shape);
    }

    @Override
    public Object clone() {
        return null;
    }
}
