/*
 * Stand-in for the native 3D engine libASViewBase.so (the natives in ht.svbase.natives and the
 * licence natives of ht.svbase.base.LicenseManager). The library is not available, so this plain
 * Java engine keeps the state the Java layer reads back: views, a model tree with shape ids and
 * native addresses, names, colours, visibility, selection, camera, notes and measures by id,
 * sections, explosion, model views, animation state and the part dragger (each part's move,
 * turn and scale). It reads ASCII STL (one part per solid);
 * other formats are refused as a failed read, and saves the open model as ASCII STL only. It
 * draws nothing on a GPU: render() paints what the renderer would show (background, and each
 * visible part's projected box in its colour) into a pixel array for snapshots. The licence calls
 * always refuse, as a licence server would. It is reached only through the Robolectric shadows
 * registered in robolectric.properties.
 */
package ht.svbase.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SViewEngine {

	/** Read states answered by readerOpen. */
	public static final int READ_OK = 0;
	public static final int READ_FAILED = -1;

	/** Licence codes (LicenseManager.CHECKSTATE_*): missing file, or a licence that is refused. */
	public static final int LIC_UNEXISTEDFILE = 2;
	public static final int LIC_AUTHENTICATIONFAILURE = 24;

	/** ShapeType values (SShape.ShapeType). */
	public static final int TYPE_MODEL = 4;

	private SViewEngine() {
	}

	/** A shape the engine holds: models (file and parts), notes, measures, handles. */
	public static final class Shape {
		public final long address;
		public int id;
		public int type;
		public String name = "";
		public final float[] color = { 0.8f, 0.8f, 0.8f, 1f };
		public boolean visible = true;
		public boolean selected = false;
		public boolean transparent = false;
		/** Material (texture file, relative to the working path) applied to the shape. */
		public String material;
		public Shape parent;
		public final List<Shape> children = new ArrayList<Shape>();
		/** Local box (min xyz, max xyz), before explosion; null for shapes with no geometry. */
		public float[] box;
		public int facets;
		/** The facets as read (the lines between "solid" and "endsolid"), for saving. */
		public String facetText;
		public final Map<String, String> properties = new LinkedHashMap<String, String>();
		/** The dragger's (and the model drag's) transform: move, turn (degrees about X/Y/Z), scale. */
		public final float[] offset = { 0, 0, 0 };
		public final float[] rotation = { 0, 0, 0 };
		public final float[] scale = { 1, 1, 1 };
		/** Note/measure data as the Java sent it. */
		public final List<float[]> points = new ArrayList<float[]>();
		public final List<String> texts = new ArrayList<String>();
		public String xml = "";
		public int modelViewId = -1;
		public String strokes;
		public String strokeColors;
		public final View view;

		Shape(View view, int id, int type) {
			this.view = view;
			this.id = id;
			this.type = type;
			this.address = nextAddress++;
		}
	}

	/** A saved model view (camera and visibility snapshot). */
	public static final class ModelView {
		public final int id;
		public String name;
		public final float[] position;
		public final float[] direction;
		public final Map<Integer, Boolean> visibility = new HashMap<Integer, Boolean>();

		ModelView(int id, String name, View v) {
			this.id = id;
			this.name = name;
			this.position = v.position.clone();
			this.direction = v.direction.clone();
			for (Shape s : v.shapes.values()) {
				visibility.put(s.id, s.visible);
			}
		}
	}

	/** A native view: scene, camera and rendering state. */
	public static final class View {
		public final int id;
		public Shape root;
		public String openedPath;
		public boolean lastReadOk;
		public boolean cancelled;
		public float readPercent = -1;
		public final Map<Integer, Shape> shapes = new LinkedHashMap<Integer, Shape>();
		public int nextShapeId = 1;
		public final Set<Integer> selection = new LinkedHashSet<Integer>();
		public final float[] position = { 0, 0, 10 };
		public final float[] direction = { 0, 0, -1 };
		public final float[] up = { 0, 1, 0 };
		public float zoom = 1f;
		public int projectionType = 0;
		public boolean orthographic = false;
		public int perspective = 6;
		public int drawMode = 0;
		public int selectType = 0;
		public int walkThrough = 0;
		/**
		 * Walkthrough: field of view (degrees), walk speed (a multiple of the joystick's step), and
		 * the bird eye's or fixed point's turn: its mode, point and degrees a frame.
		 */
		public float fov = 50;
		public float walkSpeed = 1;
		public int walkMode = WALK_NONE;
		public float[] walkPoint;
		public float walkTurn;
		public boolean axisVisible;
		public boolean pmiVisible;
		public boolean allowRedraw = true;
		public boolean paused;
		public boolean destroyed;
		public int width;
		public int height;
		public int renderCount;
		public final float[] background = { 1f, 1f, 1f, 1f };
		public boolean backgroundUseImage;
		public boolean backgroundUseColor = true;
		public boolean backgroundUseSkybox;
		public String backgroundImage;
		public int explosionDirection;
		public float explosionPercent = 0f;
		/** Section: axis 1/2/3 (Z/Y/X, as SectionDialog3 sends it), offset as given, flags as given. */
		public boolean clipOn;
		public int clipAxis;
		public float clipOffset;
		public boolean clipShowPlane;
		public boolean clipShowCapping;
		public boolean clipReversed;
		/** The multi-section's plane on each axis (X, Y, Z): direction (1, -1 reversed, 0 none) and offset. */
		public final int[] clipDirections = new int[3];
		public final float[] clipOffsets = new float[3];
		public boolean sectionEnabled;
		public final Map<Integer, ModelView> modelViews = new LinkedHashMap<Integer, ModelView>();
		public int currentModelView = -1;
		public int nextModelViewId = 1;
		public final List<String> sectionOps = new ArrayList<String>();
		/** Animation opened for this view. */
		public String animationPath;
		public boolean animationPlaying;
		public double animationTick;
		public float animationSpeed = 1f;
		public boolean animationCamera;
		public boolean animationLoop;
		/** Dragger: handler on, mode 0..3 (translate, rotate, scale, common), axis 0..4 (X, Y, Z, face, common). */
		public boolean draggerHandler;
		public int draggerMode = 3;
		public int draggerAxis = 3;
		float[] lastTouch;
		float lastPinch;

		View(int id) {
			this.id = id;
		}

		public Shape shape(int shapeId) {
			return shapes.get(shapeId);
		}

		Shape newShape(int type) {
			Shape s = new Shape(this, nextShapeId++, type);
			shapes.put(s.id, s);
			byAddress.put(s.address, s);
			return s;
		}

		void removeShape(Shape s) {
			for (Shape c : new ArrayList<Shape>(s.children)) {
				removeShape(c);
			}
			if (s.parent != null) {
				s.parent.children.remove(s);
			}
			shapes.remove(s.id);
			byAddress.remove(s.address);
			selection.remove(s.id);
		}
	}

	private static final Map<Integer, View> views = new LinkedHashMap<Integer, View>();
	private static final Map<Long, Shape> byAddress = new HashMap<Long, Shape>();
	private static final Map<String, String> globalParameters = new HashMap<String, String>();
	private static int nextViewId = 1;
	private static long nextAddress = 0x1000;
	/** The view the last rendererRender drew, read back by the snapshot's pixel read. */
	private static int lastRendered = -1;

	/** Forgets every view; the shadows call it between tests. */
	public static synchronized void reset() {
		views.clear();
		byAddress.clear();
		globalParameters.clear();
		nextViewId = 1;
		nextAddress = 0x1000;
		lastRendered = -1;
	}

	// ------------------------------------------------------------------ views

	public static synchronized int createView() {
		View v = new View(nextViewId++);
		views.put(v.id, v);
		return v.id;
	}

	public static synchronized View view(int id) {
		return views.get(id);
	}

	public static synchronized Shape shape(long address) {
		return byAddress.get(address);
	}

	public static synchronized Shape shape(int viewId, int shapeId) {
		View v = views.get(viewId);
		return v == null ? null : v.shape(shapeId);
	}

	public static synchronized void setParameter(String key, String value, int viewId) {
		globalParameters.put(viewId + ":" + key, value);
	}

	public static synchronized String getParameter(String key, int viewId) {
		return globalParameters.get(viewId + ":" + key);
	}

	public static synchronized void setGlobalParameter(String key, String value) {
		globalParameters.put(key, value);
	}

	// ------------------------------------------------------------------ shapes

	/** Shows or hides a shape, and its sub-models too when cascade is set. */
	public static synchronized void setVisible(Shape s, boolean show, boolean cascade) {
		if (s == null) {
			return;
		}
		s.visible = show;
		if (show && !cascade) {
			// a shown part makes its assembly shown again
			for (Shape p = s.parent; p != null; p = p.parent) {
				p.visible = true;
			}
		}
		if (cascade) {
			for (Shape c : s.children) {
				setVisible(c, show, true);
			}
		}
	}

	public static synchronized void select(int viewId, int shapeId, boolean selected) {
		View v = views.get(viewId);
		Shape s = v == null ? null : v.shape(shapeId);
		if (s == null) {
			return;
		}
		s.selected = selected;
		if (selected) {
			v.selection.add(shapeId);
		} else {
			v.selection.remove(shapeId);
		}
	}

	public static synchronized void clearSelection(int viewId) {
		View v = views.get(viewId);
		if (v == null) {
			return;
		}
		for (Integer id : v.selection) {
			Shape s = v.shape(id);
			if (s != null) {
				s.selected = false;
			}
		}
		v.selection.clear();
	}

	public static synchronized void setId(Shape s, int id) {
		if (s == null || s.id == id || s.view.shapes.containsKey(id)) {
			return;
		}
		View v = s.view;
		v.shapes.remove(s.id);
		boolean sel = v.selection.remove(s.id);
		s.id = id;
		v.shapes.put(id, s);
		if (sel) {
			v.selection.add(id);
		}
		v.nextShapeId = Math.max(v.nextShapeId, id + 1);
	}

	/** Back to the colour, visibility and opacity a shape had when read. */
	public static synchronized void restore(Shape s) {
		if (s == null) {
			return;
		}
		s.color[0] = s.color[1] = s.color[2] = 0.8f;
		s.color[3] = 1f;
		s.visible = true;
		s.transparent = false;
		for (int i = 0; i < 3; i++) {
			s.offset[i] = s.rotation[i] = 0;
			s.scale[i] = 1;
		}
		for (Shape c : s.children) {
			restore(c);
		}
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Opens a file into the view: the file becomes the root model, each ASCII STL solid a part.
	 * Anything else (binary STL, SVL, SVLX, missing files) is a failed read and leaves the scene
	 * empty.
	 */
	public static synchronized int readerOpen(String path, int viewId) {
		View v = views.get(viewId);
		if (v == null || path == null) {
			return READ_FAILED;
		}
		v.cancelled = false;
		v.readPercent = 0;
		v.lastReadOk = false;
		List<Part> parts = path.toLowerCase().endsWith(".stl") ? readAsciiStl(new File(path)) : null;
		if (parts == null || parts.isEmpty()) {
			v.readPercent = -1;
			return READ_FAILED;
		}
		if (v.root != null) {
			v.removeShape(v.root);
		}
		Shape root = v.newShape(TYPE_MODEL);
		String fileName = new File(path).getName();
		root.name = fileName;
		float[] box = null;
		int facets = 0;
		for (Part p : parts) {
			Shape part = v.newShape(TYPE_MODEL);
			part.name = p.name;
			part.box = p.box;
			part.facets = p.facets;
			part.facetText = p.text.toString();
			part.parent = root;
			root.children.add(part);
			fillProperties(part);
			part.properties.put("Volume", String.valueOf(Math.abs(p.volume)));
			box = union(box, p.box);
			facets += p.facets;
		}
		root.box = box;
		root.facets = facets;
		fillProperties(root);
		root.properties.put("File", fileName);
		v.root = root;
		v.openedPath = path;
		v.lastReadOk = true;
		v.selection.clear();
		v.explosionPercent = 0;
		v.clipOn = false;
		v.perspective = 6;
		setPerspective(v, 6);
		v.readPercent = 1;
		fit(v);
		return READ_OK;
	}

	/**
	 * Writes the open model to a file. Only ASCII STL can be written (one solid per part, under
	 * its current name); for any other format, or with no model, nothing is written.
	 */
	public static synchronized boolean save(String path, int viewId) {
		View v = views.get(viewId);
		if (v == null || v.root == null || path == null || !path.toLowerCase().endsWith(".stl")) {
			return false;
		}
		StringBuilder out = new StringBuilder();
		for (Shape part : v.root.children) {
			out.append("solid ").append(part.name).append('\n');
			if (part.facetText != null) {
				out.append(part.facetText);
			}
			out.append("endsolid ").append(part.name).append('\n');
		}
		try {
			java.nio.file.Files.write(new File(path).toPath(), out.toString().getBytes(StandardCharsets.US_ASCII));
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static void fillProperties(Shape s) {
		s.properties.put("Name", s.name);
		s.properties.put("Facets", String.valueOf(s.facets));
		if (s.box != null) {
			s.properties.put("Length", String.valueOf(s.box[3] - s.box[0]));
			s.properties.put("Width", String.valueOf(s.box[4] - s.box[1]));
			s.properties.put("Height", String.valueOf(s.box[5] - s.box[2]));
		}
	}

	static final class Part {
		String name;
		float[] box;
		int facets;
		final StringBuilder text = new StringBuilder();
		double volume;
		final List<float[]> facet = new ArrayList<float[]>();
	}

	/** One part per "solid ... endsolid"; null when the file is not ASCII STL. */
	static List<Part> readAsciiStl(File file) {
		if (!file.isFile()) {
			return null;
		}
		List<Part> parts = new ArrayList<Part>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.US_ASCII))) {
			Part current = null;
			String line;
			boolean first = true;
			while ((line = in.readLine()) != null) {
				String t = line.trim();
				if (t.isEmpty()) {
					continue;
				}
				String[] w = t.split("\\s+");
				if (first) {
					if (!w[0].equals("solid")) {
						return null;
					}
					first = false;
				}
				if (current != null && !w[0].equals("solid") && !w[0].equals("endsolid")) {
					current.text.append(line).append('\n');
				}
				if (w[0].equals("solid")) {
					current = new Part();
					current.name = t.length() > 5 ? t.substring(5).trim() : "";
					if (current.name.isEmpty()) {
						current.name = "solid" + (parts.size() + 1);
					}
				} else if (w[0].equals("vertex") && current != null && w.length >= 4) {
					float[] p = { Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]) };
					current.box = union(current.box, new float[] { p[0], p[1], p[2], p[0], p[1], p[2] });
					current.facet.add(p);
					if (current.facet.size() == 3) {
						// signed volume of the tetrahedron (origin, facet): sums to a closed solid's volume
						float[] a = current.facet.get(0), b = current.facet.get(1), c = current.facet.get(2);
						current.volume += (a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0])
								+ a[2] * (b[0] * c[1] - b[1] * c[0])) / 6.0;
					}
				} else if (w[0].equals("facet") && current != null) {
					current.facets++;
					current.facet.clear();
				} else if (w[0].equals("endsolid") && current != null) {
					if (current.box != null) {
						parts.add(current);
					}
					current = null;
				}
			}
			if (first || current != null) {
				// empty file, or a solid never closed: not a readable ASCII STL
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return parts;
	}

	static float[] union(float[] a, float[] b) {
		if (a == null) {
			return b == null ? null : b.clone();
		}
		if (b == null) {
			return a.clone();
		}
		return new float[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]),
				Math.max(a[3], b[3]), Math.max(a[4], b[4]), Math.max(a[5], b[5]) };
	}

	// ------------------------------------------------------------------ geometry

	/** World box of a shape: its local box scaled and moved by its drag, then by the view's explosion. */
	public static synchronized float[] worldBox(Shape s) {
		if (s == null) {
			return null;
		}
		float[] box = s.box;
		if (box == null) {
			for (Shape c : s.children) {
				box = union(box, worldBox(c));
			}
			return box;
		}
		float[] bc = center(box);
		box = box.clone();
		for (int i = 0; i < 3; i++) {
			box[i] = bc[i] + (box[i] - bc[i]) * s.scale[i] + s.offset[i];
			box[i + 3] = bc[i] + (box[i + 3] - bc[i]) * s.scale[i] + s.offset[i];
		}
		View v = s.view;
		if (v.explosionPercent != 0 && v.root != null && s != v.root && v.root.box != null) {
			float[] c = center(v.root.box);
			float[] sc = center(box);
			float f = v.explosionPercent / 100f;
			float[] d = { (sc[0] - c[0]) * f, (sc[1] - c[1]) * f, (sc[2] - c[2]) * f };
			int dir = v.explosionDirection;
			if (dir >= 1 && dir <= 3) {
				// directions 1..3 keep only the X, Y or Z component
				for (int i = 0; i < 3; i++) {
					if (i != dir - 1) {
						d[i] = 0;
					}
				}
			}
			return new float[] { box[0] + d[0], box[1] + d[1], box[2] + d[2], box[3] + d[0], box[4] + d[1],
					box[5] + d[2] };
		}
		return box.clone();
	}

	public static synchronized float[] totalBox(int viewId) {
		View v = views.get(viewId);
		if (v == null || v.root == null) {
			return new float[6];
		}
		float[] box = null;
		for (Shape c : v.root.children) {
			box = union(box, worldBox(c));
		}
		return box == null ? new float[6] : box;
	}

	static float[] center(float[] box) {
		return new float[] { (box[0] + box[3]) / 2, (box[1] + box[4]) / 2, (box[2] + box[5]) / 2 };
	}

	static float radius(float[] box) {
		float dx = box[3] - box[0], dy = box[4] - box[1], dz = box[5] - box[2];
		float r = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / 2;
		return r > 0 ? r : 1;
	}

	/** Puts the whole model in view along the current direction. */
	public static synchronized void fit(View v) {
		if (v.root == null || v.root.box == null) {
			return;
		}
		float[] box = totalBox(v.id);
		float[] c = center(box);
		float r = radius(box);
		normalize(v.direction);
		for (int i = 0; i < 3; i++) {
			v.position[i] = c[i] - v.direction[i] * r * 3;
		}
		v.zoom = 1f;
	}

	/** Standard views (SPerspective): camera direction and up vector. */
	public static synchronized void setPerspective(View v, int perspective) {
		float[][] dirs = { { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 },
				{ -1, -1, -1 } };
		float[][] ups = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 },
				{ 0, 1, 0 } };
		if (perspective < 0 || perspective >= dirs.length) {
			return;
		}
		v.perspective = perspective;
		System.arraycopy(dirs[perspective], 0, v.direction, 0, 3);
		System.arraycopy(ups[perspective], 0, v.up, 0, 3);
		normalize(v.direction);
		fit(v);
	}

	static void normalize(float[] a) {
		float l = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
		if (l > 0) {
			a[0] /= l;
			a[1] /= l;
			a[2] /= l;
		}
	}

	static float[] cross(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	/** Camera axes: right, true up. */
	static float[][] axes(View v) {
		float[] right = cross(v.direction, v.up);
		if (right[0] == 0 && right[1] == 0 && right[2] == 0) {
			right = cross(v.direction, new float[] { 1, 0, 0 });
		}
		normalize(right);
		float[] up = cross(right, v.direction);
		normalize(up);
		return new float[][] { right, up };
	}

	/**
	 * Pixels per world unit, so the fitted model fills most of the shorter side at a field of view
	 * of 50 degrees (the one the app sets first); a wider field shows it smaller.
	 */
	static float scale(View v) {
		float[] box = totalBox(v.id);
		float r = v.root == null ? 1 : radius(box);
		int side = Math.max(1, Math.min(width(v), height(v)));
		return side / (2.2f * r) * v.zoom
				* (float) (Math.tan(Math.toRadians(25)) / Math.tan(Math.toRadians(v.fov / 2)));
	}

	static int width(View v) {
		return v.width > 0 ? v.width : 480;
	}

	static int height(View v) {
		return v.height > 0 ? v.height : 800;
	}

	/** The point the camera looks at: the model centre seen along the view direction. */
	static float[] target(View v) {
		float[] box = totalBox(v.id);
		float[] c = center(box);
		float t = 0;
		for (int i = 0; i < 3; i++) {
			t += (c[i] - v.position[i]) * v.direction[i];
		}
		return new float[] { v.position[0] + v.direction[0] * t, v.position[1] + v.direction[1] * t,
				v.position[2] + v.direction[2] * t };
	}

	/** World to screen (parallel projection along the view direction). */
	public static synchronized int[] worldToScreen(int viewId, float[] p) {
		View v = views.get(viewId);
		if (v == null) {
			return new int[2];
		}
		float[][] ax = axes(v);
		float[] t = target(v);
		float s = scale(v);
		float dx = p[0] - t[0], dy = p[1] - t[1], dz = p[2] - t[2];
		float x = dx * ax[0][0] + dy * ax[0][1] + dz * ax[0][2];
		float y = dx * ax[1][0] + dy * ax[1][1] + dz * ax[1][2];
		return new int[] { Math.round(width(v) / 2f + x * s), Math.round(height(v) / 2f - y * s) };
	}

	/** Screen to world, on the plane through the target facing the camera. */
	public static synchronized float[] screenToWorld(int viewId, float sx, float sy) {
		View v = views.get(viewId);
		if (v == null) {
			return new float[3];
		}
		float[][] ax = axes(v);
		float[] t = target(v);
		float s = scale(v);
		float x = (sx - width(v) / 2f) / s;
		float y = (height(v) / 2f - sy) / s;
		return new float[] { t[0] + ax[0][0] * x + ax[1][0] * y, t[1] + ax[0][1] * x + ax[1][1] * y,
				t[2] + ax[0][2] * x + ax[1][2] * y };
	}

	/** Screen rectangle (left, top, right, bottom) of a shape's world box. */
	static int[] screenRect(View v, Shape s) {
		float[] b = worldBox(s);
		if (b == null) {
			return null;
		}
		int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = Integer.MIN_VALUE, bo = Integer.MIN_VALUE;
		for (int i = 0; i < 8; i++) {
			float[] p = { (i & 1) == 0 ? b[0] : b[3], (i & 2) == 0 ? b[1] : b[4], (i & 4) == 0 ? b[2] : b[5] };
			int[] q = worldToScreen(v.id, p);
			l = Math.min(l, q[0]);
			r = Math.max(r, q[0]);
			t = Math.min(t, q[1]);
			bo = Math.max(bo, q[1]);
		}
		return new int[] { l, t, r, bo };
	}

	/** Depth of a shape's centre along the view direction (smaller is nearer). */
	static float depth(View v, Shape s) {
		float[] c = center(worldBox(s));
		return (c[0] - v.position[0]) * v.direction[0] + (c[1] - v.position[1]) * v.direction[1]
				+ (c[2] - v.position[2]) * v.direction[2];
	}

	/** The visible part under a screen point, nearest first; -1 when none. */
	public static synchronized int pick(int viewId, float x, float y) {
		View v = views.get(viewId);
		if (v == null || v.root == null) {
			return -1;
		}
		Shape best = null;
		float bestDepth = Float.MAX_VALUE;
		for (Shape part : v.root.children) {
			if (!part.visible) {
				continue;
			}
			int[] r = screenRect(v, part);
			if (r != null && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
				float d = depth(v, part);
				if (d < bestDepth) {
					bestDepth = d;
					best = part;
				}
			}
		}
		return best == null ? -1 : best.id;
	}

	/** Where a tap's ray first meets the model: the part, the facet's corners and the point. */
	static final class Hit {
		Shape part;
		float[][] facet;
		float[] point;
	}

	/**
	 * The first facet of a visible part that the ray through a screen point meets, going along
	 * the view direction; null when the ray meets none.
	 */
	static Hit hit(View v, float x, float y) {
		if (v.root == null) {
			return null;
		}
		float[] o = screenToWorld(v.id, x, y);
		Hit best = null;
		float bestT = Float.MAX_VALUE;
		for (Shape part : v.root.children) {
			if (!part.visible) {
				continue;
			}
			List<float[]> c = corners(part);
			for (int i = 0; i + 2 < c.size(); i += 3) {
				float t = meet(o, v.direction, c.get(i), c.get(i + 1), c.get(i + 2));
				if (t < bestT) {
					bestT = t;
					best = new Hit();
					best.part = part;
					best.facet = new float[][] { c.get(i), c.get(i + 1), c.get(i + 2) };
				}
			}
		}
		if (best != null) {
			best.point = new float[] { o[0] + v.direction[0] * bestT, o[1] + v.direction[1] * bestT,
					o[2] + v.direction[2] * bestT };
		}
		return best;
	}

	/** The ray parameter t where o + t d meets the triangle abc; Float.MAX_VALUE when it misses. */
	static float meet(float[] o, float[] d, float[] a, float[] b, float[] c) {
		float[] e1 = sub3(b, a), e2 = sub3(c, a);
		float[] p = cross(d, e2);
		float det = dot3(e1, p);
		if (Math.abs(det) <= 1e-6f * len3(cross(e1, e2))) {
			return Float.MAX_VALUE; // the ray runs along the facet's plane
		}
		float[] s = sub3(o, a);
		float u = dot3(s, p) / det;
		float[] q = cross(s, e1);
		float w = dot3(d, q) / det;
		if (u < -1e-4f || w < -1e-4f || u + w > 1 + 1e-4f) {
			return Float.MAX_VALUE;
		}
		return dot3(e2, q) / det;
	}

	/**
	 * A part's facet corners (three a facet) where the part is now: moved and scaled as worldBox
	 * moves and scales its box.
	 */
	static List<float[]> corners(Shape s) {
		List<float[]> list = new ArrayList<float[]>();
		float[] wb = worldBox(s);
		if (s.facetText == null || s.box == null || wb == null) {
			return list;
		}
		float[] lc = center(s.box), wc = center(wb);
		for (String line : s.facetText.split("\n")) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("vertex") && w.length >= 4) {
				float[] p = new float[3];
				for (int i = 0; i < 3; i++) {
					p[i] = wc[i] + (Float.parseFloat(w[i + 1]) - lc[i]) * s.scale[i];
				}
				list.add(p);
			}
		}
		return list;
	}

	static float dot3(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static float[] sub3(float[] a, float[] b) {
		return new float[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	static float len3(float[] a) {
		return (float) Math.sqrt(dot3(a, a));
	}

	/** The point where the ray through a screen point first meets the model; null when it meets none. */
	public static synchronized float[] hitPoint(int viewId, float x, float y) {
		View v = views.get(viewId);
		Hit h = v == null ? null : hit(v, x, y);
		return h == null ? null : h.point;
	}

	/**
	 * A face (type 2: the hit part's facets in the plane of the facet the ray meets) or an edge
	 * (type 1: the side of that face's outline nearest the hit) under a screen point, as a shape
	 * of the view holding its corners; the same face or edge answers the same shape. -1 when the
	 * ray meets nothing.
	 */
	public static synchronized int pickElement(int viewId, float x, float y, int type) {
		View v = views.get(viewId);
		Hit h = v == null ? null : hit(v, x, y);
		if (h == null) {
			return -1;
		}
		float[] n = cross(sub3(h.facet[1], h.facet[0]), sub3(h.facet[2], h.facet[0]));
		normalize(n);
		float tolerance = 1e-4f * radius(worldBox(h.part));
		List<float[]> c = corners(h.part);
		List<float[]> face = new ArrayList<float[]>();
		for (int i = 0; i + 2 < c.size(); i += 3) {
			if (Math.abs(dot3(sub3(c.get(i), h.facet[0]), n)) <= tolerance
					&& Math.abs(dot3(sub3(c.get(i + 1), h.facet[0]), n)) <= tolerance
					&& Math.abs(dot3(sub3(c.get(i + 2), h.facet[0]), n)) <= tolerance) {
				face.addAll(c.subList(i, i + 3));
			}
		}
		List<float[]> points = face;
		if (type == 1) {
			// a facet side is on the outline when no other facet of the face has it
			float nearest = Float.MAX_VALUE;
			for (int i = 0; i < face.size(); i++) {
				float[] a = face.get(i), b = face.get(i % 3 == 2 ? i - 2 : i + 1);
				int sides = 0;
				for (int j = 0; j < face.size(); j++) {
					float[] p = face.get(j), q = face.get(j % 3 == 2 ? j - 2 : j + 1);
					if (java.util.Arrays.equals(a, p) && java.util.Arrays.equals(b, q)
							|| java.util.Arrays.equals(a, q) && java.util.Arrays.equals(b, p)) {
						sides++;
					}
				}
				float[] ab = sub3(b, a);
				float t = Math.max(0, Math.min(1, dot3(sub3(h.point, a), ab) / dot3(ab, ab)));
				float d = len3(sub3(h.point, new float[] { a[0] + ab[0] * t, a[1] + ab[1] * t, a[2] + ab[2] * t }));
				if (sides == 1 && d < nearest) {
					nearest = d;
					points = java.util.Arrays.asList(a, b);
				}
			}
		}
		for (Shape s : v.shapes.values()) {
			if (s.type == type && s.parent == h.part && s.points.size() == points.size()) {
				boolean same = true;
				for (int i = 0; i < points.size(); i++) {
					same &= java.util.Arrays.equals(s.points.get(i), points.get(i));
				}
				if (same) {
					return s.id;
				}
			}
		}
		Shape s = v.newShape(type);
		s.name = h.part.name;
		s.parent = h.part;
		s.points.addAll(points);
		s.facets = type == 2 ? points.size() / 3 : 0;
		for (float[] p : points) {
			s.box = union(s.box, new float[] { p[0], p[1], p[2], p[0], p[1], p[2] });
		}
		fillProperties(s);
		return s.id;
	}

	// ------------------------------------------------------------------ touch navigation

	/** Touch modes the view passes (S3DNativeView.TOUCH_*). */
	static final int TOUCH_MOVE = 2;
	static final int TOUCH_ZOOM = 3;

	public static synchronized void touchDown(int viewId, int fingers, float[] pos) {
		View v = views.get(viewId);
		if (v != null && pos != null && pos.length >= 2) {
			v.lastTouch = pos.clone();
			v.lastPinch = fingers >= 2 && pos.length >= 4 ? dist(pos) : 0;
		}
	}

	/**
	 * One finger rotates round the model (pans in the move mode, zooms by the vertical drag in the
	 * zoom mode); two fingers zoom by the change of their distance and pan by their midpoint.
	 */
	public static synchronized void touchMove(int viewId, int touchMode, int fingers, float[] pos) {
		View v = views.get(viewId);
		if (v == null || pos == null || pos.length < 2) {
			return;
		}
		if (v.lastTouch == null) {
			v.lastTouch = pos.clone();
		}
		if (pos.length >= 4 && fingers >= 2) {
			float d = dist(pos);
			if (v.lastPinch > 0 && d > 0) {
				v.zoom *= d / v.lastPinch;
			}
			v.lastPinch = d;
			if (v.lastTouch.length >= 4) {
				pan(v, (pos[0] + pos[2] - v.lastTouch[0] - v.lastTouch[2]) / 2,
						(pos[1] + pos[3] - v.lastTouch[1] - v.lastTouch[3]) / 2);
			}
		} else {
			float dx = pos[0] - v.lastTouch[0], dy = pos[1] - v.lastTouch[1];
			if ((v.walkThrough == 3 || v.draggerHandler) && v.draggerMode < 3 && !v.selection.isEmpty()) {
				// the dragger takes a one-finger drag while a part is selected
				for (Integer id : v.selection) {
					drag(v.shapes.get(id), v.draggerMode, v.draggerAxis, dx, dy);
				}
			} else if (touchMode == TOUCH_MOVE) {
				pan(v, dx, dy);
			} else if (touchMode == TOUCH_ZOOM) {
				v.zoom *= (float) Math.exp(-dy * 0.005f);
			} else {
				rotate(v, dx * 0.01f, dy * 0.01f);
			}
		}
		v.lastTouch = pos.clone();
	}

	/** Moves the camera across the screen so the model follows a drag of (dx, dy) pixels. */
	static void pan(View v, float dx, float dy) {
		float[][] ax = axes(v);
		float s = scale(v);
		for (int i = 0; i < 3; i++) {
			v.position[i] += (-ax[0][i] * dx + ax[1][i] * dy) / s;
		}
	}

	/**
	 * Drags a part by (dx, dy) pixels: mode 0 moves it, 1 turns it (degrees), 2 scales it, along
	 * axis 0..2 (X, Y, Z) only, or (axis 3 face, 4 common) in the screen plane / on all axes.
	 */
	public static synchronized void drag(Shape s, int mode, int axis, float dx, float dy) {
		if (s == null) {
			return;
		}
		View v = s.view;
		float[][] ax = axes(v);
		float sc = scale(v);
		// a turn on the face (or common) axis is about the world axis nearest the view direction
		int turn = Math.abs(v.direction[0]) >= Math.abs(v.direction[1])
				? (Math.abs(v.direction[0]) >= Math.abs(v.direction[2]) ? 0 : 2)
				: (Math.abs(v.direction[1]) >= Math.abs(v.direction[2]) ? 1 : 2);
		for (int i = 0; i < 3; i++) {
			if (axis <= 2 ? i != axis : mode == 1 && i != turn) {
				continue;
			}
			if (mode == 0) {
				s.offset[i] += (ax[0][i] * dx - ax[1][i] * dy) / sc;
			} else if (mode == 1) {
				s.rotation[i] = (s.rotation[i] + (dx - dy) * 0.5f) % 360;
			} else if (mode == 2) {
				s.scale[i] *= (float) Math.exp((dx - dy) * 0.005f);
			}
		}
	}

	public static synchronized void touchUp(int viewId) {
		View v = views.get(viewId);
		if (v != null) {
			v.lastTouch = null;
			v.lastPinch = 0;
		}
	}

	static float dist(float[] p) {
		float dx = p[2] - p[0], dy = p[3] - p[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Orbits the camera round the model centre. */
	static void rotate(View v, float yaw, float pitch) {
		float[] t = target(v);
		float dist = 0;
		for (int i = 0; i < 3; i++) {
			dist += (t[i] - v.position[i]) * v.direction[i];
		}
		float[][] ax = axes(v);
		float[] d = v.direction;
		for (int i = 0; i < 3; i++) {
			d[i] = d[i] - ax[0][i] * yaw + ax[1][i] * pitch;
		}
		normalize(d);
		for (int i = 0; i < 3; i++) {
			v.position[i] = t[i] - d[i] * dist;
		}
		v.perspective = 9;
	}

	/** Walkthrough modes (View.walkMode): none, bird eye (round a point), fixed point (turning at it). */
	public static final int WALK_NONE = 0;
	public static final int WALK_BIRD_EYE = 1;
	public static final int WALK_FIXED_POINT = 2;

	/** Moves the camera along its direction by steps of a hundredth of the model's diagonal times the walk speed. */
	public static synchronized void walk(int viewId, float steps) {
		View v = views.get(viewId);
		if (v == null) {
			return;
		}
		float d = steps * v.walkSpeed * radius(totalBox(viewId)) / 50;
		for (int i = 0; i < 3; i++) {
			v.position[i] += v.direction[i] * d;
		}
	}

	/** Turns the camera on the spot about its up axis; positive degrees turn it right. */
	public static synchronized void turn(int viewId, float degrees) {
		View v = views.get(viewId);
		if (v != null) {
			turn(v, v.position.clone(), degrees);
		}
	}

	/** Turns the camera (position and direction) about the up axis through a point. */
	static void turn(View v, float[] point, float degrees) {
		float[] k = v.up.clone();
		normalize(k);
		float[] rel = { v.position[0] - point[0], v.position[1] - point[1], v.position[2] - point[2] };
		// a right-handed turn about up goes left, so right is the negative angle
		double a = Math.toRadians(-degrees);
		for (float[] p : new float[][] { rel, v.direction }) {
			float[] c = cross(k, p);
			float dot = k[0] * p[0] + k[1] * p[1] + k[2] * p[2];
			for (int i = 0; i < 3; i++) {
				p[i] = (float) (p[i] * Math.cos(a) + c[i] * Math.sin(a) + k[i] * dot * (1 - Math.cos(a)));
			}
		}
		for (int i = 0; i < 3; i++) {
			v.position[i] = point[i] + rel[i];
		}
	}

	/**
	 * Starts the bird eye (the camera goes round the centre of the shape) or the fixed point (the
	 * camera stands there and turns), speed degrees each frame; a stop ends that mode.
	 */
	public static synchronized void walkAround(int viewId, int mode, boolean start, int shapeId, float speed) {
		View v = views.get(viewId);
		float[] box = v == null || !start ? null : worldBox(v.shape(shapeId));
		if (box != null) {
			v.walkMode = mode;
			v.walkPoint = center(box);
			v.walkTurn = speed;
			if (mode == WALK_FIXED_POINT) {
				System.arraycopy(v.walkPoint, 0, v.position, 0, 3);
			}
		} else if (v != null && !start && v.walkMode == mode) {
			v.walkMode = WALK_NONE;
		}
	}

	// ------------------------------------------------------------------ notes and measures

	/** A note or measure shape registered in the view; its id is what the Java keeps. */
	public static synchronized Shape addShape(int viewId, int type) {
		View v = views.get(viewId);
		if (v == null) {
			return null;
		}
		Shape s = v.newShape(type);
		s.modelViewId = v.currentModelView;
		return s;
	}

	public static synchronized boolean removeShape(int viewId, int shapeId) {
		View v = views.get(viewId);
		Shape s = v == null ? null : v.shape(shapeId);
		if (s == null || s == v.root) {
			return false;
		}
		v.removeShape(s);
		return true;
	}

	/** Ids of the notes of one type, in creation order. */
	public static synchronized List<Shape> notes(int viewId, int type) {
		List<Shape> list = new ArrayList<Shape>();
		View v = views.get(viewId);
		if (v != null) {
			for (Shape s : v.shapes.values()) {
				if (s.type == type) {
					list.add(s);
				}
			}
		}
		return list;
	}

	/**
	 * A shape as a measure takes it: {{kind}, point, direction}, kind 0 a point (a picked point,
	 * or any other shape's box centre), 1 an edge's line, 2 a face's plane (the direction its
	 * normal); null when the shape has no geometry.
	 */
	static float[][] element(Shape s) {
		if (s == null) {
			return null;
		}
		if ((s.type == 1 || s.type == 2) && s.points.size() > s.type) {
			float[] a = s.points.get(0);
			float[] d = s.type == 1 ? sub3(s.points.get(1), a)
					: cross(sub3(s.points.get(1), a), sub3(s.points.get(2), a));
			normalize(d);
			return new float[][] { { s.type }, a, d };
		}
		if (s.type == 0 && !s.points.isEmpty()) {
			return new float[][] { { 0 }, s.points.get(0), null };
		}
		float[] b = worldBox(s);
		return b == null ? null : new float[][] { { 0 }, center(b), null };
	}

	/**
	 * Distance between two points, edges (their lines) or faces (their planes), in any pairing:
	 * a line or plane that meets the other one is 0 from it, parallel ones their gap, skew lines
	 * their nearest approach. -1 when either has no geometry.
	 */
	public static synchronized float distance(int viewId, int a, int b) {
		View v = views.get(viewId);
		float[][] e = v == null ? null : element(v.shape(a)), f = v == null ? null : element(v.shape(b));
		if (e == null || f == null) {
			return -1;
		}
		if (e[0][0] > f[0][0]) {
			float[][] t = e;
			e = f;
			f = t;
		}
		float[] d = sub3(f[1], e[1]);
		if (e[0][0] > 0) {
			float[] c = cross(e[2], f[2]);
			boolean meeting = e[0][0] != f[0][0] ? Math.abs(dot3(e[2], f[2])) > 1e-4f : len3(c) > 1e-4f;
			if (meeting) {
				return e[0][0] == 1 && f[0][0] == 1 ? Math.abs(dot3(d, c)) / len3(c) : 0;
			}
		}
		return f[0][0] == 0 ? len3(d) : f[0][0] == 1 ? len3(cross(d, f[2])) : Math.abs(dot3(d, f[2]));
	}

	/**
	 * Angle in degrees between two edges, two faces (their normals' lines) or an edge and a face;
	 * -1 when either is a point or has no geometry.
	 */
	public static synchronized float angle(int viewId, int a, int b) {
		View v = views.get(viewId);
		float[][] e = v == null ? null : element(v.shape(a)), f = v == null ? null : element(v.shape(b));
		if (e == null || f == null || e[0][0] == 0 || f[0][0] == 0) {
			return -1;
		}
		double c = Math.min(1, Math.abs(dot3(e[2], f[2])));
		return (float) Math.toDegrees(e[0][0] == f[0][0] ? Math.acos(c) : Math.asin(c));
	}

	/** Moves a part under another model of the same view. */
	public static synchronized boolean moveTo(int viewId, int shapeId, int destId) {
		View v = views.get(viewId);
		Shape s = v == null ? null : v.shape(shapeId);
		Shape d = v == null ? null : v.shape(destId);
		if (s == null || d == null || s == v.root || d.type != TYPE_MODEL) {
			return false;
		}
		for (Shape p = d; p != null; p = p.parent) {
			if (p == s) {
				return false;
			}
		}
		if (s.parent != null) {
			s.parent.children.remove(s);
		}
		s.parent = d;
		d.children.add(s);
		return true;
	}

	/** Ids from the part below the root down to the shape, joined by "|". */
	public static synchronized String path(Shape s) {
		StringBuilder b = new StringBuilder();
		for (Shape p = s; p != null && p.parent != null; p = p.parent) {
			b.insert(0, b.length() == 0 ? String.valueOf(p.id) : p.id + "|");
		}
		return b.toString();
	}

	/** The shape a path() names; null when a step is not a child of the one before. */
	public static synchronized Shape byPath(int viewId, String path) {
		View v = views.get(viewId);
		if (v == null || v.root == null || path == null || path.isEmpty()) {
			return null;
		}
		Shape at = v.root;
		for (String step : path.split("\\|")) {
			Shape next = null;
			for (Shape c : at.children) {
				if (String.valueOf(c.id).equals(step)) {
					next = c;
				}
			}
			if (next == null) {
				return null;
			}
			at = next;
		}
		return at;
	}

	/** The text note's type (SShape.ShapeType.SHAPE_TEXT_NOTE): its XML is a TextNote element. */
	static final int TYPE_TEXT_NOTE = 202;

	/**
	 * The engine's own XML for a note or measure, read back by noteFromXml, in the layout its
	 * readers cut (TextNoteMacro, SceneMacro): four spaces a level, each text a Text with its
	 * TextStyle under CompositeTexts/CompositeText/Texts, and the properties as Attributes with
	 * the author (UserName) last.
	 */
	public static synchronized String noteXml(Shape s) {
		String tag = s.type == TYPE_TEXT_NOTE ? "TextNote" : "Note";
		StringBuilder b = new StringBuilder();
		b.append('<').append(tag).append(" Type=\"").append(s.type).append("\" ModelView=\"").append(s.modelViewId)
				.append("\">");
		Map<String, String> attributes = new LinkedHashMap<String, String>(s.properties);
		String author = attributes.remove("UserName");
		if (author != null) {
			attributes.put("UserName", author);
		}
		indent(b, 1).append("<Attributes>");
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			indent(b, 2).append("<Attribute Key=\"").append(escape(e.getKey())).append("\" Value=\"")
					.append(escape(e.getValue())).append("\"/>");
		}
		indent(b, 1).append("</Attributes>");
		for (float[] p : s.points) {
			indent(b, 1).append("<Point X=\"").append(p[0]).append("\" Y=\"").append(p[1]).append("\" Z=\"")
					.append(p.length > 2 ? p[2] : 0).append("\"/>");
		}
		if (!s.texts.isEmpty()) {
			indent(b, 1).append("<CompositeTexts>");
			indent(b, 2).append("<CompositeText>");
			indent(b, 3).append("<Texts>");
			for (String t : s.texts) {
				indent(b, 4).append("<Text Value=\"").append(escape(t)).append("\">");
				indent(b, 5).append("<TextStyle></TextStyle>");
				indent(b, 4).append("</Text>");
			}
			indent(b, 3).append("</Texts>");
			indent(b, 2).append("</CompositeText>");
			indent(b, 1).append("</CompositeTexts>");
		}
		if (s.strokes != null) {
			indent(b, 1).append("<Strokes Value=\"").append(escape(s.strokes)).append("\"/>");
		}
		indent(b, 0).append("</").append(tag).append('>');
		return b.toString();
	}

	/** A new line at a depth of four spaces a level. */
	static StringBuilder indent(StringBuilder b, int depth) {
		b.append('\n');
		for (int i = 0; i < depth; i++) {
			b.append("    ");
		}
		return b;
	}

	/** A new note from noteXml's XML; null when the XML is not a note. */
	public static synchronized Shape noteFromXml(int viewId, String xml) {
		View v = views.get(viewId);
		if (v == null || xml == null) {
			return null;
		}
		try {
			org.w3c.dom.Element note = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
			if (!"Note".equals(note.getTagName()) && !"TextNote".equals(note.getTagName())) {
				return null;
			}
			Shape s = v.newShape(Integer.parseInt(note.getAttribute("Type")));
			s.modelViewId = v.currentModelView;
			org.w3c.dom.NodeList list = note.getElementsByTagName("*");
			for (int i = 0; i < list.getLength(); i++) {
				if (!(list.item(i) instanceof org.w3c.dom.Element)) {
					continue;
				}
				org.w3c.dom.Element e = (org.w3c.dom.Element) list.item(i);
				if ("Text".equals(e.getTagName())) {
					s.texts.add(e.getAttribute("Value"));
				} else if ("Point".equals(e.getTagName())) {
					s.points.add(new float[] { Float.parseFloat(e.getAttribute("X")),
							Float.parseFloat(e.getAttribute("Y")), Float.parseFloat(e.getAttribute("Z")) });
				} else if ("Attribute".equals(e.getTagName())) {
					s.properties.put(e.getAttribute("Key"), e.getAttribute("Value"));
				} else if ("Strokes".equals(e.getTagName())) {
					s.strokes = e.getAttribute("Value");
				}
			}
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	static String escape(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ sections

	/**
	 * Lengths of the model box, and of the outline where the clip plane cuts the visible parts'
	 * facets: the plane across the axis SectionDialog3 sends (1 Z, 2 Y, 3 X), at its offset (0 to
	 * 100 across the model box along that axis). The circumference is the outline's length, the
	 * section's length and width its extent along the other two axes.
	 */
	public static synchronized Map<String, Double> sectionInfo(int viewId) {
		Map<String, Double> m = new LinkedHashMap<String, Double>();
		View v = views.get(viewId);
		float[] b = totalBox(viewId);
		double lx = b[3] - b[0], ly = b[4] - b[1], lz = b[5] - b[2];
		m.put("ModelHeight", lz);
		m.put("ModelLength", lx);
		m.put("ModelWidth", ly);
		double circumference = 0;
		float[] cut = null;
		int axis = v == null ? -1 : 3 - v.clipAxis;
		if (v != null && v.clipOn && v.root != null && axis >= 0 && axis <= 2) {
			float at = b[axis] + v.clipOffset / 100f * (b[axis + 3] - b[axis]);
			for (Shape part : v.root.children) {
				if (!part.visible) {
					continue;
				}
				List<float[]> c = corners(part);
				for (int i = 0; i + 2 < c.size(); i += 3) {
					// a facet's sides from a corner below the plane to one on or above it cross it
					List<float[]> ends = new ArrayList<float[]>();
					for (int k = 0; k < 3; k++) {
						float[] p = c.get(i + k), q = c.get(i + (k + 1) % 3);
						if ((p[axis] < at) != (q[axis] < at)) {
							float t = (at - p[axis]) / (q[axis] - p[axis]);
							ends.add(new float[] { p[0] + (q[0] - p[0]) * t, p[1] + (q[1] - p[1]) * t,
									p[2] + (q[2] - p[2]) * t });
						}
					}
					if (ends.size() == 2) {
						circumference += len3(sub3(ends.get(0), ends.get(1)));
						for (float[] p : ends) {
							cut = union(cut, new float[] { p[0], p[1], p[2], p[0], p[1], p[2] });
						}
					}
				}
			}
		}
		int across = axis == 0 ? 1 : 0, up = axis == 2 ? 1 : 2;
		m.put("Circumference", circumference);
		m.put("SectionLength", cut == null ? 0.0 : cut[across + 3] - cut[across]);
		m.put("SectionWidth", cut == null ? 0.0 : cut[up + 3] - cut[up]);
		return m;
	}

	// ------------------------------------------------------------------ model views

	public static synchronized int createModelView(int viewId, String name) {
		View v = views.get(viewId);
		if (v == null) {
			return -1;
		}
		ModelView mv = new ModelView(v.nextModelViewId++, name, v);
		v.modelViews.put(mv.id, mv);
		return mv.id;
	}

	public static synchronized boolean updateModelView(int viewId, int modelViewId) {
		View v = views.get(viewId);
		if (v == null || !v.modelViews.containsKey(modelViewId)) {
			return false;
		}
		ModelView old = v.modelViews.get(modelViewId);
		ModelView mv = new ModelView(modelViewId, old.name, v);
		v.modelViews.put(modelViewId, mv);
		return true;
	}

	public static synchronized void showModelView(int viewId, int modelViewId) {
		View v = views.get(viewId);
		ModelView mv = v == null ? null : v.modelViews.get(modelViewId);
		if (mv == null) {
			return;
		}
		System.arraycopy(mv.position, 0, v.position, 0, 3);
		System.arraycopy(mv.direction, 0, v.direction, 0, 3);
		for (Map.Entry<Integer, Boolean> e : mv.visibility.entrySet()) {
			Shape s = v.shape(e.getKey());
			if (s != null) {
				s.visible = e.getValue();
			}
		}
		v.currentModelView = modelViewId;
	}

	// ------------------------------------------------------------------ rendering

	/**
	 * Marks a frame drawn for the view; the snapshot reads this view's picture back. Each frame of
	 * a bird eye or fixed point turns the camera one step.
	 */
	public static synchronized void render(int viewId) {
		View v = views.get(viewId);
		if (v != null && v.allowRedraw) {
			v.renderCount++;
			lastRendered = viewId;
			if (v.walkMode != WALK_NONE) {
				turn(v, v.walkMode == WALK_BIRD_EYE ? v.walkPoint : v.position.clone(), v.walkTurn);
			}
		}
	}

	public static synchronized void resize(int viewId, int width, int height) {
		View v = views.get(viewId);
		if (v != null) {
			v.width = width;
			v.height = height;
		}
	}

	/**
	 * Paints the picture of the last rendered view into GL order (rows bottom-up, bytes R,G,B,A
	 * with R in the low byte of each int), as glReadPixels hands it back.
	 */
	public static synchronized void readPixels(int x, int y, int w, int h, int[] out) {
		View v = views.get(lastRendered);
		int bg = rgbaLowFirst(v == null ? new float[] { 0, 0, 0, 0 } : v.background);
		for (int i = 0; i < w * h && i < out.length; i++) {
			out[i] = bg;
		}
		if (v == null || v.root == null) {
			return;
		}
		List<Shape> parts = new ArrayList<Shape>(v.root.children);
		// far parts first, so nearer parts cover them
		java.util.Collections.sort(parts, (a, b) -> Float.compare(depth(v, b), depth(v, a)));
		for (Shape part : parts) {
			if (!part.visible) {
				continue;
			}
			int[] r = screenRect(v, part);
			float[] c = part.selected ? new float[] { 1f, 0f, 0f, 1f } : part.color;
			int px = rgbaLowFirst(c);
			for (int row = 0; row < h; row++) {
				int sy = height(v) - 1 - (y + row); // GL rows start at the bottom
				if (sy < r[1] || sy > r[3]) {
					continue;
				}
				for (int col = 0; col < w; col++) {
					int sx = x + col;
					if (sx >= r[0] && sx <= r[2] && row * w + col < out.length) {
						out[row * w + col] = px;
					}
				}
			}
		}
	}

	static int rgbaLowFirst(float[] c) {
		int r = clamp(c[0]), g = clamp(c[1]), b = clamp(c[2]), a = clamp(c.length > 3 ? c[3] : 1);
		return (a << 24) | (b << 16) | (g << 8) | r;
	}

	static int clamp(float f) {
		return Math.max(0, Math.min(255, Math.round(f * 255)));
	}
}
