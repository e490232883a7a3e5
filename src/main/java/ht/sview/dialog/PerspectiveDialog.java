/*
 * Runs the popup that sets how the 3D view looks and reacts to input: draw mode, the standard
 * camera views, orbit mode, camera projection, lighting, selection filter, multi-select, precise
 * selection, triangle edges, bounding box and a model-property panel. Touch-up events, a click
 * listener, a checked-change listener and a spinner listener each write straight to the SView or
 * its SViewParameters, and each change is also recorded as a macro while the macro manager is
 * recording. onStateChanged reads that state back into the widgets, and the refreshingState flag
 * stops the echo from re-triggering the listeners. The chosen solid/wire draw mode is stored in
 * private SharedPreferences so that restoreDrawMode can reapply it. A render-macro callback
 * presses or checks the buttons when a replayed macro changes the display mode, and onDismissed
 * clears most toggles back to off.
 */
package ht.sview.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import ht.svbase.command.ESelector;
import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SModelDrawMode;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.SelectType;
import ht.sview.assembly.AssemblyMoveDialog;
import ht.sview.dialog.adapter.StringSpinnerAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.MenuResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.util.AnalyticsHelper;

import org.json.JSONObject;

public class PerspectiveDialog extends PopupBase {

    /**
     * Static, so every instance shares it; set by the model-property toggle and cleared in
     * onDismissed.
     */
    public static boolean showModelProperty = false;

    /**
     * Cached only by fetchCommandGroup, which looks it up again on each call, so this field holds
     * whatever the command bar returned last.
     */
    MeasureDialog2 commandGroup;

    /**
     * Last position picked in the filter spinner; onStateChanged writes it back to the spinner,
     * and onDismissed resets it to 0.
     */
    private int filterPosition;
    /**
     * Spinner index of the current lighting mode, worked out by getLightingModeIndex rather than
     * kept from the user's pick.
     */
    private int renderPosition;

    private SelectType selectType;

    /**
     * Kept in fields so the render-macro callback can press them without looking them up again;
     * they are assigned in onInit before that callback is registered.
     */
    LinearLayout solidAndWireButton;
    LinearLayout solidButton;
    LinearLayout wireButton;
    LinearLayout transparentButton;

    /**
     * Grid and box toggles are driven by a click listener, not a checked-change listener, so
     * setChecked calls from the macro callback or onStateChanged never flip their parameters.
     */
    ToggleButton gridModeToggle;
    ToggleButton boundingBoxToggle;

