/*
 * Keeps an id-to-shape index for the shapes a model exposes to the native view, covering the model
 * itself, its bodies, faces, face and body edges, points, and each sub-model. initial fills the
 * index by walking the model tree, then links the model's root shape set to the shapes it names.
 * addShape(SShape) and removeShape(SShape) keep the index in step after shapes are added to or
 * removed from the native view, treating a model as its whole subtree. Each shape added is given
 * this manager's SView.
 */
package ht.svbase.views;

import ht.svbase.model.SBody;
import ht.svbase.model.SEdge;
import ht.svbase.model.SFace;
import ht.svbase.model.SModel;
import ht.svbase.model.SPoint;
import ht.svbase.model.SShape;
import ht.svbase.model.SShapeSet;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 管理所有shape
 * 
 */
public class NativeShapesManager {
	private SView sView;

	public SView getsView() {
		return sView;
	}

	public void setsView(SView sView) {
		this.sView = sView;
	}

	/**
	 * TreeMap keyed by shape id; adding a second shape with the same id replaces the first.
	 */
	private Map<Integer, SShape> objectsMap = new TreeMap<Integer, SShape>();

	public NativeShapesManager(SView ssView){
		setsView(ssView);
	}
	
	/**
	 * Null shapes are skipped. The shape is attached to this manager's SView before it is indexed.
	 */
	public void addShape(int nShapeID, SShape shape) {
		if (shape != null) {
			shape.setsView(this.getsView());
			objectsMap.put(nShapeID, shape);
		}
	}

	public void initial(SModel model) {
		addShape(model.getID(), model);
		// Per-model lookup used only to bind this model's shape sets; sub-models build their own
		// pool when initial recurses, so a shape set here can only reach shapes of this model's
		// own bodies.
		Map<Integer, SShape> pool = new TreeMap<Integer, SShape>();
		List<SBody> bodyList = model.getBodies();
		for (int i = 0; i < bodyList.size(); i++) {
			SBody body = bodyList.get(i);
			addShape(body.getID(), body);
			pool.put(body.getID(), body);
			List<SFace> faceList = body.getFaces();
			for (int j = 0; j < faceList.size(); j++) {
				SFace face = faceList.get(j);
				addShape(face.getID(), face);
				pool.put(face.getID(), face);
				List<SEdge> edgeList = face.getEdges();
				for (int k = 0; k < edgeList.size(); k++) {
					SEdge edge = edgeList.get(k);
					addShape(edge.getID(), edge);
					pool.put(edge.getID(), edge);
				}
			}

			// An edge that is both on a face and directly on the body is put twice under the same
			// id, so it keeps a single entry.
			List<SEdge> edgeList = body.getEdges();
			for (int j = 0; j < edgeList.size(); j++) {
				SEdge edge = edgeList.get(j);
				addShape(edge.getID(), edge);
				pool.put(edge.getID(), edge);
			}

			List<SPoint> pointList = body.getPoints();
			for (SPoint point : pointList) {
				addShape(point.getID(), point);
				pool.put(point.getID(), point);
			}
		}

		// 更新所有相关图元包含的几何元素以及与之对应的模型树节点
		updateRelevantShapes(model.getRootShapSet(), pool);

		// 当前nshape_model的子模型
		List<SModel> subModels = model.getSubModels();
		for (int i = 0; i < subModels.size(); i++) {
			initial(subModels.get(i));
		}

	}

	/**
	 * 在给ntv view添加图元后， 更新objectsMap
	 * 
	 * @param shape
	 */
	private void reIndexAfterAddShape(SShape shape) {
		// A model is re-walked through initial so its whole subtree is indexed; for any other type
		// only the shape's own id is added.
		if (null != shape) {
			SShape.ShapeType type = shape.getType();
			if (type == SShape.ShapeType.SHAPE_MODEL) {
				// 如果shape为模型，则重新加载该模型
				SModel model = (SModel) shape;
				initial(model);
			} else {
				// SHAPE_FACE, SHAPE_EDGE, SHAPE_POINT, SHAPE_UNKNOWN
				addShape(shape.getID(), shape);
			}
		}
	}

