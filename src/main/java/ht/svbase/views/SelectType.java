package ht.svbase.views;

/**
 * 选择类型. The ordinal is what native receives (ViewNatives.setSelectType), so the order is
 * fixed: Edge=0, Model=2, Point=6, Surface=7 (see PerspectiveDialog). Slots 4 and 5 have no
 * caller and keep their place only so the later ordinals stay right.
 */
public enum SelectType {
	/**
	 * New values go at the end; reordering changes the ordinals native receives.
	 */
	Edge, // 线
	Note, // 批注
	Model, // 模型
	PMI, // PMI
	Reserved4,
	Reserved5,
	Point, // 点
	Surface // 面
}
