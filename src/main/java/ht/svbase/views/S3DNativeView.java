/*
 * Drives an OpenGL 3D view whose drawing, picking, measuring and clipping run in native code,
 * addressed by the native view ID that init copies from the owning SView. Construction installs an
 * EGL context factory and config chooser, then creates the gesture listener, scene and renderer,
 * and attaches the renderer last. onTouchEvent is the main path. It offers each event in turn to
 * the current command, the select-center helper, pre-callbacks and the gesture detector, then runs
 * a touch-mode state machine that forwards pointer coordinates to native code. Post-callbacks
 * follow, and a debounced refresh ends each handled event. While macro recording is on, selection,
 * camera and transform changes are also recorded as macros.
 */
package ht.svbase.views;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import ht.svbase.command.SCommand;
import ht.svbase.macro.Macro;
import ht.svbase.macro.MacroFactory;
import ht.svbase.model.SColor;
import ht.svbase.model.SMeasureDiameterNote;
import ht.svbase.model.SMeasureLengthNote;
import ht.svbase.model.SMeasureRadiusNote;
import ht.svbase.model.SModel;
import ht.svbase.model.SModelView;
import ht.svbase.model.SNote;
import ht.svbase.model.SPoint;
import ht.svbase.model.SShape;
import ht.svbase.natives.MeasureNatives;
import ht.svbase.natives.SelectNatives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGL 三维视图，通过JNI调用原生视图，使用自定义的渲染器
 */
public class S3DNativeView extends IModelView {

