/*
 * A popup panel of display actions for the 3D view held in the static sView. Touches are routed
 * from onTouchUp to onButtonClick, which writes a gesture mode into the view's SViewParameters or
 * acts on the selector's current shapes. Those actions are hiding, transparency, recolouring,
 * restoring and showing or hiding the whole model tree. The gesture mode is the state shared by
 * the buttons, the selector listener and onStateChanged, which presses the buttons that match
 * modes 7, 1 and 2. dismiss2 puts the mode back to 0 so no gesture stays active after the panel
 * closes.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ht.svbase.macro.MacroFactory;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SColor;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.Selector;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.util.AnalyticsHelper;
import ht.sview.widget.BasePopupWindow;
import ht.sview.widget.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class DisplayDialog extends PopupBase {
	Button okButton;
	/**
	 * Colour components from 0 to 255 chosen in the colour popup and read by its OK handler.
	 * Presets and the picker overwrite them, and they keep their last value between popups.
	 */
	int red = 0xf0;//default color
	int green = 0xf0;
	int blue = 0xf0;
	private Selector selector;
	/**
	 * Set by a preset button or a picker change and cleared when a new popup opens; when it is
	 * still false at OK, a fixed light colour is used instead.
	 */
	private boolean colorPicked;
	private BasePopupWindow colorPopup;
	/**
	 * Handles the five preset swatches: it stores the swatch colour and previews it on the OK
	 * button, using gray text on the white swatch so the label stays readable.
	 */
	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(IdResources.btn_black==id){
				setColorFromHex("#FF000000");
				okButton.setBackgroundColor(Color.parseColor("#FF000000"));
				okButton.setTextColor(Color.WHITE);
			}else if(IdResources.btn_white==id){
				setColorFromHex("#FFFFFFFF");
				okButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
				okButton.setTextColor(Color.GRAY);
			}else if(IdResources.btn_gray1==id){
				setColorFromHex("#FF555555");
				okButton.setBackgroundColor(Color.parseColor("#FF555555"));
				okButton.setTextColor(Color.WHITE);
			}else if(IdResources.btn_gray2==id){
				setColorFromHex("#FF7F7F7F");
				okButton.setBackgroundColor(Color.parseColor("#FF7F7F7F"));
				okButton.setTextColor(Color.WHITE);
			}else if(IdResources.btn_gray3==id){
				setColorFromHex("#FFAAAAAA");
				okButton.setBackgroundColor(Color.parseColor("#FFAAAAAA"));
				okButton.setTextColor(Color.WHITE);
			}
		}
	};
	
	/**
	 * Static, so each constructor call replaces the view used by every DisplayDialog instance.
	 */
	public static SView sView;
	Context context;
	private final int screenHeight;
    SetTemplateMaterialDialog materialDialog = null;
    /**
     * Fires on selection events. Only while the panel is showing does it run the restore-on-select
     * step, which does nothing unless the gesture mode is 2.
     */
    Selector.SelectorListener selectorListener = new Selector.SelectorListener() {
		
		@Override
		public void onHandle(Object object, int event) {
			if (isShowing2()) {
				restoreSelectedShape();
				super.onHandle(object, event);
			}
		}
	};

	public DisplayDialog(View parent, SView sview_, SViewFrame frame){ 
		super(parent, LayoutResources.sview_dialog_display, frame);
		bindContentLayout(IdResources.sview_dialog_display);
		this.frame = frame;
		DisplayDialog.sView = sview_;
		context = contentView.getContext();
		// Only valid when the frame's context is an Activity; otherwise the cast throws.
		screenHeight = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).heightPixels;
		this.onInit();
	}
	
	@Override
	protected void onInit() {
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_hideself));
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_showexchange));
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_istransparent));
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_setTransparentAlpha));
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_selFitCenter));
		bindTouchListener(contentView.findViewById(IdResources.sview_explosivedialog_selmove));
		bindTouchListener(contentView.findViewById(IdResources.sview_explosivedialog_selrestore));
		selector = sView.getSelector();
		// Registering here ties the selector listener to this panel for as long as the selector
		// holds it.
		selector.addListener(selectorListener);
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_modelcolor));
		bindTouchListener(contentView.findViewById(IdResources.sview_displaydialog_modelmaterial));
		// Syncs the pressed state of the mode buttons with whatever gesture mode the view already
		// has.
		this.onStateChanged();
	}
	
	@Override
	protected void onTouchUp(View v) {
		this.onButtonClick(v);
		super.onTouchUp(v);
	}
	
	// gesture modes: 0 none, 1 move model, 2 restore model, 7 fit center
	void onButtonClick(View view) {		
		SViewParameters parameters = sView.getParameters();
		if (view.getId() == IdResources.sview_displaydialog_selFitCenter) 	{
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_setFitCenter");
			// Fit-center, move and restore each toggle between their own mode and 0. The other
			// buttons force the mode to 0 before acting, so at most one of these three modes is
			// ever active.
			if (parameters.getGestureMode() != 7) {
				parameters.setGestureMode(7);
			}else {
				parameters.setGestureMode(0);
			}
		}else if (view.getId() == IdResources.sview_displaydialog_hideself) {
			parameters.setGestureMode(0);
			hideSelf();
		}else if (view.getId() == IdResources.sview_displaydialog_showexchange){
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_showExchange");
			parameters.setGestureMode(0);
			toggleExchange();
		}else if (view.getId() == IdResources.sview_displaydialog_istransparent){
			parameters.setGestureMode(0);
			toggleTransparent();
		}else if (view.getId() == IdResources.sview_explosivedialog_selmove){
			//move selected model
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_selMove");
			if(parameters.getGestureMode()!=1){
				parameters.setGestureMode(1);
			}else{
				parameters.setGestureMode(0);
			}
		}else if (view.getId() == IdResources.sview_explosivedialog_selrestore){
			//restore selected model	
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_selRestore");
			if(parameters.getGestureMode()!=2){
				parameters.setGestureMode(2);
				// Entering mode 2 restores the current selection at once; later selections are
				// restored one at a time by the selector listener.
				this.restoreSelected();
			}else{
				parameters.setGestureMode(0);
			}
		}else if(view.getId() == IdResources.sview_displaydialog_modelcolor) {
			parameters.setGestureMode(0);
			this.showColorPicker();
		}else if(view.getId() == IdResources.sview_displaydialog_modelmaterial) {
			frame.getSView().getParameters();
			int glesSupportedVersion = SViewParameters.getOpenGLESVersion();
			// The stored setting defaults to 2 when absent, and it only picks which message is
			// shown when the supported version is not 2.
			int glesSettingVersion = frame.getContext().getSharedPreferences("SView", Activity.MODE_PRIVATE).getInt("OpenGLESVersion", 2);
			if (glesSupportedVersion != 2) {
				String str;
				if (glesSettingVersion == 2)
					str = frame.getContext().getString(StringResources.glesversion_error_msg);
				else
					str = frame.getContext().getString(StringResources.glesversion_msg);
				UIHelper.showLongMessage(str);
			} else {
				AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_modelMaterial");
				parameters.setGestureMode(0);
				openMaterialDialog();
			}
		}
		Log.Info("gestureMode=" + parameters.getGestureMode());
	}

	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		// The model colour button is hidden while the view reports a global effect.
		setChildVisibility(contentView, IdResources.sview_displaydialog_modelcolor, !sView.isGlobalEffect());
	}

	public void showColorPicker() {
		// With nothing selected, only a prompt to select a model is shown and no popup is built.
		if (selector.getShapes().isEmpty()) {
			UIHelper.showMacroMessage(context, context.getString(StringResources.selectmodel));
		}else {
			this.colorPicked = false;
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_modelColor");
			LayoutInflater inflatter = LayoutInflater.from(contentView.getContext());
			View colorView = inflatter.inflate(LayoutResources.sview_color_pop, null);
			okButton = (Button) colorView.findViewById(IdResources.id_btnOK);
			View btn_black = colorView.findViewById(IdResources.btn_black);
			btn_black.setOnClickListener(colorClickListener);
			View btn_white = colorView.findViewById(IdResources.btn_white);
			btn_white.setOnClickListener(colorClickListener);
			View btn_gray1 = colorView.findViewById(IdResources.btn_gray1);
			btn_gray1.setOnClickListener(colorClickListener);
			View btn_gray2 = colorView.findViewById(IdResources.btn_gray2);
			btn_gray2.setOnClickListener(colorClickListener);
			View btn_gray3 = colorView.findViewById(IdResources.btn_gray3);
			btn_gray3.setOnClickListener(colorClickListener);
			colorView.setBackgroundResource(DrawableResources.sview_popup_view_style);
			// The popup is rebuilt on every call, and okButton is rebound to the new popup's OK
			// button so the preset and picker callbacks preview on it.
			colorPopup = new BasePopupWindow(colorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			colorPopup.setBackgroundDrawable(new BitmapDrawable());
			colorPopup.setFocusable(true);
			colorPopup.setBackgroundDrawable(new BitmapDrawable());
			ColorPickerView colorpickView = (ColorPickerView)colorView.findViewById(IdResources.cpv);
			colorpickView.setColorChangedListener(new ColorPickerView.ColorChangedListener() {
				@Override
				public void onColorChanged(int r, int b, int g) {
					// Stores the callback's components into the fields by their parameter names.
					red = r;
					green = g;
					blue = b;
					okButton.setBackgroundColor(Color.rgb(red, green, blue));
					colorPicked=true;
				}
			});
			Button btnOK = (Button)colorView.findViewById(IdResources.id_btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No pick since the popup opened means the default colour 243, 241, 250 is
					// applied.
					if(colorPicked==false){
						red = 243;
						green = 241;
						blue = 250;
					}
					for (SShape shape: selector.getShapes()) {
						if (shape instanceof SModel) {
							SModel model = (SModel)shape;
							if(model!=null){
								// Components are scaled to 0..1 for SColor, e.g. the gray1 preset
								// 0x55 = 85 gives 85/255 ≈ 0.333 for each channel, with alpha
								// fixed at 1.
								model.setInitColor(new SColor((float)red/255.0f,(float)green/255.0f,(float)blue/255.0f,1.0f));
							}							
						}
					}
					// Clearing the selection and firing the event lets listeners drop the old
					// selection before the redraw.
					selector.clear();
					selector.fireSelectEvent();
					sView.refresh();
					colorPopup.dismiss();
				}
			});
			// SDK 24 uses different placement. On other versions xPos centres the panel's width on
			// the screen, e.g. a 1080 px screen and a 600 px panel give 240.
			if(Build.VERSION.SDK_INT != 24){//7.0
				//show pop window
				int xPos = (DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2) - (contentView.getWidth() / 2);
				// Measuring with unspecified specs gives the popup's natural height, and the
				// negative y offset lifts it by that height relative to the frame.
				colorPopup.getContentView().measure(0, 0);
				int popHeight = colorPopup.getContentView().getMeasuredHeight();
				colorPopup.showAsDropDown(frame, xPos, -popHeight);
			}else {
				//show pop window
				int xPos = (frame.getWidth() - contentView.getWidth()) / 2;
				int navigationBarHeight = 0;
				Configuration configuration = frame.getContext().getResources().getConfiguration();
				if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
					navigationBarHeight = UIHelper.getNavigationBarHeight(frame.getContext());
				}

				colorPopup.showAsDropDown(frame, xPos, -navigationBarHeight);
			}
		}
	}
	
	private void openMaterialDialog() {
		// The material editor runs as its own Activity launched from the frame's context, so the
		// result is not returned to this panel.
		Intent materialIntent = new Intent(frame.getContext(), SetTemplateMaterialDialog.class);
		frame.getContext().startActivity(materialIntent);
	}

	@Override
	public void dismiss2() {
		// Resetting before the base dismissal means no gesture mode outlives the visible panel.
		sView.getParameters().setGestureMode(0);
		super.dismiss2();
	}
	
	@Override
	protected void onStateChanged() {
		SViewParameters parameters = sView.getParameters();
		contentView.findViewById(IdResources.sview_displaydialog_selFitCenter).setPressed(parameters.getGestureMode()==7);
		contentView.findViewById(IdResources.sview_explosivedialog_selmove).setPressed(parameters.getGestureMode()==1);
		contentView.findViewById(IdResources.sview_explosivedialog_selrestore).setPressed(parameters.getGestureMode()==2);
	}
	
	private void hideSelf(){
		this.hideSelected();
	}
	
	public void hideSelected(){
		// Each selected SModel is hidden and a macro step is recorded for it. Other shape types
		// are skipped, and the selection is then cleared.
		if (selector.getShapes().isEmpty()) {
			UIHelper.showMacroMessage(context, context.getString(StringResources.selectmodel));
		}else{
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_hideSelf");
			for (SShape shape: selector.getShapes()) {				
				if (shape instanceof SModel) {
					SModel model = (SModel)shape;
					if(model!=null){
						sView.setModelVisible(model, false,true);
						SMacrosRecorder.HideSelectShape(sView,model.getID(),false);
					}					
				}
			}
			selector.clear();
			selector.fireSelectEvent();
			sView.refresh();
		}
	}
	
	public void restoreSelected(){
		SViewParameters para = sView.getParameters();
		// Only acts in restore mode, so calling it at any other time has no effect.
		if (para.getGestureMode() != 2) 
			return;
		for (SShape shape: selector.getShapes()) {							
			if (shape instanceof SModel) {
				SModel model = (SModel)shape;
				if(model!=null){
					sView.restoreModel(model);
					sView.refresh();
				}
			}
		}
	}
	
	/**
	 * Single-shape variant for the selector listener. It uses selector.getShape() rather than the
	 * whole list and is gated on mode 2 in the same way.
	 */
	private void restoreSelectedShape(){
		SViewParameters para = sView.getParameters();
		if (para.getGestureMode() != 2) return;
		if (selector.getShape() instanceof SModel) {
			SModel model = (SModel)selector.getShape();
			if(model!=null){
				sView.restoreModel(model);
				sView.refresh();
			}
		}
	}


	/**
	 * Does nothing when the view has no root model. Otherwise it flips visibility across the whole
	 * tree, records the step as a macro and refreshes.
	 */
	public void toggleExchange() {
		SModel rootFile = sView.getRootModel();
		if (rootFile != null) {
			toggleVisibility(rootFile);
			MacroFactory.hideShowExchange(sView);
			sView.refresh();
			selector.fireSelectEvent();
		}
	}
	
	private void toggleVisibility(SModel model){
		// Each node is flipped on its own rather than set to the root's new state. A visible root
		// with a hidden child ends up hidden with that child now visible.
		model.setVisible(!model.isVisible(),false);
		if(model.isAssemby()){
			for(SModel subModel : model.getSubModels()){
				toggleVisibility(subModel);
			}
		}
	}
	private void toggleTransparent(){
		if (selector.getShapes().isEmpty()) {
			UIHelper.showMacroMessage(context, context.getString(StringResources.selectmodel));
		}else{
			AnalyticsHelper.logEventWithLabel(context, "DisplayDialog_isTransparent");
			List<SShape> shapes = selector.getShapes();
			// Model IDs are copied into a separate list before the selection is cleared, so the
			// second loop works from that copy and fetches each model again from the view by ID.
			ArrayList<Integer> list = new ArrayList<Integer>();
			
			for (int i = 0; i < shapes.size(); i++)
			{
				SShape shape = shapes.get(i);
				if (shape instanceof SModel)
				{
					SModel model = (SModel)shape;
					if(model!=null){
						list.add(model.getID());
					}					
				}
			}
			
			selector.clear();
			
			for (int i : list)
			{
				SModel model = sView.getModel(i);
				sView.setModelTransparent(model, false);
			}
			selector.fireSelectEvent();
			sView.refresh();

		}
	}

	/**
	 * Used by the preset swatches. Marking the colour as picked keeps the OK handler from
	 * replacing it with the default.
	 */
	private void setColorFromHex(String hexStr){
		int col = Color.parseColor(hexStr);
		red = Color.red(col);
		green = Color.green(col);
		blue = Color.blue(col);
		colorPicked = true;
	}
	
	
}
