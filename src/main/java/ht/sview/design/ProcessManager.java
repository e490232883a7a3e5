/*
 * Converts placed process steps to and from a small XML format and applies a saved process to the
 * 3D scene. toXml writes the shared steps list, while loadSteps and applySteps replace it from
 * parsed XML. applySteps checks and snaps each stored position against VoxelGrid, moves the
 * matching box and marker models there and shows them. It then reports every parsed step number to
 * the SelectionListener. Box and marker models are found by name among the root model's children.
 */
package ht.sview.design;

import android.util.Xml;

import ht.svbase.base.Vector3;
import ht.svbase.model.SModel;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProcessManager {

	public interface SelectionListener {
		void onSelectionChanged(List<Integer> indexes);
	}

	private SViewFrame frame;
	private SView sView;
	private SelectionListener selectionListener;
	/**
	 * Package-visible so ProcessDesignDialog can clear it when the design is reset.
	 */
	LinkedList<OrderedStep> steps = new LinkedList<OrderedStep>();
	
	public boolean markerVisible = false;

	public ProcessManager(SViewFrame frame) {
		this.frame = frame;
		this.sView = frame.getSView();
	}

	public SView getSView() {
		return sView;
	}
	

	/**
	 * A null parse, from empty text or any parse error, leaves the current steps unchanged.
	 */
	public void loadSteps(String xml) {
		LinkedList<OrderedStep> parsed = parseSteps(xml);
		if (parsed != null)
			steps = parsed;
	}
	
	/**
	 * Coordinates are truncated to int, so a position of (1.9, -0.5, 3) is written as "1,0,3". A
	 * space separates the Position attribute from the one before it.
	 */
	public String toXml(){
		StringBuilder sb=new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<ProcessList Version=\"0.93\">");
		sb.append("<Process ID=\"1\" Name=\"Process1\"> ");
		sb.append("<Attributes><!--作者--><Attribute Name=\"Author\" Value=\"UserName\"/>");
		sb.append("<!--创建日期-->");
		sb.append("<Attribute Name=\"Created\" Value=\"2014-05-28 12:14:20\"/></Attributes>");
		sb.append("<Steps>");
		sb.append("<!--Order:工艺顺序 BoxID：盒子编号  Position:位置 =\"x,y,z\" -->");
		if(!steps.isEmpty()){
			// Order comes from the OrderedStep and BoxID from the step's index; list order is
			// kept, not sorted by Order.
			for(int i=0;i<steps.size();i++){
				OrderedStep s=steps.get(i);
				Vector3 v=s.getStep().getPosition();
				int index=s.getStep().getIndex();
				sb.append("<Step Order=\"");
				sb.append(s.getOrder()+"\"");
				sb.append(" BoxID=\"");
				sb.append(String.valueOf(index)+"\"");
				sb.append(" Position=\"");
				sb.append(String.valueOf((int)v.x)+","+String.valueOf((int)v.y)+","+String.valueOf((int)v.z)+"\"/>");
			}
		}
		sb.append("</Steps></Process></ProcessList>");
		return sb.toString();
	}

	public LinkedList<OrderedStep> parseSteps(String xml) {
		LinkedList<OrderedStep> steps=null;
		// Null or blank input returns null rather than an empty list, as does any exception during
		// parsing.
		if(xml!=null&&!xml.trim().equals("")){
			steps=new LinkedList<OrderedStep>();
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
			XmlPullParser xpp = Xml.newPullParser();
			try {
				xpp.setInput(is, "UTF-8");
				int eventCode = xpp.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						break;
					// 开始元素标记
					case XmlPullParser.START_TAG:
						if ("Step".equals(xpp.getName())) {
							// Attributes are read by position, so they must come in the order
							// toXml writes them: Order, BoxID, Position.
							String sequence = xpp.getAttributeValue(0);
							String boxID = xpp.getAttributeValue(1);
							String position = xpp.getAttributeValue(2);
							// Position is split at its first and last comma, so "1,0,3" gives px
							// 1, py 0, pz 3; fewer than two commas throws and the whole parse
							// returns null.
							float px = Float.parseFloat(position.substring(0, position.indexOf(",")));
							float py = Float.parseFloat(position.substring(position.indexOf(",") + 1, position.lastIndexOf(",")));
							float pz = Float.parseFloat(position.substring(position.lastIndexOf(",") + 1, position.length()));
							Vector3 alignVector = new Vector3(px, py, pz);
							int index = Integer.valueOf(boxID);
							int sequenceInt=Integer.valueOf(sequence);
							// Models are looked up here, so a BoxID with no matching model yields
							// a step with a null box or marker.
							ProcessStep ps=new ProcessStep(index, findMarkerModel(index), findBoxModel(index), alignVector);
							steps.add(new OrderedStep(sequenceInt, ps));
						}
						break;
					// 结束元素标记
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = xpp.next();// 切换到下一个节点
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				steps=null;
			}
		}
		return steps;
	}

	public void applySteps(String xml) {
		List<Integer> indexes = new ArrayList<Integer>();
		LinkedList<OrderedStep> desings = parseSteps(xml);
		// 工艺参数，由于坐标转换的过程中有精度损失，所以对于每一个模型的坐标进行一步吸附处理
		steps.clear();
		// steps was emptied just before, so a failed parse leaves no steps and ends in the error
		// message below.
		if (desings != null)
			steps = desings;
		if (steps != null && steps.size() != 0) {
			for (OrderedStep step : steps) {
				ProcessStep ps = step.step;
				int quence = step.order;
				SModel markerModel = ps.getMarkerModel();
				SModel boxModel = ps.getBoxModel();
				Vector3 position = ps.getPosition();
				int index = ps.getIndex();
				// Every parsed index is reported, including steps skipped below.
				indexes.add(index);
				// Y and Z are swapped before the grid checks; placement below maps back with (x,
				// z, -y).
				position = VoxelGrid.swapYZ(position);//先转换，再吸附
				Log.Err("之前模型的坐标---"+position.x+";"+position.y+";"+position.z);
				if (!VoxelGrid.isPointValid(position))
					continue;
				Vector3 snappedPos = VoxelGrid.snapToCell(position);
				boolean canPlace = VoxelGrid.canPlaceAt(snappedPos, index);
				// A step is placed only if canPlaceAt and isTopmost both accept its index and both
				// models were found; otherwise it stays hidden.
				if (canPlace && VoxelGrid.isTopmost(index) && boxModel != null && markerModel != null) {
					VoxelGrid.occupy(snappedPos, index);
					// For example, a snapped cell (1, 2, 3) is placed at (1, 3, -2).
					Vector3 placePos = new Vector3(snappedPos.x, snappedPos.z,
							-snappedPos.y);
					Log.Err("放置的---"+placePos.x+";"+placePos.y+";"+placePos.z);
					ShapeNatives.setWorldPosition(placePos, boxModel.getID(),
							sView.getNativeViewID());// 设置盒子模型的真实位置
					ShapeNatives.setWorldPosition(placePos, markerModel.getID(),
							sView.getNativeViewID());// 设置序号的真实位置
					markerModel.setVisible(isMarkerVisible());// 显示序号
					boxModel.setVisible(true);// 盒子模型显示

				}
			}
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(indexes);
			}

		} else {
			UIHelper.showMacroMessage(sView.getContext(), sView.getContext()
					.getString(SviewResources.StringResources.design_param_error));
		}
	}

	public void setSelectionListener(SelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}
	
	private SModel findBoxModel(int index) {
		List<SModel> models = sView.getRootModel().getSubModels();
		// Exact match on "g box_" plus the index, such as "g box_3"; the first child with that
		// name wins, and null is returned if none matches.
		String name = "g box_" + index;
		for (SModel model : models) {
			if(model.getName().equals(name)){
				return model;
			}
		}
		return null;
	}
	
	private SModel findMarkerModel(int index) {
		List<SModel> models = sView.getRootModel().getSubModels();
		String name = "g " + index;
		for (SModel model : models) {
			if(model.getName().equals(name)){
				return model;
			}
		}
		return null;
	}

	public boolean isMarkerVisible() {
		return markerVisible;
	}

	public void setMarkerVisible(boolean markerVisible) {
		this.markerVisible = markerVisible;
	}

}