	/**
	 * 上下文环境
	 *
	 */
	private class ContextFactory implements GLSurfaceView.EGLContextFactory {
		/**
		 * {@inheritDoc}
		 */
		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			// Drains any errors already pending, so the log after creation shows only errors
			// raised by eglCreateContext itself.
			checkEglError("Before eglCreateContext", egl);
			// Key/value attribute list ending in EGL_NONE; it requests the client API version held
			// in the enclosing view's version field.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, version,
					EGL10.EGL_NONE };
			// No shared context is used; a failed creation is only logged by the check below, and
			// the returned value is passed back unchanged.
			EGLContext context = egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		/**
		 * 销毁
		 */
		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}

		/**
		 * EGL attribute key used as the first entry of the attribute list in createContext.
		 */
		private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	}

	/**
	 * 打印错误
	 * @param prompt
	 * @param egl
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		// eglGetError returns one queued error per call, so the loop keeps reading until
		// EGL_SUCCESS, logging each code in hex; it never throws.
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.Info(String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}


	/**
	 * Renderer of the native view.
	 */
	protected S3DNativeViewRenderer sRenderer;

	/**
	 * scene
	 */
	protected SScene scene;

	/**
	 * Touch modes: set on pointer down, read on every move to choose the native action, and reset
	 * to TOUCH_NORMAL on lift.
	 */
	public static final int TOUCH_NORMAL = 0x0;
	public static final int TOUCH_ROTATE = 0x0 + 1;
	public static final int TOUCH_MOVE = 0x0 + 2;
	public static final int TOUCH_ZOOM = 0x0 + 3;
	public static final int TOUCH_DRAG = 0x0 + 4;
	public static final int TOUCH_SELECT = 0x0 + 5;


	/**
	 * Static, so every instance of this view shares one current mode.
	 */
	public static int touchMode = TOUCH_NORMAL;
	
	public static boolean isInitial = false;
	
	private float downX;
	private float downY;
	/**
	 * Baseline for the 5-pixel move threshold; outside drag mode it stays at the down point or
	 * pinch center until the next down.
	 */
	private float previousX;
	private float previousY;

	private static final int DOUBLE_CLICK_TIME = 350;
	public interface S3DNativeView_onTouchEventCallback{
		boolean onTouchHandler(MotionEvent event);
		boolean onTouchHandlerPost(MotionEvent event);
	}
	
	/**
	 * Callbacks are tried in the order added, and the first one that returns true ends handling of
	 * that event.
	 */
	ArrayList<S3DNativeView_onTouchEventCallback> touchCallbackList = new ArrayList<S3DNativeView_onTouchEventCallback>();
	
	public void addTouchCallback(S3DNativeView_onTouchEventCallback callback){
		// contains uses equals, so adding the same callback twice keeps a single entry.
		if (!touchCallbackList.contains(callback)) {
			this.touchCallbackList.add(callback);
		}
	}
	
	public void removeTouchCallback(S3DNativeView_onTouchEventCallback callback){
		if (touchCallbackList.contains(callback)) {
			this.touchCallbackList.remove(callback);
		}
	}
	private Handler mHandler = new Handler();
	/**
	 * One Timer thread runs every delayed-refresh task for this view.
	 */
	private Timer MouseWheelTimer = new Timer();// 定时器
	/**
	 * Pending delayed-refresh task; SendDelayfresh replaces it on each handled event.
	 */
	private TouchStillTimerTask touchStillTimerTask = new TouchStillTimerTask();// 定时器
	/**
	 * Counts processed move events between camera macro recordings.
	 */
	private int count = 0;
	/**
	 * Counts drag moves between transform macro recordings.
	 */
	private int recordTransformCount = 0;
	/**
	 * 对于对象，点击则选中，再次点击则取消选中
	 */
	boolean isSelect = false;
	/**
	 * ID picked by the previous selectShape(x, y) call; together with isSelect it decides whether
	 * a repeat tap records select or unselect.
	 */
	int shaprID;
	/**
	 * 点击事件标志
	 */
	private boolean clickflag = false;

	private GestureDetector gestureDetector = null;

	// 可伸缩旋转处理
	private PointF pinchStartPoint = new PointF();

	/**
	 * Consulted first in onTouchEvent while the gesture mode is 7.
	 */
	private SelectFitCenter selectFitCenter = null;

	private boolean waitDouble = true;

	/**
	 * Defaults to a translucent surface with 24 depth bits and 8 stencil bits.
	 */
	public S3DNativeView(SView sview,int version) {
		super(sview);
		this.version = version;
		init(true, 24, 8);
	}

	public S3DNativeView(SView sview, boolean translucent, int depth,
			int stencil,int version) {
		super(sview);
		// version is stored before init so it is in place when the context factory reads it on
		// context creation.
		this.version = version;
		init(translucent, depth, stencil);
	}

	/**
	 * 
	 * @param translucent
	 * @param depthBits
	 * @param stencilBits
	 */
	protected void init(boolean translucent, int depthBits, int stencilBits) {

		if (translucent) {
			// Translucent surfaces need the holder's pixel format to carry alpha; the config
			// chooser below asks for 8 alpha bits to match.
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		// GLSurfaceView requires the context factory and config chooser to be set before
		// setRenderer, hence this order.
		setEGLContextFactory(new ContextFactory());

		// Set the glSurfaceView EGLConfigChooser
		if (translucent) {
			setEGLConfigChooser(new S3DNativeViewConfigChooser(8, 8, 8, 8,
					depthBits, stencilBits));
		} else {
			// Opaque surfaces use a 5-6-5 RGB config with no alpha bits.
			setEGLConfigChooser(new S3DNativeViewConfigChooser(5, 6, 5, 0,
					depthBits, stencilBits));
		}

		// Get the native view ID, since the renderer will call native methods.
		nativeViewID = getSView().getNativeViewID();
		// The listener gets both this view and the SView; onTouchEvent later reads its long-press
		// flag.
		sViewGestureListener = new SViewGestureListener(this,this.sview);
		gestureDetector = new GestureDetector(getContext(),
				sViewGestureListener);
		
		// 创建scene
		scene = new SScene(this);
		
		
		// Now we've got the native view ID, create the renderer.
		sRenderer = new S3DNativeViewRenderer(this);
		// Everything the renderer or touch handling needs is built first, because setRenderer
		// starts the GL thread.
		selectFitCenter = new SelectFitCenter(this.getSView());
		setRenderer(sRenderer);
	}

	@Override
	public void ExecuteTest() {

	}

	@Override
	public boolean isModelDataChanged() {
		return false;
	}

	@Override
	public boolean isSceneDataChanged() {
		return false;
	}

	@Override
	public boolean isShowPMI() {
		return true;
	}

	@Override
	public void setModelDataChanged(boolean changed) {

	}

	@Override
	public void setSceneDataChanged(boolean changed) {

	}

	@Override
	public void setDragMode(boolean dragPMI) 
	{

	}

	@Override
	public void save() 
	{

	}

	@Override
	public void showPMI() 
	{

	}

	@Override
	public void showPMI(int id) 
	{

	}

	@Override
	public SPoint getSelectPoint(float x, float y) {
		// Native code maps the screen point to a position array, which is wrapped as an SPoint.
		float[] pos = ViewNatives.getSelectedPoint(x, y,
				nativeViewID);
		return new SPoint(pos);
	}

	@Override
	public void setModel(SModel model) {
		super.setModel(model);
		// The renderer is given the model as stored by the superclass, then a redraw is requested
		// so it appears.
		sRenderer.setModel(getModel());
		sRenderer.requestRedraw();
	}

	@Override
	public void close() {
		super.close();
		sRenderer.setModel(null);
		// Drops every Java wrapper registered for native shapes; getNativeObjectManager creates
		// the manager first if none exists.
		getNativeObjectManager().clear();
	}

	@Override
	public void open(Uri uri) {

		// Opening goes ahead only when the native authorization check passes; otherwise the
		// localized "licenseinvalid" message is shown and no file is opened.
		if (!ViewNatives.ObatainAuthorization(getNativeViewID())) {
			getSView().showMessage(
					getContext().getString(
							ResUtil.getStringId(getContext(), "licenseinvalid")));
		} else {
			super.open(uri);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// 处理自定义的命令的事件
		if (onCommandTouchHandle(this, event)) {
			return true;
		}

		SViewParameters parameters = sview.getParameters();

		// 处理选择中心
		if (parameters.getGestureMode() == 7
				&& selectFitCenter.OnTouchHandle(event) == true) {
			return true;
		}

		// 在调用系统默认之前调用。
		if (touchCallbackList.size() > 0) {
			for (S3DNativeView_onTouchEventCallback callback : touchCallbackList) {
				if (callback.onTouchHandler(event)) {
					return true;
				}
			}
		}

		// 手势检测（双击、长按等）
		gestureDetector.onTouchEvent(event);

		if (sViewGestureListener != null) {
			// While the listener reports a long press, the event is swallowed with no native touch
			// calls, post-callbacks or refresh.
			if (sViewGestureListener.getLongPressFlag() == 1) {

				return true;
			}
		}

		// ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 		// 单次触摸

			if (event.getPointerCount() == 1) {
				// 如果选择了选择中心
				if (isAutoSeletRotateCenter()) {
					// Moves the rotation center to the touch point; the gesture-mode switch below
					// still sets touchMode afterwards.
					ViewNatives.SetRotationCenter(event.getX(),
							event.getY(), nativeViewID);
					touchMode = TOUCH_ROTATE;
				}
				if (touchListener != null && event.getPointerCount() == 1) {
					touchListener.onSingleTouchDown(sview, event);
				}
			}
			// Single touch starts rotation.
			// 单击事件开始
			if (event.getPointerCount() == 1) {
				clickflag = true;
				// Gesture mode sets the mode for this touch. 1 drags when shapes are selected and
				// rotates otherwise, 4 pans, and 5 zooms about the touch point. 6 rotates once,
				// then resets the gesture mode to 0 and cancels the click.
				switch (parameters.getGestureMode()) {
				case 1:
					if (this.getSelector().getShapes().size() > 0) {
						touchMode = TOUCH_DRAG;
					} else {
						touchMode = TOUCH_ROTATE;
					}
					break;
				case 4: // Drag mode
					touchMode = TOUCH_MOVE;
					break;
				case 5: // Zoom mode
				{
					ViewNatives.SetRotationCenter(event.getX(),
							event.getY(), nativeViewID);
					touchMode = TOUCH_ZOOM;
				}
					break;
				case 6:
					touchMode = TOUCH_ROTATE;
					parameters.setGestureMode(0);
					clickflag = false;
					break;
				default:
					touchMode = TOUCH_ROTATE;
					break;
				}
				previousX = event.getX();
				previousY = event.getY();
				downX = event.getX();
				downY = event.getY();
				// points holds pointer coordinates as x0, y0, x1, y1 and is reused for every
				// native touch call.
				points[0] = event.getX(0);
				points[1] = event.getY(0);
				ViewNatives.TouchDown(points, 1, nativeViewID);
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸
			// Two fingers switch to zoom with both points sent to native code; three fingers drag
			// the model only when exam-practice mode is 2. With other counts the mode stays as it
			// was.
			if (event.getPointerCount() > 1) 
			{ 
				if (event.getPointerCount() == 2) 
				{
					touchMode = TOUCH_ZOOM;
					points[0] = event.getX(0);
					points[1] = event.getY(0);
					points[2] = event.getX(1);
					points[3] = event.getY(1);

					ViewNatives.TouchDown(points, 2, nativeViewID);
				}
				else if (event.getPointerCount() == 3
						&& parameters.getEnterExamPractice() == 2)
				{
					//三指拖动模型
					touchMode = TOUCH_DRAG;
				}

				// The baseline becomes the midpoint of the first two pointers, and clickflag is
				// cleared so lifting after a pinch never selects.
				pinchStartPoint = getPinchCenterPoint(event);
				previousX = pinchStartPoint.x;
				previousY = pinchStartPoint.y;
				clickflag = false;

			}
			break;
		case MotionEvent.ACTION_MOVE: // 触摸移动
			// Ignore small movement
			if (Math.abs(event.getX() - previousX) < 5.0f
					&& Math.abs(event.getY() - previousY) < 5.0f) {
				break;
			}
			clickflag = false;

			points[0] = event.getX(0);
			points[1] = event.getY(0);
			// 单点触摸
			if (event.getPointerCount() == 1) {
				// For a single pointer, the listener may handle the move first; if it then reports
				// intercept, false is returned before any native call, callback or refresh.
				if (touchListener != null
						&& touchListener.onTouch(sview, event)) {
					touchListener.onSingleTouchMove(sview, event);
				}
				if (touchListener != null && touchListener.getIntercept()) {
					return false;
				}
			}

			switch (touchMode) {
			case TOUCH_ROTATE: // 单击移动
				if (touchListener != null) {
					// In rotate mode, a listener that returns true from onSingleTouchMove takes
					// over the move; otherwise native code rotates. This can be a second call to
					// that method for the same event.
					if (touchListener.onSingleTouchMove(sview, event)) {

					} else {
						ViewNatives.TouchMove(touchMode, points, 1,
								nativeViewID);
					}
				} else {
					ViewNatives.TouchMove(touchMode, points, 1,
							nativeViewID);
				}

				break;
			case TOUCH_MOVE:
				ViewNatives.TouchMove(touchMode, points, 1, nativeViewID);
				break;
			case TOUCH_ZOOM:
			{
				// Zoom sends one point for a single pointer (zoom mode 5) or both points for a
				// pinch.
				if (event.getPointerCount() == 1) {
					ViewNatives.TouchMove(touchMode, points, 1,
							nativeViewID);
				} else {
					points[2] = event.getX(1);
					points[3] = event.getY(1);
					ViewNatives.TouchMove(touchMode, points, 2,
							nativeViewID);
				}
			}
			
				break;
			case TOUCH_DRAG: // 拖动模型
			{
				float cur_x = event.getX();
				float cur_y = event.getY();
				// Drag mode sends the step from the last position to native code, then advances
				// the baseline so the next step is relative.
				dragModel(previousX, previousY, cur_x, cur_y);
				// Post-increment compares the old value, so a transform macro is recorded on every
				// 22nd drag move: values 0 to 21, then reset.
				if ((this.recordTransformCount++) > 20) {
					recordTransformCount = 0;
					recordTransformModel();
				}
				previousX = cur_x;
				previousY = cur_y;
			}
				break;
			}

			// Same 22-event cadence for camera macros; the null description leaves the factory's
			// default in place.
			if ((this.count++) > 20) {
				count = 0;
				recordCamera(null);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:// 非第一个抬起
		case MotionEvent.ACTION_UP: // 所有触摸点抬起

			if (touchListener != null) {
				touchListener.onSingleTouchUp(sview, event);
			}

			// Selection happens only if clickflag survived, meaning a single-finger tap without
			// movement.
			clickHandle(event.getX(), event.getY());

			if (touchMode == TOUCH_DRAG) {
				// A final transform macro captures where the drag ended, whatever the 22-move
				// counter held.
				recordTransformModel();
			}
			// 触摸停止时置此标志
			touchMode = TOUCH_NORMAL;
			recordCamera("");

			// During ACTION_POINTER_UP the count still includes the lifting finger, so a
			// two-finger lift reports 2 and sends both points.
			if (event.getPointerCount() == 1) {
				ViewNatives.TouchUp(points, 1, nativeViewID);
				// The listener can receive onSingleTouchUp a second time here, after the
				// unconditional call above.
				if (touchListener != null
						&& touchListener.onTouch(sview, event)) {
					touchListener.onSingleTouchUp(sview, event);
				}
			} else if (event.getPointerCount() == 2) {
				ViewNatives.TouchUp(points, 2, nativeViewID);
			}

			clickflag = false;

			break;
		}

		// 在进行系统默认处理完之后操作。
		if (touchCallbackList.size() > 0) {
			for (S3DNativeView_onTouchEventCallback callback : touchCallbackList) {
				if (callback.onTouchHandlerPost(event)) {
					return true;
				}
			}
		}

		// 延时刷新
		SendDelayfresh();

		// 事件处理后刷新，当有事件时刷新画面
		refresh();

		return true;
	}


	/**
	 * 启动定时器，0.2S 后触发操作
	 */
	private void SendDelayfresh() {
		// Debounce: the pending task is cancelled and a new one scheduled, so events at 0, 100 and
		// 150 ms produce one delayed refresh at 350 ms.
		if (touchStillTimerTask != null) {
			touchStillTimerTask.cancel();
			touchStillTimerTask = null;
		}

		touchStillTimerTask = new TouchStillTimerTask();
		MouseWheelTimer.schedule(touchStillTimerTask, 200); //滚轮停止0.2秒完成操作
	}

	/**
	 * 触摸停止后由定时器触发，执行延迟刷新
	 * 
	 */
	private class TouchStillTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread; it calls refreshDelayDraw only if the field still holds a
		 * task, and clears the field first.
		 */
		@Override
		public void run() {
			// 释放资源
			if (touchStillTimerTask != null) {
				touchStillTimerTask.cancel();
				touchStillTimerTask = null;
				refreshDelayDraw();
			}
		}
	}

	/**
	 * 处理自定义的命令的事件
	 * 
	 * @param v
	 * @param e
	 * @return
	 */
	public boolean onCommandTouchHandle(Object v, MotionEvent e) {
		SCommand command = this.getSView().getCommandManager().getCurCommand();
		// With no active command, false lets onTouchEvent continue its normal handling.
		if (command != null) {
			return command.onTouchHandle(v, e);
		} else {
			return false;
		}
	}

	/**
	 * 记录摄像机变化
	 */
	private void recordCamera(String des) {

		// 摄像机变动。
		if (sview.getMacrosManager().isRecord() && sview.getRootModel() != null) {

			// Recorded only while recording with a root model loaded; a non-null description
			// overrides the macro's default.
			Macro cameraMacro = MacroFactory.createCamera(this.sview);
			if (des != null) {
				cameraMacro.setDescription(des);
			}
			sview.getMacrosManager().record(cameraMacro);
		}

	}

	/**
	 * 记录模型方位变化
	 */
	private void recordTransformModel() {
		if (sview.getMacrosManager().isRecord()) {
			// One transform macro per selected shape, so each shape's placement can be replayed.
			for (SShape shape : this.getSelector().getShapes()) {
				Log.i("recordTransformModel", shape.getID() + "");
				Macro cameraMacro = MacroFactory.createSetShapeTransform(
						this.sview, shape.getID());
				sview.getMacrosManager().record(cameraMacro);
			}
		}

	}

	@Override
	public Bitmap getSnapshotImage() { 
		return sRenderer.getSnapshotImage();
	}

	@Override
	public void restoreView() {
		// Without a model loaded there is nothing to restore, so no native call is made.
		if (smodel != null) {

			ViewNatives.restoreView(nativeViewID);

		}
	}
	@Override
	public void refresh() 
	{
		refreshDelayDraw();
	}
	@Override
	public void refreshDelayDraw() {
		// The renderer is flagged for a delayed draw before the GL thread is woken with
		// requestRender.
		sRenderer.requestDelayDraw();
		super.requestRender();
	}

	
	@Override
	public void select(int shapeid) {
		SViewParameters para = this.sview.getParameters();
		SShape shape = null;
		// An ID with no registered shape clears the selection. Multi-select adds the shape;
		// single-select clears first unless the shape is already the current one. A select event
		// fires in every case.
		shape = this.getNativeObjectManager().getShape(shapeid);
		if (shape == null) {
			this.selector.clear();
		} else {
			if (para.isMulSelect()) {
				this.selector.addShape(shape);
			} else {
				if (this.selector.getShape() != shape) {
					this.selector.clear();
				}
				this.selector.addShape(shape);
			}
		}
		this.selector.fireSelectEvent(1);
	}


	/**
	 * 快速选项需要选择速度，为提高选取效率，直接调用JNI在原生的渲染器上下文执行 不跟VBO配合，内存中没保存到模型上。
	 * 取消选择则是上下文也取消保持，通过状态上进行/
	 * 
	 * 如果选择了再次点击，取消选中
	 */
	@Override
	public void selectShape(float x, float y) {
		SViewParameters para = this.sview.getParameters();
		if (this.getModel() == null) {
			return;
		}
		// 判断选取高亮对象与准备推出对象是否相同
		SShape shape = null;

		// Native picking returns -1 when nothing is hit, which records an unselect-all macro
		// during recording.
		int ID = getShape(x, y);
		// 只有录制时生效
		if (this.sview.getMacrosManager().isRecord()) {
			// Macro toggling, for example while recording: tapping shape 7 three times records
			// select, unselect, select; tapping another shape records select again.
			if (ID != -1) {
				if (shaprID != ID) {
					isSelect = true;
					Macro macro = MacroFactory.createSelectedShape(
							this.getSView(), ID);
					this.sview.getMacrosManager().record(macro);
				} else {
					if (isSelect == false) {
						isSelect = true;
						Macro macro = MacroFactory.createSelectedShape(
								this.getSView(), ID);
						this.sview.getMacrosManager().record(macro);
					} else {
						isSelect = false;
						Macro macro = MacroFactory.createUnSelectedShape(
								this.getSView(), ID);
						this.sview.getMacrosManager().record(macro);
					}

				}

			} else {
				Macro macro = MacroFactory.createUnSelectedAll(this.getSView());
				this.sview.getMacrosManager().record(macro);
			}
		}

		shape = this.getNativeObjectManager().getShape(ID);
		// When the manager has no wrapper for the ID, the Java selection is cleared instead of
		// changed.
		if (shape == null) {
			this.selector.clear();
		} else {
			if (para.isMulSelect()) {
				this.selector.addShape(shape);

				// Focus mode also frames the whole selection in native code, or just the tapped
				// shape under single-select.
				if (para.isFocusModel()) {
					ViewNatives.focusModels(selector.getShapes(),
							this.getNativeViewID());
				}
			} else {
				if (this.selector.getShape() != shape) {
					this.selector.clear();
				}
				this.selector.addShape(shape);
				if (para.isFocusModel()) {
					ViewNatives.focusModel(shape, this.getNativeViewID());
				}
			}
		}
		this.selector.fireSelectEvent(1);
		// Stored last so the next tap compares against this pick.
		shaprID = ID;
	}

	/**
	 * Shared pointer buffer of 10 floats; this class writes only the first four.
	 */
	float[] points = new float[0xa];

	public int getTouchMode() {
		return touchMode;
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	@Override
	public void onResume() {
		ViewNatives.viewResume(nativeViewID);

	}

	@Override
	public int getShape(float x, float y) {
		// Picking honours the current shape and geometry selection types.
		return ViewNatives.SelectShape(x, y, selShapeType.getValue(),
				selGeoType.getValue(), nativeViewID);
	}

	@Override
	public int priSelectShape(float x, float y) {

		if (this.getModel() == null) {
			return -1;
		}

		// Redraw is re-enabled before pre-selection so its highlight can be drawn.
		this.allowRedraw(true);
		return this.getPriSelector().priSelectShape(x, y, this.selShapeType,
				this.selGeoType);

	}

	// 单击事件
	public void clickHandle(float x, float y) {
		SViewParameters para = this.sview.getParameters();
		if (clickflag && para.isAllowSelect()) {
			selectShape(x, y);
		}
	}

	// 双击
	public void doubleClickHandle(float x, float y) {
		Selector selector = this.getSView().getSelector();
		if (!selector.isEmpty()) {
			SShape shape = selector.getShape();
			if ((shape instanceof SModel) && shape != null) {
			}
		} else {
			// With nothing selected, fitWindow is called; a refresh follows in every case.
			fitWindow();
		}
		refresh();
	}

	@Override
	public void onPause() {
		ViewNatives.viewPause(nativeViewID);
	}

	@Override
	public void onDestroy() {
		ViewNatives.viewDestory(this.nativeViewID);
		// The native view has been destroyed, so this view's ID is set to -1.
		this.setNativeViewID(-1);
	}

	public void dragModel(float x, float y, float x1, float y1) {
		ViewNatives.dragModel(x, y, x1, y1, nativeViewID);
	}

	@Override
	public NativeShapesManager getNativeObjectManager() {
		// Created lazily from the SView; setNativeObjectManager can replace it.
		if (this.nativeShapesManager == null) {
			this.nativeShapesManager = new NativeShapesManager(this.getSView());
		}
		return nativeShapesManager;
	}

	/**
	 * Needs at least two pointers; fingers at (100,200) and (300,400) give a center at (200,300).
	 */
	private PointF getPinchCenterPoint(MotionEvent event) {
		PointF pt = new PointF();
		pt.x = (event.getX(0) + event.getX(1)) * 0.5f;
		pt.y = (event.getY(0) + event.getY(1)) * 0.5f;
		return pt;
	}

	private NativeShapesManager nativeShapesManager = null;

	@Override
	public void setNativeObjectManager(NativeShapesManager nativeShapesManager) {
		this.nativeShapesManager = nativeShapesManager;
	}

	public SViewGestureListener getsViewGestureListener() {
		return sViewGestureListener;
	}

	public void setsViewGestureListener(
			SViewGestureListener sViewGestureListener) {
		this.sViewGestureListener = sViewGestureListener;
	}

	private SViewGestureListener sViewGestureListener = null;

	/**
	 * 是否直接进行重置模型操作
	 * 
	 * @param isResetModel
	 */
	public void setDoubleClickType(boolean isResetModel) {
		// Ignored until a gesture listener exists.
		if (sViewGestureListener != null)
			sViewGestureListener.setResetModel(isResetModel);
	}

	/**
	 * Read by ContextFactory as the requested EGL client version.
	 */
	private int version;

	@Override
	public SMeasureDiameterNote createMeasureDiameterNote(int ID, float x,
			float y) {
		// Native code creates the note and returns its ID; the Java note is registered under that
		// ID so getShape can find it later.
		int nativeID = MeasureNatives.createDiameterMeasureNote(ID, x, y,
				nativeViewID);
		SMeasureDiameterNote note = new SMeasureDiameterNote();
		note.setID(nativeID);
		getNativeObjectManager().addShape(nativeID, note);
		return note;
	}

	@Override
	public SMeasureLengthNote createMeasureLineLengthNote(int ID, float x,
			float y) {
		int nativeID = MeasureNatives.createLineLenghtMeasureNote(ID, x, y,
				nativeViewID);
		SMeasureLengthNote note = new SMeasureLengthNote();
		note.setID(nativeID);
		getNativeObjectManager().addShape(nativeID, note);
		return note;
	}

	@Override
	public SMeasureRadiusNote createMeasureRadiusNote(int ID, float x, float y) {
		int nativeID = MeasureNatives.createRadiusMeasureNote(ID, x, y,
				nativeViewID);
		SMeasureRadiusNote note = new SMeasureRadiusNote();
		note.setID(nativeID);
		getNativeObjectManager().addShape(nativeID, note);
		return note;
	}

	@Override
	public void restoreModel(SModel model) {
		// The native restore happens before the macro is recorded, and it happens even when
		// recording is off.
		ViewNatives.restoreModel(model, nativeViewID);
		if (sview.getMacrosManager().isRecord()) {
			Macro macro = MacroFactory.createRestoreShape(getSView(),
					model.getID());
			sview.getMacrosManager().record(macro);
		}
	}

	@Override
	public void setShapeColor(int id, SShape.ShapeType type, SColor color) {
		ViewNatives.setColor(id, type, color.toFloats(), this.nativeViewID);
	}

	@Override
	public void showExplosiveView() {

	}

	@Override
	public SColor getShapeColor(int id, SShape.ShapeType type) {
		// Four-element buffer that the native call fills in place.
		float[] color = new float[] { 0, 0, 0, 0 };
		ViewNatives.getColor(id, type, color, nativeViewID);
		return new SColor(color);
	}

	@Override
	public void setClipPlane(int faceID, float distance, boolean show,
			boolean animate, boolean reversed) {
		ViewNatives.setClipPlane(faceID, distance, show, animate, reversed,
				nativeViewID);
	}

	@Override
	public void setModelColor(int remID, float[] rgb255) {
	}

	@Override
	public void setModelTransparent(SModel model, boolean flag) {
		ViewNatives.setModelTransparent(model, flag, nativeViewID);
	}

	@Override
	public void setModelVisible(SModel model, boolean visible, boolean cascade) {
		// Only the Java model's visibility changes here; a null model is ignored.
		if (model != null) {
			model.setVisible(visible, cascade);
		}
	}

	@Override
	public void showModleView(SModelView view) {

		ViewNatives.changeModelView(view.getID(), nativeViewID);

	}

	/**
	 * 绘制多个剖面
	 * 
	 * @param idX
	 *            使用与X轴垂直剖面
	 * @param idY
	 *            使用与Y轴垂直剖面
	 * @param idZ
	 *            使用与Z轴垂直剖面
	 * @param offsetX
	 *            x轴偏移距离
	 * @param offsetY
	 *            y轴偏移距离
	 * @param offsetZ
	 *            z轴偏移距离
	 * @param show
	 *            是否显示剖面
	 * @param animate
	 * @param reverse
	 */
	@Override
	public void setMultiClipPlane(int idX, int idY, int idZ, float offsetX,
			float offsetY, float offsetZ, boolean show, boolean animate,
			boolean reverse) {
		// Note the argument order: the native view ID comes first here, unlike the other native
		// calls.
		ViewNatives.setSetMultiClipPlane(nativeViewID, idX, idY, idZ, offsetX,
				offsetY, offsetZ, show, animate, reverse);
	}

	@Override
	public void clearClipPlane() {

		ViewNatives.clearClipPlane(nativeViewID);
	}

	@Override
	public void setSectionEnable(boolean enable) {
		ViewNatives.setSectionEnable(enable, nativeViewID);
	}

	@Override
	public void allowRedraw(boolean redraw) {
		// Both the Java renderer flag and the native flag are set; the renderer part is skipped if
		// the renderer is not built yet.
		if (this.sRenderer != null) {
			this.sRenderer.allowRedraw(redraw);
		}
		ViewNatives.allowRedraw(redraw, nativeViewID);
	}

	@Override
	public SScene getScene() {
		return this.scene;
	}

	@Override
	public void setCamera(float q, float[] quat) {

	}

	@Override
	public void setOrthographic(boolean enableOthgraphic) {
		ViewNatives.setOrthographic(enableOthgraphic, nativeViewID);
	}
	

	@Override
	public boolean getOrthographic() {
		return ViewNatives.getOrthographic(nativeViewID);
	}

	@Override
	public void setPerspective(int perspective) {
		ViewNatives.setPerspective(perspective, this.nativeViewID);
	}

	@Override
	public void setWalkThrough(int enableWalkThrough) {
		ViewNatives.setWalkThrough(enableWalkThrough, nativeViewID);
	}

	@Override
	public int getWalkThrough() {
		return ViewNatives.getWalkThrough(nativeViewID);
	}

	@Override
	public void restoreRotationCenter() {
		ViewNatives.SetDefaultRotateCenter(this.nativeViewID);
	}

	@Override
	public void setDrawMode(int mode) {
		// The superclass keeps its copy of the mode, and native code applies it.
		super.setDrawMode(mode);
		ViewNatives.setDrawMode(mode, nativeViewID);
	}

	@Override
	public boolean aviPlay() {
		return false;
	}

	@Override
	public void aviStop() {
	}
	
	@Override
	public void fitWindow() {
	}

	@Override
	public void showShape(String ID, int type, boolean display) {
	}

	@Override
	public void selectShape(int ID) {
		// Changes only the native selection; the Java selector and select events are untouched,
		// unlike select(int).
		SelectNatives.selectShape(ID, nativeViewID);
	}

	@Override
	public void unSelect(int shapeid) {
		// Removes the wrapper from the Java selector and fires a select event; native selection
		// state is not touched here.
		SShape shape = this.getNativeObjectManager().getShape(shapeid);
		this.selector.removeShape(shape);
		this.selector.fireSelectEvent(1);
	}

	@Override
	public void unSelectShape(int ID) {
		SelectNatives.unSelectShape(ID, nativeViewID);
	}

	@Override
	public void setSelectType(SelectType type) {
		super.setSelectType(type);
		ViewNatives.setSelectType(type, this.nativeViewID);
	}

	@Override
	public void setModelPlcMtx(String id, float[] matrix)
	{
	}

	@Override
	public void getModelPlcMtx(String id, float[] plcMtx)
	{
	}

	@Override
	public void removeShape(int id) {
		// Unregisters the Java wrapper before the native shape is removed.
		this.getNativeObjectManager().removeShape(id);
		ShapeNatives.RemoveShape(id, nativeViewID);
	}

	@Override
	public void removeShape(SShape shape) 
	{
		this.getNativeObjectManager().removeShape(shape.getID());
		ShapeNatives.RemoveShape(shape.getID(), nativeViewID);
	}

	@Override
	public int addHandle(SPoint spoint, SShape.ShapeType pickType) {
		// Adds a handle at the point's three coordinates; native code returns its ID.
		return ViewNatives.addHandler(spoint.X(), spoint.Y(),
				spoint.Z(), pickType, nativeViewID);
	}

	@Override
	public int addNote(SNote note, SShape.ShapeType pickType) {
		return ViewNatives.addNote(note, pickType, nativeViewID);
	}

	@Override
	public void setExplosive(int id, float factor) {
		// Uses the SView's native view ID rather than this view's field.
		ViewNatives.setExplosive(id, factor, sview.getNativeViewID());
	}

	@Override
	public void clearExplosive() {
		ViewNatives.clearExplosive(sview.getNativeViewID());
	}

	@Override
	public SShape getShape(int id) {
		return this.getNativeObjectManager().getShape(id);
	}
}
