/*
 * Drives the viewer's model command bar, a row of buttons whose touches onViewTouched routes to
 * popups (notes, sections, measurement, explosion, animation, walkthrough, person info), to
 * training tasks, to model coloring and to saving. Popups are created lazily and anchored to their
 * buttons. showDialog places each one and records it in activePopup, where getActiveDialog,
 * clearContainer and reset find it again. Showing a popup hides the bar, and the toggle button
 * reopens it. Coloring either gives sub-models random colors cached per prototype ID or applies
 * one picked color to the selection. Saving offers a snapshot, an overwrite, or a save-as into a
 * numbered folder, written on a background thread.
 */
package ht.sview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.SColor;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.SelectType;
import ht.svbase.views.Selector;
import ht.sview.bean.CTPictureBean;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.ctpanel.NewMeasureDialog;
import ht.sview.ctpanel.SectionDialog;
import ht.sview.ct.widget.PeopleInfoPopup;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.AnimationDialog;
import ht.sview.dialog.ExplosiveDialog;
import ht.sview.dialog.InConferenceView;
import ht.sview.dialog.MeasureDialog2;
import ht.sview.dialog.SectionDialog2;
import ht.sview.dialog.SectionDialog3;
import ht.sview.frame.ModelBarController;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.measure.MeasureCommand;
import ht.sview.training.TrainingManager;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.walkthrough.WalkthroughDialog;
import ht.sview.widget.ColorPickerView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fills in the ModelBarController hooks. It keeps per-instance state (popups, picker color, save
 * names) that several methods read and write in sequence, so calls are expected on one bar
 * instance.
 */
public class ModelCommandBar extends ModelBarController {
    private static final String TAG = "ASViewCommandBar";
    /**
     * Created in the constructor and used for the practice and exam buttons and, in reset, to
     * re-lay out the training panels while its button panel is showing.
     */
    public TrainingManager trainingManager = null;
    /**
     * Reused by logEventWithParam, which clears it before each call, so every logged event carries
     * exactly one key/value pair.
     */
    private Map<String, String> eventParams = new HashMap<String, String>();
    /** The bar's row of sub-items that HomeActivity clears with its caches; this bar builds none. */
    public SubBar subBar = null;

    /**
     * items is final, so callers empty or fill the same list rather than replacing it.
     */
    public static class SubBar {
        public final List<View> items = new java.util.ArrayList<View>();
    }

    /**
     * Set when the picker wheel or a preset button chooses a color, and reset each time
     * showColorPicker opens. While false, the OK button applies a fixed fallback color.
     */
    private boolean colorChanged = false;
    /**
     * The last popup passed to showDialog. It stays set after that popup closes, so
     * getActiveDialog checks isShowing2 before treating it as active.
     */
    private PopupBase activePopup = null;

    /**
     * Looked up on the frame rather than in the bar container, so it stays reachable while the
     * container is GONE and can reopen it.
     */
    private View toggleButton = null;
    private LinearLayout modelInfoView = null;
    private LinearLayout singleColorView = null;

    SViewParameters parameters = null;
    /**
     * Replaced with a fresh popup on every showModelInfo call that finds pictures.
     */
    public PeopleInfoPopup ctPicturePopup = null;

    /**
     * setFrame and the training manager come before initViews, because initViews looks up views
     * through frame and its touch handling uses trainingManager.
     */
    public ModelCommandBar(SViewFrame frame) {
        super(frame);
        setFrame(frame);

        trainingManager = new TrainingManager(frame);
        setTrainingManager(trainingManager);

        initViews();
    }

    public TrainingManager getTrainingManager() {
        return trainingManager;
    }

    public void setTrainingManager(TrainingManager trainingManager) {
        this.trainingManager = trainingManager;

    }

    @Override
    protected void hideColorRows() {
        // Each listed button is shown or hidden from the current user's layout flags. The
        // all-model color, material rendering and single-model color buttons all follow
        // showSetColor. Buttons not listed here (practice, exam, share, save, repair, toggle) keep
        // their layout visibility.
        ViewConfig.LayoutFlags flags = SApplication.getInstance().getUserInfo().getLayout();
        ViewGroup container = getContainer();

        setViewVisible(container, R.id.sview_modelbar_note, flags.showAnnotation);
        setViewVisible(container, R.id.sview_modelbar_gesturenote, flags.showGesture);
        setViewVisible(container, R.id.sview_modelbar_section, flags.showSection);
        setViewVisible(container, R.id.sview_modelbar_ctsection, flags.showCT);
        setViewVisible(container, R.id.sview_modelbar_walking, flags.showWalkThrough);
        setViewVisible(container, R.id.sview_modelbar_explosive, flags.showExplosion);
        setViewVisible(container, R.id.sview_modelbar_measure, flags.showMeasure);
        setViewVisible(container, R.id.sview_modelbar_ctmeasure, flags.showCTMeasure);
        setViewVisible(container, R.id.sview_modelbar_ani, flags.showAnimation);
        setViewVisible(container, R.id.sview_modelbar_allmodelcolor, flags.showSetColor);
        setViewVisible(container, R.id.sview_modelbar_materialrendering, flags.showSetColor);
        setViewVisible(container, R.id.sview_modelbar_singlemodelcolor, flags.showSetColor);
        setViewVisible(container, R.id.sview_notedialog_modelinfo, flags.showModelInfo);
        setViewVisible(container, R.id.sview_modelbar_person, flags.showPresonInfo);
    }