    /**
     * One listener serves all three spinners and branches on the spinner's view id.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SViewParameters mParameter = sview.getParameters();

            if (parent.getId() == IdResources.filtersSpinner) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_filtersSpinner");
                filterPosition = position;
                // Maps the spinner position to a SelectType ordinal: position 1 gives ordinal 7, 2
                // gives 0, 3 gives 6, and 0 or any other position gives 2.
                selectType = SelectType.values()[filterPosition == 1 ? 7 :
                        filterPosition == 2 ? 0 : filterPosition == 3 ? 6 : 2];
                sview.setSelectType(selectType);
            } else if (parent.getId() == IdResources.renderSetSpinner) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_renderMode");

                // Spinner positions 2, 4 and 5 become lighting codes 200, 400 and 600; every other
                // position is passed through unchanged (for example 3 stays 3).
                mParameter.setLightingMode(mapLightingMode(position));
            } else if (parent.getId() == IdResources.orbitsetSpinner) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_orbitSet");
                // The orbit spinner position is used directly as the orbit mode, which matches how
                // onInit and highlightBackground select the spinner from getOrbitMode.
                mParameter.setDefaultOrbitMode(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Only the grid and bounding-box toggles use this listener; analytics fire only when the click
     * turns the toggle on, but the parameter and draw mode change on every click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SViewParameters parameters = sview.getParameters();
            if (v.getId() == IdResources.gridmode) {
                ToggleButton toggle = (ToggleButton) v;
                if (toggle.isChecked()) {
                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_gridMode");
                }
                // The parameter is flipped from its own value, not from toggle.isChecked(), and
                // the same ShowTrilateralEdge draw-mode call is made for both on and off; the
                // macro is stored with the "TriangleLine" status code that the render-macro
                // callback reads back.
                parameters.setShowTrilateralEdge(!parameters.isShowTrilateralEdge());
                sview.setDrawMode(SModelDrawMode.ShowTrilateralEdge);

                recordDisplayMode(SModelDrawMode.ShowTrilateralEdge, "TriangleLine");
            } else if (v.getId() == IdResources.showingboundingbox) {
                ToggleButton toggle = (ToggleButton) v;
                if (toggle.isChecked()) {
                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_showBoundBox");
                }
                // Same flip-and-redraw pattern as the grid toggle, with the "BoxLine" status code.
                parameters.setShowBox(!parameters.isShowBox());
                sview.setDrawMode(SModelDrawMode.ShowBox);

                recordDisplayMode(SModelDrawMode.ShowBox, "BoxLine");
            }
        }
    };

    /**
     * Handles the spin-center, multi-select, model-property and precise-select toggles.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final SViewParameters parameters = sview.getParameters();
            // onStateChanged sets refreshingState while it calls setChecked; without this return,
            // those programmatic changes would toggle the spin-center and multi-select state
            // again.
            if (refreshingState) {
                return;
            }

            sview.getDrawMode();
            // The grid and bounding-box branches are left empty because those toggles are handled
            // by clickListener.
            if (buttonView.getId() == IdResources.gridmode) {
            } else if (buttonView.getId() == IdResources.spincenter) {
                // Flips the view's auto rotate-center state instead of copying isChecked, so the
                // toggle and the view only stay in step while onStateChanged keeps them
                // synchronized.
                if (!sview.isAutoSeletRotateCenter()) {
                    sview.setAutoSeletRotateCenter(true);

                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_spinCenter");
                } else {
                    sview.setAutoSeletRotateCenter(false);
                }
            } else if (buttonView.getId() == IdResources.multiselect) {
                final AssemblyMoveDialog moveDlg = frame.getAssemblyMoveDialog();
                // While the assembly-move dialog is showing, a message is shown and the
                // multi-select parameter is left as it is.
                if (moveDlg != null && moveDlg.isShowing2()) {
                    UIHelper.showMessage(sview.getContext(), frame.getContext().getString(StringResources.no_support_mul));
                    return;
                }

                if (parameters.isMulSelect()) {
                    parameters.setMulSelect(false);
                } else {
                    parameters.setMulSelect(true);

                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_multiselect");
                }
            } else if (buttonView.getId() == IdResources.showingboundingbox) {
            } else if (buttonView.getId() == IdResources.showingModelProperty) {
                // Unlike the other toggles, this one copies isChecked; turning it on opens the
                // model-type property view through the measure dialog, and turning it off closes
                // the frame panel's current view.
                showModelProperty = isChecked;
                if (showModelProperty) {
                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_showModelProperty");

                    fetchCommandGroup().switchPropertyMode(Measure.MEASURE_TYPE_MODEL);
                } else {
                    frame.getPanel().closeCurrent();
                }

            } else if (buttonView.getId() == IdResources.preciselyselect) {
                // Shows or hides the precise selector based on whether it is currently shown, not
                // on the toggle's checked state.
                if (!isPreciseSelectVisible()) {
                    AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_preciselySelect");

                    selector.show();
                } else {
                    selector.hide();
                }
            }
        }
    };

    /**
     * Looks up the measure dialog from the command bar on every call, so a replaced dialog is
     * picked up.
     */
    private MeasureDialog2 fetchCommandGroup() {
        commandGroup = this.frame.getCommandBar().getMeasureDialog();
        return commandGroup;
    }

