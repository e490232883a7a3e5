/*
 * Turns a list of SWearingPart into TreeNode roots for the repair list, walking each part's
 * hotspots and problems, and each problem's related parts, animations and images. The static view
 * must be set, by setView or by buildWearingTree, before the other methods run, since they reach
 * the manual, the natives and the animation player through it. Group values follow depth: 0 for
 * parts, 1 for problems and the hotspot group, 2 for a problem's three groups and for hotspots, 3
 * for related parts, steps and images. Each node's data is the bean its kind refers to.
 */
package ht.sview.repair;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SRelationAnimation;
import ht.svbase.repair.bean.SRelationImage;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;
import ht.sview.frame.SviewResources;

import java.util.LinkedList;
import java.util.List;

public class RepairTreeBuilder {

	static SView view;

	public static void setView(SView view) {
		RepairTreeBuilder.view = view;
	}

	public static LinkedList<TreeNode> buildWearingTree(SView view,
			LinkedList<SWearingPart> wearingParts) {
		RepairTreeBuilder.view = view;
		LinkedList<TreeNode> wearingPartTree = new LinkedList<TreeNode>();
		// Part roots keep their list position as index, so index i matches wearingParts.get(i).
		for (int i = 0; i < wearingParts.size(); i++) {
			SWearingPart part = wearingParts.get(i);
			TreeNode partNode = new TreeNode(0, part.getName(), null, true, i,
					TreeNode.NodeType.PART, part);
			partNode.setChildren(buildPartChildren(wearingParts.get(i),
					partNode));
			wearingPartTree.add(partNode);
		}
		return wearingPartTree;
	}

	public static LinkedList<TreeNode> buildPartChildren(SWearingPart sWearingPart,
			TreeNode parent) {
		LinkedList<TreeNode> partChildren = new LinkedList<TreeNode>();
		// The part id maps to a model path, an SVL path and a shape id, which the manual uses to
		// find hotspots. The ALL_HOTSPOT group is added only when at least one hotspot exists.
		String path = view.getSWearingManual().getWearingPartPath(
				sWearingPart.getPartID());
		String svlPath = ShapeNatives.M3DPathToSVLPath(view.getNativeViewID(),
				path);
		int shapeId = ShapeNatives.getId(svlPath, view.getNativeViewID());
		List<SHotSpot> hotSpotOnPart = view.getSWearingManual()
				.getHotSpotOnPart(shapeId);
		if (hotSpotOnPart != null && hotSpotOnPart.size() > 0) {
			TreeNode hotSpotTree = new TreeNode(
					1,
					view.getContext().getString(
							SviewResources.StringResources.all_hotspot), null,
					true, 0, TreeNode.NodeType.ALL_HOTSPOT, sWearingPart);
			hotSpotTree.setChildren(buildHotSpotNode(hotSpotOnPart, hotSpotTree));
			hotSpotTree.setParent(parent);
			partChildren.add(hotSpotTree);
		}

		LinkedList<SProblem> problemList = sWearingPart.getProblemList();
		// Problems are added with addFirst, so they appear reversed and above the hotspot group:
		// problems A, B give B, A, ALL_HOTSPOT. Null problems are skipped but still use up an
		// index, since index is i + 1.
		for (int i = 0; i < problemList.size(); i++) {
			SProblem problem = problemList.get(i);
			if (problem != null) {
				TreeNode relationTree = new TreeNode(1, problem.getCode()
						+ "(" + problem.getName() + ")", null, true, i + 1,
						TreeNode.NodeType.PROBLEM, problem);
				relationTree.setChildren(buildProblemChildren(
						problemList.get(i), relationTree));
				relationTree.setParent(parent);
				partChildren.addFirst(relationTree);
			}
		}
		return partChildren;
	}

