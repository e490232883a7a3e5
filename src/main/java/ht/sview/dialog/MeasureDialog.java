/*
 * Runs the measuring popup, whose distance, volume and exit buttons start or stop measure commands
 * on the frame's MeasureManager2 and switch which shape kind the model view selects. Distance and
 * volume first require a non-empty VIP value; without it they show a purchase message and stop.
 * Every other touch ends with onStateChanged, which marks the distance or volume button pressed
 * from the manager's current command. Only the first constructor assigns frame and the two button
 * fields that these methods read.
 */
package ht.sview.dialog;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SelectType;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.measure.MeasureCommand;
import ht.sview.measure.MeasureManager2;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

public class MeasureDialog extends PopupBase
{	
	/**
	 * measureMode and volumeMode record the last button chosen; only volumeMode is exposed,
	 * through isVolumeMode.
	 */
	private MeasureCommand.MeasureType measureMode = MeasureCommand.MeasureType.MEASURE_NONE;

	private int measureType;
	private boolean volumeMode;

	private MeasureDialog2 distanceTool;
	private SViewFrame frame;
	
	private View distanceButton, volumeButton;
	/**
	 * One map is reused for every analytics event: each use clears it and puts a single key before
	 * logging.
	 */
	private Map propertyMap = new HashMap<>();//埋点

	public MeasureDialog(View parent, SView sview, SViewFrame container)
	{
		super(parent, LayoutResources.sview_assist_measure_dialog, container);
		this.frame = container;
		
		distanceButton = this.contentView.findViewById(IdResources.id_distance);
		volumeButton = this.contentView.findViewById(IdResources.id_volume);
		
		bindTouchListener(contentView.findViewById(IdResources.id_distance));
		bindTouchListener(contentView.findViewById(IdResources.id_volume));
		bindTouchListener(contentView.findViewById(IdResources.id_exit));
	}
	
	public MeasureDialog(View parent, SViewFrame frame)
	{
		super(parent, frame);
	}

	@Override
	protected void onStateChanged()
	{
		super.onStateChanged();
		
		if (this.getFrame() != null)
		{
			MeasureManager2 manager = frame.getPanel();
			MeasureCommand current = manager.getCurrent();
			// With no current command, mode stays 0, so neither button is shown pressed.
			int mode = 0;
			if (current != null)
			{
				mode = current.getMeasure().getMeasureType();	
			}
			
			// 测量类型：107 距离，106 体积
			this.distanceButton.setPressed(mode == Measure.MEASURE_TYPE_DISTANCE);
			this.volumeButton.setPressed(mode == Measure.MEASURE_TYPE_MODEL_VOLUME);
		}
	}
	
	@Override
	protected void onTouchUp(View v) 
	{
		SView sview = this.getFrame().getSView();
		MeasureManager2 manager = frame.getPanel();
		DisplayMetrics dm = frame.getContext().getResources().getDisplayMetrics();
		if (v.getId() == IdResources.id_distance)
		{

			String vip = PrefUtils.getVip(frame.getContext());
			// An empty or null VIP value ends the touch here, before onStateChanged, so the button
			// states are left unchanged.
			if(TextUtils.isEmpty(vip)){
				UIHelper.showLongMessage(frame.getContext().getString(StringResources.buyVip));
				return ;
			}
			
			measureMode = MeasureCommand.MeasureType.MEASURE_DISTANCE;
			// getDistanceTool resets the manager and starts an edit command. The code below hides
			// the quick bar and any popup it has open, then closes whatever command is current and
			// starts editing again.
			showPanel(this.getDistanceTool());
			frame.getQuickBar().hideBar();
			if (frame.getQuickBar().getCurrentPopup()!=null&&frame.getQuickBar().getCurrentPopup().showing) {
				frame.getQuickBar().getCurrentPopup().dismiss2();
			}
			frame.getQuickBar().getContainer().setVisibility(View.GONE);
			
			//测距功能
			manager.closeCurrent();
			
			manager.startEditing();
			
			
			this.dismiss2();
		
		}
		
		else if (v.getId() == IdResources.id_volume)
		{
			String vip = PrefUtils.getVip(frame.getContext());
			if(TextUtils.isEmpty(vip)){
				UIHelper.showLongMessage(frame.getContext().getString(StringResources.buyVip));
				return ;
			}
			measureMode = MeasureCommand.MeasureType.MEASURE_VOLUME;
			this.volumeMode=true;


			/***********************************埋点开始**********************************/
			if (propertyMap.size()>0) {
				propertyMap.clear();
			}
			propertyMap.put("测量模式", "体积");
			AnalyticsHelper.logEventWithParams(this.getContext2(), "MeasureDialog_mode", propertyMap);
			/*************************************埋点结束*****************************/
			this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_MODEL);
			//保存每次操作需要统计的操作;
			savePropertyMode("属性测量模式:","模型体积","MeasureDialog_porpertyMode",propertyMap);
			// The model hint is sent only after the selection type is switched to whole models, so any
			// handler of it sees SHAPE_MODEL.
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_MODEL);


