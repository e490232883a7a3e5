/*
 * Shows the model's assembly as a flat, indented list for a ListView. buildTree walks the root
 * SModel depth-first and puts a ShapeNode for each shape set and sub-model into allItems, while
 * visibleItems holds the subset the list shows. Taps on a row call back into the adapter to select
 * shapes through the view's Selector, to switch visibility, or to expand and collapse nodes, and
 * each of these refreshes the list. A Selector listener keeps the tree in step with selections
 * made in the 3D view: it runs syncSelection to open and scroll to the picked node, then posts
 * message 0 to the handler, which refreshes the list. Index lookups go through allItems, while
 * positions on screen come from visibleItems and the ListView.
 */
package ht.sview.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.macro.MacroFactory;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.model.SShapeSet;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;
import ht.sview.assembly.ShapeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 类名 : AssemblyTreeAdapter.java
 * 
 * 功能 : 装配树适配器
 * 
 */
@SuppressLint("HandlerLeak")
public class AssemblyTreeAdapter extends BaseAdapter {
	private boolean dirty = false;// 标识树结点是否被删除过
	public List<ShapeNode> visibleItems = new ArrayList<ShapeNode>();// 显示的树项目
	/**
	 * Kept in pre-order, so each node comes right before its descendants and index order is tree
	 * order.
	 */
	public List<ShapeNode> allItems = new ArrayList<ShapeNode>();// 所有树项目缓存
	private SView sView;

	/**
	 * Counts every node that removeItem takes out, descendants included; buildTree does not reset
	 * it.
	 */
	private int removeCount;
	private Context context;
	private String rootName;
	// 树结点未展开时候的图标
	private int collapsedIconId = -1;
	// 树结点展开时候的图标
	private int expandedIconId = -1;
	private LayoutInflater inflater;// 加载器
	private Selector selector;
	// 是否显示树结点旁边的选择框
	private boolean checkBoxVisible = true;
	private ListView listView = null;
	private AssemblyTreeAdapter self = this;
	/**
	 * Scratch field for the node that removeShape is checking; only that loop writes it.
	 */
	private ShapeNode currentItem;

