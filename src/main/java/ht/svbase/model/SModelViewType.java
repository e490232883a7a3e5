package ht.svbase.model;

/**
 * 视图类型; the value is the code SModelView.setViewType(int) and the native side use.
 */
public enum SModelViewType {
	/**
	 * Undefine is -1, so ordinal() never equals the code; use getValue().
	 */
	Undefine(-1), // 未定义
	DefaultView(0), // 默认视图
	OrignalView(1), // 原始视图
	UserView(2); // 用户视图

	private final int value;

	private SModelViewType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
