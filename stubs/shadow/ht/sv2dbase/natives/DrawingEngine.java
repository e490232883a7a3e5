package shadow.ht.sv2dbase.natives;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the drawing engine inside the native library libASView2dBase (replaced through the
 * Robolectric shadows ShadowNatives, ShadowViewNatives and ShadowModelNatives). It reads ASCII DXF
 * files: the layers of the LAYER table (a negative colour or the frozen flag means hidden), the
 * layouts of the OBJECTS section ($TILEMODE 1 makes "Model" current, 0 the first paper layout) and
 * the LINE entities, which a snapshot draws. Anything else (a DWG, a binary DXF, a broken file)
 * fails to open and leaves the view empty. It keeps, per view id, the render mode, view type,
 * background colour, layer visibility, current layout, zoom and pan.
 */
public class DrawingEngine {

	/** One view of the engine, keyed by the view id the Java side passes. */
	public static class View {
		public boolean initialized;
		public String filePath;
		public final Map<String, Boolean> layers = new LinkedHashMap<String, Boolean>();
		public final List<String> layouts = new ArrayList<String>();
		public String currentLayout;
		public final List<float[]> lines = new ArrayList<float[]>();
		public final List<String> lineLayers = new ArrayList<String>();
		public int renderMode = 0;
		public int viewType = 0;
		public float[] background = { 0f, 0f, 0f, 1f };
		public int width = 0;
		public int height = 0;
		public float scale = 1f;
		public float offsetX = 0f;
		public float offsetY = 0f;
		public float rotation = 0f;
		public int regenCount = 0;
		public boolean rendererCreated;
	}

	static String workPath;
	private static final Map<Integer, View> views = new HashMap<Integer, View>();

	public static synchronized View view(int id) {
		View v = views.get(id);
		if (v == null) {
			v = new View();
			views.put(id, v);
		}
		return v;
	}

	public static synchronized void remove(int id) {
		views.remove(id);
	}

	public static String getWorkPath() {
		return workPath;
	}

	static boolean open(View v, String path) {
		close(v);
		List<String[]> pairs = readPairs(path);
		if (pairs == null) {
			return false;
		}
		String section = null;
		String table = null;
		String object = null;
		String name = null;
		String layer = null;
		int color = 0;
		int flags = 0;
		int tabOrder = 0;
		float[] line = null;
		String headerVar = null;
		int tileMode = 1;
		Map<Integer, String> paperLayouts = new java.util.TreeMap<Integer, String>();
		List<String> layoutNames = new ArrayList<String>();
		for (int i = 0; i <= pairs.size(); i++) {
			int code = i < pairs.size() ? Integer.parseInt(pairs.get(i)[0]) : 0;
			String value = i < pairs.size() ? pairs.get(i)[1] : "EOF";
			if (code == 0) {
				// the object read so far is complete
				if ("LAYER".equals(object) && "LAYER".equals(table) && name != null) {
					v.layers.put(name, color >= 0 && (flags & 1) == 0);
				} else if ("LAYOUT".equals(object) && name != null) {
					layoutNames.add(name);
					if (!"Model".equalsIgnoreCase(name)) {
						paperLayouts.put(tabOrder * 1000 + paperLayouts.size(), name);
					}
				} else if ("LINE".equals(object) && line != null) {
					v.lines.add(line);
					v.lineLayers.add(layer == null ? "0" : layer);
				}
				object = value;
				name = null;
				layer = null;
				color = 0;
				flags = 0;
				tabOrder = 0;
				line = "LINE".equals(value) && "ENTITIES".equals(section) ? new float[4] : null;
				if ("ENDSEC".equals(value)) {
					section = null;
				} else if ("ENDTAB".equals(value)) {
					table = null;
				}
				continue;
			}
			if ("SECTION".equals(object) && code == 2) {
				section = value;
				continue;
			}
			if ("TABLE".equals(object) && code == 2) {
				table = value;
				continue;
			}
			if ("HEADER".equals(section)) {
				if (code == 9) {
					headerVar = value;
				} else if ("$TILEMODE".equals(headerVar) && code == 70) {
					tileMode = parseInt(value);
				}
				continue;
			}
			if ("LAYER".equals(object)) {
				if (code == 2) {
					name = value;
				} else if (code == 62) {
					color = parseInt(value);
				} else if (code == 70) {
					flags = parseInt(value);
				}
			} else if ("LAYOUT".equals(object)) {
				if (code == 1) {
					name = value;
				} else if (code == 71) {
					tabOrder = parseInt(value);
				}
			} else if (line != null) {
				if (code == 8) {
					layer = value;
				} else if (code == 10) {
					line[0] = parseFloat(value);
				} else if (code == 20) {
					line[1] = parseFloat(value);
				} else if (code == 11) {
					line[2] = parseFloat(value);
				} else if (code == 21) {
					line[3] = parseFloat(value);
				}
			}
		}
		// a drawing without LAYOUT objects (R12) has its model space only
		if (layoutNames.isEmpty()) {
			layoutNames.add("Model");
		}
		v.layouts.addAll(layoutNames);
		v.currentLayout = "Model";
		if (tileMode == 0 && !paperLayouts.isEmpty()) {
			v.currentLayout = paperLayouts.values().iterator().next();
		}
		if (!v.layouts.contains(v.currentLayout)) {
			v.currentLayout = v.layouts.get(0);
		}
		v.filePath = path;
		return true;
	}