	/**
	 * The Handler is bound to the thread that creates the adapter, so message 0 runs
	 * notifyDataSetChanged on that thread's looper even when the Selector listener posts it.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads both expand icons by resource name and builds the tree, so sView must already have a
	 * root model. The Selector listener is registered only after that, so the nodes exist before
	 * the first selection event arrives.
	 */
	public AssemblyTreeAdapter(Context context, SView sView, ListView listView)
	{
		super();
		this.listView = listView;
		this.context = context;
		expandedIconId = ResUtil.getDrawableId(context, "sview_assembly_ex");
		collapsedIconId = ResUtil.getDrawableId(context, "sview_assembly_ec");
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取布局服务。
		this.sView = sView;
		// 重新构建树
		reload();
		selector = this.sView.getSelector();
		// 给选择器注册一个监听,调用handler.sendEmptyMessage(0)去刷新数据。
		selector.addListener(new Selector.SelectorListener()
		{
			@Override
			public void onHandle(Object sender, int message)
			{
				// Only message 1 runs syncSelection, but every message, 1 or not, then posts a
				// list refresh.
				if(message == 1)
				{
					syncSelection();

				}
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 获取树结点的可见属性
	 */
	public boolean isItemVisible(ShapeNode item)
	{
		// Node types other than Model and Sketch report false.
		boolean visible = false;
		switch(item.getNodeType())
		{
		case Model:// 模型类型
		{
			// A Model node holds an SModel, since addChildren adds shape sets as Sketch nodes.
			SModel shape = (SModel) item.getData();
			visible = shape.isVisible();
		}
			break;
		case Sketch:// 几何类型
		{
			SShapeSet shape = (SShapeSet) item.getData();
			visible = shape.isVisible();
		}
			break;
		}
		return visible;
	}

	/**
	 * 改变树结点的可见属性
	 * 
	 * @param item
	 *            树结点
	 * @param visible
	 *            是否可见
	 */
	public boolean setItemVisible(ShapeNode item, boolean visible)
	{
		// Model nodes go through sView.setModelVisible and record a macro with the model ID.
		// Sketch nodes only flip the set's own flag and record nothing. Other node types do
		// nothing, and the method returns true in every case.
		switch(item.getNodeType())
		{
		case Model:// 模型类型
		{
			SModel model = (SModel) item.getData();
			sView.setModelVisible(model, visible, true);
			SMacrosRecorder.HideSelectShape(sView, model.getID(), visible);// 记录模型隐藏状态
			self.notifyDataSetChanged();
			sView.refresh();// 刷新视图
		}
			break;
		case Sketch: // 几何类型
		{
			SShapeSet shape = (SShapeSet) item.getData();
			shape.setVisible(visible);
			self.notifyDataSetChanged();
			sView.refresh();
		}
			break;
		}
		return true;
	}

	/**
	 * 控制树的选择和反选。
	 * 
	 * @param item
	 *            树结点
	 * @param visible
	 *            是否选中
	 */
	public void toggleSelection(ShapeNode item, boolean visible)
	{
		// 得到当前的操作树的点的数据。
		SShape shape = (SShape) item.getData();
		// 判断是否处于被选择状态。
		if(selector.getShapes().contains(item.getData()))
		{
			// The shape is already selected, so this tap deselects it; the else branch selects it.
			selector.removeShape(shape);
			// 模型树上反选操作，录制宏。
			sView.getMacrosManager().record(MacroFactory.createUnSelectedShape(sView, shape.getID()));

		}
		else
		{
			if(!sView.getParameters().isMulSelect())
			{// 不支持多选，则清空之前的选择状态。
				selector.clear();
			}
			// With multi-select on, the shape joins the existing selection.
			selector.addShape(shape);
			// 模型树上正选操作，录制宏。
			sView.getMacrosManager().record(MacroFactory.createSelectedShape(sView, shape.getID()));
		}
		// Redraws the list so the row's red title reflects the new selection before the select
		// event is fired.
		self.notifyDataSetChanged();
		// 手动触发选择事件。
		selector.fireSelectEvent();
	}

	/**
	 * 反转树的扩展状态,触发事件为点击图标。
	 */
	public void toggleExpanded(ShapeNode item)
	{
		// Flips the hidden flag, which getView draws with expandedIconId when true and
		// collapsedIconId when false, then rebuilds visibleItems from allItems. Null and leaf
		// nodes are ignored.
		if(item != null && !item.isLeaf())
		{
			item.setHidden(!item.isHidden());
			updateVisibleItems();
			notifyDataSetChanged();
		}
	}

	/**
	 * 反转树的扩展状态
	 * 
	 * @param position
	 *            树的位置
	 */
	public void toggleExpandedAt(int position)
	{
		// position indexes visibleItems, the rows currently listed, not allItems.
		ShapeNode item = visibleItems.get(position);
		if(item != null && !item.isLeaf())
		{
			item.setHidden(!item.isHidden());
			updateVisibleItems();
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取树项目的数目
	 */
	@Override
	public int getCount()
	{
		// Rows come from visibleItems, so nodes left out of it take no space.
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Scans allItems in tree order and keeps the nodes whose selected flag is set, whether or not
	 * they are listed.
	 */
	public List<ShapeNode> getCheckedItems()
	{
		List<ShapeNode> nodes = new ArrayList<ShapeNode>();
		ShapeNode node = null;
		for(int i = 0; i < allItems.size(); i++)
		{
			node = allItems.get(i);
			if(node.isSelected())
			{
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * 获取树列表项目及其子项目内容
	 */
	@Override
	public View getView(int position, View objView, ViewGroup parentView)
	{
		AssemblyViewHolder listItemView = null;
		// Listeners are attached only when a row is first inflated. They read the node from view
		// tags, which the code below resets on every bind, so a recycled row acts on the node it
		// now shows.
		if(objView == null)
		{
			objView = inflater.inflate(ResUtil.getLayoutId(context, "sview_dialog_assembly_item"), null);// 设置树布局
			listItemView = new AssemblyViewHolder();// 实例化对象
			listItemView.depth = position;
			listItemView.checkBox = (CheckBox) objView.findViewById(ResUtil.getId(context, "assembly_chbVisible"));
			listItemView.titleView = (TextView) objView.findViewById(ResUtil.getId(context, "assembly_tvText"));
			listItemView.iconView = (ImageView) objView.findViewById(ResUtil.getId(context, "assembly_ivIcon"));
			listItemView.expandIcon = (ImageView) objView.findViewById(ResUtil.getId(context, "assembly_ivExEc"));
			listItemView.expandLayout = (LinearLayout) objView.findViewById(ResUtil.getId(context, "ll_assembly_ivExEc"));
			listItemView.checkBox.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CheckBox checkBox = (CheckBox) v;
					ShapeNode item = (ShapeNode) v.getTag();
					setItemVisible(item, checkBox.isChecked());// 设置树项目可见
				}
			});
			listItemView.titleView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{ // 切换树项目的选择状态。
					ShapeNode item = (ShapeNode) v.getTag();
					toggleSelection(item, !item.isSelected());
				}
			});
			// A tap on the row outside the title reaches the node through the title's tag, because
			// the row's own tag is the holder.
			objView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AssemblyViewHolder listItemView = (AssemblyViewHolder) v.getTag();// 得到列表项
					ShapeNode item = (ShapeNode) listItemView.titleView.getTag();
					toggleSelection(item, !item.isSelected());
				}
			});

			listItemView.expandIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShapeNode item = (ShapeNode) v.getTag();// 返回一个树项目
					toggleExpanded(item);
				}
			});

			listItemView.expandLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShapeNode item = (ShapeNode) v.getTag();// 返回一个树项目
					toggleExpanded(item);
				}
			});

			objView.setTag(listItemView);// 设置列表项
		}
		else
		{
			listItemView = (AssemblyViewHolder) objView.getTag(); // 返回该view相应的列表项
		}

		ShapeNode item = (ShapeNode) visibleItems.get(position);
		item.getData();
		if(item != null)
		{
			listItemView.checkBox.setTag(item);
			listItemView.titleView.setTag(item);
			listItemView.expandIcon.setTag(item);
			listItemView.expandLayout.setTag(item);
			// The box is hidden when the node itself is not visible or after
			// setCheckBoxVisible(false); otherwise its check shows the model's or set's
			// visibility.
			if(item.isVisible() && checkBoxVisible)// 树项目可见
			{
				listItemView.checkBox.setVisibility(View.VISIBLE);
				listItemView.checkBox.setChecked(isItemVisible(item));// 选择属性
			}
			else
			{
				listItemView.checkBox.setVisibility(View.GONE);// 树项目消失
			}

			// A sequence of -1 falls back to the assembly icon. Any other value is used as a
			// drawable resource ID, as set by setItemIcon and addChildren.
			if(item.getSequence() == -1)
			{// 未设置图标时使用默认的装配体图标
				listItemView.iconView.setVisibility(View.VISIBLE);
				listItemView.iconView.setImageResource(ResUtil.getDrawableId(context, "sview_assembly_assembly_assembly"));
			}
			else
			{
				listItemView.iconView.setVisibility(View.VISIBLE);
				listItemView.iconView.setImageResource(item.getSequence());
			}
			listItemView.titleView.setText(item.getName()); // 接受列表项的树内容
			// 选中的结点及其父结点被选中的结点标红
			if(selector.getShapes().contains(item.getData()))
			{
				objView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				listItemView.titleView.setTextColor(Color.RED);
			}
			else
			{
				// Only the direct parent is checked, so a grandchild of a selected node stays
				// black.
				objView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				listItemView.titleView.setTextColor(Color.BLACK);
				if(item.getParent() != null)
					if(selector.getShapes().contains(item.getParent().getData()))
						listItemView.titleView.setTextColor(Color.RED);
			}

			if(item.isLeaf())// 如果是叶子结点
			{
				listItemView.expandIcon.setImageBitmap(null);
			}
			else
			{
				listItemView.expandIcon.setVisibility(View.VISIBLE);// 树项目可见
				// A hidden flag of true is drawn with expandedIconId; showDepth gives that flag to
				// the levels above the shown depth.
				if(item.isHidden())
				{
					if(expandedIconId != -1)
					{
						listItemView.expandIcon.setImageResource(expandedIconId);// 设置树项目显示图标
					}
				}
				else
				{
					if(collapsedIconId != -1)
					{// 如果展开
						listItemView.expandIcon.setImageResource(collapsedIconId);// 设置树项目展开图标
					}
				}
			}
			// Indent is 35 px per level; for example, depth 2 pads 70 px on the left.
			objView.setPadding(item.getDepth() * 35, 3, 3, 3);// 按树的深度缩进
		}
		return objView;
	}

	/**
	 * 重新构建树
	 */
	public void reload()
	{
		// Discards every node and rebuilds from sView's current root model, so expansion resets to
		// what showDepth(1) sets.
		buildTree();
	}

	/**
	 * 在模型树中删除几何
	 * 
	 * @param shape
	 *            几何
	 */
	public void removeShape(SShape shape)
	{
		// Each node's data is compared as it is, so nodes holding an SShapeSet need no cast. i is
		// decremented after a removal because the list shifts left.
		for(int i = 0; i < allItems.size(); i++)
		{// 轮询allItems里缓存的树的item
			currentItem = allItems.get(i);
			if(currentItem.getData().equals(shape))
			{
				// removeItem also drops the node's descendants. They sit right after it in
				// allItems, so after i-- the loop next checks the first entry past that subtree.
				removeItem(currentItem);
				i--;
			}
		}
		updateVisibleItems();
		notifyDataSetChanged();
	}

	/**
	 * 在缓存中删除树的项目
	 * 
	 * @param item
	 *            树的项目
	 */
	private void removeItem(ShapeNode item)
	{
		// Unlinks the node from allItems and from its parent's child list, then removes the
		// children one at a time. The while loop relies on each recursive call taking that child
		// out of its parent's list. visibleItems is left alone; removeShape rebuilds it
		// afterwards.
		dirty = true;
		allItems.remove(item);
		ShapeNode parent = item.getParent();
		parent.getChildren().remove(item);
		removeCount++;
		if(!item.isLeaf())
		{
			List<ShapeNode> items = item.getChildren();
			while(items.size() > 0)
			{
				removeItem(items.get(0));
			}
		}
	}

	/**
	 * 设置树结点旁边选择框visible属性
	 */
	public void setCheckBoxVisible(boolean checkBoxVisible)
	{
		// Takes effect on the next getView and does not refresh the list.
		this.checkBoxVisible = checkBoxVisible;
	}

	/**
	 * 设置树结点的图标
	 * 
	 * @param expandedIconId
	 *            树结点展开时候的图标ID
	 * @param collapsedIconId
	 *            树结点未展开时候的图标ID
	 */
	public void setIconIds(int expandedIconId, int collapsedIconId)
	{
		// Like setCheckBoxVisible, this applies on the next bind; an ID of -1 leaves whatever
		// image the recycled row had.
		this.expandedIconId = expandedIconId;
		this.collapsedIconId = collapsedIconId;
	}

	/**
	 * 初始化显示模型树结构
	 * 
	 * @param depth
	 *            树的深度
	 */
	public void showDepth(int depth)
	{
		// Lists only the nodes at or above the given depth and sets their flags: shallower nodes
		// get hidden true, which is drawn expanded, and nodes exactly at the depth get false.
		// Deeper nodes keep their flags but are not listed. For example, with depth 1, depth-0
		// nodes get true, depth-1 nodes get false, and depth-2 nodes are left out.
		visibleItems.clear();
		for(int i = 0; i < allItems.size(); ++i)
		{
			ShapeNode item = (ShapeNode) allItems.get(i);// 轮询allItems缓存的树的item
			if(item.getDepth() <= depth)
			{ // 如果树的深度不大于要显示的深度
				if(item.getDepth() < depth)
				{
					item.setHidden(true);
				}
				else
				{
					item.setHidden(false);
				}
				visibleItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 树列表项的视图
	 */
	public class AssemblyViewHolder
	{
		/**
		 * Holds the views of one row, looked up once when the row is inflated.
		 */
		ImageView iconView;
		ImageView expandIcon;
		LinearLayout expandLayout;
		public CheckBox checkBox;
		TextView titleView;
		int depth;
	}

	/**
	 * 树结构创建
	 */
	private void buildTree()
	{
		// The root node uses id -1 and wraps the root model. addChildren appends nodes to both
		// lists in pre-order, then showDepth(1) replaces visibleItems with the nodes of depth 1 or
		// less.
		clearItems();// 清空树
		rootName = sView.getRootModel().getName();// 得到根模型的名称
		ShapeNode rootNode = new ShapeNode(-1, rootName, ShapeNode.NodeType.Model, sView.getRootModel());
		visibleItems.add(rootNode); // 一个是实际显示的items
		allItems.add(rootNode);// 一个是所有的items，但却是相同的item的不同引用内存。
		Log.Debug("alls-------" + visibleItems.size() + ";allCache-------" + allItems.size());
		addChildren(rootNode);// 添加子树
		showDepth(1);// 显示树的层次结构
	}

	/**
	 * 给指定树结点设置图标
	 * 
	 * @param item
	 *            树结点
	 * @param set
	 *            树结点图元
	 */
	private void setItemIcon(ShapeNode item, SShapeSet set)
	{
		// Maps set types 4, 3, 5 and 0 to drawables by name; any other type, or a null argument,
		// leaves the sequence as it was.
		if(item != null && set != null)
		{
			if(set.getSetType() == 4)
			{
				item.setSequence(ResUtil.getDrawableId(context, "assembly_body"));// 设置实体树图标
			}
			else if(set.getSetType() == 3)
			{
				item.setSequence(ResUtil.getDrawableId(context, "assembly_point"));// 设置几何－顶点树图标
			}
			else if(set.getSetType() == 5)
			{
				item.setSequence(ResUtil.getDrawableId(context, "assembly_line"));// 设置几何－线树图标
			}
			else if(set.getSetType() == 0)
			{
				item.setSequence(ResUtil.getDrawableId(context, "assembly_jihe"));// 设置几何－面树图标
			}
		}
	}

	/**
	 * 树的结构的构建，分别为几何和模型的图标构建，和模型的装配关系的构建，遍历模型的树结构
	 * 
	 * @param parent
	 *            树的父类型
	 */
	private void addChildren(ShapeNode parent)
	{
		// Works depth-first: each node is appended to both lists and to its parent before its own
		// children, so allItems ends up in pre-order. Under a Model, the shape sets come before
		// the sub-models.
		switch(parent.getNodeType())
		{
		case Model:
		{ // 如果是模型类型
			SModel model = (SModel) parent.getData();
			// 得到模型的根结点数集，如果不为空，则得到该数集的数集，如果到了不能生成新的元素集，则将该数集作为一个树的叶子。
			SShapeSet shapeSets = model.getRootShapSet();
			if(shapeSets != null)
			{ // 如果不为空
				for(Iterator<SShapeSet> iter = shapeSets.getChild().iterator(); iter.hasNext();)
				{ // 轮询子图元集
					SShapeSet set = (SShapeSet) iter.next();
					// 添加新的树结点,类型为Sketch,数据内容是set
					ShapeNode item = new ShapeNode(set.getID(), set.getName(), ShapeNode.NodeType.Sketch, set);
					setItemIcon(item, set);// 给指定树结点设置图标
					visibleItems.add(item);// 添加树的项目
					allItems.add(item);// 添加树的项目
					parent.addChild(item);// 为树的parent添加不同的item子树
					addChildren(item);// 添加子树
				}
			}

			List<SModel> list = model.getSubModels();// 模型的子集合
			for(Iterator<SModel> iter = list.iterator(); iter.hasNext();)// 轮询list数组
			{
				SModel subModel = iter.next();
				ShapeNode item = new ShapeNode(-1, subModel.getName(), ShapeNode.NodeType.Model, subModel);
				// 判断是否为零件和装配体，如果模型的子集合为0，则为零件，否则是装配体
				if(subModel.getSubModels().size() == 0)
				{
					item.setSequence(ResUtil.getDrawableId(context, "sview_assembly_assembly_part"));
				}
				else
				{
					item.setSequence(ResUtil.getDrawableId(context, "sview_assembly_assembly_assembly"));
				}
				visibleItems.add(item);
				allItems.add(item);
				parent.addChild(item);
				addChildren(item);
			}
		}
			break;
		case Sketch:
		{
			SShapeSet shapes = (SShapeSet) parent.getData();// 将树的结构转化为几何的结构存在shapes中
			setItemIcon(parent, shapes);// 给元素的父节点设置图标
			for(SShapeSet ss : shapes.getChild())
			{// 遍历元素的子节点集合。给每个子节点都设置上图标。并将父子节点的关系全部构建完成。
				ShapeNode item = new ShapeNode(ss.getID(), ss.getName(), ShapeNode.NodeType.Sketch, ss);
				// This is overwritten when the recursive call below runs setItemIcon on the child,
				// if the child's set type is 4, 3, 5 or 0.
				item.setSequence(ResUtil.getDrawableId(context, "button_file"));
				visibleItems.add(item);
				allItems.add(item);
				parent.addChild(item);
				addChildren(item);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 清空树的项目
	 */
	private void clearItems()
	{
		visibleItems.clear();
		allItems.clear();
	}

	/**
	 * 更新可视区域的树的项目
	 */
	public void updateVisibleItems()
	{
		// Rebuilds from allItems in tree order, so the listed rows stay in pre-order. A node is
		// listed when isEffectivelyVisible() returns false, and the root is always listed. No
		// refresh is done here; callers follow it with notifyDataSetChanged.
		visibleItems.clear();
		for(int i = 0; i < allItems.size(); i++)
		{
			ShapeNode item = (ShapeNode) allItems.get(i);// 在所有的树结点中轮询
			if(!item.isEffectivelyVisible() || item.isRoot())
			{// 树项目的属性的状态
				visibleItems.add(item);
			}
		}
	}

	/**
	 * 查找指定树结构的位置
	 * 
	 * @param item
	 *            树结构
	 * @return 树项目的位置
	 */
	private int findPosition(ShapeNode item)
	{
		// Searches the positions the ListView reports rather than visibleItems, and returns -1
		// when the node is not listed.
		int pos = -1;
		for(int i = 0; i < listView.getCount(); i++)
		{
			Object current = listView.getItemAtPosition(i);
			if(current.equals(item))
			{
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * 查找指定模型的位置
	 * 
	 * @param shape
	 *            模型
	 * @return 树项目的位置
	 */
	private int findItemIndex(SShape shape)
	{
		// Returns the first allItems index whose node is either a Model equal to shape or a Sketch
		// whose set contains shape; in pre-order, the earliest match wins. Returns -1 when nothing
		// matches.
		int index = -1;
		ShapeNode item = null;
		SShape dataShape = null;
		for(int i = 0; i < allItems.size(); ++i)
		{// 在所有树的结构模型轮询
			item = (ShapeNode) allItems.get(i);
			dataShape = (SShape) item.getData();
			if(item.getNodeType() == ShapeNode.NodeType.Model && dataShape.equals(shape))
			{
				index = i;
				break;
			}
			if(item.getNodeType() == ShapeNode.NodeType.Sketch && ((SShapeSet) item.getData()).contains(shape))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 显示树区域
	 * 
	 * @param position
	 *            树的区域的位置
	 */
	private void revealPosition(int position)
	{
		if(position >= 0)
		{
			// This is the number of rows on screen minus one. For example, with first 10 and last
			// 20 it is 10, so position 30 scrolls to 25 to centre it, while position 3 stays at 3
			// because 3 - 5 is negative.
			int listSize = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
			listView.setItemChecked(position, true);
			if(position - listSize / 2 >= 0)
				position -= (listSize / 2);
			listView.setSelection(position);
			listView.setSelected(true);
			listView.smoothScrollToPosition(position);
			listView.requestFocusFromTouch();
		}
	}

	/**
	 * 同步树和模型的选择
	 */
	public void syncSelection()
	{
		// Follows only the selector's single shape; a null shape or one with no matching node does
		// nothing.
		if(listView != null)
		{
			SShape shape = selector.getShape();// 选择模型
			if(shape != null)
			{
				int index = findItemIndex(shape);// 返回树项目的位置，如果没有，则返回-1
				if(index >= 0)
				{
					ShapeNode item = allItems.get(index);// 返回树项目
					// A non-leaf node whose hidden flag is false is flipped to true by
					// toggleExpanded, the state drawn with expandedIconId; nodes already true are
					// left alone. Each flip also rebuilds visibleItems and refreshes the list.
					if(!item.isLeaf() && !item.isHidden())
					{
						item.setHidden(false);
						toggleExpanded(item);
					}

					ShapeNode parent = item.getParent();
					// Walks every ancestor up to the root, so the whole path is opened before the
					// node is looked up in the list.
					while(parent != null)
					{
						if(!parent.isHidden())
						{
							parent.setHidden(false);
							toggleExpanded(parent);
						}
						parent = parent.getParent();
					}
					listView.requestFocusFromTouch();
					// When findPosition returns -1, revealPosition does nothing.
					revealPosition(findPosition(item));// 显示树区域
				}
			}
		}
	}
}