    private ESelector selector = null;
    /**
     * Tracks raw touch coordinates between events; lastX and lastY are reset on each ACTION_DOWN.
     */
    private ESelector.onListener selectorListener = new ESelector.onListener() {
        float lastX, lastY;

        @Override
        public boolean onHandle(Object sender, ESelector.ESelectorEvent event) {
            MotionEvent motionEvent = event.getMotionEvent();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = motionEvent.getRawX();
                    lastY = motionEvent.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Signed deltas since the previous event, in raw screen pixels.
                    float currX = (motionEvent.getRawX() - lastX);
                    float currY = (motionEvent.getRawY() - lastY);
                    lastX = motionEvent.getRawX();
                    lastY = motionEvent.getRawY();
                    // Pre-selects the shape at the selector's position when either delta is under
                    // 2; the deltas are signed, so a move of dx = 5 and dy = -3 also qualifies.
                    if (currX < 2 || currY < 2) {
                        sview.priSelectShape((int) event.getSelX(), (int) event.getSelY());
                    }

                    onBeforeShow();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    onBeforeShow();
                    break;
                }
            }
            // Always returns false, whatever the action.
            return false;
        }
    };

    /**
     * Localized labels for the model, surface, line and point selection levels, read from the
     * default context when the instance is created.
     */
    final String[] selectLevelNames = {UIHelper.getDefaultContext().getString(StringResources.model),
            UIHelper.getDefaultContext().getString(StringResources.surface),
            UIHelper.getDefaultContext().getString(StringResources.line),
            UIHelper.getDefaultContext().getString(StringResources.point)};

    private SView sview;
    SViewParameters parameters;

    /**
     * The parameters field is read from the argument before this.sview is assigned; onInit runs
     * last because it needs sview, frame and prefs.
     */
    public PerspectiveDialog(View parentView, SView sview, SViewFrame mainFrame) {
        super(parentView, LayoutResources.sview_dialog_perspective, mainFrame);

        bindContentLayout(IdResources.sview_dialog_perspective);

        parameters = sview.getParameters();
        this.sview = sview;
        this.frame = mainFrame;

        // Preferences file "perspective_config" keeps a single "drawmode" key whose value is one
        // of three analytics-style labels written in onTouchUp.
        if (prefs == null) {
            prefs = sview.getContext().getSharedPreferences("perspective_config", Context.MODE_PRIVATE);
        }

        onInit();
    }

    private SharedPreferences prefs;

    @Override
    protected void onInit() {
        // Registers the touch targets whose ids onTouchUp branches on: the four draw modes, the
        // three orbit modes, the seven standard views and camera projection.
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_solid));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_solidandwire));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_wire));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_transparent));

        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_constraintmode));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_oribitmode));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_freemode));

        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_top));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_axis));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_left));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_front));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_right));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_behind));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_bottom));
        bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_cameraprojection));

        // The render spinner gets its listener at once; its starting position is applied later by
        // onStateChanged.
        String[] spinnerItem = getParentView().getContext().getResources().getStringArray(
                MenuResources.renderset);
        StringSpinnerAdapter rendersetAdapter = new StringSpinnerAdapter(
                getParentView().getContext(), spinnerItem);
        ((Spinner) contentView.findViewById(IdResources.renderSetSpinner)).setAdapter(rendersetAdapter);
        ((Spinner) contentView.findViewById(IdResources.renderSetSpinner)).setOnItemSelectedListener(itemSelectedListener);

        ((ToggleButton) contentView.findViewById(IdResources.gridmode)).setOnClickListener(clickListener);
        ((ToggleButton) contentView.findViewById(IdResources.spincenter)).setOnCheckedChangeListener(checkedChangeListener);
        ((ToggleButton) contentView.findViewById(IdResources.multiselect)).setOnCheckedChangeListener(checkedChangeListener);
        ((ToggleButton) contentView.findViewById(IdResources.showingboundingbox)).setOnClickListener(clickListener);
        ((ToggleButton) contentView.findViewById(IdResources.showingModelProperty)).setOnCheckedChangeListener(checkedChangeListener);



        // The adapter variable is reused for the filter spinner's adapter.
        spinnerItem = getParentView().getContext().getResources().getStringArray(
                MenuResources.filteritem);
        rendersetAdapter = new StringSpinnerAdapter(
                getParentView().getContext(), spinnerItem);
        ((Spinner) contentView.findViewById(IdResources.filtersSpinner)).setAdapter(rendersetAdapter);
        ((Spinner) contentView.findViewById(IdResources.filtersSpinner)).setOnItemSelectedListener(itemSelectedListener);

        ((ToggleButton) contentView.findViewById(IdResources.preciselyselect)).setOnCheckedChangeListener(checkedChangeListener);


        // The orbit spinner is selected from the current orbit mode before its listener is
        // attached, so that initial selection is not handled as a user choice at this call.
        spinnerItem = getParentView().getContext().getResources().getStringArray(
                MenuResources.orbitset);
        rendersetAdapter = new StringSpinnerAdapter(
                getParentView().getContext(), spinnerItem);
        ((Spinner) contentView.findViewById(IdResources.orbitsetSpinner)).setAdapter(rendersetAdapter);
        ((Spinner) contentView.findViewById(IdResources.orbitsetSpinner)).setSelection(
                parameters.getOrbitMode(), true);
        ((Spinner) contentView.findViewById(IdResources.orbitsetSpinner)).setOnItemSelectedListener(itemSelectedListener);

        // The selector must exist before onStateChanged, which asks it whether precise selection
        // is showing.
        selector = new ESelector(sview);
        selector.setOnListener(selectorListener);

        solidAndWireButton = (LinearLayout) contentView.findViewById(IdResources.sview_persdialog_solidandwire);
        solidButton = (LinearLayout) contentView.findViewById(IdResources.sview_persdialog_solid);
        wireButton = (LinearLayout) contentView.findViewById(IdResources.sview_persdialog_wire);
        transparentButton = (LinearLayout) contentView.findViewById(IdResources.sview_persdialog_transparent);

        gridModeToggle = (ToggleButton) contentView.findViewById(IdResources.gridmode);
        boundingBoxToggle = (ToggleButton) contentView.findViewById(IdResources.showingboundingbox);

        // Syncs every widget to the current view state once the listeners and fields are in place.
        onStateChanged();

        registerMacroListener();
    }

    /**
     * 注册宏刷新回调，根据显示模式同步按钮状态
     */
    private void registerMacroListener() {
        // Callback for render macros during playback: it updates only the pressed or checked state
        // of the buttons and does not change any parameters.
        sview.setRenderMacroListener(new SView.RenderMacroListener() {

            @Override
            public void onRefresh(String data) {
                try {
                    Log.e("initMacroParameters", data);

                    // optString and optInt give "" and 0 when a key is missing, so a payload
                    // without "Operator" is ignored by the SetMode check.
                    JSONObject obj = new JSONObject(data);
                    String operate = obj.optString("Operator");
                    int mode = obj.optInt("Mode");

                    if (operate.equals("SetMode")) {
                        // Each of the three solid/wire modes presses its own button and releases
                        // the other two; the transparent button is handled separately because
                        // transparency is toggled on its own.
                        if (SModelDrawMode.SolidAndWire == mode) {
                            solidAndWireButton.setPressed(true);
                            solidButton.setPressed(false);
                            wireButton.setPressed(false);
                        } else if (SModelDrawMode.Solid == mode) {
                            solidAndWireButton.setPressed(false);
                            solidButton.setPressed(true);
                            wireButton.setPressed(false);
                        } else if (SModelDrawMode.WireFrame == mode) {
                            solidAndWireButton.setPressed(false);
                            solidButton.setPressed(false);
                            wireButton.setPressed(true);
                        } else if (SModelDrawMode.Transparent == mode || SModelDrawMode.RetTransparent == mode) {
                            if (SModelDrawMode.Transparent == mode) {
                                transparentButton.setPressed(true);
                            } else if (SModelDrawMode.RetTransparent == mode) {
                                transparentButton.setPressed(false);
                            }
                        } else if (SModelDrawMode.ShowTrilateralEdge == mode) {
                            // A missing "TriangleLine" or "BoxLine" key reads as false, which
                            // unchecks the toggle.
                            Boolean outFlag = obj.optBoolean("TriangleLine");
                            gridModeToggle.setChecked(outFlag);
                        } else if (SModelDrawMode.ShowBox == mode) {
                            Boolean outFlag = obj.optBoolean("BoxLine");
                            boundingBoxToggle.setChecked(outFlag);
                        }
                    }
                }catch (Exception e) {
                    // Any parse or UI error is printed and dropped, so a bad payload leaves the
                    // buttons as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理touch事件
     */
    @Override
    protected void onTouchUp(View v) {
        // Each branch applies one touch target's action; after the chain, the view is refreshed
        // and the base class runs for every target, even when no branch matched.
        SViewParameters parameters = sview.getParameters();
        if (v.getId() == IdResources.sview_persdialog_solidandwire) {
            if (sview.getDrawMode() != SModelDrawMode.SolidAndWire) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_solidandwire");
            }
            sview.setDrawMode(SModelDrawMode.SolidAndWire);
            recordDisplayMode(SModelDrawMode.SolidAndWire, null);

            // Only the three solid/wire modes are stored, written synchronously with commit;
            // transparency is never stored, so restoreDrawMode does not bring it back.
            prefs.edit().putString("drawmode", "PerspectDialog_solidandwire").commit();
        } else if (v.getId() == IdResources.sview_persdialog_solid) {
            if (sview.getDrawMode() != SModelDrawMode.Solid) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_solid");
            }
            sview.setDrawMode(SModelDrawMode.Solid);
            recordDisplayMode(SModelDrawMode.Solid, null);

            prefs.edit().putString("drawmode", "PerspectDialog_solid").commit();
        } else if (v.getId() == IdResources.sview_persdialog_wire) {
            if (sview.getDrawMode() != SModelDrawMode.WireFrame) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_wire");
            }
            sview.setDrawMode(SModelDrawMode.WireFrame);
            recordDisplayMode(SModelDrawMode.WireFrame, null);

            prefs.edit().putString("drawmode", "PerspectDialog_wire").commit();
        } else if (v.getId() == IdResources.sview_persdialog_transparent) {
            // Transparency toggles: when it is off, Transparent is drawn; when it is on,
            // RetTransparent is drawn. Both cases record the "Transparent" status code.
            if (!parameters.isShowTransparent()) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_transparent");
            }
            if (!parameters.isShowTransparent()) {
                sview.setDrawMode(SModelDrawMode.Transparent);
                recordDisplayMode(SModelDrawMode.Transparent, "Transparent");
            } else {
                sview.setDrawMode(SModelDrawMode.RetTransparent);
                recordDisplayMode(SModelDrawMode.RetTransparent, "Transparent");
            }
            // The flag is flipped only after the draw call, so the branch above sees the state
            // from before the toggle.
            parameters.setShowTransparent(!parameters.isShowTransparent());
        }
        else if (v.getId() == IdResources.sview_persdialog_top) { // 顶视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_top");
            // Each standard-view branch passes the same view code to setPerspective and to the
            // macro recorder, so a replayed macro asks for the identical view.
            sview.setPerspective(4);
            recordPerspective(4);
        } else if (v.getId() == IdResources.sview_persdialog_axis) { //轴测图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_axis");
            sview.setPerspective(6);
            recordPerspective(6);
        } else if (v.getId() == IdResources.sview_persdialog_left) { //左视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_left");
            sview.setPerspective(3);
            recordPerspective(3);
        } else if (v.getId() == IdResources.sview_persdialog_front) { //前视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_front");
            sview.setPerspective(0);
            recordPerspective(0);
        } else if (v.getId() == IdResources.sview_persdialog_right) { //右视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_right");
            sview.setPerspective(2);
            recordPerspective(2);
        } else if (v.getId() == IdResources.sview_persdialog_behind) { //后视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_behind");
            sview.setPerspective(1);
            recordPerspective(1);
        } else if (v.getId() == IdResources.sview_persdialog_bottom) { //底视图
            AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_bottom");
            sview.setPerspective(5);
            recordPerspective(5);
        } else if (v.getId() == IdResources.sview_persdialog_constraintmode) {   //　约束模式
            // The orbit-mode targets set the mode directly; they log no analytics and record no
            // macro.
            parameters.setDefaultOrbitMode(1);
        } else if (v.getId() == IdResources.sview_persdialog_oribitmode) {
            parameters.setDefaultOrbitMode(2);
        } else if (v.getId() == IdResources.sview_persdialog_freemode) {
            parameters.setDefaultOrbitMode(0);
        } else if (v.getId() == IdResources.sview_persdialog_cameraprojection) {
            // Toggles between projection types 0 and 1: 0 becomes 1 (and is logged), and 1 or any
            // other value becomes 0.
            int cameraProjectionType = sview.getCameraProjectionType() == 0 ? 1 : 0;
            if (cameraProjectionType == 1) {
                AnalyticsHelper.logEventWithLabel(getContext2(), "PerspectDialog_cameraprojection");
            }
            sview.setCameraProjectionType(cameraProjectionType);
        }
        sview.refresh();
        super.onTouchUp(v);
    }

    /**
     * Records a display-mode macro only while the macro manager is recording; statusParamCode is
     * null for the plain draw modes and names the flag for edge, box and transparency.
     */
    private void recordDisplayMode(int mode, String statusParamCode) {
        if (sview.getMacrosManager().isRecord()) {
            sview.getMacrosManager().record(
                    MacroFactory.createDisplayMode(sview, mode, statusParamCode));
        }
    }

    /**
     * Records a camera-view macro with the same view code given to setPerspective, only while
     * recording.
     */
    private void recordPerspective(int viewMode) {
        if (sview.getMacrosManager().isRecord()) {
            sview.getMacrosManager().record(
                    MacroFactory.createPerpective(sview, viewMode));
        }
    }

    @Override
    public void onStateChanged() {
        // Widgets are refreshed under refreshingState so the checked-change listener ignores the
        // setChecked calls; the spinner setSelection calls are not guarded, but a selection
        // reported back maps to the same value (lighting 400 gives index 4, which maps back to
        // 400).
        renderPosition = getLightingModeIndex();
        refreshingState = true;

        // Defaults to "", so before any draw mode is stored, none of the three buttons is pressed.
        String drawMode = prefs.getString("drawmode", "");
        contentView.findViewById(IdResources.sview_persdialog_solid).setPressed(
                "PerspectDialog_solid".equals(drawMode));
        contentView.findViewById(IdResources.sview_persdialog_solidandwire).setPressed(
                "PerspectDialog_solidandwire".equals(drawMode));
        contentView.findViewById(IdResources.sview_persdialog_wire).setPressed(
                "PerspectDialog_wire".equals(drawMode));
        contentView.findViewById(IdResources.sview_persdialog_cameraprojection).setPressed(
                sview.getCameraProjectionType() == 1);

        // The transparent and orbit-mode buttons show pressed state from the parameters, not from
        // preferences.
        contentView.findViewById(IdResources.sview_persdialog_transparent).setPressed(
                parameters.isShowTransparent());
        contentView.findViewById(IdResources.sview_persdialog_constraintmode)
                .setPressed(parameters.getOrbitMode() == 1);

        contentView.findViewById(IdResources.sview_persdialog_oribitmode)
                .setPressed(parameters.getOrbitMode() == 2);
        contentView.findViewById(IdResources.sview_persdialog_freemode)
                .setPressed(parameters.getOrbitMode() == 0);

        ((ToggleButton) contentView.findViewById(IdResources.preciselyselect)).setPressed(isPreciseSelectVisible());

        ((ToggleButton) contentView.findViewById(IdResources.gridmode)).setChecked(parameters.isShowTrilateralEdge());
        ((ToggleButton) contentView.findViewById(IdResources.spincenter)).setChecked(sview.isAutoSeletRotateCenter());
        ((ToggleButton) contentView.findViewById(IdResources.multiselect)).setChecked(parameters.isMulSelect());
        ((ToggleButton) contentView.findViewById(IdResources.showingboundingbox)).setChecked(parameters.isShowBox());

        ((Spinner) contentView.findViewById(IdResources.filtersSpinner)).setSelection(filterPosition, true);
        ((Spinner) contentView.findViewById(IdResources.renderSetSpinner)).setSelection(renderPosition, true);
        // Cleared only at the end, after every widget has been set.
        refreshingState = false;
    }

    // 是否显示精确选模式
    private boolean isPreciseSelectVisible() {
        // Null-safe because the selector is created partway through onInit.
        return selector != null && selector.isShown();
    }

    //　关闭此容器的事件
    @Override
    public void onDismissed() {
        // The filter falls back to position 0, which selects SelectType ordinal 2 once the spinner
        // reports it; the lighting mode itself is kept.
        filterPosition = 0;
        renderPosition = getLightingModeIndex();

        ((ToggleButton) contentView.findViewById(IdResources.preciselyselect)).setChecked(false);
        // Unchecking precise select fires the checked-change listener (refreshingState is false
        // here), which hides a visible selector; this explicit hide also covers a toggle that was
        // already unchecked.
        selector.hide();

        // Repeats the draw-mode call the toggle uses for both on and off while the flag is still
        // true, so the view's edge and box display is reset together with the flags cleared below.
        if (parameters.isShowTrilateralEdge()) {
            sview.setDrawMode(SModelDrawMode.ShowTrilateralEdge);
        }
        if (parameters.isShowBox()) {
            sview.setDrawMode(SModelDrawMode.ShowBox);
        }

        // Edge, multi-select, grid, box and gesture mode all return to off or 0 on every
        // dismissal; the draw mode and camera view are kept.
        parameters.setShowTrilateralEdge(false);
        parameters.setMulSelect(false);      // 多选
        parameters.setShowGrid(false);
        parameters.setShowBox(false);
        parameters.setGestureMode(0);

        ((Spinner) contentView.findViewById(IdResources.renderSetSpinner))
                .setSelection(renderPosition, true);
        ((Spinner) contentView.findViewById(IdResources.filtersSpinner))
                .setSelection(filterPosition, true);


        // Cleared directly rather than through the toggle; onStateChanged below does not re-check
        // the model-property toggle.
        showModelProperty = false;




        // Resets the frame's panel, which also covers a property panel opened by the
        // model-property toggle.
        frame.getPanel().reset();

        // Refreshes the widgets to match the reset state.
        onStateChanged();
    }

    /**
     * Guard read by the checked-change listener; true only while onStateChanged runs.
     */
    private boolean refreshingState = false;

    //　恢复保存的渲染模式
    public void restoreDrawMode() {
        // Transparency is always cleared first because it is never stored.
        parameters.setShowTransparent(false);
        String drawMode = prefs.getString("drawmode", "PerspectDialog_solidandwire");
        // Falls back to 4 (the solid-and-wire value) for a missing or unrecognized stored label;
        // solid gives 0 and wire gives 3.
        int materialmode = 4;
        if ("PerspectDialog_solidandwire".equals(drawMode)) {
            materialmode = 4;
        } else if ("PerspectDialog_solid".equals(drawMode)) {
            materialmode = 0;
        } else if ("PerspectDialog_wire".equals(drawMode)) {
            materialmode = 3;
        }
        sview.setDrawMode(materialmode);
    }

    /**
     * 映射枚举值 2,4,5 -> 200,400,600
     */
    public int mapLightingMode(int position) {
        // Inverse of getLightingModeIndex for the three remapped values; for example position 4
        // returns 400, and position 1 returns 1.
        if (position == 2) {
            position = 200;
        } else if (position == 4) {
            position = 400;
        } else if (position == 5) {
            position = 600;
        }
        return position;
    }


    /**
     * 映射枚举值 200,400,600 -> 2,4,5
     */
    public int getLightingModeIndex() {
        // Lighting codes 200, 400 and 600 become spinner indexes 2, 4 and 5; any other code is
        // used as the index as it is.
        int index = sview.getParameters().getLightingMode();
        if (index == 200) {
            index = 2;
        } else if (index == 400) {
            index = 4;
        } else if (index == 600) {
            index = 5;
        }
        return index;
    }

    @Override
    protected void highlightBackground() {
        // The orbit touch targets change the orbit mode without moving this spinner, so the
        // spinner is re-selected from getOrbitMode here.
        super.highlightBackground();
        ((Spinner) contentView.findViewById(IdResources.orbitsetSpinner))
                .setSelection(parameters.getOrbitMode(), true);
    }
}