    @Override
    public void initViews() {
        // Must run first, because every later lookup goes through container.
        setContainer((ViewGroup) frame.findViewById(R.id.sview_frame_commandbar));

        // Each button reports to this bar's touch listener, which ends up in onViewTouched, where
        // the view ID selects the action.
        container.findViewById(R.id.sview_modelbar_note).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_gesturenote).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_section).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_ctsection).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_person).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_explosive).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_measure).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_ctmeasure).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_ani).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_practice).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_exam).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_allmodelcolor).setOnTouchListener(this);
        singleColorView = (LinearLayout) container.findViewById(R.id.sview_modelbar_singlemodelcolor);
        singleColorView.setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_share).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_savefile).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_walking).setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_materialrendering).setOnTouchListener(this);

        modelInfoView = (LinearLayout) container.findViewById(R.id.sview_notedialog_modelinfo);
        modelInfoView.setOnTouchListener(this);
        toggleButton = frame.findViewById(R.id.sview_modelbar_commandbar);
        toggleButton.setOnTouchListener(this);
        container.findViewById(R.id.sview_modelbar_repair).setOnTouchListener(this);
        // Applies the layout flags once the listeners are attached.
        refreshState();
    }

    @Override
    public void refreshState() {
        hideColorRows();
    }

    @Override
    public boolean onViewTouched(View view) {
        ASViewActivity.instance.hideMaterialList();
        if (getSView2().getRootModel() == null) {
            UIHelper.showMessage("" + getFrame().getResources().getString(R.string.openmodelfirst));
        } else if (view.getId() == R.id.sview_notedialog_modelinfo) {
            logEvent("CommandBar_modelInfo");
            showModelInfo();
        } else if (view.getId() == R.id.sview_modelbar_materialrendering) {
            // Material rendering needs a non-empty VIP value in the preferences. Otherwise a
            // purchase hint is shown instead.
            if (TextUtils.isEmpty(PrefUtils.getVip(ASViewActivity.instance))) {
                UIHelper.showLongMessage(ASViewActivity.instance.getString(R.string.buyVip));
            } else {
                ASViewActivity.instance.resetMaterials();
            }
        } else if (view.getId() == R.id.sview_modelbar_note) {
            logEvent("CommandBar_note");
            showDialog(getNoteDialog());
            // The quick bar is emptied and hidden so it does not overlap the note popup.
            ASViewActivity.instance.getQuickBar().clearContainer();
            ASViewActivity.instance.getQuickBar().getContainer().setVisibility(View.GONE);
        } else if (view.getId() == R.id.sview_modelbar_gesturenote) {
            ASViewActivity.instance.getQuickBar().clearContainer();
            logEvent("CommandBar_gestureNote");
        } else if (view.getId() == R.id.sview_modelbar_section) {
            logEvent("CommandBar_section");
            ASViewActivity.instance.getQuickBar().clearContainer();
            showDialog(getSectionDialog2());
        } else if (view.getId() == R.id.sview_modelbar_ctsection) {
            logEvent("CommandBar_section");
            ASViewActivity.instance.getQuickBar().clearContainer();
            showDialog(getCtSectionDialog());
        } else if (view.getId() == R.id.sview_modelbar_person) {
            logEvent("CommandBar_person");
            ASViewActivity.instance.getQuickBar().clearContainer();
            showDialog(getPersonDialog());
        } else if (view.getId() == R.id.sview_modelbar_explosive) {
            // Explosion only makes sense with more than one sub model
            if (getSView2().getRootModel().getSubModels() != null && getSView2().getRootModel().getSubModels().size() > 1) {
                logEvent("CommandBar_explosive");
                ASViewActivity.instance.getQuickBar().clearContainer();
                showDialog(getExplosiveDialog2());
            }
        } else if (view.getId() == R.id.sview_modelbar_measure) {
            logEvent("CommandBar_measure");
            showDialog(getColorDialog());
        } else if (view.getId() == R.id.sview_modelbar_ctmeasure) {
            logEvent("CommandBar_CTMeasure");
            showDialog(getCtMeasureDialog());
            ASViewActivity.instance.getQuickBar().clearContainer();
            ASViewActivity.instance.getQuickBar().getContainer().setVisibility(View.GONE);
        } else if (view.getId() == R.id.sview_modelbar_ani) {
            // openFile decides whether this model has animation data. If it returns false, no
            // dialog opens. If it returns true, explosion state is cleared before the player
            // dialog is shown.
            if (!getSView2().getAnimationPlayer().openFile()) {
                UIHelper.showMessage(getFrame().getResources().getString(R.string.noanifile));
            } else {
                logEvent("CommandBar_animation");
                getSView2().clearExplosive();
                showDialog(getAnimationDialog());
                ASViewActivity.instance.getQuickBar().clearContainer();
                ASViewActivity.instance.getQuickBar().getContainer().setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.sview_modelbar_practice) {
            logEvent("CommandBar_practice");
            InConferenceView conferenceView = ASViewActivity.instance.getQuickBar().jointConfigDialog;
            if (conferenceView != null) {
                // If the conference video is visible, an empty message 0 goes to its toggle
                // handler before the practice task starts. The exam branch below does the same.
                if (conferenceView.videoFrame.getVisibility() == View.VISIBLE)
                    conferenceView.videoToggleHandler.sendEmptyMessage(0);
            }
            // Practice and exam both use the model file path of the frame's SView.
            trainingManager.startPracticeTask(getFrame().getSView().getModelFile());
        } else if (view.getId() == R.id.sview_modelbar_exam) {
            logEvent("CommandBar_exam");
            InConferenceView conferenceView = ASViewActivity.instance.getQuickBar().jointConfigDialog;
            if (conferenceView != null) {
                if (conferenceView.videoFrame.getVisibility() == View.VISIBLE)
                    conferenceView.videoToggleHandler.sendEmptyMessage(0);
            }
            trainingManager.startExam(getFrame().getSView().getModelFile());
        } else if (view.getId() == R.id.sview_modelbar_allmodelcolor) {
            // Asks for confirmation first. The colors are applied only from the dialog's positive
            // button.
            confirmColorAllModels();
        } else if (view.getId() == R.id.sview_modelbar_singlemodelcolor) {
            ASViewActivity.instance.getQuickBar().clearContainer();
            logEvent("CommandBar_setModelColor");
            showColorPicker();
        } else if (view.getId() == R.id.sview_modelbar_share) {
            logEvent("CommandBar_share");
        } else if (view.getId() == R.id.sview_modelbar_savefile) {
            showSaveDialog();
        } else if (view.getId() == R.id.sview_modelbar_repair) {
            logEvent("CommandBar_repair");
            // Uses show2 directly instead of showDialog, so activePopup is not updated and the bar
            // stays as it is.
            getRepairDialog().show2();
        } else if (view.getId() == R.id.sview_modelbar_walking) {
            logEvent("3DQuickbar_walking");
            showDialog(getWalkthroughDialog());
        } else if (view.getId() == R.id.sview_modelbar_commandbar) {
            // Copies the current select mode into the model view, using the mapping in
            // getSelectShapeType.
            frame.getSView().getModelView().setSelShapeType(getSelectShapeType());
            ASViewActivity.instance.hideMaterialList();
            logEvent("3DQuickbar_commandBar");
            // Cancels any measuring hint through the shared UI handler, as clearContainer and
            // clearMeasures also do.
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
            if (frame.getAssemblyMoveDialog() != null) {
                frame.getAssemblyMoveDialog().dismiss2();
            }

            // Opening the bar first closes the quick bar's model info panel.
            if (container.getVisibility() == View.GONE) {
                dismissDialog(ASViewActivity.instance.getQuickBar().modelInfoDialog);
                // Decides what opening the bar does with the active popup. With none, the bar just
                // opens. With the note or measure dialog active, confirmCloseNote asks first, and
                // the bar opens only on confirmation. Any other popup is dismissed through
                // clearContainer before the bar opens.
                if (getActiveDialog() == null) {
                    toggleButton.setPressed(true);
                    toggleButton.setBackgroundResource(R.drawable.sview_buttonpress);
                    container.setVisibility(View.VISIBLE);
                } else if (getActiveDialog().equals(noteDialog) ||
                        getActiveDialog().equals(measureDialog2)) {
                    confirmCloseNote();
                } else {
                    clearContainer();
                    toggleButton.setPressed(true);
                    toggleButton.setBackgroundResource(R.drawable.sview_buttonpress);
                    container.setVisibility(View.VISIBLE);
                }
            } else {
                // Pressing the toggle again while the bar is visible only hides it. Any popup
                // stays as it is.
                hideCommandBar();
            }
        }
        return true;
    }

    /**
     * Maps the SView select mode to a shape type. Edge, Point and Surface map to their shape
     * types, and every other mode falls back to SHAPE_MODEL.
     */
    public SShape.ShapeType getSelectShapeType() {
        SelectType selType = frame.getSView().getSelectType();
        SShape.ShapeType selectType = SShape.ShapeType.SHAPE_MODEL;
        if (selType == SelectType.Edge) {
            selectType = SShape.ShapeType.SHAPE_EDGE;
        } else if (selType == SelectType.Point) {
            selectType = SShape.ShapeType.SHAPE_POINT;
        } else if (selType == SelectType.Surface) {
            selectType = SShape.ShapeType.SHAPE_FACE;
        }
        return selectType;
    }

    @Override
    public void reset() {
        if (getActiveDialog() != null) {
            // Passing the still-showing popup back through showDialog measures and places it again
            // and hides the bar once more.
            showDialog(activePopup);
        }
        if (trainingManager != null) {
            if (trainingManager.getButtonPanel().isShowing2()) {
                trainingManager.layoutAllPanels();
            }
        }

        // Re-applies the layout flags, as refreshState does.
        hideColorRows();
    }

    @Override
    public void clearContainer() {
        // activePopup is dismissed only while it is still showing. The measuring hint is then
        // hidden through the UI handler and the panel is reset.
        if (getActiveDialog() != null) {
            activePopup.dismiss2();
        }
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        frame.getPanel().reset();
    }

    @Override
    public void clearMeasures() {
        MeasureManager measureManager = getSView2().getMeasureManager();
        // Measurements are kept while the macro manager is recording. The hint cancel and panel
        // reset happen either way.
        if (!getSView2().getMacrosManager().isRecord()) {
            measureManager.clear();
        }
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        frame.getPanel().reset();
    }

    @Override
    public void showCommandBar() {
        toggleButton.setPressed(true);
        toggleButton.setBackgroundResource(R.drawable.sview_buttonpress);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCommandBar() {
        toggleButton.setPressed(false);
        toggleButton.setBackgroundResource(R.drawable.sview_button_bg);
        container.setVisibility(View.GONE);
    }

    @Override
    public PopupBase getActiveDialog() {
        if (activePopup != null && activePopup.isShowing2()) {
            return activePopup;
        }
        return null;
    }

    @Override
    public void showDialog(PopupBase popup) {
        // The popup must be measured before getWidth2 and getHeight2 give usable sizes for the
        // offsets below.
        popup.measureContent();
        // Centers the popup horizontally on the frame. Example: frame 1080 px wide, popup 600 px
        // wide gives (1080 - 600) / 2 = 240. Only the API 24 (Build.VERSION_CODES.N) branch uses
        // this value.
        int offsetX = (frame.getWidth() - popup.getWidth2()) / 2;

        // On every API level except N, the popup is placed at a fixed point: x = half the screen
        // width minus half the popup width, and y = display height minus popup height, so it sits
        // at the bottom center. On N it is anchored to the frame with a negative y offset of its
        // own height.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popup.setLocation(0, DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2 - popup.getWidth2() / 2, ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - popup.getHeight2(), false);
        } else {
            int offsetY = popup.getHeight2();

            popup.setAnchor(frame, offsetX, -offsetY, false);
        }
        popup.show2();

        // Recorded after show2, so getActiveDialog only reports popups that have actually been
        // shown.
        activePopup = popup;

        // Showing any popup through here always collapses the bar and unpresses the toggle button.
        hideCommandBar();
    }

    public void showModelInfo() {
        List<CTPictureBean> uFramUris = SApplication.getInstance().getPictureListU();
        // Nothing is shown when the application holds no CT pictures (null or empty list).
        if (uFramUris == null || uFramUris.size() == 0) {
            return;
        }
        // Measured with UNSPECIFIED specs so its natural width and height can be used to center
        // it.
        ctPicturePopup = new PeopleInfoPopup(getFrame().getContext(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctPicturePopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        if (!ctPicturePopup.isShowing()) {
            int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2 - ctPicturePopup.getContentView().getMeasuredWidth() / 2;
            int y = -UIHelper.dip2px(getSView2().getContext(), 260);

            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                int offsetX = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2 - ctPicturePopup.getContentView().getMeasuredWidth() / 2;
                // Outside API 24, the popup is placed at the bottom center, raised by its own
                // height plus the command bar container's height. On API 24 it drops down from the
                // frame, 260 dp upward.
                int offsetY = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - ctPicturePopup.getContentView().getMeasuredHeight() - container.getHeight();

                ctPicturePopup.showAtLocation(getSView2(), Gravity.NO_GRAVITY, offsetX, offsetY);
            } else {
                ctPicturePopup.showAsDropDown(frame, x, y);
            }
        } else {
            ctPicturePopup.dismiss();
        }
    }

    public SectionDialog2 sectionDialog2;
    public SectionDialog ctSectionDialog;

    /**
     * Built once and anchored to the section button, then re-measured on every call so showDialog
     * sees current sizes. The other lazy dialog getters below follow the same pattern.
     */
    public SectionDialog2 getSectionDialog2() {
        if (sectionDialog2 == null) {
            sectionDialog2 = new SectionDialog2(container.findViewById(R.id.sview_modelbar_section), getSView2(), frame);
        }
        sectionDialog2.measureContent();
        return sectionDialog2;
    }

    public SectionDialog getCtSectionDialog() {
        if (ctSectionDialog == null) {
            ctSectionDialog = new SectionDialog(container.findViewById(R.id.sview_modelbar_ctsection), getSView2(), frame);
        }
        ctSectionDialog.measureContent();
        return ctSectionDialog;
    }

    public SectionDialog3 personDialog;

    public SectionDialog3 getPersonDialog() {
        if (personDialog == null) {
            personDialog = new SectionDialog3(container.findViewById(R.id.sview_modelbar_person), getSView2(), frame);
        }
        personDialog.measureContent();

        return personDialog;
    }

    public ExplosiveDialog explosiveDialog2 = null;

    /**
     * Besides the lazy build, each call clears any current explosion on the view, so the dialog
     * always starts from an unexploded model.
     */
    public ExplosiveDialog getExplosiveDialog2() {
        if (explosiveDialog2 == null) {
            explosiveDialog2 = new ExplosiveDialog(container.findViewById(R.id.sview_modelbar_explosive), getSView2(), frame);
        }
        explosiveDialog2.measureContent();
        getSView2().clearExplosive();
        return explosiveDialog2;
    }

    public MeasureDialog2 measureDialog2 = null;
    NewMeasureDialog ctMeasureDialog = null;

    @Override
    public MeasureDialog2 getMeasureDialog() {
        // Closes the panel's current command before starting an edit measurement with argument 0.
        // The model view's selection is then switched to note shapes for as long as this dialog is
        // in use.
        frame.getPanel().closeCurrent();
        if (this.measureDialog2 == null) {
            this.measureDialog2 = new MeasureDialog2(container.findViewById(R.id.sview_modelbar_measure), getSView2(), frame);
        }
        this.measureDialog2.measureContent();

        getFrame().getPanel().start(MeasureCommand.MeasureType.MEASURE_EDIT, 0);
        getSView2().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_NOTE);
        return this.measureDialog2;
    }

    public NewMeasureDialog getCtMeasureDialog() {
        // Closes the current panel command, but unlike getMeasureDialog it starts no measurement.
        // setFrame is called only once, when the dialog is first built.
        frame.getPanel().closeCurrent();
        if (this.ctMeasureDialog == null) {
            this.ctMeasureDialog = new NewMeasureDialog(container.findViewById(R.id.sview_modelbar_ctmeasure), getSView2(), frame);
            ctMeasureDialog.setFrame(frame);
        }
        this.ctMeasureDialog.measureContent();
        return this.ctMeasureDialog;
    }

    public AnimationDialog animationDialog2 = null;

    @Override
    public AnimationDialog getAnimationDialog() {
        if (this.animationDialog2 == null) {
            this.animationDialog2 = new AnimationDialog(container.findViewById(R.id.sview_modelbar_ani), getSView2(), frame);
        }
        this.animationDialog2.measureContent();
        return animationDialog2;
    }

    WalkthroughDialog walkthroughDialog = null;

    public WalkthroughDialog getWalkthroughDialog() {
        if (this.walkthroughDialog == null) {
            // Anchored to a view found through frame instead of container, unlike the other
            // dialogs.
            this.walkthroughDialog = new WalkthroughDialog(frame.findViewById(R.id.sview_modelbar_walking), getSView2(), frame);
        }
        this.walkthroughDialog.measureContent();
        return this.walkthroughDialog;
    }

    /**
     * Caches one random color per prototype ID, so all instances of the same prototype get the
     * same color in a coloring run. Only the confirmation path of confirmColorAllModels clears it,
     * so a direct applyColorAll reuses earlier colors.
     */
    Map<Integer, SColor> colorByProtoType = new HashMap<>();

    @Override
    public void confirmColorAllModels() {
        String tip = getFrame().getResources().getString(R.string.allmodelcolortip);
        AlertDialog.Builder builder = UIHelper.showChoiceDialog(UIHelper.getDefaultContext(), R.string.tips,
                tip, R.string.cancel);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int res) {
                dialog.dismiss();
                logEvent("CommandBar_modelColor");
                applyColorAll();
                // Clearing after applying means the next confirmed run draws new colors for every
                // prototype.
                colorByProtoType.clear();
            }
        });
        builder.show();
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public void applyColorAll() {
        // Starts at the root model. The root itself gets a color only when it has no sub-models.
        assignColors(getSView2().getRootModel());
    }

    /**
     * Looks up the color for the model's prototype ID and draws and stores a random one when the
     * ID is new. Two models with prototype ID 7 therefore share one color.
     */
    private SColor colorForModel(SModel model) {
        SColor color = null;
        if (!colorByProtoType.containsKey(model.getProtoTypeID())) {
            color = randomColor();
            colorByProtoType.put(model.getProtoTypeID(), color);
        } else {
            color = colorByProtoType.get(model.getProtoTypeID());
        }
        return color;
    }

    private void assignColors(SModel model) {
        // getSubModels must return a list, not null, for this test. A leaf colors itself here, but
        // only when assignColors is called on it directly.
        if (model.getSubModels().isEmpty()){
            model.setInitColor(colorForModel(model));
        }else{
            // Each child is colored from the cache and then visited. A leaf child is colored twice
            // with the same cached color, so the result does not change.
            for (SModel subModel : model.getSubModels()) {
                subModel.setInitColor(colorForModel(subModel));
                assignColors(subModel);
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public SColor randomColor() {
        Random rand = new Random();
        // nextInt(256) already gives 0 to 255, so Math.abs leaves the values as they are. Dividing
        // by 255 maps each channel into 0 to 1, so 128 becomes about 0.502. Alpha is always 1.
        int[] rgb = {Math.abs(rand.nextInt(256)), Math.abs(rand.nextInt(256)), Math.abs(rand.nextInt(256))};
        return new SColor(rgb[0] / 255f, rgb[1] / 255f, rgb[2] / 255f, 1);
    }

    AlertDialog saveDialog2;

    @Override
    public void showSaveDialog() {
        String filePath = getSView2().getModelFile();
        if (filePath.toLowerCase().endsWith(".stl")) {
            saveDialog2 = new AlertDialog.Builder(frame.getContext()).setTitle(R.string.savefile).setItems(R.array.savestlitem, new SaveOptionListener()).create();
        } else if (filePath.toLowerCase().endsWith(".svl") || filePath.toLowerCase().endsWith(".svlx")) {
            saveDialog2 = new AlertDialog.Builder(frame.getContext()).setTitle(R.string.savefile).setItems(R.array.savesvlitem, new SaveOptionListener()).create();
        } else {
            saveDialog2 = new AlertDialog.Builder(frame.getContext()).setTitle(R.string.savefile).setItems(R.array.saveitem, new SaveOptionListener()).create();
        }
        saveDialog2.show();
    }

    /**
     * Matches an optional sign followed by digits with an optional fractional part, or by just an
     * optional fraction. "12", "-3.5" and ".5" match, and "v2" does not. Because the second
     * alternative is optional as a whole, the empty string matches too.
     */
    public static boolean isNumeric2(String str) {
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
    }

    /**
     * Shared between buildSavePath and the recursive findUniquePath, which overwrites saveName
     * when it finds a clash.
     */
    String saveName = "", baseName = "", extension = "";
    /**
     * Read once when the bar is created. Paths are built by appending names directly to this
     * string.
     */
    String modelDir = SApplication.downloadPath;

    @Override
    public String buildSavePath(String filePath) {
        saveName = "";
        baseName = filePath.substring(0, filePath.lastIndexOf("."));
        extension = filePath.substring(filePath.lastIndexOf("."), filePath.length());
        // Takes the text between the last underscore and the last dot. Example: "part_2.svl" gives
        // "2". It is numeric, so "_2" is removed and the base name becomes "part". replace removes
        // every "_2" in the base, not only the last one.
        String num = filePath.substring(filePath.lastIndexOf("_") + 1, filePath.lastIndexOf("."));
        if (isNumeric2(num))
            baseName = baseName.replace("_" + String.valueOf(num), "");
        // duplicateCount is 0 on entry, because each call resets it at the end, so the first
        // candidate is "part_0.svl".
        saveName = baseName + "_" + duplicateCount + extension;

        File folder = new File(modelDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // findUniquePath compares the candidate against these names and bumps the number until no
        // entry matches.
        File[] filesList = folder.listFiles();
        findUniquePath(saveName, filesList);
        // Reset so the next save starts counting from 0 again.
        duplicateCount = 0;
        return saveName;
    }

    /**
     * fileName and saveFile are set by saveModelFile. getNextSaveName and the background thread in
     * ResaveConfirmListener read saveFile later.
     */
    String fileName;
    String saveFile = "";
    /**
     * Counts clashes during one buildSavePath call.
     */
    int duplicateCount = 0;

    private String getNextSaveName() {
        // Drops the extension from saveFile. Example: "part_0.svl" gives "part_0".
        String name = saveFile.substring(0, saveFile.lastIndexOf("."));
        String prefix = "";
        File f;
        // Checks for a folder or file named without its extension. That is how
        // ResaveConfirmListener names the folders it creates.
        f = new File(modelDir + name);
        if (f.exists()) {
            prefix = name.substring(0, name.lastIndexOf("_") + 1);
            String num = name.substring(name.lastIndexOf("_") + 1, name.length());
            // The suffix after the last underscore is always numeric here, because buildSavePath
            // builds saveFile as base_count.extension. If folders part_0 and part_1 exist, the
            // loop stops at part_2.
            num = String.valueOf(Integer.parseInt(num) + 1);
            name = prefix + num;
            f = new File(modelDir + name);
            while (f.exists()) {
                num = String.valueOf(Integer.parseInt(num) + 1);
                name = prefix + num;
                f = new File(modelDir + name);
            }
        }
        // Always appends ".svl", whatever the original extension.
        return f.getName().concat(".svl");
    }

    @Override
    public void findUniquePath(String saveName, File[] filesList) {
        // Recursion restarts the scan with the renamed candidate each time a match is found.
        // Example: part_0.svl and part_1.svl both present leads to part_2.svl. Every renamed
        // candidate uses the .svl extension.
        for (File file : filesList) {
            String existingName = file.getName();

            // File names from listFiles hold no path separator, so this normally keeps the whole
            // name.
            String name = existingName.substring(existingName.lastIndexOf("/") + 1);

            if (name.equals(saveName)) {
                duplicateCount++;
                // Writes the field, not the parameter, which is how buildSavePath sees the final
                // name.
                this.saveName = baseName + "_" + duplicateCount + ".svl";
                findUniquePath(this.saveName, filesList);
                break;
            }
        }
    }

    @Override
    public void saveModelFile(String filePath) {
        if (filePath.toLowerCase().endsWith(".svl") || filePath.toLowerCase().endsWith(".stl") || filePath.toLowerCase().endsWith(".svlx")) {
            // The argument is used only for the extension check. The name is rebuilt from the
            // view's current model file.
            filePath = getSView2().getModelFile();
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            saveFile = buildSavePath(fileName);
            // The name shown in the prompt is probed separately from the folder the background
            // thread picks later, using the same numbering rule.
            String nextName = getNextSaveName();
            String messageFormat = getSView2().getResources().getString(R.string.savename);
            // The savename string is used as a format with one %s-style slot for the proposed
            // name.
            AlertDialog.Builder builder = UIHelper.showChoiceDialog(getSView2().getContext(), R.string.tips,
                    String.format(messageFormat, nextName), R.string.cancel);
            builder.setPositiveButton(R.string.sure, new ResaveConfirmListener());

            saveNameDialog = builder.create();
            saveNameDialog.show();
        } else {
            UIHelper.showMacroMessage(frame.getContext(), frame.getResources().getString(R.string.savetypesvlstl));
        }
    }

    AlertDialog saveNameDialog;
    /**
     * Writes the confirmed save-as copy. The positive button shows the loading overlay, then a
     * background thread creates the folder, resaves the model, broadcasts the local-file intent
     * and records the copy in the download database. The overlay is removed on the main looper.
     */
    public class ResaveConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                saveNameDialog.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                saveNameDialog.dismiss();
                final RelativeLayout loadingLayout = (RelativeLayout) ASViewActivity.instance.findViewById(R.id.rl1);
                loadingLayout.setVisibility(View.VISIBLE);

                // Resaving and database writes run off the UI thread. UI changes come back through
                // mainHandler.post.
                new Thread() {
                    @Override
                    public void run() {
                        // If folder part_0 is missing, it is created and used. Otherwise the
                        // number climbs until a free name is found, for example part_1 or part_2,
                        // and that folder is created.
                        String folder = saveFile.substring(0, saveFile.lastIndexOf("."));
                        File f = new File(modelDir + folder);
                        String folderPath;
                        if (!f.exists()) {
                            f.mkdirs();
                            folderPath = folder;
                        } else {
                            String prefix = folder.substring(0, folder.lastIndexOf("_") + 1);
                            String num = folder.substring(folder.lastIndexOf("_") + 1, folder.length());
                            num = String.valueOf(Integer.parseInt(num) + 1);
                            folderPath = prefix + num;
                            f = new File(modelDir + folderPath);
                            while (f.exists()) {
                                num = String.valueOf(Integer.parseInt(num) + 1);
                                folderPath = prefix + num;
                                f = new File(modelDir + folderPath);
                            }
                            f.mkdirs();
                        }
                        // The file is named after its folder and keeps saveFile's extension.
                        // Example: modelDir + "part_0/part_0.svl".
                        String filePath = modelDir + folderPath + "/" + folderPath
                                + saveFile.substring(saveFile.lastIndexOf("."));

                        getSView2().resave(filePath);
                        frame.getContext().sendBroadcast(new Intent("self.android.intent.action.localFile"));
                        DownLoadModelBean bean = new DownLoadModelBean("resave_", filePath, null, null);
                        // The snapshot path is the current model file plus ".png", read after
                        // resave has run.
                        bean.snap_path = getSView2().getModelFile().concat(".png");
                        bean.source = DownLoadModelBean.resourceCloud;

                        DownloadDao dao = new DownloadDao(frame.getContext());
                        dao.insert(bean);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                UIHelper.showMessage(frame.getContext(), frame.getResources().getString(R.string.saveassuccess));
                            }
                        });
                    }
                }.start();
                // Logged on the UI thread right after the thread starts, not when the save
                // finishes.
                logEventWithParam("CommandBar_save", "保存方式", "另存模型");
            }
        }
    }

    /**
     * Bound to the main looper so posted runnables can change views. handleMessage only shows the
     * success message for message code 0. The save paths use post, which does not go through
     * handleMessage.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UIHelper.showMacroMessage(frame.getContext(), frame.getResources().getString(R.string.saveassuccess));
                    break;
            }
        }
    };

    public class SaveOptionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // Scale and format are set on the shared view parameters before snapShot, so they
                // stay in effect after this call.
                getSView2().getParameters().SnapShotScale = 1.0f;
                getSView2().getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
                getSView2().snapShot();
                logEventWithParam("CommandBar_save", "保存方式", "快照");
                UIHelper.showMacroMessage(SApplication.getAppContext(), SApplication.getAppContext().getResources().getString(R.string.imagessave));
            } else if (which == 1) {
                String filePath = getSView2().getModelFile();
                saveModelFile(filePath);
            } else if (which == 2) {
                final String filePath = getSView2().getModelFile();
                // Overwriting is allowed only for .svl and .svlx. Any other extension just shows a
                // message.
                if (filePath.toLowerCase().endsWith(".svl") || filePath.toLowerCase().endsWith(".svlx")) {
                    final RelativeLayout loadingLayout = (RelativeLayout) ASViewActivity.instance.findViewById(R.id.rl1);
                    loadingLayout.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getSView2().resave(filePath);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    UIHelper.showMessage(frame.getContext(), frame.getResources().getString(R.string.saveassuccess));
                                }
                            });
                        }
                    }).start();
                    logEventWithParam("CommandBar_save", "保存方式", "保存模型");
                } else {
                    UIHelper.showMacroMessage(frame.getContext(), frame.getResources().getString(R.string.savetypesvl));
                }
            }
        }
    }

    @Override
    public void confirmCloseNote() {
        String tip = getFrame().getResources().getString(R.string.closenotedialog);
        AlertDialog.Builder builder = UIHelper.showChoiceDialog(getSView2().getContext(), R.string.tips,
                tip, R.string.cancel);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int res) {
                dialog.dismiss();
                clearContainer();
                showCommandBar();
                clearMeasures();
            }
        });
        builder.show();
    }

    Selector selector;
    Button okButton;

    @Override
    public void showColorPicker() {
        selector = getSView2().getSelector();

        View contentView = LayoutInflater.from(frame.getContext()).inflate(R.layout.sview_color_pop, null);

        // Kept in a field so the preset listener can tint the same button.
        okButton = (Button) contentView.findViewById(R.id.id_btnOK);
        contentView.findViewById(R.id.btn_black).setOnClickListener(colorButtonListener);
        contentView.findViewById(R.id.btn_white).setOnClickListener(colorButtonListener);
        contentView.findViewById(R.id.btn_gray1).setOnClickListener(colorButtonListener);
        contentView.findViewById(R.id.btn_gray2).setOnClickListener(colorButtonListener);
        contentView.findViewById(R.id.btn_gray3).setOnClickListener(colorButtonListener);
        contentView.setBackgroundResource(R.drawable.sview_popup_view_style);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ColorPickerView cpv = (ColorPickerView) contentView.findViewById(R.id.cpv);
        // The listener receives (r, b, g): the second argument is stored as blue and the third as
        // green. The OK button previews the result.
        cpv.setColorChangedListener(new ColorPickerView.ColorChangedListener() {
            @Override
            public void onColorChanged(int r, int b, int g) {
                red = r;
                green = g;
                blue = b;
                okButton.setBackgroundColor(Color.rgb(red, green, blue));
                colorChanged = true;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default color when nothing was picked
                if (!colorChanged) {
                    red = 243;
                    green = 241;
                    blue = 250;
                }

                // The popup closes before the selection is checked, so an empty selection only
                // produces a message and the picker has to be opened again.
                popupWindow.dismiss();

                List<SShape> shapes = selector.getShapes();
                if (shapes.size() == 0) {
                    UIHelper.showMessage(frame.getContext().getResources().getString(R.string.selectonemodel));
                } else {
                    for (SShape s :
                            shapes) {
                        // Only model shapes are recolored. Other selected shapes are skipped.
                        if (s instanceof SModel){
                            SModel m = (SModel) s;
                            if (m != null)
                                m.setInitColor(new SColor(red / 255f, green / 255f, blue / 255f, 1f));
                        }
                    }
                    // Clearing and firing the select event tells listeners the selection is now
                    // empty, and refresh redraws with the new colors.
                    selector.clear();
                    selector.fireSelectEvent();
                    getSView2().refresh();
                }
            }
        });

        // Reset on every open, so a color picked in an earlier session is not reused unless it is
        // chosen again.
        colorChanged = false;
        // Outside API 24, the content is measured so the popup can be raised above the frame by
        // its own height. On API 24 it is raised by the navigation bar height in portrait, and not
        // raised in landscape.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            int offsetX = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2 - popupWindow.getWidth() / 2;
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int contentH = popupWindow.getContentView().getMeasuredHeight();

            popupWindow.showAsDropDown(frame, offsetX, -contentH);
        } else {
            int offsetX = (frame.getWidth() - popupWindow.getWidth()) / 2;
            int offsetY = frame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? UIHelper.getNavigationBarHeight(frame.getContext()) : 0;
            popupWindow.showAsDropDown(frame, offsetX, -offsetY);
        }
    }

    /**
     * Current picker color as 0 to 255 channels, shared by the wheel listener, the preset buttons
     * and the OK button.
     */
    int red, green, blue;

    /**
     * Each preset sets the channels and tints the OK button with that color. The white preset uses
     * gray text so the label stays readable, and the others use white.
     */
    private View.OnClickListener colorButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_black:
                    setColorFromHex("#FF000000");
                    okButton.setBackgroundColor(Color.parseColor("#FF000000"));
                    okButton.setTextColor(Color.WHITE);
                    break;
                case R.id.btn_white:
                    setColorFromHex("#FFFFFFFF");
                    okButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    okButton.setTextColor(Color.GRAY);
                    break;
                case R.id.btn_gray1:
                    setColorFromHex("#FF555555");
                    okButton.setBackgroundColor(Color.parseColor("#FF555555"));
                    okButton.setTextColor(Color.WHITE);
                    break;
                case R.id.btn_gray2:
                    setColorFromHex("#FF7F7F7F");
                    okButton.setBackgroundColor(Color.parseColor("#FF7F7F7F"));
                    okButton.setTextColor(Color.WHITE);
                    break;
                case R.id.btn_gray3:
                    setColorFromHex("#FFAAAAAA");
                    okButton.setBackgroundColor(Color.parseColor("#FFAAAAAA"));
                    okButton.setTextColor(Color.WHITE);
                    break;
            }
        }
    };

    /**
     * Logs the event ID as a label through the analytics helper, using the frame's context.
     */
    public void logEvent(String eventId) {
        AnalyticsHelper.logEventWithLabel(frame.getContext(), eventId);
    }

    public void logEventWithParam(String eventId, String key, String value) {
        // Clears the shared map first, so parameters from the previous event are not sent again.
        eventParams.clear();
        eventParams.put(key, value);
        AnalyticsHelper.logEventWithParams(frame.getContext(), eventId, eventParams);
    }

    private void setColorFromHex(String hexcolor) {
        // parseColor reads the #AARRGGBB string. Only the red, green and blue channels are kept,
        // and alpha is dropped. Marking the color as changed stops the OK button from using its
        // fallback.
        int color = Color.parseColor(hexcolor);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        colorChanged = true;
    }

    @Override
    public void onDismissed() {
        // After the base handling, the section dialog is also closed if it is still showing.
        super.onDismissed();
        if (sectionDialog2 != null) {
            if (sectionDialog2.isShowing2())
                sectionDialog2.dismiss2();
        }
    }
}
