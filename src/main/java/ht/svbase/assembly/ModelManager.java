/*
 * Keeps the Java-side SModel tree in step with the native assembly held by the current SView. Each
 * copy, insert, move, rename or delete first calls a ShapeNatives assembly routine with the view's
 * native ID. It then mirrors the result in the parent's sub-model list, the view's native object
 * cache and the selector. The int-returning methods report the status constants below, and the
 * SModel-returning overloads give the new model or null instead. isExistTheSameModel uses the
 * parentModels and allSubModels fields as scratch lists, so they only hold data from the latest
 * call. Nearly every method reads sView, so a view must be set first.
 */
package ht.svbase.assembly;

import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.Log;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

public class ModelManager {
	/**
	 * Status codes returned by copy(SModel, SModel), insert(String, SModel) and move; these
	 * methods return 0 when the operation went ahead.
	 */
	public final static int NOT_ASSEMBY = 1;
	public final static int PEER_ASSEMBY = 2;
	public final static int MODEL_IS_NULL = 3;
	public final static int ROOT_ASSEMBY = 4;
	public final static int NOMAL_ASSEMBY = 5;
	public final static int EXIST_PARENT = 6;

	private SView sView;
	/**
	 * Copies recorded by addCopyModel as they are created.
	 */
	private ArrayList<SModel> copyList = new ArrayList<SModel>();
	/**
	 * Scratch lists: getParentModels and getAllSubModels append to them, and only
	 * isExistTheSameModel clears them before a check.
	 */
	List<SModel> parentModels = new ArrayList<SModel>();
	List<SModel> allSubModels = new ArrayList<SModel>();
	boolean isExist = false;

	public ModelManager(SView sView) {

		this.setSView(sView);
	}

	/**
	 * Registers the shape only when a view is set and its native ID is valid; the result is true
	 * either way.
	 */
	private boolean addToSViewCache(SShape shape) {
		if (sView != null && Natives.nativeIDValid(shape.getID())) {
			sView.getModelView().getNativeObjectManager().addShape(shape);
		}
		return true;
	}

	/**
	 * Returns MODEL_IS_NULL for a null argument, NOT_ASSEMBY when the target is not an assembly,
	 * and PEER_ASSEMBY when a model is copied into itself. Otherwise it returns 0, even when the
	 * native copy yields null or ID -1 and nothing is added.
	 */
	public int copy(SModel model, SModel parentModel) {
		int types = 0;
		if (model == null || parentModel == null) {
			if (model == null) {
				Log.e("copy to", "model is null");
			} else {
				Log.Err("parentModel is null");
			}
			types = MODEL_IS_NULL;
		} else if (parentModel.isAssemby()) {
			if (model.getID() == parentModel.getID()) {
				types = PEER_ASSEMBY;
			} else {
				SModel copyModel = ShapeNatives.assemblyCopyTo(
						sView.getNativeViewID(), model.getID(),
						parentModel.getID());
				// An ID of -1 marks a native copy that did not produce a model, so the Java tree
				// is left untouched.
				if (copyModel != null && copyModel.getID() != -1) {
					copyModel.InitFromNative();
					// Clearing first makes the copy the only selected shape before it is
					// preselected.
					sView.getSelector().getShapes().clear();
					sView.getSelector().setShape(copyModel);
					sView.preSelect(copyModel.getID(), true);
					copyModel.getSubModels().size();
					// insertToLastPos returns false when the copy is already a child, and then
					// cache registration is skipped so the shape is not added twice.
					if (insertToLastPos(copyModel, parentModel)) {
						Log.Err("insertIntoLastPos");
						addToSViewCache(copyModel);
						setModelInfo(copyModel);

					}
				}
			}
		} else {
			types = NOT_ASSEMBY;
		}
		return types;
	}

	/**
	 * Copies the model natively, then appends each direct sub-model of the source to the copy's
	 * child list and sets its parent to the copy. Deeper levels are not walked, and the source's
	 * own list still holds those children.
	 */
	private void addCopyModel(SModel model, SModel parentModel) {
		SModel copyModel = ShapeNatives.assemblyCopyTo(
				sView.getNativeViewID(), model.getID(), parentModel.getID());
		if (copyModel != null && copyModel.getID() != -1) {
			copyList.add(copyModel);
			if (insertToLastPos(copyModel, parentModel)) {
				addToSViewCache(copyModel);
				setModelInfo(copyModel);
			}
		}
		List<SModel> subModels = model.getSubModels();
		if (subModels.size() > 0) {
			for (int i = 0; i < subModels.size(); i++) {
				SModel subModel = subModels.get(i);
				if (insertToLastPos(subModel, copyModel)) {
					addToSViewCache(subModel);
					setModelInfo(subModel);
				}
			}
		}
	}

