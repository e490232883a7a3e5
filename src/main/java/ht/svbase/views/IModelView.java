/*
 * Abstract base for a GLSurfaceView that shows one SModel inside an owning SView. Subclasses
 * supply the rendering, camera, clipping, explosion, selection and PMI operations. The base keeps
 * the shared state: the loaded model, the selection filters (select type, shape type, geo type),
 * and a Selector, PriSelector and Ssearch built once in Initialize. Files are opened through an
 * OpenFileCommand that runs on the SView's command manager and reports completion back to the
 * SView as an event. Selector events trigger a refresh, and the auto rotation-center setting is
 * stored in the app-wide "config" preferences.
 */
package ht.svbase.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;

import ht.svbase.command.OpenFileCommand;
import ht.svbase.command.SCommand;
import ht.svbase.command.SCommandListener;
import ht.svbase.model.SColor;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SMeasureDiameterNote;
import ht.svbase.model.SMeasureLengthNote;
import ht.svbase.model.SMeasureRadiusNote;
import ht.svbase.model.SModel;
import ht.svbase.model.SModelView;
import ht.svbase.model.SNote;
import ht.svbase.model.SPoint;
import ht.svbase.model.SShape;

public abstract class IModelView extends GLSurfaceView {
	public OpenFileCommand command;
	protected SView sview;
	protected SModel smodel;
	protected Selector selector;
	protected Ssearch modelSearch;
	protected SViewListener.TouchListener touchListener = null;
	/**
	 * Stays -1 until setNativeViewID is called, presumably once the native side has created its
	 * view.
	 */
	protected int nativeViewID = -1;
	private PriSelector priSelector = null;
	protected int drawMode = SModelDrawMode.SolidAndWire;
	/**
	 * Per-instance number drawn from the static newID counter, so the first view gets 0, the next
	 * 1, and so on for the life of the process.
	 */
	protected int id = -1;
	protected SelectType selectType = SelectType.Model;
	protected SGeoAttribute.GeoType selGeoType = SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN;
	protected SShape.ShapeType selShapeType = SShape.ShapeType.SHAPE_MODEL;
	private boolean isAutoSeletRotateCenter = true;

	private static int newID = 0;

	/**
	 * Initialize runs at the end of this constructor, so a subclass override of Initialize runs
	 * before that subclass's own field initializers.
	 */
	public IModelView(SView view) {
		super(view.getContext());
		this.sview = view;
		id = newID++;
		Initialize();
	}

	/**
	 * Clears the selection and fires the select event while the model is still attached, so
	 * listeners see an empty selection before the model reference is dropped.
	 */
	public void close() {
		selector.clear();
		selector.fireSelectEvent();
		if (smodel != null) {
			smodel = null;
		}
	}

	public abstract void allowRedraw(boolean allow);

	public abstract void setDragMode(boolean dragMode);

	public abstract void refresh();

	public abstract void restoreView();

	public abstract void setCamera(float lookAt, float[] mtx);

	public abstract void setPerspective(int perspectiveMode);

	public abstract void fitWindow();

	public abstract void save();

	public abstract void restoreModel(SModel model);

	public abstract void setModelPlcMtx(String name, float[] mtx);

	public abstract void getModelPlcMtx(String name, float[] mtx);

	public abstract boolean getOrthographic();

	public abstract void setOrthographic(boolean orthographic);

	public abstract void setSectionEnable(boolean enable);

	public abstract void setClipPlane(int clipIndex, float showDis,
			boolean bClip, boolean bShowClipFace, boolean bShowCrossLine);

	public abstract void setMultiClipPlane(int clip_index, int planeIndex,
			int selDraw, float fPlaneX, float fPlaneY, float fPlaneZ,
			boolean bClip, boolean bShowClipFace, boolean bShowCrossLine);

	public abstract void clearClipPlane();

	public abstract void setExplosive(int level, float step);

	public abstract void showExplosiveView();

	public abstract void clearExplosive();

	public abstract void restoreRotationCenter();

	public abstract void setWalkThrough(int mode);

	public abstract int getWalkThrough();

	public abstract void setModelVisible(SModel model, boolean bVisible,
			boolean bReDraw);

	public abstract void setModelColor(int palettIndex, float[] rgbColor);

	public abstract void setModelTransparent(SModel model,
			boolean bTransparent);

	public abstract void selectShape(float x, float y);

	public abstract void selectShape(int shapeID);

	/**
	 * 预选择中心轴
	 * 
	 * @param x
	 * @param y
	 */
	public abstract SPoint getSelectPoint(float x, float y);

	/**
	 * 绘制操作手柄
	 * 
	 * @param point
	 *            位置
	 * @param style
	 *            形状
	 * @return 成功返回handleid
	 */
	public abstract int addHandle(SPoint point, SShape.ShapeType style);

