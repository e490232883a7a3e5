/*
 * Shows a slide-in panel that lists wearing parts as a tree in a ListView and reacts to row taps.
 * setWearingParts builds TreeNode roots through RepairTreeBuilder and loads them into the
 * RepairTreeAdapter. A tap then does one of several things by the node's kind: it expands a group,
 * opens an image, selects a shape in the SView, fills the WearingInfoDialog, or queues steps for
 * the AnimationPlayer. A horizontal drag slides the container, and on release decides whether the
 * panel stays open. relationGroup, selectedNode and position link the RELATION tap branch to
 * setPosition, so the row of the step being played can be reselected.
 */
package ht.sview.repair;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SRelationAnimation;
import ht.svbase.repair.bean.SRelationImage;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.dialog.adapter.RepairTreeAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RepairDialog extends PopupBase {

	/**
	 * Starts empty in onInit and is refilled in place by setWearingParts; the click handler
	 * indexes its nodes by list position.
	 */
	public RepairTreeAdapter adapter;
	private ListView listView;
	/**
	 * Kept for PROBLEM and PART_ITEM taps, which pass it to the info panel.
	 */
	private LinkedList<SWearingPart> wearingParts;
	private int menuWidth;
	private int menuHeight;
	private ImageView arrowImage;
	private LinearLayout container;
	private FrameLayout cursorFrame;
	public WearingInfoDialog infoPanel = null;
	int selectedGroup = -1;
	int selectedItem = -1;
	/**
	 * Index field of the ASSOCIATED_ANIM node whose steps were last played; setPosition adds it to
	 * a step position to pick the adapter row.
	 */
	int relationGroup = -1;
	boolean shouldExpand = true;
	TreeNode selectedNode = null;
	int position;
	private SView sView;
	public Context context;
	float touchStartX = 0;
	float touchCurrentX = 0;
	float touchDeltaX = 0;
	int startMargin = 0;
	LinearLayout.LayoutParams layoutParams;

	/**
	 * MOVE sets the left margin to the start margin plus finger travel, clamped between minus the
	 * list width and 0. UP closes the panel once the margin reaches half the popup width to the
	 * left, else reopens it. Example: with a 400px popup, release at margin -250 closes and at
	 * -150 reopens. Returning true keeps the gesture here; UP and MOVE rely on DOWN having set
	 * layoutParams.
	 */
	View.OnTouchListener dragListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getRawX();
				layoutParams = (LinearLayout.LayoutParams) container
						.getLayoutParams();
				startMargin = layoutParams.leftMargin;
				getPopup().update(container.getWidth(), getHeight2());
				break;
			case MotionEvent.ACTION_UP:
				if (layoutParams.leftMargin <= -getPopup().getWidth() * 0.5) {
					closeMenu();
				} else {
					openMenu();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchCurrentX = event.getRawX();
				touchDeltaX = touchCurrentX - touchStartX;
				layoutParams.leftMargin = startMargin + (int) touchDeltaX;
				if (layoutParams.leftMargin < -listView.getWidth()) {
					layoutParams.leftMargin = -listView.getWidth();
				} else if (layoutParams.leftMargin > 0) {
					layoutParams.leftMargin = 0;
				}
				container.setLayoutParams(layoutParams);
				break;
			}
			return true;
		}
	};
	public boolean isMenuOpen = false;

	public RepairDialog(View parent, SView sv, SViewFrame frame) {
		super(parent, SviewResources.LayoutResources.sview_dialog_repari, frame);
		this.sView = sv;
		this.context = sView.getContext();
		listView = (ListView) contentView
				.findViewById(SviewResources.IdResources.listView);
		container = (LinearLayout) contentView
				.findViewById(SviewResources.IdResources.container);
		cursorFrame = (FrameLayout) contentView
				.findViewById(SviewResources.IdResources.frame_cursor);
		arrowImage = (ImageView) cursorFrame
				.findViewById(SviewResources.IdResources.image_arrrow);
		// Created and shown by ensureInfoPanel, then hidden at once, so tap branches that use
		// infoPanel directly find it set.
		this.infoPanel = ensureInfoPanel();
		infoPanel.dismiss2();
		onInit();
		setupListView();
		frame.setupViews();
	}

	@Override
	protected void highlightBackground() {
		super.highlightBackground();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void measureContent() {
		// A quarter of the SView width, but never under 200dp; height follows the frame. Example:
		// an SView 1200px wide gives 300px, unless 200dp is 400px on that screen, which then wins.
		int contentWidth = sView.getWidth() / 4;
		contentWidth = contentWidth < UIHelper.dip2px(context, 200) ? UIHelper
				.dip2px(context, 200) : contentWidth;
		setSize(contentWidth, frame.getHeight());
	}

	protected void onInit() {
		super.onInit();
		adapter = new RepairTreeAdapter(new ArrayList<TreeNode>(), context,
				sView);
		listView.setAdapter(adapter);
	}

	private void setupListView() {
		menuWidth = UIHelper.dip2px(context, 260);
		menuHeight = UIHelper.dip2px(context, 260);
		// Group kinds (ASSOCIATED_PIC, ASSOCIATED_PART, ALL_HOTSPOT, ASSOCIATED_ANIM) toggle their
		// children; leaf kinds act on the model or the info panel. A node of any other kind, such
		// as the kind -1 placeholder, is only selected.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelectedPosition(position);
				TreeNode node = adapter.nodes.get(position);
				if (node.kind == TreeNode.NodeType.IMAGE) {
					String imgPath = ((SRelationImage) node.data).getImagePath();
					// Requires the model file to contain a '/' and the model name a '.', or substring
					// throws.
					String manualpath = sView.getModelFile().substring(0, sView.getModelFile().lastIndexOf("/"));
					String filename = sView.getModelName().substring(0, sView.getModelName().lastIndexOf("."));
					String templatePath;
					// svlx models read their images from the working data folder. Other models
					// look beside the model file in a "<name>_manual" folder, unless imgPath
					// already starts with a "<name>_" subfolder.
					if(sView.getModelFile().endsWith("svlx")){
						templatePath = SView.getConfig().getWorkingPath() + "data/" + filename
								+ "/" + "manual/" + imgPath;
					}else{
						if (!imgPath.contains("/")) {
							templatePath = manualpath.concat("/").concat(filename)
									.concat("_manual/").concat(imgPath);
						} else {
							if (imgPath.startsWith(filename.concat("_"))) {
								templatePath = manualpath + "/" + imgPath;
							} else {
								templatePath = manualpath + "/" + filename + "_manual/" + imgPath;
							}
						}
					}
					// 显示大图片
					Intent intent = new Intent(getContext2(),
							ShowImgActivity.class);
					intent.putExtra("imgPath", templatePath);
					getContext2().startActivity(intent);
				} else if (node.kind == TreeNode.NodeType.ASSOCIATED_PIC) {
					adapter.toggleExpand(position);
				} else if (node.kind == TreeNode.NodeType.ASSOCIATED_PART) {
					adapter.toggleExpand(position);
				} else if (node.kind == TreeNode.NodeType.ALL_HOTSPOT) {
					adapter.toggleExpand(position);
				} else if (node.kind == TreeNode.NodeType.HOTSPOT) {
					// The ALL_HOTSPOT parent carries the SWearingPart; its part id maps to a model
					// path, then an SVL path, then a shape id. That shape becomes the only
					// selection, and the hotspot menu opens at its screen position with just the
					// tapped hotspot.
					sView.getSelector().clear();
					SWearingPart tempPart = (SWearingPart) node.getParent().data;
					String source = sView.getSWearingManual()
							.getWearingPartPath(tempPart.getPartID());
					String svlPath = ShapeNatives.M3DPathToSVLPath(
							sView.getNativeViewID(), source);
					int shapeId = ShapeNatives.getId(svlPath,
							sView.getNativeViewID());
					LinkedList<SHotSpot> hotSpots = new LinkedList<SHotSpot>();
					hotSpots.add((SHotSpot) node.data);
					SModel model = sView.getModel(shapeId);
					sView.getSelector().addShape(model);
					Vector2 shapeScreenPositionByShapeID = sView
							.getShapeScreenPositionByShapeID(shapeId);
					frame.showHotSpotMenu(hotSpots,
							(int) shapeScreenPositionByShapeID.x,
							(int) shapeScreenPositionByShapeID.y);
				} else if (node.kind == TreeNode.NodeType.ASSOCIATED_ANIM) {
					// Clearing initialized lets setPosition move the selection again. If this is
					// the group last played, shouldExpand follows its checkable flag, and a
					// checkable group reselects the current step's row.
					infoPanel.initialized = false;
					adapter.toggleExpand(position);
					if (node.getIndex() == relationGroup) {
						shouldExpand = node.isCheckable();
					}
					if (node.isCheckable()) {
						setPosition(RepairDialog.this.position);
					}
				} else if (node.kind == TreeNode.NodeType.PART) {// 选中部件
					SWearingPart sPart = (SWearingPart) node.data;
					ensureInfoPanel().showWearingPart(sPart);
					List<SWearingPart> list = new ArrayList<SWearingPart>();
					list.add(sPart);
					infoPanel.highlightPart(sPart.getName().toLowerCase(), list);
				} else if (node.kind == TreeNode.NodeType.PROBLEM) {
					SProblem s = (SProblem) node.data;
					ensureInfoPanel().showProblemWithParts(s, wearingParts);
				} else if (node.kind == TreeNode.NodeType.RELATION) {// 播放动画
					// Collects (processID, stepID) pairs of all sibling steps in order. startIndex
					// counts from the end because playAnimations prepends single steps, reversing
					// them. Example: with siblings s1, s2, s3 and s2 tapped, index is 2 there, so
					// startIndex = 3 - 2 = 1, and in the task list [s3, s2, s1] s2 is at 1; this
					// assumes no step id is "0".
					infoPanel.initialized = false;
					selectedNode = node.getParent();
					relationGroup = node.getParent().getIndex();
					LinkedList<String> ids = new LinkedList<String>();
					int startIndex = 0;
					int index = 0;
					for (TreeNode tNode : node.getParent().getChildren()) {
						SRelationAnimation relationAnimation = (SRelationAnimation) tNode.data;
						ids.add(relationAnimation.getProcessID());
						ids.add(relationAnimation.getStepID());
						index++;
						startIndex = tNode == node ? node.getParent()
								.getChildren().size() - index : startIndex;
					}
					playAnimations(ids, startIndex);
				} else if (node.kind == TreeNode.NodeType.PART_ITEM) {
					SPart s = (SPart) node.data;
					ensureInfoPanel().showPart(s, wearingParts);
					// Maps the part's plc path to M3D, then to an SVL path and a shape id. The
					// frame's touch position, selection and highlight change only when a model has
					// that id.
					if (s != null) {
						String source = ShapeNatives.animationPathToM3D(
								sView.getNativeViewID(), s.getPlcPath());
						String svlPath = ShapeNatives.M3DPathToSVLPath(
								sView.getNativeViewID(), source);
						int shapeId = ShapeNatives.getId(svlPath,
								sView.getNativeViewID());
						SModel model = sView.getModel(shapeId);
						if (model != null) {
							// 更新Frame中显示菜单的位置信息
							Vector2 aniPosition = frame.getSView()
									.getShapeScreenPositionByShapeID(shapeId);
							frame.setTouchPosition((int) aniPosition.x,
									(int) aniPosition.y);
							frame.getSView().getSelector().clear();
							frame.getSView().getSWearingManual().setPartHight(// 设置高亮
									shapeId);
						}
					}
				}
			}

		});
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void closeMenu() {
		// Used by the drag listener when released far enough left; isMenuOpen records the result.
		dismiss2();
		isMenuOpen = false;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openMenu() {
		show2();
		isMenuOpen = true;
	}

	public void setWearingParts(LinkedList<SWearingPart> wearingParts) {
		this.wearingParts = wearingParts;
		LinkedList<TreeNode> partTrees = new LinkedList<TreeNode>();
		// Null or empty input gives one placeholder root titled with the no-info string and kind
		// -1, so tapping it triggers no action.
		if (wearingParts == null || wearingParts.size() == 0) {
			TreeNode tree = new TreeNode(0,
					context.getString(SviewResources.StringResources.no_relat_info),
					null, true, 0);
			partTrees.add(tree);
		} else {
			partTrees = RepairTreeBuilder.buildWearingTree(sView, wearingParts);
		}
		if (adapter == null) {
			adapter = new RepairTreeAdapter(context, sView);
			for (TreeNode tree : partTrees) {
				adapter.insertNode(tree);
			}
			listView.setAdapter(adapter);
		} else {
			// The attached adapter is reused: its nodes are cleared and insertPosition reset to 0
			// before the new roots go in, so no old rows remain.
			adapter.nodes.clear();
			adapter.insertPosition = 0;
			for (TreeNode tree : partTrees) {
				adapter.insertNode(tree);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public WearingInfoDialog ensureInfoPanel() {
		// Created lazily. Whenever it is not showing, it is linked back to this dialog, sized
		// 160x80dp, shown and anchored at offsets of 200dp and 80dp. Every call hides the quick
		// bar and the bottom command bar, even when the panel was already visible.
		if (infoPanel == null) {
			infoPanel = new WearingInfoDialog(sView, sView, frame);
		}
		if (infoPanel != null && !infoPanel.isShowing2()) {
			infoPanel.setSlidePanel(this);
			infoPanel.measureContent();
			infoPanel.setSize(UIHelper.dip2px(context, 160),
					UIHelper.dip2px(context, 80));
			infoPanel.show2();
			infoPanel.setAnchorLocation(null, Gravity.NO_GRAVITY,
					UIHelper.dip2px(context, 200),
					UIHelper.dip2px(context, 80), true);
		}
		frame.getQuickBar().hideBar();// 隐藏快捷悬浮窗
		frame.getQuickBar().getQuickBarLayout().setVisibility(View.GONE);
		frame.getCommandBar().hideCommandBar();// 隐藏底部常用工具栏
		return infoPanel;
	}

	public void playAnimations(LinkedList<String> ids, int startIndex) {
		LinkedList<AnimationPlayer.AnimationTask> aniTasks = new LinkedList<AnimationPlayer.AnimationTask>();
		// ids must hold pairs, with process ids in even slots and step ids in odd ones. Step id
		// "0" appends every task of that process, each cast to AnimationStep. Any other step is
		// looked up singly and put at the front. Player flags, task list and start position are
		// all set before playback begins.
		for (int i = 0; i < ids.size(); i += 2) {
			if (ids.get(i + 1).equals("0")) {// 是否整个进程播放
				AnimationPlayer.AnimationProcess proc = sView.getAnimationPlayer().getProcess(
						ids.get(i));
				List<AnimationPlayer.AnimationTask> filterTasks = sView
						.getAnimationPlayer().filterTasks(proc.getId());
				for (AnimationPlayer.AnimationTask t : filterTasks) {
					aniTasks.add((AnimationPlayer.AnimationStep) t);
				}
			} else {
				AnimationPlayer.AnimationStep step = sView.getAnimationPlayer().getAniStep(
						ids.get(i), ids.get(i + 1));
				aniTasks.addFirst(step);
			}
		}
		sView.getAnimationPlayer().setSWearingPartAni(true); // 进入检维修动画播放状态
		sView.getAnimationPlayer().setAniSetPosByUser(true);
		sView.getAnimationPlayer().setsWearingPartAnimationTaskList(aniTasks);
		sView.getAnimationPlayer().setCurSWearingPartAniPos(startIndex);
		frame.getCommandBar().getAnimationDialog().playAnimation(); // 开始播放动画
	}

	public void setPosition(int position) {
		this.position = position;
		// Acts only for a non-negative position after a checkable RELATION group was played, while
		// the panel is not marked initialized. Example: relationGroup 1 and position 2 select
		// adapter row 4.
		if (position >= 0 && selectedNode != null && selectedNode.isCheckable()
				&& !infoPanel.initialized) {
			adapter.setSelectedPosition(relationGroup + position + 1);
		}
	}

	public void showPart(SWearingPart sPart) {
		// Replaces the tree with this single part, opens its details and hides the sector menu if
		// the frame has one.
		LinkedList<SWearingPart> parts = new LinkedList<SWearingPart>();
		parts.add(sPart);
		setWearingParts(parts);
		ensureInfoPanel().showWearingPart(sPart);
		SectorMenuView sectorMenuView = frame.getSectorMenuView();
		if (sectorMenuView != null) {
			sectorMenuView.hide();
		}
	}
}