	/**
	 * Walks up from model, appending each ancestor nearest first; for a chain A > B > C, calling
	 * with C adds B then A. The list is not cleared here.
	 */
	public void getParentModels(SModel model) {
		if (model.getParent() != null) {
			parentModels.add(model.getParent());
			getParentModels(model.getParent());
		}
	}

	/**
	 * Depth-first pre-order: every model is added before its descendants, so [X with children Y,
	 * Z] yields X, Y, Z.
	 */
	public void getAllSubModels(List<SModel> subModels) {
		if (subModels.size() > 0)
			for (SModel subModel : subModels) {
				if (subModel.getSubModels().size() > 0) {
					allSubModels.add(subModel);
					getAllSubModels(subModel.getSubModels());
				} else {
					allSubModels.add(subModel);
					continue;
				}
			}
	}

	/**
	 * True when any model on the chain from parentModel up to the root shares a prototype ID with
	 * model or any of its descendants. For example, moving part P under an assembly whose
	 * grandparent has P's prototype gives true.
	 */
	public boolean isExistTheSameModel(SModel model, SModel parentModel) {
		isExist = false;
		parentModels.clear();
		allSubModels.clear();
		getParentModels(parentModel);
		getAllSubModels(model.getSubModels());
		// Both end points are added after the walks, so the comparison covers parentModel and
		// model themselves.
		parentModels.add(parentModel);
		allSubModels.add(model);
		for (SModel parentMode : parentModels) {
			for (SModel subModel : allSubModels) {
				if (parentMode.getProtoTypeID() == subModel.getProtoTypeID()) {
					isExist = true;
				}

			}
		}

		return isExist;
	}

	/**
	 * Returns the new copy, or null on a null argument, a non-assembly parent, a failed native
	 * copy, or a copy that was already a child. Unlike the int version, it leaves the selection
	 * alone; back and screenIndex are not read.
	 */
	public SModel copy(SModel model, SModel parentModel, boolean back,
			int screenIndex) {
		SModel copyModel = null;
		if (model == null || parentModel == null) {
			if (model == null) {
				Log.e("copy to", "model is null");
			} else {
				Log.e("copy to", "parentModel is null");
			}
		} else if (parentModel.isAssemby()) {
			copyModel = ShapeNatives.assemblyCopyTo(sView.getNativeViewID(),
					model.getID(), parentModel.getID());
			Log.Err("copyModel ID is " + (copyModel == null ? -1 : copyModel.getID()));
			if (copyModel != null && copyModel.getID() != -1) {
				copyModel.InitFromNative();
				if (insertToLastPos(copyModel, parentModel)) {
					Log.Err("insertIntoLastPos");
					addToSViewCache(copyModel);
					setModelInfo(copyModel);
					return copyModel;
				}
			}
			// Reached when the native copy failed or insertToLastPos refused it, so the caller
			// gets null.
			copyModel = null;
		}
		return copyModel;
	}

	/**
	 * Both create overloads return null without touching the assembly.
	 */
	public SModel create(SModel parentModel, String modelPath) {
		return null;
	}

	public SModel create(SModel model, String modelPath, boolean topMost,
			int screenIndex) {
		return null;
	}

	/**
	 * Detaches the model from its parent's list, the view cache and the selector, then returns the
	 * result of the native delete.
	 */
	public boolean delete(SModel model) {

		removeFromParent(model);
		removeFromSViewCache(model);
		int id = model.getID();
		Log.i("delete", "delete model ID is " + id);
		return ShapeNatives.assemblyDelete(sView.getNativeViewID(), id);
	}

	public SView getSView() {

		return this.sView;
	}

	/**
	 * Loads a file under parentModel through the native call. It returns MODEL_IS_NULL when
	 * nothing is loaded and PEER_ASSEMBY when the returned ID equals the parent's; otherwise it
	 * returns 0. parentModel must not be null because it is read before any check.
	 */
	public int insert(String modelPath, SModel parentModel) {
		int types = 0;
		if (parentModel.isAssemby()) {
			SModel copyModel = ShapeNatives
					.assemblyAddModelByFilePath(sView.getNativeViewID(),
							modelPath, parentModel.getID());
			Log.Err("copyModel size = " + (copyModel == null ? 0 : copyModel.getSubModels().size()));

			if (copyModel == null) {
				Log.Err("addmodel is null");
				types = MODEL_IS_NULL;
			} else if (copyModel.getID() == parentModel.getID()) {
				types = PEER_ASSEMBY;
			} else {

				copyModel.InitFromNative();
				if (copyModel == null) {
					Log.Err("addmodel is null");
				}
				if (copyModel != null && copyModel.getID() != -1) {
					addToSViewCache(copyModel);
					setModelInfo(copyModel);
					// topMost true skips move's prototype check, and move's status code is
					// discarded here.
					move(copyModel, parentModel, true);

				}
			}
		} else {
			types = NOT_ASSEMBY;
		}
		return types;
	}