	public SViewListener.TouchListener getTouchListener() {
		return touchListener;
	}

	public void setTouchListener(SViewListener.TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * 标签句柄
	 * 
	 * @param note
	 *            标签
	 * @param shapeType
	 *            关联图元
	 */
	public abstract int addNote(SNote note, SShape.ShapeType shapeType);

	public abstract int priSelectShape(float x, float y);

	public abstract void unSelectShape(int shapeId);

	public abstract void removeShape(SShape shape);

	public abstract void removeShape(int shapeId);

	public abstract SShape getShape(int shapeId);

	public abstract int getShape(float x, float y);

	public abstract NativeShapesManager getNativeObjectManager();

	public abstract void setNativeObjectManager(
			NativeShapesManager nativeObjectManager);

	public abstract boolean isModelDataChanged();

	public abstract boolean isSceneDataChanged();

	public abstract void setModelDataChanged(boolean isModelDataChanged);

	public abstract void setSceneDataChanged(boolean isSceneDataChanged);

	public abstract SScene getScene();

	public abstract void showPMI();

	public abstract void showPMI(int ntype);

	public abstract boolean isShowPMI();

	public abstract void showShape(String name, int shapeId, boolean bShow);

	public int getDrawMode() {
		return drawMode;
	}

	public int getID() {
		return id;
	}

	public SModel getModel() {
		return smodel;
	}

	/**
	 * Returns null when no model is loaded; otherwise it looks up the id through the root model's
	 * GetModel.
	 */
	public SModel getModel(int modelId) {
		return smodel != null ? smodel.GetModel(modelId) : null;
	}

	public int getNativeViewID() {
		return nativeViewID;
	}

	/**
	 * 获取优先选择器
	 */
	public PriSelector getPriSelector() {
		return priSelector;
	}

	/**
	 * 获取search
	 */
	public Ssearch getSearch() {
		return modelSearch;
	}

	public Selector getSelector() {
		return selector;
	}

	public SelectType getSelectType() {
		return selectType;
	}

	public SGeoAttribute.GeoType getSelGeoType() {
		return selGeoType;
	}

	public SShape.ShapeType getSelShapeType() {
		return selShapeType;
	}

	public SView getSView() {
		return sview;
	}

	public abstract void select(int nShapeID);

	public abstract void unSelect(int nShapeID);

	/**
	 * Starts an asynchronous open; on completion fires SViewEvent.OpenFile_end on the owning SView.
	 * The previous command is cancelled before being replaced.
	 */
	public void open(Uri uri) {
		// Any pending open is cancelled before the field is overwritten, because once replaced it
		// can no longer be reached from this view.
		if (command != null) {
			command.cancel();

		}

		command = new OpenFileCommand(uri, sview);
		// The manager must be set before execute so the command runs under the SView's command
		// manager.
		command.setManager(getSView().getCommandManager());
		command.addListener(new SCommandListener() {
			@Override
			public void onHandle(SCommand command, int message) {
				super.onHandle(command, message);
				if (message == SCommand.Cmd_Completed_Msg) {
					// Here this is the anonymous SCommandListener, not the view, so the event's
					// source is the listener; only Cmd_Completed_Msg produces OpenFile_end, and
					// every other message only reaches the superclass handler.
					sview.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_end));
				}
			}
		});

