/*
 * Turns JSON text from native code into lists of layout spaces and layers for a view, and sends
 * layer and layout-space changes back to native code. Each native call is guarded by
 * Natives.isLoaded(), so a missing library yields null or false instead of a link error. Lists are
 * read from an object holding an integer "Count" plus one entry per item, keyed by a prefix and
 * its index. Each entry is a string that is parsed again as its own JSON object.
 */
package ht.sv2dbase.natives;

import ht.sv2dbase.model.LayerItem;
import ht.sv2dbase.model.LayoutItem;
import ht.sv2dbase.views.SView2D;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelNatives {

	private static native String nativeGetLayoutSpaces(int sViewPtr);

	private static native String nativeGetLayoutSpace(String laspaceName, int sViewPtr);

	/**
	 * Returns null when the library is not loaded or native code returns an empty string. A
	 * JSONException is printed and ends parsing: the result is null if it happened before the list
	 * was created, otherwise the items added so far.
	 */
	public static List<LayoutItem> getLayoutSpaces(SView2D view) {
		if (Natives.isLoaded()) {
			String layoutSpaceJson = ModelNatives.nativeGetLayoutSpaces(view
					.getNativeViewID());
			JSONObject lsJobject;
			int layoutCount;
			List<LayoutItem> layouts = null;
			try {
				if (layoutSpaceJson.equals("")) {
					return null;
				}
				lsJobject = new JSONObject(layoutSpaceJson);
				layoutCount = lsJobject.getInt("Count");
				layouts = new ArrayList<LayoutItem>();
				// For a Count of 2 the keys read are "LayoutSpace0" and "LayoutSpace1", and each
				// value must hold "Name" and "Active".
				for (int i = 0; i < layoutCount; i++) {
					String layoutSpace = lsJobject.getString("LayoutSpace"
							+ String.valueOf(i));
					JSONObject lsObject = new JSONObject(layoutSpace);
					String name = lsObject.getString("Name");
					boolean active = lsObject.getBoolean("Active");

					LayoutItem layoutItem = new LayoutItem(view);
					layoutItem.setActive(active);
					layoutItem.setName(name);
					layoutItem.setInitialized(true);
					layouts.add(layoutItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return layouts;
		}
		return null;
	}

	public static LayoutItem getLayoutSpace(String name, SView2D view,
			int sViewPtr) {
		Natives.isLoaded();
		return null;
	}

	private static native String nativeGetLayers(int sViewPtr);

	private static native String nativeGetLayer(String projName, int sViewPtr);

	/**
	 * Same parsing rules as getLayoutSpaces, but with the "Layer" key prefix and a "Visible" flag
	 * per entry.
	 */
	public static List<LayerItem> getLayers(SView2D view) {

		if (Natives.isLoaded()) {
			String layerJson = ModelNatives.nativeGetLayers(view
					.getNativeViewID());
			List<LayerItem> layers = null;
			JSONObject layerJObject;
			int layerCount;
			try {
				if (layerJson.equals("")) {
					return null;
				}
				layerJObject = new JSONObject(layerJson);
				layerCount = layerJObject.getInt("Count");
				layers = new ArrayList<LayerItem>();
				// A Count of 3 reads "Layer0", "Layer1" and "Layer2"; a missing key throws and
				// stops the loop.
				for (int i = 0; i < layerCount; i++) {
					String layer = layerJObject.getString("Layer"
							+ String.valueOf(i));
					JSONObject lObject = new JSONObject(layer);
					String layerName = lObject.getString("Name");
					boolean layerVisible = lObject.getBoolean("Visible");

					LayerItem layersItem = new LayerItem(view);
					layersItem.setVisible(layerVisible);
					layersItem.setName(layerName);
					layersItem.setInitialized(true);
					layers.add(layersItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return layers;
		}
		return null;
	}

	public static LayerItem getLayer(String name, SView2D view, int sViewPtr) {
		Natives.isLoaded();
		return null;
	}

	private static native boolean nativeSetLayoutSpaceVisible(
			String laspaceName, boolean visible, int sViewPtr);

	private static native boolean nativeSetLayoutSpaceActivite(
			String laspaceName, boolean active, int sViewPtr);

	private static native boolean nativeSetLayerVisible(String laspaceName,
			boolean visible, int sViewPtr);

	public static boolean setLayoutSpaceVisible(LayoutItem layoutSpace,
			int sViewPtr) {
		return false;
	}

	/**
	 * layoutSpace must be non-null, because its getters run before the loaded check.
	 */
	public static boolean setLayoutSpaceActive(LayoutItem layoutSpace,
			int sViewPtr) {
		String name = layoutSpace.getName();
		boolean active = layoutSpace.isActive();
		if (Natives.isLoaded()) {
			ModelNatives.nativeSetLayoutSpaceActivite(name, active, sViewPtr);
		}
		return false;
	}

	/**
	 * Sends the layer's current name and visibility to the native view sViewPtr; layer must be
	 * non-null even when the library is absent.
	 */
	public static boolean setLayerVisible(LayerItem layer, int sViewPtr) {
		String name = layer.getName();
		boolean vis = layer.isVisible();
		if (Natives.isLoaded()) {
			ModelNatives.nativeSetLayerVisible(name, vis, sViewPtr);
		}
		return false;
	}

}
