/*
 * Handles taps in the 3D view for hot-spot notes. The parent command's handleTouchEvent runs first
 * and can consume or reject the event. Otherwise a tap first tries to hit a common note, whose
 * first hot-spot action is then run. If no note is hit, it tries to select a model, and the
 * listener receives the whole hotSpotsByPart map. The preselected note index is kept between taps
 * so clearSelection can undo the highlight before the next pick.
 */
package ht.sview.repair;

import android.view.MotionEvent;

import ht.svbase.measure.Measure;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SShape;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotAction;
import ht.svbase.repair.bean.SHotSpotHighLightPartAction;
import ht.svbase.repair.bean.SHotSpotOpenAniAction;
import ht.svbase.repair.bean.SHotSpotOpenUrlAction;
import ht.svbase.repair.bean.SHotSpotOpenViewAction;
import ht.svbase.repair.bean.SHotSpotShowNoteAction;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.measure.MeasureCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HotSpotTouchHandler extends MeasureCommand{
	
	/**
	 * Maps each wearing part to its hot spots; starts empty and is package-visible. While it is
	 * empty, note taps still highlight the note but find no action.
	 */
	Map<SWearingPart,List<SHotSpot>> hotSpotsByPart;
	
	public interface SelectionListener{
		public void onSelectionChanged(Map<SWearingPart,List<SHotSpot>> hotSpots);
	}
	
	public SelectionListener selectionListener;
    SView sView;
    /**
     * Index of the note last highlighted by selectCommonNote; clearSelection un-highlights it.
     */
    int preselectedIndex;
    int selectedIndex;
	
	public HotSpotTouchHandler(SViewFrame svFrame) {
		super(svFrame);
		hotSpotsByPart = new HashMap<SWearingPart,List<SHotSpot>>();
		this.sView = svFrame.getSView();
		
		// Sets the inherited measure type to common notes, which lets onTouchHandle reach the note
		// and model picking.
		this.setMeasureType(MeasureType.MEASURE_COMMON_NOTE);
		
	}
	
	@Override
	public void close() {
		clearSelection();
		super.close();
	}

	private void clearSelection() {

		Measure measure = this.getMeasure();
		// Resets the inherited state to 0 on every call. The highlight and selector are cleared
		// only when a measure exists.
		state = 0;
		if (measure != null){
			getView().preSelect(preselectedIndex, false);
			sView.getSelector().clear();
		}
	}

	@Override
	public boolean onTouchHandle(Object source, MotionEvent event) {
		
		boolean isHandled = false;
		// Per the checks below, result 1 means the event was consumed and 2 means it was not. Any
		// other value falls through to picking here.
		int handleResult = handleTouchEvent(source, event);
		
		// 父类已处理或终止处理时直接返回
		if (handleResult == 1) {
			return  true;
      	}else if (handleResult == 2){
      		return false;
      	}
		
		Measure measure = this.getMeasure();
		if (measure != null) {
			if (measure.getMeasureType() == Measure.MEASURE_COMMON_NOTE) {
				isHandled = selectCommonNote(event);//如果未选中批注则选中模型
				// Notes take priority over models: a tap that hits a note never selects the model
				// underneath it.
				if(!isHandled)
					isHandled = selectModelAt(event);				
			}
		}		
		return isHandled;
	}

	public boolean selectModelAt(MotionEvent event) {
		
		boolean isSelected = false;
		if(SShape.ShapeType.SHAPE_MODEL == SShape.ShapeType.SHAPE_MODEL) {
			// Asks the native layer for the model shape under the touch point in this view; -1
			// means nothing was hit.
			int shapeIndex = ShapeNatives.selectShape(event.getX(), 
					event.getY(), 
					SShape.ShapeType.SHAPE_MODEL.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(),
					this.getView().getNativeViewID());
			if(shapeIndex != -1) {
				// The old selection is cleared before the new model is set, so at most one item is
				// highlighted at a time.
				clearSelection();
				sView.getSelector().setShape(sView.getModel(shapeIndex));
				if(selectionListener != null)
					selectionListener.onSelectionChanged(hotSpotsByPart);
				selectedIndex = shapeIndex;
				isSelected = true;
			}
		}
		return isSelected;
	}


	/**
	 * 选中批注
	 */
	private boolean selectCommonNote(MotionEvent event){
		
		if(SShape.ShapeType.SHAPE_COMMON_NOTE == SShape.ShapeType.SHAPE_COMMON_NOTE) {
			int shapeIndex = ShapeNatives.selectShape(event.getX(), 
					event.getY(), 
					SShape.ShapeType.SHAPE_COMMON_NOTE.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(),
					this.getView().getNativeViewID());
			if(shapeIndex != -1) {
				clearSelection();
				// Highlights the hit note before running its action and remembers its index, so
				// the next clearSelection can remove this highlight.
				getView().preSelect(shapeIndex, true);
				SHotSpotAction action = findActionForNote(shapeIndex);
				performAction(action);				
				preselectedIndex = shapeIndex;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 找到第一个点中的批注对应的action
	 * @param commonNoteID
	 * @return
	 */
	public SHotSpotAction findActionForNote(int commonNoteID){
		
		// Scans every part's list for a hot spot whose note ID matches. HashMap iteration order is
		// unspecified, so if two parts hold the same note ID, either one may win. A match with an
		// empty action list is skipped and the search goes on; null means no usable match.
		if(!hotSpotsByPart.isEmpty()) {
			for(Map.Entry<SWearingPart, List<SHotSpot>> entry : hotSpotsByPart.entrySet()) {
				List<SHotSpot> hotsList = entry.getValue();
				Iterator it = hotsList.iterator();
				while(it.hasNext()) {
					SHotSpot hot = (SHotSpot)it.next();
					if(hot.getCommonNote().getID() == commonNoteID) {
						
						if(hot.getActionList().isEmpty())
							continue;
						return hot.getActionList().get(0);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据批注Action执行操作
	 * @param action
	 */
	public void performAction(SHotSpotAction action){
		// A null action, e.g. from a note with no matching hot spot, is ignored.
		if(action==null) return;
		String actionType = action.getType();
		// Dispatches on the type string, and each branch casts to the subclass that type implies.
		// A mismatched subclass throws ClassCastException, and unknown types do nothing.
		if (actionType.equals("OpenView")){ //打开视图
			int viewid =((SHotSpotOpenViewAction)action).getViewID();
			
		}else if (actionType.equals("OpenFile")){
			String filePath = ((SHotSpotOpenUrlAction)action).getUrl();
		}else if (actionType.equals("OpenFtp")){
			String url = (((SHotSpotOpenUrlAction)action).getUrl());
		}else if (actionType.equals("OpenWeb")){
			String url = (((SHotSpotOpenUrlAction)action).getUrl());
		}else if (actionType.equals("PlayAnimation")){
			String mode = ((SHotSpotOpenAniAction)action).getPlayMode();
			sView.getAnimationPlayer().resume();
		}else if(actionType.equals("ShowNote")){
			SHotSpotShowNoteAction noteAction = (SHotSpotShowNoteAction)action;
		}else if(actionType.equals("HighlightParts")){
			SHotSpotHighLightPartAction highlightAction = (SHotSpotHighLightPartAction)action;
		}
	}
	
	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}
	
}
