package ht.svbase.model;

/**
 * Geometry attribute of a shape; GeoType filters picking by geometry (the value goes to native).
 */
public class SGeoAttribute {
	public enum GeoType {
		M3D_GEOATTR_TYPE_UNKNOWN(0), // 未知
		M3D_GEOATTR_TYPE_PLANEFACE(1); // 平面

		/**
		 * Native gets this value, not ordinal(); keep each value fixed when adding or reordering
		 * constants.
		 */
		private final int value;

		private GeoType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
