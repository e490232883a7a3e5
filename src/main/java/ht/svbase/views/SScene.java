/*
 * Holds view state for a 3D scene: viewport size and aspect, camera, scales, clip plane,
 * background colors, and axis and grid flags. initialize resets the camera and scales, then builds
 * float buffers for axis lines, a grid and a two-triangle background quad, which other code reads
 * from the public fields. The background geometry and colors are read only when initialize runs.
 * So changeSize and any color changes must come first, and later changes leave the buffers as they
 * were.
 */
package ht.svbase.views;

import android.graphics.Bitmap;

import ht.svbase.model.SBox;
import ht.svbase.model.SColor;
import ht.svbase.model.SMatrix;
import ht.svbase.util.Buffer;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 观事体
 */
public class SScene {

	public int viewX;
	public int viewY;
	public float currentScale = 1.0f;
	public float tempScale    = 1.0f;
	public int width;
	public int height;
	public float aspect;
	public boolean getPic = false;
	/**
	 * 背景颜色
	 */
	public SColor backColor1 = SViewParameters.getBackTopColor();
	/**
	 * backColor1 is the top color and backColor2 the bottom, as the two-color setBackColor shows;
	 * both start from SViewParameters defaults.
	 */
	public SColor backColor2 = SViewParameters.getBackBottomColor();
	public float far = 50000f;
	public float near = 100f;
	public Camera camera = new Camera(0, 0, 100f);
	public int[] viewPort = null;
	public FloatBuffer backVertexBuffer = null;
	public FloatBuffer backColorBuffer = null;
	public FloatBuffer gridLineBuffer = null;
	public FloatBuffer AxisLineBuffer = null;
	public FloatBuffer backNormalBuffer = null;
	public ShortBuffer backIndexBuffer =  null;
	private Boolean showAxis = false;
	private Boolean showGrid = false;
	
	private float[] clipPlane = null;
	private boolean isShowClip = false;
	
	public float[]  modelViewMatix = SMatrix.EmptyMatrix;
	public float[]  modelPriViewMatix = null;
	public float[]  projectionMatix = null;
	private IModelView view;
	
	public class Camera {
		public float X;
		public float Y;
		public float Z;
		public float fov;
		public Camera(float x, float y, float z) {
			this.X = x;
			this.Y = y;
			this.Z = z;
		}
		
		public void setPosition(float x, float y, float z) {
			this.X = x;
			this.Y = y;
			this.Z = z;
		}
		
		public void setFov(float fov) {
			
		}
	}
	
	public SScene() {
		
	}
	
	public SScene(IModelView iModelView) {
		view = iModelView;
	}

	public void changeSize(int width, int height) {

		this.width = width;
		this.height = height;
		// The float casts avoid integer division: 800x480 gives about 1.667. A height of 0 gives
		// Infinity, or NaN when the width is also 0.
		aspect = (float) width / (float) height;
	}
	
	public void fitWindow(SBox sBox) {
		reset();
	}
	
	public float[] getClipPlane() {
		return clipPlane;
	}

	public IModelView getView() {
		return view;
	}

	/**
	 * reset must run first, because it puts camera Z back to 100, which initBackgroundBuffer
	 * reads.
	 */
	public void initialize() {
		reset();
		initAxisLineBuffer();
		initGridLineBuffer();
		initBackgroundBuffer();
	}
	
	public Boolean isShowAxis() {
		return showAxis;
	}

	public void isShowAxis(Boolean show) {
		this.showAxis = show;
	}

	public boolean isShowClip() {
		return isShowClip;
	}
	public Boolean isShowGrid() {
		return showGrid;
	}
	public void isShowGrid(Boolean show) {
		this.showGrid = show;
	}

	public void reset() {
		camera.setPosition(0, 0, 100);
		currentScale = 1;
		tempScale = 1;
	}
	
	/**
	 * 设置背景颜色
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void setBackColor(float r, float g, float b, float a) {
		// The same color on both ends gives a flat background, but backColorBuffer reflects it
		// only after initialize runs again.
		this.backColor1.setColor(r, g, b, a);
		this.backColor2.setColor(r, g, b, a);
	}
	
	/**
	 * 设置背景的渐变颜色
	 * @param topR
	 * @param topG
	 * @param topB
	 * @param topA
	 * @param bottomR
	 * @param bottomG
	 * @param bottomB
	 * @param bottomA
	 */
	public void setBackColor(float topR, float topG, float topB, float topA, float bottomR, float bottomG, float bottomB, float bottomA) {
		this.backColor1.setColor(topR, topG, topB, topA);
		this.backColor2.setColor(bottomR, bottomG, bottomB, bottomA);
	}
	
