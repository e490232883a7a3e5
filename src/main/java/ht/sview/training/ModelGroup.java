/*
 * Groups scene models so a training step can move, show, select and reset them together in a view.
 * Membership is by identity, and adding or removing a model flags the cached original center for
 * recomputation. Group centers are plain averages of member positions. dragModels moves every
 * member by the screen offset from the current center to a target point, and screenDistance
 * measures in pixels how far the current center sits from the original one.
 */
package ht.sview.training;

import ht.svbase.base.Vector3;
import ht.svbase.model.SColor;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

public class ModelGroup {
	private static String DEFAULT_NAME = "NONAME";
	List<SModel> models = new ArrayList<SModel>();
	String name = DEFAULT_NAME;
	int groupId = 0;
	boolean selected = false;
	boolean visible = true;
	boolean selectionActive = false;
	/**
	 * Starts true so the first getOriginalCenter call computes the center; addModel and
	 * removeModel set it again when membership changes.
	 */
	boolean positionDirty = true;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void drawHighlight(SView view) {
		// Applies one half-transparent blue colour (alpha 0.5) to every member through the native
		// shape call, with zero vectors for both vector arguments.
		for (SModel model : models) {
			Vector3 pVec = new Vector3(0, 0, 0);
			SColor mColor = new SColor(0, 0, 1, 0.5f);
			ShapeNatives.transformShape(pVec, pVec, mColor, model.getID(), view.getNativeViewID());
		}
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SModel> getModels() {
		return models;
	}

	public void setModels(List<SModel> modelList) {
		this.models = modelList;
	}

	public void addModel(SModel m) {
		if (!models.contains(m)) {
			m.getModelOriginalWorldPosition();
			models.add(m);
			positionDirty = true;
		}
	}

	public void removeModel(SModel m) {
		int i = models.indexOf(m);
		if (i != -1) {
			models.remove(i);
			positionDirty = true;
		}
	}

	/**
	 * When active, the view's selector is handed this group's models as an array; when inactive,
	 * the selector's clear() is called.
	 */
	public void setSelectionActive(SView view, boolean selectionActive) {
		this.selectionActive = selectionActive;
		if (this.selectionActive) {
			SShape[] shapeArray = new SShape[models.size()];
			shapeArray = models.toArray(shapeArray);
			view.getSelector().setShapes(shapeArray);
		} else {
			view.getSelector().clear();
		}
	}

	public boolean isSelectionActive() {
		return selectionActive;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		for (SModel model : models) {
			model.setVisible(visible);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void dragModel(Vector2 ori, Vector2 desc, SView view) {
		ViewNatives.dragModel(ori.x, ori.y, desc.x, desc.y, view.getNativeViewID());
	}

	/**
	 * Projects the group's current average center to the screen and drags each member from that
	 * point to desc, so all members shift by the same screen offset. Members are made visible
	 * first, and an empty group returns with no effect.
	 */
	public void dragModels(Vector2 desc, SView view) {
		Vector3 worldCenter = getWorldCenter();
		if (worldCenter == null)
			return;
		setVisible(true);
		Vector2 originalScreenPosition = ShapeNatives.WorldToScreenProjection(worldCenter, view.getNativeViewID());
		for (SModel model : models) {
			ViewNatives.dragModelById(originalScreenPosition.x, originalScreenPosition.y, desc.x, desc.y, model.getID(), view.getNativeViewID());
		}
	}

	/**
	 * Sets each member's position to the origin and restores it natively, then deactivates the
	 * selection and shows every member.
	 */
	public void resetPositions(SView view) {
		Vector3 position = new Vector3(0, 0, 0);
		for (SModel model : models) {
			ShapeNatives.setPosition(position, model.getID(), view.getNativeViewID());
			ViewNatives.restoreModel(model, view.getNativeViewID());
		}
		// clear the selection.
		this.setSelectionActive(view, false);
		// set the visible.
		this.setVisible(true);
	}

	/**
	 * Compares by identity, as do isInGroups, containsShape and findGroupByShape, so an equal but
	 * distinct group or shape object is not matched.
	 */
	public boolean isSameGroup(ModelGroup group) {
		return this == group;
	}

	public boolean isInGroups(List<ModelGroup> groups) {
		for (ModelGroup g : groups) {
			if (g == this) {
				return true;
			}
		}
		return false;
	}

	public boolean containsShape(SShape shape) {
		for (SModel m : models) {
			if (m == shape) {
				return true;
			}
		}
		return false;
	}

	public boolean containsModelId(int id) {
		for (SModel m : models) {
			if (m.getID() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first group in list order that contains the shape, or null if none does; if a
	 * shape sits in two groups, only the earlier one is found.
	 */
	public static ModelGroup findGroupByShape(List<ModelGroup> groups, SShape shape) {
		for (ModelGroup group : groups) {
			if (group.containsShape(shape)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Averages the members' current world positions and returns null for an empty group. For
	 * positions (0,0,0) and (2,4,6), the sum (2,4,6) divided by 2 gives (1,2,3).
	 */
	Vector3 getWorldCenter() {
		Vector3 worldCenter = null;
		if (models.size() > 0) {
			int size = models.size();
			for (int modelIndex = 0; modelIndex < size; ++modelIndex) {
				Vector3 modelWorldPosition = models.get(modelIndex).getModelWorldPosition();
				if (modelIndex == 0) {
					worldCenter = new Vector3(modelWorldPosition.x, modelWorldPosition.y, modelWorldPosition.z);
				} else {
					worldCenter.x += modelWorldPosition.x;
					worldCenter.y += modelWorldPosition.y;
					worldCenter.z += modelWorldPosition.z;
				}
			}
			worldCenter.x /= size;
			worldCenter.y /= size;
			worldCenter.z /= size;
		}
		return worldCenter;
	}

	Vector3 originalCenter = null;

	/**
	 * Uses the same averaging as getWorldCenter but over original world positions. The result is
	 * cached in originalCenter and recomputed only while positionDirty is set, so repeated calls
	 * between membership changes reuse it.
	 */
	Vector3 getOriginalCenter() {
		if (positionDirty) {
			originalCenter = null;
			if (models.size() > 0) {
				int size = models.size();
				for (int modelIndex = 0; modelIndex < size; ++modelIndex) {
					Vector3 modelWorldPosition = models.get(modelIndex).getModelOriginalWorldPosition();
					if (modelIndex == 0) {
						originalCenter = new Vector3(modelWorldPosition.x, modelWorldPosition.y, modelWorldPosition.z);
					} else {
						originalCenter.x += modelWorldPosition.x;
						originalCenter.y += modelWorldPosition.y;
						originalCenter.z += modelWorldPosition.z;
					}
				}
				originalCenter.x /= size;
				originalCenter.y /= size;
				originalCenter.z /= size;
			}
			positionDirty = false;
		}
		return originalCenter;
	}

	/**
	 * Euclidean pixel distance between the projected original and current centers: screen points
	 * (100,100) and (103,104) give sqrt(9 + 16) = 5.
	 */
	public float screenDistance(int viewID) {
		Vector2 originalScreen = ShapeNatives.WorldToScreenProjection(getOriginalCenter(), viewID);
		Vector2 currentScreen = ShapeNatives.WorldToScreenProjection(getWorldCenter(), viewID);
		float dis = (originalScreen.x - currentScreen.x) * (originalScreen.x - currentScreen.x) + (originalScreen.y - currentScreen.y) * (originalScreen.y - currentScreen.y);
		dis = (float) Math.sqrt(dis);
		return dis;

	}

}
