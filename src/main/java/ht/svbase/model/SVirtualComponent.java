package ht.svbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 装配支持 存储拆分树数据
 * 
 * 
 */
public class SVirtualComponent {
	/**
	 * 指向的实体图形
	 */
	SShape shape;
	/**
	 * 子树
	 */
	List<SVirtualComponent> sVirtualComponentList = new ArrayList<SVirtualComponent>();
	/**
	 * 名称
	 */
	String name;
	/**
	 * id
	 */
	int id;
	/**
	 * 路径
	 */
	String path;
	/**
	 * 父节点id路径
	 */
	int parentID;
	/**
	 * 类型
	 */
	String type;
	/**
	 * 拆分状态
	 */
	boolean decomposedState;
	/**
	 * id是否隐藏
	 */
	boolean visibleState;
	/**
	 * id是否被锁定
	 */
	boolean lockState;

	/**
	 * 
	 * @param name
	 *            名称
	 * @param id
	 *            id
	 * @param path
	 *            路径
	 * @param parentID
	 *            父节点id路径
	 * @param type
	 *            类型
	 * @param decomposedState
	 *            拆分状态
	 * @param visibleState
	 *            隐藏状态
	 * @param lockState
	 *            锁定状态
	 */
	public SVirtualComponent(String name, int id, String path, int parentID,
			String type, boolean decomposedState, boolean visibleState,
			boolean lockState) {
		this.name = name;
		this.id = id;
		this.path = path;
		this.parentID = parentID;
		this.type = type;

		this.decomposedState = decomposedState;
		this.visibleState = visibleState;
		this.lockState = lockState;
	}

	public List<SVirtualComponent> getsVirtualComponentList() {
		return sVirtualComponentList;
	}

	/**
	 * 获取图形
	 * 
	 * @return
	 */
	public SShape getShape() {
		return shape;
	}

	/**
	 * 设置图形
	 * 
	 * @param shape
	 *            图形
	 */
	public void setShape(SShape shape) {
		this.shape = shape;
	}

	/**
	 * 获取名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * 
	 * @param name
	 *            名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取id
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置id
	 * 
	 * @param id
	 *            id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取路径
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置路径
	 * 
	 * @param path
	 *            路径
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 获取父节点id路径
	 * 
	 * @return
	 */
	public int getParentID() {
		return parentID;
	}

	/**
	 * 设置父节点id路径
	 * 
	 * @param parentID
	 *            父节点id
	 */
	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	/**
	 * 获取类型
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置类型
	 * 
	 * @param type
	 *            类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取拆分状态
	 * 
	 * @return
	 */
	public boolean getDecomposedState() {
		return decomposedState;
	}

	/**
	 * 设置拆分状态
	 * 
	 * @param decomposedState
	 *            拆分状态
	 */
	public void setDecomposedState(boolean decomposedState) {
		this.decomposedState = decomposedState;
	}

	/**
	 * 获取显示状态
	 * 
	 * @return
	 */
	public boolean getVisibleState() {
		return visibleState;
	}

	/**
	 * 设置显示状态
	 * 
	 * @param visibleState
	 *            显示状态
	 */
	public void setVisibleState(boolean visibleState) {
		this.visibleState = visibleState;
	}

	/**
	 * 获取锁定状态
	 * 
	 * @return
	 */
	public boolean getLockState() {
		return lockState;
	}

	/**
	 * 设置锁定状态
	 * 
	 * @param lockState
	 *            锁定状态
	 */
	public void setLockState(boolean lockState) {
		this.lockState = lockState;
	}

	/**
	 * 添加子部件
	 * 
	 * @param virtualComponent
	 *            部件
	 */
	public void addSubComponent(SVirtualComponent virtualComponent) {
		// Duplicates are detected through equals(). Without an override that means identity, so
		// the same child object cannot be added twice.
		if (!(sVirtualComponentList.contains(virtualComponent))) {
			sVirtualComponentList.add(virtualComponent);
		}
	}

	/**
	 * 删除子部件
	 * 
	 * @param virtualComponent
	 *            部件
	 */
	public void removeSubComponent(SVirtualComponent virtualComponent) {
		// Only the first matching entry is removed, and a missing entry is ignored.
		int location = sVirtualComponentList.indexOf(virtualComponent);
		if (location != -1) {
			sVirtualComponentList.remove(location);
		}
	}
}