	/**
	 * Returns the loaded model or null; unlike the int overload it does not call InitFromNative or
	 * compare IDs, and topMost and screenIndex are not read.
	 */
	public SModel insert(String modelPath, SModel parentModel, boolean topMost,
			int screenIndex) {
		SModel copyModel = null;
		if (parentModel.isAssemby()) {
			copyModel = ShapeNatives.assemblyAddModelByFilePath(
					sView.getNativeViewID(), modelPath, parentModel.getID());

			if (copyModel == null) {
				Log.Err("addmodel is null");
			}
			if (copyModel != null) {
				addToSViewCache(copyModel);
				setModelInfo(copyModel);
				move(copyModel, parentModel, true);
			}
		}
		return copyModel;
	}

	/**
	 * Appends only when the list does not already contain the model (List.contains) and then sets
	 * its parent link. False means nothing changed, so callers skip cache registration.
	 */
	private boolean insertToLastPos(SModel model, SModel parentModel) {
		boolean result = false;
		List<SModel> list = parentModel.getSubModels();
		if (!list.contains(model)) {
			list.add(model);
			model.setParent(parentModel);
			result = true;
		}
		return result;
	}

	/**
	 * Returns the same codes as copy, plus EXIST_PARENT when the prototype check fails and topMost
	 * is false. After the native move, the model is taken out of its old parent's list, appended
	 * to the new one, and made the only selection.
	 */
	public int move(SModel model, SModel parentModel, boolean topMost) {

		int types = 0;
		if (model == null || parentModel == null) {
			if (model == null) {
				Log.e("copy to", "model is null");
			} else {
				Log.Err("parentModel is null");
			}
			types = MODEL_IS_NULL;
		} else if (parentModel.isAssemby()) {
			if (model.getID() == parentModel.getID()) {
				types = PEER_ASSEMBY;
			} else {
				if (isExistTheSameModel(model, parentModel) && !topMost) {
					types = EXIST_PARENT;
				} else {

					ShapeNatives.assemblyMoveTo(sView.getNativeViewID(),
							model.getID(), parentModel.getID());
					removeFromParent(model);
					if (insertToLastPos(model, parentModel)) {

					}
					sView.getSelector().getShapes().clear();
					sView.getSelector().setShape(model);
					sView.preSelect(model.getID(), true);
				}
			}
		} else {
			types = NOT_ASSEMBY;
		}
		return types;
	}

	/**
	 * Always returns false without any native call.
	 */
	public boolean moveTo(SModel model, SModel parentModel, boolean topMost,
			int screenIndex) {
		if (parentModel.isAssemby()) {

		}
		return false;
	}

	/**
	 * The Java name is set before the native rename, so it changes even when the native call
	 * returns false; a null model gives false.
	 */
	public boolean rename(SModel model, String newName) {

		boolean result = false;
		if (model != null) {
			model.setName(newName);
			result = ShapeNatives.assemblyRename(sView.getNativeViewID(),
					model.getID(), newName);
		}
		return result;
	}

	/**
	 * True only when the model was found and removed from its parent's list; the model's own
	 * parent link is left as is, and insertToLastPos resets it.
	 */
	private boolean removeFromParent(SModel model) {

		boolean result = false;
		SModel parent = model.getParent();
		if (parent != null) {
			List<SModel> list = parent.getSubModels();
			if (list != null) {
				result = list.remove(model);
			}
		}
		return result;
	}

	/**
	 * Besides removing the shape from the cache and selector, it sets the shape's ID to -1; the
	 * result is always true.
	 */
	private boolean removeFromSViewCache(SShape sShape) {
		if (sView != null) {
			if (Natives.nativeIDValid(sShape.getID())) {
				sView.getModelView().getNativeObjectManager().removeShape(sShape);
				sView.getSelector().removeShape(sShape);
				sShape.setID(-1);
			}
		}

		return true;
	}

	/**
	 * Reports only whether the model is non-null; no model data is changed.
	 */
	private boolean setModelInfo(SModel model) {
		boolean result = false;
		if (model != null) {
			result = true;
		}
		return result;
	}

	public void setSView(SView view) {
		this.sView = view;
	}

	// 设置成控制器模式
	public void setIsDragger(boolean isDragger) {
		// This and the next two dragger setters forward straight to ViewNatives for the current
		// view's native ID.
		ViewNatives.setIsDraggerHandler(sView.getNativeViewID(), isDragger);
	}

	/** 设置控制器类型 */
	public void setDraggerMode(int mode) {
		ViewNatives.setDraggerMode(sView.getNativeViewID(), mode);
	}

	/** 设置要操作的轴 */
	public void setDraggerTransAxis(int axis) {
		ViewNatives.setDraggerTransAxis(sView.getNativeViewID(), axis);
	}
}
