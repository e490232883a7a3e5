/*
 * Floating note toolbar for an SView model: its buttons start and stop text, voice and
 * sequence-number note commands on the frame's MeasureManager2 panel, toggle freehand gesture
 * painting, open the gesture-note dialog, edit, save or delete the selected notes, and confirm
 * closing. Touches arrive in onTouchUp, which dispatches on the view id; toggles compare the
 * panel's current command type and either switch commands or fall back to editing. Gesture
 * painting swaps in gestureTouchListener as the SView touch listener and overlays a
 * GestureController view on main_view_content until stopGesturePaint removes both. Closing goes
 * through restoreBackground, which clears measures, resets the panel and dismisses the popup, and
 * the selection shape type set in highlightBackground is restored from the SView select type.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;

import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.SGeoAttribute.GeoType;
import ht.svbase.model.SShape;
import ht.svbase.model.SShape.ShapeType;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.SequenceNumberNote;
import ht.svbase.note.TextNote;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.note.VoiceNote;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewListener;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.SelectType;
import ht.svbase.views.Selector;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.gesture.GestureController;
import ht.sview.measure.MeasureCommand;
import ht.sview.measure.MeasureCommand.MeasureType;
import ht.sview.measure.MeasureManager2;
import ht.sview.measure.MeasureSettings;
import ht.sview.measure.VoiceNoteMeasure;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.EmojiUtil;
import ht.sview.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteDialog extends PopupBase {
	/**
	 * Text-note edit dialog; kept in a field so the text watcher and the OK handler can dismiss it
	 * when the stored note changes or disappears.
	 */
	private AlertDialog editDialog;
	/**
	 * Context of the SView passed to editNote, used for messages and analytics from inside the
	 * edit dialogs.
	 */
	private Context dialogContext;
	/**
	 * Text note being edited, with its text and GUID as they were when editing began; the GUID is
	 * used to re-fetch the live note and the text to detect a change made meanwhile.
	 */
	private TextNote textNote;
	private String originalText;
	private String noteGuid;
	
    private String editedText = "";
    /**
     * "SView" preferences, read for the stored OpenGLESVersion; "Conference" preferences supply
     * loginNickname for the author check.
     */
    private SharedPreferences svPrefs;
    private SharedPreferences conferencePrefs;
    private boolean keepOpen = false;
    private SView sview;
   
    /**
     * Messages posted here carry a measure id in msg.what, which is played back as a voice note on
     * the handler's thread.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            int measureId = msg.what;
            editVoiceNote(measureId);
        }
    };

	/**
	 * onInit reads hostFrame, so hostFrame must be assigned before onInit is called. The super
	 * constructor runs before this assignment.
	 */
	public NoteDialog(View parentView, SView sview, SViewFrame frame) {
		super(parentView,SviewResources.LayoutResources.sview_dialog_voicenote,frame);
		bindContentLayout(SviewResources.IdResources.sview_dialog_voicenote);
		this.sview = sview;
		hostFrame = frame;
		onInit();
	}

	public SViewFrame getHostFrame(){
		return hostFrame;
	}
	
	public void setHostFrame(SViewFrame hostFrame) {
	    this.hostFrame = hostFrame;
	  }
	/**
	 * Package-visible frame that owns the panel, quick bar and command bar; set in the constructor
	 * before onInit.
	 */
	SViewFrame hostFrame;
	
    @Override
	 public void show2() {
    	super.show2();
  
	 }
   
	@Override
	public void onInit() {
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_gesturepaint));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_gesturenote));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_textnote));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_voicenote));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_sequencenumber));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_sequencenumberedit));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_save));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_remove));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_close));
		
    	// Preferences are loaded only once, so repeated onInit calls keep the existing instances.
    	if(svPrefs==null)
      	 {   
      	 svPrefs = hostFrame.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
      	 }
    	if(conferencePrefs==null)
    	 {   
    		conferencePrefs = hostFrame.getContext().getSharedPreferences("Conference", Context.MODE_PRIVATE);
    	 }
	}

	
	 @Override
	 protected void onTouchUp(View view) {
		 // Fetched once per touch; only the save branch checks it for null before use.
		 MeasureManager2 measureManager2=hostFrame.getPanel();
		 if( view.getId()==SviewResources.IdResources.sview_voicedialog_gesturepaint){
			 AnalyticsHelper.logEventWithLabel(getContext2(), "NotesDialog_gesturePaint");
			 SViewParameters parameters=hostFrame.getSView().getParameters();
			 int version=parameters.getOpenGLESVersion();
			 // The stored version defaults to 2 when none was saved, so painting is refused with
			 // one of two messages whenever the running context is not ES 2: the error message if
			 // the stored value is still 2, the other message otherwise.
			 int storedVersion=svPrefs.getInt("OpenGLESVersion", 2);
			 if(version!=2){				 
				 if(storedVersion==2){
					 UIHelper.showLongMessage(hostFrame.getContext().getString(SviewResources.StringResources.glesversion_error_msg));
				 }else{
					 UIHelper.showLongMessage(hostFrame.getContext().getString(SviewResources.StringResources.glesversion_msg));
				 } 
			 }else{
			    // Space points are hidden while painting and turned back on when the gesture-note
			    // button is used.
			    sview.getParameters().setIsShowSpacePoint(false);
				toggleGesturePaint();
			 }
		 }else if( view.getId()==SviewResources.IdResources.sview_voicedialog_gesturenote){
			 
			 sview.getParameters().setIsShowSpacePoint(true);
			 // Painting is stopped and its flag cleared first so the gesture-note dialog does not
			 // compete with the paint listener for touches.
			 stopGesturePaint();
			 gestureActive=false;
			 AnalyticsHelper.logEventWithLabel(getContext2(), "NotesDialog_gestureNote");
			 SViewParameters parameters=hostFrame.getSView().getParameters();
			 int version=parameters.getOpenGLESVersion();
			 int storedVersion=svPrefs.getInt("OpenGLESVersion", 2);
			 if(version!=2){				 
				 if(storedVersion==2){
					 UIHelper.showLongMessage(hostFrame.getContext().getString(SviewResources.StringResources.glesversion_error_msg));
				 }else{
					 UIHelper.showLongMessage(hostFrame.getContext().getString(SviewResources.StringResources.glesversion_msg));
				 }
				  
			 }else{
				 showMeasureDialog(null);
				 showing=false;
			 }
			    
			 }else if(view.getId()==SviewResources.IdResources.sview_voicedialog_textnote ){
				UIHelper.mHandler.sendEmptyMessage(101);
				toggleTextNote();
			}else if( view.getId()==SviewResources.IdResources.sview_voicedialog_voicenote){		
				UIHelper.mHandler.sendEmptyMessage(101);
				toggleVoiceNote();
			}else if(view.getId()==SviewResources.IdResources.sview_voicedialog_sequencenumberedit) {
				editNote(sview); 
			}else if(view.getId()==SviewResources.IdResources.sview_voicedialog_sequencenumber) {
				toggleSequenceNumber();
			}else if(view.getId()==SviewResources.IdResources.sview_voicedialog_save) {
				// The panel is switched to editing before saving so no note command is still
				// active during the save.
				if(measureManager2!=null){
				measureManager2.startEditing();
				}
				saveTextNote();
			}else if(view.getId()==SviewResources.IdResources.sview_voicedialog_remove) {
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
				deleteSelectedShapes();
			}else if(view.getId()==SviewResources.IdResources.sview_voicedialog_close) {
				showCloseConfirm();
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			}
			
			// Base handling runs after every branch, including ids not matched above.
			super.onTouchUp(view);
		}
	 
	/**
	 * True while freehand painting is on; flipped by toggleGesturePaint and forced to false
	 * whenever another note mode takes over.
	 */
	private boolean gestureActive = false;

	/**
	 * Turning painting on ends any active measure command except MEASURE_NONE by switching the
	 * panel to editing. It then routes SView touches through gestureTouchListener.
	 */
	public void toggleGesturePaint() {
		MeasureType current;
		if (!gestureActive) {

			contentView.findViewById(SviewResources.IdResources.sview_voicedialog_gesturepaint).setPressed(true);
			MeasureManager2 manager = hostFrame.getPanel();
			if (manager != null) {
				MeasureCommand command = manager.getCurrent();
				if (command != null) {
					current = command.getMeasureType();
					if (current != MeasureType.MEASURE_NONE) {
						manager.startEditing();
						UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
					}
				}
			}

			// The controller is created once and reused across toggles.
			if (gesturePanel == null) {
				gesturePanel = new GestureController(hostFrame);
			}
			sview.setTouchListener(gestureTouchListener);
		} else {
			stopGesturePaint();

		}
		// Flipped after either branch, so the flag always matches the button's pressed state set
		// above or in stopGesturePaint.
		gestureActive = !gestureActive;
	}

	/**
	 * Undoes painting: unpresses the button, clears the SView touch listener so normal touch
	 * handling resumes, and detaches the overlay.
	 */
	public void stopGesturePaint() {
		contentView.findViewById(SviewResources.IdResources.sview_voicedialog_gesturepaint).setPressed(false);
		sview.setTouchListener(null);
		removeGestureView();
	}

	/**
	 * Clears strokes on the plain gesture view and, when a container has been set, detaches the
	 * SView gesture view from it; both views stay in the controller for reuse.
	 */
	public void removeGestureView()
    {
        if (gesturePanel != null)
        {
        	gesturePanel.getPlainGestureView().clear2();
        	if (gesturePanel.getContainer()!=null)
           	gesturePanel.getContainer().removeView(gesturePanel.getSViewGestureView());
        }

    }
	
	GestureController gesturePanel = null;
	/**
	 * Set on touch-down only when the touch hits a model shape; move and up events are forwarded
	 * to the gesture view only while it is true.
	 */
	public boolean touchConsumed = false;
	
	SViewListener.TouchListener gestureTouchListener = new SViewListener.TouchListener()  {
	    public boolean onTouch(SView view, MotionEvent event)
	    { 	
	        // Consuming every raw touch keeps the SView from handling it itself while painting is
	        // on.
	        return true;
	    }
	    public void onSingleTouchUp(SView view, MotionEvent event)
	    { 
	    	super.onSingleTouchUp(view, event);
	    		if (gesturePanel != null && touchConsumed)
	    		gesturePanel.getSViewGestureView().dispatchTouchEvent (event);
	    	// Reset on every lift so the next gesture must hit a shape again at touch-down.
	    	touchConsumed = false;
	    }
	    public boolean onSingleTouchMove(SView view, MotionEvent event)
	    { 	
	    	if (gesturePanel != null && touchConsumed)
    		gesturePanel.getSViewGestureView().dispatchTouchEvent (event);
	        return super.onSingleTouchMove(view, event);
	    }
	    
	    public void onSingleTouchDown(SView view, MotionEvent event)
	    {
	    	super.onSingleTouchDown(view, event);
	    	ViewGroup container = (ViewGroup) hostFrame.findViewById(SviewResources.IdResources.main_view_content);
	    	// Only single-finger touches start a stroke; multi-finger events leave touchConsumed
	    	// as it was.
	    	if(event.getPointerCount()==1){
	    		long shape = ShapeNatives.selectShape(event.getX(), event.getY(), ShapeType.SHAPE_MODEL.getValue(),
						GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), sview.getNativeViewID());
		    	// selectShape returns -1 when no model shape lies under the touch point; then
		    	// interception is turned off so the SView handles the touch.
		    	if (shape != -1)
		    	{
		    		touchConsumed = true; 
		    		gestureTouchListener.setIntercept(touchConsumed);
		    		if (gesturePanel == null)
		    			gesturePanel = new GestureController(hostFrame);
		    		// Added only when detached, so repeated strokes never add the same view to the
		    		// container twice.
		    		if (gesturePanel.getSViewGestureView().getParent() == null)
		    			container.addView(gesturePanel.getSViewGestureView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		    		gesturePanel.setContainer(container);
		    		// The down event is forwarded so the stroke starts at the touch point rather
		    		// than at the first move.
		    		gesturePanel.getSViewGestureView().dispatchTouchEvent(event); 	       
		    	}
		    	else {
		    		touchConsumed = false;
		    		gestureTouchListener.setIntercept(touchConsumed);
		    	}
	    	}
	    	
	    }
    };
    
    /**
     * Created lazily on first use and reused for later openings.
     */
    public GestureNoteDialog2 measureDialog = null;
    public void showMeasureDialog(GestureController gPanel)
    {
        if (measureDialog == null) {
        	if(sview==null){
        		sview=hostFrame.getSView();
        	}
            measureDialog = new GestureNoteDialog2(contentView,sview,hostFrame);
        }
        // Content is measured first so getWidth2 and getHeight2 return real sizes for placement.
        measureDialog.measureContent();
        if(Build.VERSION.SDK_INT !=24){
        	Activity activity =(Activity)hostFrame.getContext();
            DisplayMetrics metrics=DeviceHelper.GetScreenInfo(activity);
            // Centers the dialog horizontally at the bottom of the screen: with a 1080-pixel-wide,
            // 1920-pixel-high display and a 600 by 300 dialog, offsetX is 540 - 300 = 240 and
            // offsetY is 1920 - 300 = 1620.
            offsetX=  metrics.widthPixels/2 - measureDialog.getWidth2()/2;
            offsetY=   ((Activity)hostFrame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - measureDialog.getHeight2();
            measureDialog.setLocation(Gravity.NO_GRAVITY, offsetX, offsetY,false);
        }else{
        	Activity activity =(Activity)hostFrame.getContext();
        	DisplayMetrics metrics= ScreenUtil.getScreenInfo(activity);
            int left=  metrics.widthPixels/2 - measureDialog.getWidth2()/2;
            measureDialog.setAnchor(hostFrame, left, -measureDialog.getHeight2(),false);
        }
        measureDialog.show2();
        // onTouchUp passes null, so each opening creates a fresh controller whose plain gesture
        // view is added to the container below.
        if (gPanel == null)
    		gPanel = new GestureController(hostFrame);
        ViewGroup container = (ViewGroup) hostFrame.findViewById(SviewResources.IdResources.main_view_content);
        container.addView(gPanel.getPlainGestureView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
        gPanel.setContainer(container);
        measureDialog.setGestureNote(gPanel);
    	// This toolbar's content and the quick bar are hidden while the gesture-note dialog is
    	// shown.
    	contentView.findViewById(SviewResources.IdResources.sview_dialog_voicenote).setVisibility(View.GONE);
        hostFrame.getQuickBar().hideBar();
    }
    
    /**
     * Toggle: if another note command is active, painting stops, that command closes and a
     * text-note command starts; if a text-note command is already active the panel returns to
     * editing and the tip is cancelled; with no command, one is simply started.
     */
    public void toggleTextNote() {
		MeasureManager2 manager=hostFrame.getPanel();
		if(sview!=null){
			MeasureCommand command=manager.getCurrent();
			if(command!=null) {
	    		if(command.getMeasure().getMeasureType()!=Measure.MEASURE_TEXT_NOTE) {
	    			stopGesturePaint();
	    			gestureActive = false;
	    			manager.closeCurrent();
	    			manager.start(MeasureType.MEASURE_TEXT_NOTE, Measure.MEASURE_TEXT_NOTE);
	    		}else{
	    			manager.startEditing();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			}   		
			}else{
				manager.start(MeasureType.MEASURE_TEXT_NOTE, Measure.MEASURE_TEXT_NOTE);
		}
		} 
    }
    
  /**
   * Same toggle rule as toggleTextNote, applied to voice notes.
   */
  public void toggleVoiceNote(){
		MeasureManager2 manager=hostFrame.getPanel();
		if(sview!=null){
			MeasureCommand command=manager.getCurrent();
			if(command!=null) { 
	    		if(command.getMeasure().getMeasureType()!=Measure.MEASURE_VOICE_NOTE) {
	    			stopGesturePaint();
	    			gestureActive = false;
	    			manager.closeCurrent();
	    			manager.start(MeasureType.MEASURE_VOICE_NOTE, Measure.MEASURE_VOICE_NOTE);
	    		}else{
	    			manager.startEditing();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			}   		
			}else{
				manager.start(MeasureType.MEASURE_VOICE_NOTE, Measure.MEASURE_VOICE_NOTE);
		}
		}
  }
  /**
   * Same toggle rule, comparing the measure's type with the sequence-number note type but starting
   * the panel's MEASURE_SEQUENCE_NUM command.
   */
  public void toggleSequenceNumber(){
		MeasureManager2 manager=hostFrame.getPanel();
		if(sview!=null){
			MeasureCommand command=manager.getCurrent();
			if(command!=null) { 
	    		if(command.getMeasure().getMeasureType()!=Measure.MEASURE_SEQUENCE_NUMBER_NOTE) {
	    			stopGesturePaint();
	    			gestureActive = false;
	    			manager.closeCurrent();
	    			manager.start(MeasureType.MEASURE_SEQUENCE_NUM, Measure.MEASURE_SEQUENCE_NUMBER_NOTE);
	    		}else{
	    			manager.startEditing();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			}   		
			}else{
				manager.start(MeasureType.MEASURE_SEQUENCE_NUM, Measure.MEASURE_SEQUENCE_NUMBER_NOTE);
		}
		}
  }
  
  /**
   * Text-watcher state: savedText is the text snapshot taken before each change and restored when
   * an emoji is inserted; emojiBlocked suppresses the snapshot and the emoji check during that
   * restoring setText and is cleared by the change it triggers.
   */
  private int selectionEnd;
	private String savedText;
	private boolean emojiBlocked;
	/**
	 * Expects measureId to name a VoiceNote in the SView's measure manager; a new VoiceNoteMeasure
	 * is built for each playback.
	 */
	public void editVoiceNote(int measureId) {
	    MeasureManager mManager = sview.getMeasureManager();
	    SShape sShape = mManager.getMeasureById(measureId);
	    VoiceNoteMeasure voiceMeasure = new VoiceNoteMeasure(getFrame());
	    voiceMeasure.startPlayback((VoiceNote) sShape);
	}

	public void deleteSelectedShapes() {
		Selector selector = sview.getSelector();
		List<SShape> shapes = selector.getShapes();
		// Measures are copied out first so the removal loop iterates a separate list while
		// removeShape changes the selector; selected shapes that are not measures stay selected.
		List<SShape> measures = new ArrayList<>();
		if (shapes != null && shapes.size() > 0) {
			MeasureManager measureManager = sview.getMeasureManager();
			for (SShape shape : shapes) {
				if (shape instanceof Measure) {
					measures.add(shape);
				}
			}
			// Each deletion records the macro matching the note kind, then drops the shape from
			// the selection and from the measure manager.
			for (SShape shape : measures) {
				Measure measure = (Measure) shape;
				if (measure instanceof TextNote) {
					MacroFactory.deleteTextNote(sview, measure);
				} else if (measure instanceof ThreeDGestureNote) {
					MacroFactory.deleteGestureNote(sview, measure);
				} else if (measure instanceof Measure) {
					MacroFactory.deleteMeasureMacro(sview, measure);
				}
				selector.removeShape(shape);
				measureManager.remove(measure);
			}
			// Logged only when the selection was non-empty.
			AnalyticsHelper.logEventWithLabel(getContext2(), "NotesDialog_remove");
		}
	}

	/**
	 * Does nothing until a root model is loaded and the quick bar provides a save dialog; the view
	 * is saved with the "TextNote_" prefix.
	 */
	public void saveTextNote() {
		if (sview.getRootModel() != null) {
			SaveViewDialog saveDialog = getFrame().getQuickBar().getSaveViewDialog();
			if (saveDialog != null) {
				saveDialog.save("TextNote_");
				AnalyticsHelper.logEventWithLabel(getContext2(), "NotesDialog_save");
			}
		}
	}

	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		// The bars are shown again only when the SView config is not enabled.
		if (!SViewFrame.getSViewConfig().getEnabled()) {
			hostFrame.getCommandBar().showCommandBar();
			hostFrame.getQuickBar().showBar();
		}
		MeasureManager measureManager = sview.getMeasureManager();
		// Outside macro recording every measure is cleared; while recording only sequence-number
		// notes are cleared, so other notes stay in the recorded scene.
		if (!sview.getMacrosManager().isRecord()) {
			measureManager.clear();
		} else if (sview.getMacrosManager().isRecord()) {
			measureManager.clearSequenceNumberNote();
		}
		stopGesturePaint();
		// Painting, measure settings and the panel are all reset before the popup closes, so
		// reopening starts from a neutral state.
		MeasureSettings.setMode(0);
		MeasureSettings.reset();
		hostFrame.getPanel().reset();
		getPopup().dismiss();
	}

	@Override
	protected void onStateChanged() {
		if(sview!=null){
			MeasureManager2 manager=hostFrame.getPanel();
			MeasureCommand command=manager.getCurrent();
			if(command!=null) {
			MeasureType current=command.getMeasureType();
			contentView.findViewById(SviewResources.IdResources.sview_voicedialog_sequencenumber).setPressed(current == MeasureType.MEASURE_SEQUENCE_NUM);
			contentView.findViewById(SviewResources.IdResources.sview_voicedialog_textnote).setPressed(current == MeasureType.MEASURE_TEXT_NOTE);
			contentView.findViewById(SviewResources.IdResources.sview_voicedialog_voicenote).setPressed(current == MeasureType.MEASURE_VOICE_NOTE);
			}else{
				contentView.findViewById(SviewResources.IdResources.sview_voicedialog_sequencenumber).setPressed(false);
				contentView.findViewById(SviewResources.IdResources.sview_voicedialog_textnote).setPressed(false);
				contentView.findViewById(SviewResources.IdResources.sview_voicedialog_voicenote).setPressed(false);
			}
			}
	}
	
	/**
	 * Only the positive button closes the toolbar; it also restores the selection shape type from
	 * the SView's current select type.
	 */
	public void showCloseConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext2());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(SviewResources.StringResources.closenotedialog);
        builder.setPositiveButton(SviewResources.StringResources.sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	dialog.dismiss();
                    	restoreBackground();
                		AnalyticsHelper.logEventWithLabel(getContext2(), "NotesDialog_close");
                		sview.getModelView().setSelShapeType(selectShapeType());
                    }
                });
        builder.setNegativeButton(SviewResources.StringResources.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
	}
   
	/**
	 * Maps the SView select type to a shape type: Edge to SHAPE_EDGE, Point to SHAPE_POINT,
	 * Surface to SHAPE_FACE, and anything else to SHAPE_MODEL.
	 */
	public ShapeType selectShapeType() {
		SelectType type = sview.getSelectType();
		ShapeType shapeType = ShapeType.SHAPE_MODEL;
		if (type == SelectType.Edge) {
			shapeType = ShapeType.SHAPE_EDGE;
		} else if (type == SelectType.Point) {
			shapeType = ShapeType.SHAPE_POINT;
		} else if (type == SelectType.Surface) {
			shapeType = ShapeType.SHAPE_FACE;
		} 
		return shapeType;
	}
	@Override
    protected void highlightBackground(){
		MeasureManager2 panel=getHostFrame().getPanel();
		panel.start(MeasureType.MEASURE_EDIT, 0);
		getHostFrame().getSView().getModelView().setSelShapeType(ShapeType.SHAPE_NOTE);
	}
	private String sequenceText;
	/**
	 * Works on exactly one selected shape: none returns quietly, several show a tip, and a single
	 * sequence-number or text note opens an edit dialog; other shape kinds are ignored.
	 */
	public void editNote(final SView view){
		if(view==null){
			return;
		}
		final List<SShape> shapes=view.getSelector().getShapes();
		if(shapes.size()==0){
			return ;
		}
		if(shapes.size()>1){
			UIHelper.showMacroMessage(view.getContext(), view.getContext().getString(SviewResources.StringResources.measure_noteedittip));
			
		}else{
			final SShape shape=shapes.get(0);
		  if(shape instanceof SequenceNumberNote){
			  final SequenceNumberNote note=(SequenceNumberNote) shape;
			  dialogContext = view.getContext();
		        final EditText input = new EditText(dialogContext);
		        input.setHint(SviewResources.StringResources.annotatewords);
		        // Phone input type brings up a numeric keypad for the sequence number.
		        input.setInputType(InputType.TYPE_CLASS_PHONE);

		        sequenceText =note.getText();
		        input.setText(sequenceText);
		        input.setFocusable(true);
		        input.setFocusableInTouchMode(true);
		        input.requestFocus();

		        new AlertDialog.Builder(hostFrame.getContext())
		                .setIcon(android.R.drawable.ic_menu_edit).setView(input)
		                .setTitle(SviewResources.StringResources.notation).setCancelable(false)
		                .setPositiveButton(SviewResources.StringResources.sure, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	editedText = input.getText().toString();
		            			AnalyticsHelper.logEventWithLabel(dialogContext, "NotesDialog_numberEdit");
		            			// Unchanged text does nothing; changed text must match one or more
		            			// digits, so "12" is applied while "1a" or an empty string shows
		            			// the error and clears the input.
		            			if (!editedText.equals(note.getText())) {
		            				if (!editedText.matches("^\\d+$")) {
		            					UIHelper.showMessage(dialogContext.getString(SviewResources.StringResources.sequenceNumberEdit));
		            					input.setText("");
		            					editedText = "";
		            				} else {
		            				
		            					note.editText(editedText);
										note.setText(editedText);
		            				}

		            			}
		                    }
		                }).setNegativeButton(SviewResources.StringResources.cancel, new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        input.setText("");
		                        editedText = "";
		                    }
		                }).show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		  }else if(shape instanceof TextNote){
				textNote=(TextNote) shape;
				originalText = textNote.getText();
				noteGuid=textNote.getGUID();
				dialogContext = view.getContext();
				final EditText input = new EditText(dialogContext);
				input.setHint(SviewResources.StringResources.annotatewords);
				// For a note written by someone other than the logged-in user, the "author:"
				// prefix is removed before editing: author "guest" with text "guest:hello" gives
				// "hello". loginNickname falls back to the device model when unset.
				String textNoteText = textNote.getText();
				// Strip the "author:" prefix before editing
		    	if (!textNote.getAuthor().equals(conferencePrefs.getString("loginNickname", Build.MODEL)) && textNoteText.startsWith(textNote.getAuthor() + ":")) {
		    		textNoteText = textNoteText.substring(textNote.getAuthor().length() + 1);
		    	}
				input.setText(textNoteText);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				input.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// On every keystroke the live note is re-fetched by GUID; if it is gone or
						// its text no longer equals the text read when editing began, a message is
						// shown and the dialog closes.
						TextNote storedNote = (TextNote) hostFrame.getSView().getMeasureManager().getMeasureByGUID(noteGuid);
						if (storedNote != null && textNote != null) {
							String source = storedNote.getText();
							if (!originalText.equals(source)) {
								UIHelper.showLongMessage(dialogContext.getString(SviewResources.StringResources.notes_source_changed));
								editDialog.dismiss();
							} else if (!emojiBlocked) {
		 		    		
									if ((textNote == null || shapes.size() == 0)) {
	 		    				editDialog.dismiss();
		 		    			return;
	 		    		
		 		    		}
	 		    		
		 		    		// Insertions of two or more chars are checked for emoji, since an
		 		    		// emoji outside the basic plane takes two Java chars; when one is
		 		    		// found the pre-change text is restored and the cursor moved to its
		 		    		// end.
		 		    		int insertLength=count;
		 		    		if (insertLength >= 2 && EmojiUtil.containsEmoji(s.subSequence(start, start+count).toString()))
		 		    		{
		 		    			emojiBlocked = true;
		 		    			UIHelper.showMacroMessage(sview.getContext(),sview.getContext().getString(SviewResources.StringResources.unSupportEmoji));
		 		    			input.setText(savedText);
		 		    			Editable spannable = input.getText();
		 		    				if(spannable instanceof Spannable)
		 		    				Selection.setSelection((Spannable)spannable, spannable.length());
		 		 	    		}
		 		    	}else{
		                    		// Reached by the nested change from the restoring setText
		                    		// above, which re-enables checking for the next edit.
		                    		emojiBlocked = false;
		                    	}
		                    } else {
		                    	UIHelper.showLongMessage(dialogContext.getString(SviewResources.StringResources.notes_source_deleted));
		                    	editDialog.dismiss();
		                    }
	            	}
	            	
	            	@Override
	            	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            		// The snapshot is skipped while blocked so the restore does not overwrite
	            		// savedText with the emoji-bearing text.
	            		if (!emojiBlocked) {
	            			selectionEnd = input.getSelectionEnd();
	                        savedText = s.toString();
	            		}
	            	}
	            	
	            	@Override
	            	public void afterTextChanged(Editable s) {
	            	}
				});
				editDialog = new AlertDialog.Builder(hostFrame.getContext())
						.setIcon(android.R.drawable.ic_menu_edit).setView(input)
						.setTitle(SviewResources.StringResources.notation).setCancelable(false)
						.setPositiveButton(SviewResources.StringResources.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								editedText = input.getText().toString();
								// The same staleness checks run again on OK, because the note may
								// have been deleted or changed after the last keystroke.
								TextNote current = (TextNote) hostFrame.getSView().getMeasureManager().getMeasureByGUID(noteGuid);
								if (current == null) {
									UIHelper.showLongMessage(dialogContext.getString(SviewResources.StringResources.notes_source_deleted));
									return;
								} else {
									String source = current.getText();
									if (!originalText.equals(source)) {
										UIHelper.showLongMessage(dialogContext.getString(SviewResources.StringResources.notes_source_changed));
										editDialog.dismiss();
										return;
									}
								}
								if (textNote == null || !editedText.equals(textNote.getText())) {
									// For notes written by another user the "author:" prefix is
									// added back, so "hello2" by author "guest" is stored as
									// "guest:hello2".
									if (!(textNote.getAuthor().equals(conferencePrefs.getString("loginNickname", Build.MODEL)))) {
										editedText = textNote.getAuthor() + ":" + editedText;
									}
									textNote.editText(editedText);
									textNote.setText(editedText);
									// The edit is recorded as a macro and the selection cleared so
									// the edited note is no longer highlighted.
									MacroFactory.editTextNote(sview, textNote);
									view.getSelector().clear();
								}

							}
						}).setNegativeButton(SviewResources.StringResources.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								input.setText("");
								editedText = "";
								view.getSelector().clear();
							}
						}).show();

				// Forces the soft keyboard to show as soon as the dialog opens.
				editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			}
		
		}
		}
		
	 public void setKeepOpen(boolean keepOpen) {
	        this.keepOpen  = keepOpen;
	 }
}
