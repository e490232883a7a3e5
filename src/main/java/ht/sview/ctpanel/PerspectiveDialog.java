/*
 * Popup that changes how the model in an SView is drawn and viewed: taps on its buttons set the
 * draw mode, toggle transparency or the bounding box, turn to a fixed view direction, or change
 * selection options. Draw-mode and view changes are also recorded as macros while the SView's
 * macro manager is recording, and every tap ends with a refresh. The chosen solid, wire or mixed
 * mode is kept in shared preferences, so onStateChanged can mark the pressed button and
 * restoreDrawMode can apply it again. An ESelector built in onInit handles exact selection through
 * the touch listener held in selectListener.
 */
package ht.sview.ctpanel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import ht.svbase.command.ESelector;
import ht.svbase.macro.MacroFactory;
import ht.svbase.views.SModelDrawMode;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.SelectType;
import ht.sview.R;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.util.AnalyticsHelper;

/**
 * 显示设置对话框（显示模式、透明、视角、精确选择、多选及选择过滤）。
 */
public class PerspectiveDialog extends PopupBase {


    /**
     * The fields must be set before onInit runs, because onInit builds the selector from sView and
     * onStateChanged reads prefs and parameters.
     */
    public PerspectiveDialog(View anchor,
                               SView sView, SViewFrame frame) {
        super(anchor, R.layout.sview_dialog_ct_perspective, frame);

        parameters = sView.getParameters();
        this.sView = sView;
        this.frame = frame;

        // Draw-mode names are kept in the app-private file perspective_config under the key
        // drawmode.
        if (prefs == null) {
            prefs = sView.getContext().getSharedPreferences(
                    "perspective_config",
                    Context.MODE_PRIVATE);
        }

        onInit();
    }


    /**
     * Calls the base show only when the popup was not showing after the previous call or has been
     * closed since, so a call while it is open does nothing; wasShowing then records the current
     * state.
     */
    @Override
    public void show2() {

        if (!wasShowing) {
            super.show2();
        } else if (!getPopup().isShowing()) {
            super.show2();
        }

        wasShowing = getPopup().isShowing();
    }