			////体积测量功能
						toggleMeasure(Measure.MEASURE_TYPE_MODEL_VOLUME);
						//体积测量 后提示消息
						MeasureCommand current = manager.getCurrent();

			if (current!=null) {
				// measureType is a field, so when no command is current it keeps its value from an
				// earlier touch, and the volume tip can still be shown.
				measureType = current.getMeasure().getMeasureType();
			}
			if (measureType == Measure.MEASURE_TYPE_MODEL_VOLUME) {
				UIHelper.showMessage(v.getContext().getString(StringResources.volume_tip));
			}
			
		}
		
		else if (v.getId() == IdResources.id_exit)
		{
			measureMode = MeasureCommand.MeasureType.MEASURE_NONE;
			this.volumeMode=false;

			// The hint is cancelled before the commands close. closeCurrent is called twice on the
			// panel manager and must tolerate having nothing open.
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			manager.closeCurrent();
			frame.getPanel().closeCurrent();
			dismiss2();
			// Selection goes back to the shape kind matching the SView's select type.
			getFrame().getSView().getModelView().setSelShapeType(getSelectShapeType());
		}

		this.onStateChanged();
	}
	/**
	 * Maps the SView's select type to a shape kind: Edge, Point and Surface give edges, points and
	 * faces, and any other type gives SHAPE_MODEL.
	 */
	public SShape.ShapeType getSelectShapeType(){
		SelectType selectType = this.getFrame().getSView().getSelectType();
		SShape.ShapeType shapeType = SShape.ShapeType.SHAPE_MODEL;
		if(selectType == SelectType.Edge){
			shapeType = SShape.ShapeType.SHAPE_EDGE;
		}else if(selectType == SelectType.Point){
			shapeType = SShape.ShapeType.SHAPE_POINT;
		}else if(selectType == SelectType.Surface){
			shapeType = SShape.ShapeType.SHAPE_FACE;
		}
		return shapeType;
	}

	/**
	 * 保存每次操作需要统计的操作
	 * @param propertyMode
	 */
	private void savePropertyMode(String keySTR,String propertyMode,String eventName, Map propertyMap){
		/***********************************埋点开始**********************************/
		if (propertyMap.size()>0) {
			propertyMap.clear();
		}
		// The caller passes the shared propertyMap, so the entry logged just before is replaced,
		// and each event is logged with one key-value pair.
		propertyMap.put(keySTR, propertyMode);
		AnalyticsHelper.logEventWithParams(this.getContext2(), eventName, propertyMap);
		/*************************************埋点结束*****************************/
	}
	/**
	 * toggle measure
	 * 
	 * @param key
	 *            measure type
	 */
	public void toggleMeasure(int key) 
	{
		SView sview = this.getFrame().getSView();
		MeasureManager2 manager = frame.getPanel();

		// With no SView nothing starts. Both start calls use the MEASURE_VOLUME category and pass
		// key as the concrete measure type.
		if (sview != null)
		{
			MeasureCommand current = manager.getCurrent();
			if (current != null)
			{
				int mode = current.getMeasure().getMeasureType();
				Log.Err("当前的测量指令："+mode);
				// A different running type is replaced with a new one. The same type is not
				// restarted; it only returns to editing and cancels the hint.
				if (mode != key)
				{
					manager.closeCurrent();
					manager.start(MeasureCommand.MeasureType.MEASURE_VOLUME, key);	
				}
				else
				{
					manager.startEditing();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
				}
			}
			else
			{
				manager.start(MeasureCommand.MeasureType.MEASURE_VOLUME, key);	
			}
		}
	}
	
	public boolean isVolumeMode(){
		return volumeMode;
	}

	public void showPanel(PopupBase dialog)
	{
		dialog.measureContent();

		// On API level 24 the panel is anchored to the frame instead of being placed at the bottom
		// centre.
		if (Build.VERSION.SDK_INT != 24) {
			dialog.setLocation(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, false);
		}else {
			dialog.setAnchor(frame, 0, 0, false);
		}

		dialog.show2();

		// The panel is registered as the command bar's active dialog before refreshState, so the
		// refresh takes it into account.
		frame.getCommandBar().activeDialog = dialog;
		frame.getCommandBar().refreshState();
	}
	
	public MeasureDialog2 getDistanceTool()
	{
		//获取当前的Panel 还原为编辑状态
		MeasureManager2 manager = frame.getPanel();
		manager.reset();

		// Clears the shared pending-reset flag whenever it is set, right after the manager reset.
		if (MeasureFlags.resetPending)
		{
			MeasureFlags.resetPending = false;
		}
		
		// The distance panel is created once and reused on later calls, and its content is
		// measured each time.
		if (distanceTool == null)
		{
			distanceTool = new MeasureDialog2(frame.getSView(), frame.getSView(), frame);
		}
		distanceTool.measureContent();
		frame.getPanel().start(MeasureCommand.MeasureType.MEASURE_EDIT, 0);
		// Selection switches to notes while the distance tool is open; exit restores it through
		// getSelectShapeType.
		frame.getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_NOTE);
		
		return distanceTool;
	}
	
}
