/*
 * Maps two built-in font file names to other file names through a lazily created single instance;
 * mapName returns any unlisted name unchanged.
 */
package ht.sv2dbase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体名称映射
 * 
 *
 */
public class FontNameMap {
	private Map<String, String> names;
	private static FontNameMap instance = null;

	private FontNameMap() {
		names = new HashMap<String, String>();
		
		names.put("SView2DFont1.shx", "仿宋_GB2312.shx");
		names.put("SView2DFont2.shx", "@extfont2.shx");
	}

	public String mapName(String defaultName) {
		if (names.containsKey(defaultName)) {
			return names.get(defaultName);
		} else {
			return defaultName;
		}
	}

	public static FontNameMap getInstance() {
		if (instance == null) {
			instance = new FontNameMap();
		}
		return instance;
	}
}