    /**
     * Only the three draw-mode buttons, the transparency button and the seven view buttons get
     * touch listeners here. onStateChanged runs last so the pressed states match the saved
     * preferences and the current parameters when the popup opens.
     */
    protected void onInit() {

        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_solid));
        bindTouchListener(contentView
                .findViewById(R.id.sview_persdialog_solidandwire));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_wire));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_transparent));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_top));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_axis));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_left));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_front));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_right));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_behind));
        bindTouchListener(contentView.findViewById(R.id.sview_persdialog_ct_bottom));

        selector = new ESelector(sView);
        selector.setOnListener(selectListener);

        onStateChanged();
    }

    /**
     * Dispatches on the touched view's id; sView.refresh and the base onTouchUp run after every
     * branch, and also for a view that matches no branch.
     */
    protected void onTouchUp(View v) {
        if (v.getId() == R.id.sview_persdialog_solidandwire) {
            sView.setDrawMode(SModelDrawMode.SolidAndWire);
            recordDisplayMode(SModelDrawMode.SolidAndWire, null);
            // commit writes the name synchronously, so restoreDrawMode and onStateChanged can read
            // it back at once.
            prefs.edit().putString("drawmode", "PerspectDialog_solidandwire")
                    .commit();
        } else if (v.getId() == R.id.sview_persdialog_solid) {
            sView.setDrawMode(SModelDrawMode.Solid);
            recordDisplayMode(SModelDrawMode.Solid, null);
            prefs.edit().putString("drawmode", "PerspectDialog_solid").commit();
        } else if (v.getId() == R.id.sview_persdialog_wire) {
            sView.setDrawMode(SModelDrawMode.WireFrame);
            recordDisplayMode(SModelDrawMode.WireFrame, null);
            prefs.edit().putString("drawmode", "PerspectDialog_wire").commit();
        }
        /* 显示透明*/
        else if (v.getId() == R.id.sview_persdialog_transparent) {
            // Logged only when transparency is being turned on, not when it is turned off.
            if (!parameters.isShowTransparent()) {
                AnalyticsHelper.logEventWithLabel(getContext2(),
                        "PerspectDialog_transparent");
            }
            // The draw mode is chosen from the flag before the flag is flipped: with the flag
            // false, Transparent is applied and the flag becomes true; with it true,
            // RetTransparent is applied and it becomes false.
            if (!parameters.isShowTransparent()) {
                sView.setDrawMode(SModelDrawMode.Transparent);
                recordDisplayMode(SModelDrawMode.Transparent, "Transparent");
            } else {
                sView.setDrawMode(SModelDrawMode.RetTransparent);
                recordDisplayMode(SModelDrawMode.RetTransparent, "Transparent");
            }
            parameters.setShowTransparent(!parameters.isShowTransparent());
        } else if (v.getId() == R.id.sview_persdialog_ct_top) {
            // Each view button passes one fixed number to setPerspective and records the same
            // number, so the macro matches what was applied.
            sView.setPerspective(4);
            recordPerspective(4);
        } else if (v.getId() == R.id.sview_persdialog_ct_axis) {
            sView.setPerspective(6);
            recordPerspective(6);
        } else if (v.getId() == R.id.sview_persdialog_ct_left) {
            sView.setPerspective(3);
            recordPerspective(3);
        } else if (v.getId() == R.id.sview_persdialog_ct_front) {
            sView.setPerspective(0);
            recordPerspective(0);
        } else if (v.getId() == R.id.sview_persdialog_ct_right) {
            sView.setPerspective(2);
            recordPerspective(2);
        } else if (v.getId() == R.id.sview_persdialog_ct_behind) {
            sView.setPerspective(1);
            recordPerspective(1);
        } else if (v.getId() == R.id.sview_persdialog_ct_bottom) {
            sView.setPerspective(5);
            recordPerspective(5);
        } else if (v.getId() == R.id.sview_persdialog_box) {
            // The flag is flipped first and then the ShowBox mode is applied; this choice is not
            // saved to preferences.
            parameters.setShowBox(!parameters.isShowBox());
            sView.setDrawMode(SModelDrawMode.ShowBox);
            recordDisplayMode(SModelDrawMode.ShowBox, "BoxLine");
        }/*显示精确选择*/
        else if (v.getId() == R.id.sview_displaydialog_exactselect) {
            // Shows the exact-selection tool when it is hidden and hides it when it is shown;
            // isExactSelectShown also handles a selector that is still null.
            if (!isExactSelectShown()) {
                selector.show();
            } else {
                selector.hide();
            }
        }
        /*显示多选*/
        else if (v.getId() == R.id.sview_displaydialog_mulcheck) {
            // Toggles multi-select; onStateChanged reads the flag back for the button's pressed
            // state.
            if (parameters.isMulSelect()) {
                parameters.setMulSelect(false);
            } else {
                parameters.setMulSelect(true);
            }
        }
        /*显示过滤*/
        else if (v.getId() == R.id.sview_displaydialog_filter) {
            showSelectTypeDialog();
        }
        sView.refresh();
        super.onTouchUp(v);
    }

    /**
     * Adds a display-mode macro only while the macro manager is recording; label is null for the
     * three saved modes and names the toggled feature for transparency and the box.
     */
    private void recordDisplayMode(int displayMode, String label) {
        if (sView.getMacrosManager().isRecord()) {
            sView.getMacrosManager().record(
                    MacroFactory.createDisplayMode(sView, displayMode, label));
        }
    }

    /**
     * Same recording check as recordDisplayMode, applied to a view change.
     */
    private void recordPerspective(int perspectiveType) {
        if (sView.getMacrosManager().isRecord()) {
            sView.getMacrosManager().record(
                    MacroFactory.createPerpective(sView, perspectiveType));
        }
    }

    /**
     * With nothing saved the name is empty, so none of the three draw-mode buttons shows pressed,
     * while restoreDrawMode falls back to solid-and-wire. The other buttons mirror the live
     * parameters, the SView's projection and the selector.
     */
    protected void onStateChanged() {
        String drawMode = prefs.getString("drawmode", "");
        contentView.findViewById(R.id.sview_persdialog_solid).setPressed(
                "PerspectDialog_solid".equals(drawMode));
        contentView.findViewById(R.id.sview_persdialog_solidandwire).setPressed(
                "PerspectDialog_solidandwire".equals(drawMode));
        contentView.findViewById(R.id.sview_persdialog_wire).setPressed(
                "PerspectDialog_wire".equals(drawMode));
        contentView.findViewById(R.id.sview_persdialog_transparent).setPressed(
                parameters.isShowTransparent());
        contentView.findViewById(R.id.sview_persdialog_box).setPressed(
                parameters.isShowBox());
        contentView.findViewById(R.id.sview_persdialog_ct_perspective).setPressed(
                !sView.getOrthographic());
        contentView.findViewById(R.id.sview_displaydialog_exactselect).setPressed(
                isExactSelectShown());
        contentView.findViewById(R.id.sview_displaydialog_mulcheck).setPressed(parameters.isMulSelect());

    }

    /**
     * Clearing the transparency flag first means the next tap on the transparency button takes the
     * turn-on branch in onTouchUp.
     */
    public void restoreDrawMode() {
        parameters.setShowTransparent(false);
        String drawMode = prefs.getString("drawmode",
                "PerspectDialog_solidandwire");
        // The saved name maps to a draw mode. Any unknown name keeps solid-and-wire.
        int displayType = SModelDrawMode.SolidAndWire;
        if ("PerspectDialog_solidandwire".equals(drawMode)) {
            // 已经设置为缺省值
        } else if ("PerspectDialog_solid".equals(drawMode)) {
            displayType = SModelDrawMode.Solid;
        } else if ("PerspectDialog_wire".equals(drawMode)) {
            displayType = SModelDrawMode.WireFrame;
        }
        sView.setDrawMode(displayType);
    }

    /***
     * 精确选择器
     */

    private ESelector selector = null;
    /**
     * Read from the SView when the filter dialog opens, replaced by a row tap, and applied only on
     * confirm.
     */
    private SelectType selectType;
    private SViewParameters parameters;
    private SView sView;
    private SharedPreferences prefs;

    // 选择事件监听器。
    private ESelector.onListener selectListener = new ESelector.onListener() {

        // The last raw screen position seen, in pixels, updated on down and on every move.
        float x, y;

        @Override
        public boolean onHandle(Object sender, ESelector.ESelectorEvent e) {
            MotionEvent event = e.getMotionEvent();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getRawX();
                    y = event.getRawY();
                    break;


                case MotionEvent.ACTION_UP:
                    onBeforeShow();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous move, not from the down point.
                    // Example: a move of (5, 1) gives distY 1 < 2, so the shape under the selector
                    // is preselected; a move of (5, 5) is not, and any negative delta passes.
                    float distX = event.getRawX() - x;
                    float distY = event.getRawY() - y;
                    x = event.getRawX();
                    y = event.getRawY();
                    if (distX < 2 || distY < 2) {
                        sView.priSelectShape((int) e.getSelX(), (int) e.getSelY());
                    }
                    onBeforeShow();
                    break;
                default:
                    break;

            }
            return false;
        }
    };

    // 是否显示精确选择。
    private boolean isExactSelectShown() {
        return selector != null && selector.isShown();
    }

    /*
     * 显示可以过滤的模型元素（模型、面、边、点）。
     */
    private void showSelectTypeDialog() {
        // Model, Surface, Edge and Point map to rows 0 to 3; any other type leaves row 0 checked.
        int selectedIndex = 0;
        selectType = sView.getSelectType();
        switch (selectType) {
            case Model:
                selectedIndex = 0;
                break;
            case Surface:
                selectedIndex = 1;
                break;
            case Edge:
                selectedIndex = 2;
                break;
            case Point:
                selectedIndex = 3;
                break;
            default:
                break;
        }
        String[] items = new String[]{sView.getContext().getString(R.string.model),
                sView.getContext().getString(R.string.surface),
                sView.getContext().getString(R.string.line),
                sView.getContext().getString(R.string.point)};
        new AlertDialog.Builder(sView.getContext())
                .setTitle(R.string.selecttype)
                .setIcon(R.drawable.sview_note)
                .setSingleChoiceItems(items, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 指定选择类型。
                                int index = 2;
                                // Rows map to positions in SelectType.values(): row 0 to position
                                // 2, row 1 to 7, row 2 to 0 and row 3 to 6. The choice is only
                                // stored in selectType until the positive button is pressed.
                                switch (which) {
                                    case 1:
                                        index = 7;
                                        break;
                                    case 2:
                                        index = 0;
                                        break;
                                    case 3:
                                        index = 6;
                                        break;
                                    default:
                                        break;
                                }
                                selectType = SelectType.values()[index];
                            }
                        })
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If no row was tapped, selectType still holds the type read when
                                // the dialog opened, so confirming sets the same type again.
                                sView.setSelectType(selectType);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }

    /**
     * The popup's showing state at the end of the last show2 call.
     */
    private boolean wasShowing = false;
}