	public static LinkedList<TreeNode> buildProblemChildren(SProblem problem,
			TreeNode parent) {
		// Each group is added with addFirst, so the final order is images, animations, related
		// parts.
		LinkedList<TreeNode> children = new LinkedList<TreeNode>();
		// 关联部件
		String associated_part = view.getContext().getString(
				SviewResources.StringResources.associated_part);
		TreeNode partTree = new TreeNode(2, associated_part, null, true, 0,
				TreeNode.NodeType.ASSOCIATED_PART, null);
		partTree.setParent(parent);
		partTree.setChildren(buildPartNode(problem.getRelationPartList(),
				partTree));
		children.addFirst(partTree);
		// 关联动画
		String associated_anim = view.getContext().getString(
				SviewResources.StringResources.associated_anim);
		TreeNode relationTree = new TreeNode(2, associated_anim, null, true, 1,
				TreeNode.NodeType.ASSOCIATED_ANIM, null);
		relationTree.setParent(parent);
		relationTree.setChildren(buildAnimationNodes(
				problem.getRelationAnimationList(), relationTree, true));
		children.addFirst(relationTree);
		// 关联图片
		String associatedPic = view.getContext().getString(
				SviewResources.StringResources.Associated_pic);
		TreeNode sPicTree = new TreeNode(2, associatedPic, null, true, 1,
				TreeNode.NodeType.ASSOCIATED_PIC, null);
		sPicTree.setParent(parent);
		sPicTree.setChildren(buildImageNode(problem.getRelationImageList(),
				relationTree));
		children.addFirst(sPicTree);

		return children;
	}

	public static LinkedList<TreeNode> buildAnimationNodes(
			LinkedList<SRelationAnimation> relationAnis, TreeNode parent,
			boolean isCheckable) {
		LinkedList<TreeNode> relationNode = new LinkedList<TreeNode>();
		for (int i = 0; i < relationAnis.size(); i++) {
			SRelationAnimation relation = relationAnis.get(i);
			// Null entries, and steps the animation player cannot find, get no node. Index stays
			// the position in the source list, so indices may skip. The title comes from the
			// player's step name.
			if (relation != null) {
				AnimationPlayer.AnimationStep aniStep = view.getAnimationPlayer().getAniStep(
						relation.getProcessID(), relation.getStepID());
				if (aniStep != null) {
					TreeNode relationTree = new TreeNode(3, aniStep.getName(),
							new LinkedList<TreeNode>(), isCheckable, i,
							TreeNode.NodeType.RELATION,
							relationAnis.get(i));
					relationTree.setParent(parent);
					relationNode.add(relationTree);
				}
			}

		}
		return relationNode;
	}

	private static LinkedList<TreeNode> buildPartNode(
			LinkedList<SPart> relationParts, TreeNode partTree) {
		LinkedList<TreeNode> partNode = new LinkedList<TreeNode>();
		for (int i = 0; i < relationParts.size(); i++) {
			TreeNode child = new TreeNode(3, relationParts.get(i).getName(),
					new LinkedList<TreeNode>(), true, i,
					TreeNode.NodeType.PART_ITEM, relationParts.get(i));
			child.setParent(partTree);
			partNode.add(child);
		}
		return partNode;
	}

	private static LinkedList<TreeNode> buildImageNode(
			LinkedList<SRelationImage> relationImages, TreeNode sPicTree) {
		LinkedList<TreeNode> partNode = new LinkedList<TreeNode>();
		for (int i = 0; i < relationImages.size(); i++) {
			// Image leaves carry the SRelationImage whose path RepairDialog resolves on tap.
			TreeNode child = new TreeNode(3, relationImages.get(i).getName(),
					null, true, i, TreeNode.NodeType.IMAGE,
					relationImages.get(i));
			child.setParent(sPicTree);
			partNode.add(child);
		}
		return partNode;
	}
	private static LinkedList<TreeNode> buildHotSpotNode(List<SHotSpot> hotSpots,
			TreeNode hotSpotTree) {
		LinkedList<TreeNode> hotSpotNode = new LinkedList<TreeNode>();
		// Hotspot leaves hold their SHotSpot as data; RepairDialog reads the owning part from
		// their parent.
		for (int i = 0; i < hotSpots.size(); i++) {
			TreeNode child = new TreeNode(2, hotSpots.get(i).getName(), null,
					true, i, TreeNode.NodeType.HOTSPOT,hotSpots.get(i));
			child.setParent(hotSpotTree);
			hotSpotNode.add(child);
		}
		return hotSpotNode;
	}
}