		command.execute();
	}

	/**
	 * Same cancel, replace, listen and execute sequence as open(Uri), but it loads from an
	 * in-memory buffer labelled with the given name.
	 */
	public void open(byte[] data, String name) {
		if (command != null) {
			command.cancel();
		}

		command = new OpenFileCommand(data, name, sview);
		command.setManager(getSView().getCommandManager());
		command.addListener(new SCommandListener() {
			@Override
			public void onHandle(SCommand command, int message) {
				super.onHandle(command, message);
				if (message == SCommand.Cmd_Completed_Msg) {
					sview.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_end));
				}
			}
		});

		command.execute();
	}

	public abstract boolean aviPlay();

	public abstract void aviStop();

	public abstract void setShapeColor(int nParentID, SShape.ShapeType shapeType, SColor color);

	public abstract Bitmap getSnapshotImage();
	
	

	/**
	 * 创建并显示测量仪
	 * 
	 * @param nPntCount
	 *            创建的点数
	 * @param x
	 *            第一个点位置X
	 * @param y
	 *            第一个点位置Y
	 */
	public SMeasureLengthNote createMeasureLineLengthNote(int nPntCount,
			float x, float y) {
		// The base class always returns null, so callers must handle null unless a subclass
		// overrides this.
		return null;
	}

	/**
	 * 创建并显示测量仪<半径>
	 * 
	 * @param nPntCount
	 *            创建的点数
	 * @param x
	 *            第一个点位置X
	 * @param y
	 *            第一个点位置Y
	 */
	public SMeasureRadiusNote createMeasureRadiusNote(int nPntCount, float x,
			float y) {
		return null;
	}

	public SMeasureDiameterNote createMeasureDiameterNote(int nPntCount,
			float x, float y) {
		return null;
	}

	/**
	 * 设置模型视图
	 * 
	 * @param view
	 */
	public abstract void showModleView(SModelView view);

	/**
	 * Always returns null in the base class.
	 */
	public SColor getShapeColor(int nID, SShape.ShapeType type) {
		return null;
	}

	/**
	 * Makes the surface focusable, including in touch mode, and takes focus so input goes to it,
	 * then hides any soft keyboard attached to this window.
	 */
	public void pripareTouch() {
		setFocusable(true);
		setFocusableInTouchMode(true);

		this.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public void setModel(SModel model) {
		smodel = model;
	}

	public void setNativeViewID(int nativeViewID) {
		this.nativeViewID = nativeViewID;
	}

	public void setPriSelector(PriSelector priSelector) {
		this.priSelector = priSelector;
	}

	/**
	 * Only acts on a real change. The selection is cleared first because it may hold shapes of the
	 * old kind; the shape filter is then recomputed, and fireSelectEvent lets selector listeners,
	 * such as the one added in Initialize, react to the emptied selection.
	 */
	public void setSelectType(SelectType st) {
		if (selectType != st) {
			selectType = st;
			selector.clear();
			selShapeType = getShapeTypeFromSelType(sview.getSelectType());
			selector.fireSelectEvent();
		}
	}

	public void setSelGeoType(SGeoAttribute.GeoType nGeoType) {
		selGeoType = nGeoType;
	}

	/**
	 * The geo filter is reset to unknown so a geometry filter chosen for the previous shape type
	 * does not carry over.
	 */
	public void setSelShapeType(SShape.ShapeType shapeType) {
		selShapeType = shapeType;
		selGeoType = SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN;
	}

	/**
	 * 根据sview的选择类型转换为shapeType
	 * 
	 * @param selType
	 */
	private SShape.ShapeType getShapeTypeFromSelType(SelectType selType) {
		// SHAPE_MODEL is the fallback, so PMI and any type not listed map to it; for example
		// Surface gives SHAPE_FACE and Edge gives SHAPE_EDGE.
		SShape.ShapeType shapeType = SShape.ShapeType.SHAPE_MODEL;
		if (selType == SelectType.Model) {
			shapeType = SShape.ShapeType.SHAPE_MODEL;
		} else if (selType == SelectType.Surface) {
			shapeType = SShape.ShapeType.SHAPE_FACE;
		} else if (selType == SelectType.Edge) {
			shapeType = SShape.ShapeType.SHAPE_EDGE;
		} else if (selType == SelectType.Note) {
			shapeType = SShape.ShapeType.SHAPE_NOTE;
		} else if (selType == SelectType.PMI) {
			// PMI 保持模型类型
		} else if (selType == SelectType.Point) {
			shapeType = SShape.ShapeType.SHAPE_POINT;
		}
		return shapeType;
	}

	public abstract void onDestroy();

	/**
	 * Builds the per-view selection helpers; Ssearch receives this view, while the selectors
	 * receive the owning SView.
	 */
	protected void Initialize() {
		selector = new Selector(sview);
		priSelector = new PriSelector(sview);
		modelSearch = new Ssearch(this);
		// The listener refreshes the view before passing the message on, so a redraw follows every
		// selector event.
		selector.addListener(new Selector.SelectorListener() {
			@Override
			public void onHandle(Object sender, int message) {
				refresh();
				super.onHandle(sender, message);
			}
		});

		// sp has no initializer, so on the first call it is always null here and gets loaded from
		// the private "config" preferences.
		if (sp == null) {
			sp = sview.getContext().getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}

	}

	/**
	 * Preferences file shared by every view in the app, so the rotation-center setting saved by
	 * one view is read by all others.
	 */
	private SharedPreferences sp;

	/**
	 * 是否开启自动设置默认旋转中心点
	 */
	public boolean isAutoSeletRotateCenter() {
		// Reads the stored value rather than the isAutoSeletRotateCenter field; it defaults to
		// true if nothing has been saved.
		return sp.getBoolean("isAutoSeletRotateCenter", true);
	}

	/**
	 * 设置是否开启自动旋转中心点
	 * 
	 * @param isAutoSeltRotateCenter
	 */
	public void setAutoSeletRotateCenter(boolean isAutoSeltRotateCenter) {
		// commit writes synchronously, so the new value is on disk before this method returns; its
		// boolean result is not checked.
		this.isAutoSeletRotateCenter = isAutoSeltRotateCenter;
		sp.edit()
				.putBoolean("isAutoSeletRotateCenter", isAutoSeltRotateCenter)
				.commit();
	}

	public void ExecuteTest() {
	}

	public void refreshDelayDraw() {
	};

}