	/**
	 * 设置背景图片
	 * @param bitmap
	 */
	public void setbackImage(Bitmap bitmap) {
		
	}
	
	public void setCamera(float x, float y, float z) {
		this.camera.setPosition(x, y, z);
	}
	
	/**
	 * 设置剖切平面
	 * @param index
	 * @param depth
	 */
	public void setClipPlane(int index, float depth) {
		
		// Index 1, 2 or 3 picks the x, y or z axis. A positive index gives a normal along the
		// negative axis and a negative index one along the positive axis, with depth as the fourth
		// value. Example: setClipPlane(-2, 5) gives {0, 1, 0, 5}.
		switch (index) {
		case 1:
			clipPlane = new float[] {-1, 0, 0, depth};
			break;
		case -1:
			clipPlane = new float[] {1, 0, 0, depth};
			break;
		case 2:
			clipPlane = new float[] {0, -1, 0, depth};
			break;
		case -2:
			clipPlane = new float[] {0, 1, 0, depth};
			break;
		case 3:
			clipPlane = new float[] {0, 0, -1, depth};
			break;
		case -3:
			clipPlane = new float[] {0, 0, 1, depth};
			break;
		// An unknown index keeps the previous plane, which may be null, but clipping is still
		// switched on below.
		default:
			break;
		}
		setShowClip(true);
	}
	
	/**
	 * 设置固定点视角
	 * @param primode
	 */
	public void setPerspective(int primode) {
		
	}

	public void setShowClip(boolean isShowClip) {
		this.isShowClip = isShowClip;
	}

	/**
	 * 初始化坐标系Buffer
	 */
	private void initAxisLineBuffer() {
		// Six points forming three segments of length 200, one along each axis, in pairs -x/x,
		// -y/y, -z/z.
		float[] axis = {
				-100,0,0, // -x
				100,0,0, // x
				0,-100,0, // -y
				0,100,0, // y
				0,0,-100, // -z
				0,0,100 // z
		};
		
		this.AxisLineBuffer = Buffer.FloatArry2FloatBuffer(axis);
	}
	
	/**
	 * 初始化背景Buffer
	 */
	private void initBackgroundBuffer() {
		
		// The quad's depth is -far + near + camera Z; after reset with the defaults that is -50000
		// + 100 + 100 = -49800. Its half-size is far/2*aspect by far/2, i.e. 25000*aspect by
		// 25000.
		float near = -far + this.near + this.camera.Z;
		float vertex[] = {
			-far/2*aspect, far/2, near,
			-far/2*aspect, -far/2, near,
			far/2*aspect, -far/2, near,
			
			-far/2*aspect, far/2, near,
			far/2*aspect, -far/2, near,
			far/2*aspect, far/2, near	
		};
		
		// Four RGBA floats per vertex, in vertex order: top vertices (y = far/2) get backColor1
		// and bottom ones get backColor2, so the quad shades vertically from one color to the
		// other.
		float color[] = {
				this.backColor1.R, this.backColor1.G, this.backColor1.B, this.backColor1.A, 
				this.backColor2.R, this.backColor2.G, this.backColor2.B, this.backColor2.A, 
				this.backColor2.R, this.backColor2.G, this.backColor2.B, this.backColor2.A, 
				this.backColor1.R, this.backColor1.G, this.backColor1.B, this.backColor1.A, 
				this.backColor2.R, this.backColor2.G, this.backColor2.B, this.backColor2.A, 
				this.backColor1.R, this.backColor1.G, this.backColor1.B, this.backColor1.A, 
		};
		
		this.backColorBuffer = Buffer.FloatArry2FloatBuffer(color);
		this.backVertexBuffer = Buffer.FloatArry2FloatBuffer(vertex);
	}
	
	/**
	 * 初始化网格Buffer
	 */
	private void initGridLineBuffer() {
		// Steps of 5 from -100 to 100 give 41 lines parallel to y and 41 parallel to x. That is 82
		// segments of two points with three floats each, 492 floats in all, every one at z = 0.
		List<Float> line = new ArrayList<Float>();
		
		for (int x = -100; x <= 100; x += 5) {
			//平行y轴的线
			line.add((float)x);
			line.add(-100f);
			line.add(0f);
			
			line.add((float)x);
			line.add(100f);
			line.add(0f);
		}
		
		for (int y = -100; y <= 100; y += 5) {
			//平行x轴的线
			line.add(-100f);
			line.add((float)y);
			line.add(0f);
			
			line.add(100f);
			line.add((float)y);
			line.add(0f);
		}
		
		this.gridLineBuffer = Buffer.FloatList2FloatBuffer(line);
	}
}
