/*
 * Keeps a static 8×8×8 grid of item ids for stacking placement. Cells are 100 units wide: x and y
 * span -400 to 400, and z counts up from 0. Callers snap a point with snapToCell, check it with
 * isPointValid, canPlaceAt and isTopmost, optionally drop it with findLandingPoint, then record it
 * with occupy. All state is static, so reset must run first and every user shares one grid.
 */
package ht.sview.design;

import ht.svbase.base.Vector3;
import ht.svbase.util.Log;

public class VoxelGrid {

	/**
	 * Indexed [x][y][z] with z as height; -1 is empty, otherwise the item id. Until reset runs,
	 * every cell is 0.
	 */
	public static int[][][] occupancy = new int[8][8][8]; // -1=空
	static int nextId = 1;

	/* ---------- 初始化 ---------- */
	public static void reset() {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				for (int k = 0; k < 8; k++)
					occupancy[i][j][k] = -1;
		nextId = 1;
	}

	/**
	 * Example: x=4.5 becomes 450-400=50, then 100 after the +50 offset.
	 */
	public static Vector3 toCellCenter(Vector3 wp) {
		int gx = (int) (wp.x * 100 - 400);
		int gy = (int) (wp.y * 100 - 400);
		int gz = (int) (wp.z * 100);
		return new Vector3(gx + 50, gy + 50, gz);
	}

	/* ---------- 世界坐标 ↔ 网格 ---------- */
	public static Vector3 snapToCell(Vector3 wp) {
		// Example: x=-130 gives (int)270/100=2, so 200+50-400=-150. For z, 49 rounds up to 100 and
		// 48 down to 0.
		int gx = (int) (wp.x + 400) / 100 * 100 + 50 - 400;
		int gy = (int) (wp.y + 400) / 100 * 100 + 50 - 400;
		int gz = (int) (wp.z + 51) / 100 * 100;
		return new Vector3(gx, gy, gz);
	}

	public static Vector3 swapYZ(Vector3 pos) {
		return new Vector3(pos.x, -pos.z, pos.y);
	}

	/**
	 * The -51 lower bound admits points slightly below the floor, which snapToCell then lifts to
	 * z=0.
	 */
	public static boolean isPointValid(Vector3 pos) {
		Log.Err("IsPointValid ---" + pos.x + ";" + pos.y + ";" + pos.z);
		return pos.z >= -51 && pos.z < 750
				&& pos.x > -400 && pos.x < 400 && pos.y > -400 && pos.y < 400;
	}

	/* ---------- 合法性检查 ---------- */
	public static boolean isTopmost(int obj) {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				for (int k = 0; k < 8; k++) {
					if (occupancy[i][j][k] == obj && k < 7
							&& occupancy[i][j][k + 1] != -1) {
						return false; // 上面还有层，不是顶端
					}
				}
		return true;
	}

	// 到达网格坐标判断
	public static boolean canPlaceAt(Vector3 worldPos, int obj) {
		int ix = (int) ((worldPos.x + 400) / 100f);
		int iy = (int) ((worldPos.y + 400) / 100f);
		int iz = (int) ((worldPos.z) / 100f);

		if ((ix >= 8 || iy >= 8 || iz >= 8 || ix < 0 || iy < 0 || iz < 0)) {
			return true;
		}

		if (occupancy[ix][iy][iz] != -1) {
			return false;
		}
		if (iz == 0) {
			return true;
		}

		if (iz > 0 && occupancy[ix][iy][iz - 1] != -1) {
			if (obj != occupancy[ix][iy][iz - 1]) {
				return true;
			}
			return false;
		}
		return false;
	}

	// 目标会到达的网格坐标
	public static Vector3 findLandingPoint(Vector3 worldPos, int obj) {
		Vector3 newPos = new Vector3(worldPos.x, worldPos.y, worldPos.z);
		int ix = (int) ((worldPos.x + 400) / 100f);
		int iy = (int) ((worldPos.y + 400) / 100f);
		int iz = (int) ((worldPos.z) / 100f);
		if (ix >= 8 || ix <= -1 || iy >= 8 || iy <= -1 || iz >= 8 || iz <= -1) {
			newPos.x = 10000;
			newPos.y = 10000;
			newPos.z = 10000;
			return newPos;
		}
		if (occupancy[ix][iy][iz] == -1) {
			if (iz >= 0) {

				for (int i = iz; i > 0; i--) {

					if (occupancy[ix][iy][i - 1] != -1) {
						if (obj != occupancy[ix][iy][i - 1]) {

							newPos.x = worldPos.x;
							newPos.y = worldPos.y;
							newPos.z = worldPos.z - (iz - i) * 100;
							return newPos;
						}

					}
					if (i - 1 == 0) {
						newPos.x = worldPos.x;
						newPos.y = worldPos.y;
						newPos.z = 0;
						return newPos;
					}
				}
				return newPos;
			}
		} else {
			if (iz <= 8) {
				for (int i = iz; i < 8; i++) {
					if (occupancy[ix][iy][i] == -1) {
						newPos.x = worldPos.x;
						newPos.y = worldPos.y;
						newPos.z = worldPos.z + ((i - iz) * 100);
						return newPos;
					}
				}
				return newPos;
			}
		}
		newPos.x = 10000;
		newPos.y = 10000;
		newPos.z = 10000;
		return newPos;
	}

	/**
	 * First frees every cell holding this id, so an id owns at most one cell; a point outside the
	 * grid only removes the item.
	 */
	public static void occupy(Vector3 worldPos, int objType) {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				for (int k = 0; k < 8; k++) {
					if (occupancy[i][j][k] == objType) {
						occupancy[i][j][k] = -1;
					}
				}
		int ix = (int) ((worldPos.x + 400) / 100f);
		int iy = (int) ((worldPos.y + 400) / 100f);
		int iz = (int) ((worldPos.z) / 100f);

		if (ix >= 8 || iy >= 8 || iz >= 8 || ix < 0 || iy < 0 || iz < 0) {
			return;
		} else {
			occupancy[ix][iy][iz] = objType;
		}
	}
}