	/**
	 * 在将图元从ntv view删除后， 更新objectsMap
	 * 
	 * @param shape
	 */
	private void reIndexAfterRemoveShape(SShape shape) {
		if (null != shape) {
			SShape.ShapeType type = shape.getType();
			if (type == SShape.ShapeType.SHAPE_MODEL) {
				// 如果shape为模型，删除该模型下所有图元
				SModel model = (SModel) shape;
				reIndexAfterRemoveModel(model);
			} else {
				// SHAPE_FACE, SHAPE_EDGE, SHAPE_POINT, SHAPE_UNKNOWN
				removeShape(shape.getID());
			}
		}
	}

	/**
	 * 删除所有子图元
	 * 
	 * @param model
	 */
	private void reIndexAfterRemoveModel(SModel model) {
		// Mirrors the walk in initial, so every id it indexed for this model and its sub-models is
		// removed.
		removeShape(model.getID());
		List<SBody> bodyList = model.getBodies();
		for (int i = 0; i < bodyList.size(); i++) {
			SBody body = bodyList.get(i);
			removeShape(body.getID());
			List<SFace> faceList = body.getFaces();
			for (int j = 0; j < faceList.size(); j++) {
				SFace face = faceList.get(j);
				removeShape(face.getID());
				List<SEdge> edgeList = face.getEdges();
				for (int k = 0; k < edgeList.size(); k++) {
					SEdge edge = edgeList.get(k);
					removeShape(edge.getID());
				}
			}
			List<SEdge> edgeList = body.getEdges();
			for (int j = 0; j < edgeList.size(); j++) {
				SEdge edge = edgeList.get(j);
				removeShape(edge.getID());
			}
			List<SPoint> pointList = body.getPoints();
			for (SPoint point : pointList) {
				removeShape(point.getID());
			}
		}
		// 当前model的所有子model
		List<SModel> subModels = model.getSubModels();
		for (int i = 0; i < subModels.size(); i++) {
			reIndexAfterRemoveModel(subModels.get(i));
		}
	}

	/**
	 * Removing an id that is not present leaves the map unchanged.
	 */
	public void removeShape(int nShapeID) {
		objectsMap.remove(nShapeID);
	}

	public void removeShape(SShape shape) {
		reIndexAfterRemoveShape(shape);
	}

	public void addShape(SShape shape) {
		reIndexAfterAddShape(shape);
	}


	/**
	 * Returns null for an id that was never indexed or has been removed.
	 */
	public SShape getShape(int nShapeID) {
		return objectsMap.get(nShapeID);
	}


	
	/**
	 * ntv shapeset包含了lstshape的id，通过id找到对应的shape，与ntv shapeset一起与model树节点关联
	 * 
	 * @param shapeSet
	 * @param pool
	 */
	private void updateRelevantShapes(final SShapeSet shapeSet,
			final Map<Integer, SShape> pool) {
		// Every id in the set is passed to the set, even when it is not in the pool, but
		// visibility is copied only to shapes that are found; child sets are then handled the same
		// way, depth first.
		if (null == shapeSet || null == pool) {
			return;
		}
		List<Integer> itemIds = shapeSet.getShapeIds();
		for (Integer id : itemIds) {
			SShape object = pool.get(id);
			shapeSet.addShape(object);
			if (object != null) {
				object.setVisible(shapeSet.isVisible());
			}
		}
		List<SShapeSet> childList = shapeSet.getChild();
		for (SShapeSet child : childList) {
			updateRelevantShapes(child, pool);
		}

	}

	/**
	 * Only empties the index; the SView reference is kept.
	 */
	public void clear() {
		objectsMap.clear();
	}
}