	static void close(View v) {
		v.filePath = null;
		v.layers.clear();
		v.layouts.clear();
		v.lines.clear();
		v.lineLayers.clear();
		v.currentLayout = null;
	}

	/** Code/value pairs of an ASCII DXF ending in 0/EOF, or null if the file is not one. */
	private static List<String[]> readPairs(String path) {
		List<String[]> pairs = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), StandardCharsets.UTF_8))) {
			String code;
			while ((code = reader.readLine()) != null) {
				String value = reader.readLine();
				if (value == null) {
					return null;
				}
				String c = code.trim();
				if (!c.matches("-?\\d{1,4}")) {
					return null;
				}
				String val = value.trim();
				if (c.equals("0") && val.equals("EOF")) {
					return pairs.isEmpty() ? null : pairs;
				}
				if (!c.equals("999")) {
					pairs.add(new String[] { String.valueOf(Integer.parseInt(c)), val });
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float parseFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/** {"Count":N,"LayoutSpace0":"{\"Name\":..,\"Active\":..}",...}, or "" with no drawing. */
	static String layoutsJson(View v) {
		if (v.filePath == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("Count", v.layouts.size());
			for (int i = 0; i < v.layouts.size(); i++) {
				String name = v.layouts.get(i);
				JSONObject item = new JSONObject();
				item.put("Name", name);
				item.put("Active", name.equals(v.currentLayout));
				json.put("LayoutSpace" + i, item.toString());
			}
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** {"Count":N,"Layer0":"{\"Name\":..,\"Visible\":..}",...}, or "" with no drawing. */
	static String layersJson(View v) {
		if (v.filePath == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("Count", v.layers.size());
			int i = 0;
			for (Map.Entry<String, Boolean> layer : v.layers.entrySet()) {
				JSONObject item = new JSONObject();
				item.put("Name", layer.getKey());
				item.put("Visible", layer.getValue().booleanValue());
				json.put("Layer" + i++, item.toString());
			}
			return json.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	static void fit(View v) {
		v.scale = 1f;
		v.offsetX = 0f;
		v.offsetY = 0f;
		v.rotation = 0f;
	}

	/**
	 * Writes the view as a PNG: the background colour and the lines of the visible layers, fitted
	 * to the view and then zoomed and panned as the view is.
	 */
	static boolean snapshot(View v, String path) {
		if (v.filePath == null || path == null) {
			return false;
		}
		int w = v.width > 0 ? v.width : 800;
		int h = v.height > 0 ? v.height : 600;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.argb(Math.round(v.background[3] * 255), Math.round(v.background[0] * 255),
				Math.round(v.background[1] * 255), Math.round(v.background[2] * 255)));
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (float[] l : v.lines) {
			minX = Math.min(minX, Math.min(l[0], l[2]));
			maxX = Math.max(maxX, Math.max(l[0], l[2]));
			minY = Math.min(minY, Math.min(l[1], l[3]));
			maxY = Math.max(maxY, Math.max(l[1], l[3]));
		}
		if (!v.lines.isEmpty()) {
			float fit = Math.min(w / Math.max(maxX - minX, 1e-6f), h / Math.max(maxY - minY, 1e-6f)) * v.scale;
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			float sum = v.background[0] + v.background[1] + v.background[2];
			paint.setColor(sum > 1.5f ? Color.BLACK : Color.WHITE);
			for (int i = 0; i < v.lines.size(); i++) {
				Boolean visible = v.layers.get(v.lineLayers.get(i));
				if (visible != null && !visible) {
					continue;
				}
				float[] l = v.lines.get(i);
				canvas.drawLine((l[0] - minX) * fit + v.offsetX, h - (l[1] - minY) * fit + v.offsetY,
						(l[2] - minX) * fit + v.offsetX, h - (l[3] - minY) * fit + v.offsetY, paint);
			}
		}
		try (OutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
