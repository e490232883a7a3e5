/*
 * Runs the measurement toolbar. It lets the user pick a sub-mode in one of three button groups
 * (distance, angle, property), delete selected measures, or close the tool. Tapping a sub-mode
 * logs an analytics event, posts a tip message to UIHelper.mHandler, narrows which shape type can
 * be selected, and then asks the frame's MeasureManager2 panel to start, restart or resume a
 * MeasureCommand. onStateChanged reads the panel's current command back to mark the matching
 * button as pressed. The inner MeasurePopup shares measureMode, extraParams, the group layouts and
 * the scroll view with the outer class, and it switches which group is visible. Closing is
 * confirmed first, then restoreBackground tears down the measure state.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.SShape;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SelectType;
import ht.svbase.views.Selector;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.measure.MeasureCommand;
import ht.sview.measure.MeasureManager2;
import ht.sview.util.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测量命令界面
 */
@SuppressLint("ResourceAsColor")
public class MeasureDialog2 extends PopupBase {

    // 点击显示模式图标
    public LinearLayout measureTypeLayout;

    // 距离、角度、属性测量布局
    private LinearLayout distanceLayout, angleLayout, propertyLayout, deleteLayout;
    /**
     * Shared by recordMode and MeasurePopup.onTouchUp. It is cleared and refilled before every
     * analytics call, so each event carries exactly one key/value pair.
     */
    private Map extraParams = new HashMap<String, String>();

    /**
     * Measured once in onInit and reused by every later resize of the scroll view. MeasurePopup
     * passes them through UIHelper.dip2px before comparing with screenWidth, so those branches
     * treat them as dp values.
     */
    private int distanceWidth, angleWidth, propertyWidth, deleteWidth;
    private final int requestCode = 1001;

    // 当前的测量模式
    private MeasureCommand.MeasureType measureMode = MeasureCommand.MeasureType.MEASURE_NONE;
    /**
     * Created lazily by showPopup and then reused for every later toggle.
     */
    public MeasurePopup measurePopup;
    TextView typeText, subText;
    ImageView typeIcon;
    View anchor;
    /**
     * Screen width in pixels, set in onInit. On phones it is the upper limit for the scroll view
     * width.
     */
    private int screenWidth;
    private HorizontalScrollView scrollView;

    /**
     * onInit runs after the PopupBase constructor because it looks up every view through
     * contentView.
     */
    public MeasureDialog2(View anchor, SView sview, SViewFrame frame) {
        super(anchor, SviewResources.LayoutResources.sview_dialog_measure, frame);
        this.anchor = anchor;
        this.frame = frame;
        onInit();
    }


    /**
     * Looks up the toolbar views, wires every button to onTouchUp, sizes the scroll view on
     * phones, and puts the panel into edit mode.
     */
    @Override
    protected void onInit() {
        // Casts the frame context to Activity, so a frame whose context is not an Activity throws
        // ClassCastException here.
        screenWidth = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels;

        typeIcon = (ImageView) contentView.findViewById(SviewResources.IdResources.id_typePic);
        typeIcon.setBackgroundResource(SviewResources.DrawableResources.sview_measure_distance);


        typeText = (TextView) contentView.findViewById(SviewResources.IdResources.id_typeText);


        measureTypeLayout = (LinearLayout) contentView.findViewById(SviewResources.IdResources.id_measuretype);
        // Tapping the current-type area opens or closes MeasurePopup through togglePopup.
        bindTouchListener(measureTypeLayout);
        scrollView = (HorizontalScrollView) contentView.findViewById(SviewResources.IdResources.myhorizontalscrollview);
        // 距离、角度、属性测量布局
        distanceLayout = (LinearLayout) contentView
                .findViewById(SviewResources.IdResources.id_distance);
        angleLayout = (LinearLayout) contentView
                .findViewById(SviewResources.IdResources.id_angle);
        propertyLayout = (LinearLayout) contentView
                .findViewById(SviewResources.IdResources.id_property);
        deleteLayout = (LinearLayout) contentView
                .findViewById(SviewResources.IdResources.id_delet_measure);

        // Group widths are captured before any visibility change or resize is applied.
        distanceWidth = UIHelper.getGroupWidth(distanceLayout);
        angleWidth = UIHelper.getGroupWidth(angleLayout);
        propertyWidth = UIHelper.getGroupWidth(propertyLayout);
        deleteWidth = UIHelper.getGroupWidth(deleteLayout);

        //小屏手机需要重新设置大小
        if (!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())) {
            // On phones the scroll view is sized for the distance group plus the delete button,
            // the same sizing resetToDistance and the popup's distance branch use.
            UIHelper.initHorizontalScrollviewWidth(this.getFrame().getSView(), scrollView, distanceWidth, deleteWidth);
        }


        //距离测量
        View distance = contentView.findViewById(SviewResources.IdResources.id_ppDis);
        // Each sub-mode view is dispatched by its id in onTouchUp, so a view bound here without a
        // matching branch only triggers the trailing onStateChanged.
        bindTouchListener(distance);// 测量
        View distance_pl = contentView.findViewById(SviewResources.IdResources.id_plDis);
        bindTouchListener(distance_pl);// 测量
        View distance_ps = contentView.findViewById(SviewResources.IdResources.id_psDis);
        bindTouchListener(distance_ps);// 测量

        View distance_ll = contentView.findViewById(SviewResources.IdResources.id_llDis);
        bindTouchListener(distance_ll);// 测量
        View distance_ls = contentView.findViewById(SviewResources.IdResources.id_lsDis);
        bindTouchListener(distance_ls);// 测量
        View distance_ss = contentView.findViewById(SviewResources.IdResources.id_ssDis);
        bindTouchListener(distance_ss);// 测量

        View distance_pmp = contentView.findViewById(SviewResources.IdResources.id_pmpDis);
        bindTouchListener(distance_pmp);// 测量
        View distance_sumDis = contentView.findViewById(SviewResources.IdResources.id_sumDis);
        bindTouchListener(distance_sumDis);// 测量

        //角度测量
        View angle_ll = contentView.findViewById(SviewResources.IdResources.id_llAngle);
        bindTouchListener(angle_ll);// 测量
        View angle_ls = contentView.findViewById(SviewResources.IdResources.id_lsAngle);
        bindTouchListener(angle_ls);// 测量
        View angle_ss = contentView.findViewById(SviewResources.IdResources.id_ssAngle);
        bindTouchListener(angle_ss);// 测量

        // 属性测量
        View coodinate = contentView.findViewById(SviewResources.IdResources.id_coordinate);
        bindTouchListener(coodinate);// 测量
        View length = contentView.findViewById(SviewResources.IdResources.id_length);
        bindTouchListener(length);// 测量
        View circle = contentView.findViewById(SviewResources.IdResources.id_circle);
        bindTouchListener(circle);// 测量
        View arc = contentView.findViewById(SviewResources.IdResources.id_arc);
        bindTouchListener(arc);// 测量
        View dime = contentView.findViewById(SviewResources.IdResources.id_model);
        bindTouchListener(dime);// 测量
        //删除测量
        bindTouchListener(deleteLayout);
        // 退出测量
        View close = contentView.findViewById(SviewResources.IdResources.sview_voicedialog_close);
        bindTouchListener(close);
        // Starts an edit-type command with sub-type 0 before any sub-mode is chosen.
        getFrame().getPanel().start(MeasureCommand.MeasureType.MEASURE_EDIT, 0);
        //测量的时候设置选择类型
        this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_NOTE);
    }

    /**
     * Each button is pressed only if its constant equals the current command's measure type, and
     * all others are released. With no current command the type stays 0. For example, after
     * switchAngleMode(MEASURE_TYPE_LINE_FACE_ANGLE) starts its command, only the line-face angle
     * button is pressed. Buttons in hidden groups are updated too.
     */
    @Override
    protected void onStateChanged() {
        if (getFrame() != null) {
            // The command may be the edit command started in onInit, and its measure type is
            // compared like any other.
            MeasureCommand command = frame.getPanel().getCurrent();
            int measureType = 0;
            if (command != null) {
                measureType = command.getMeasure().getMeasureType();
            }

            // Buttons are looked up inside their group layout on every call rather than cached.
            View distance = distanceLayout.findViewById(SviewResources.IdResources.id_ppDis);
            distance.setPressed(measureType == Measure.MEASURE_TYPE_PNT_PNT_DISTANCE);

            View distance_pl = distanceLayout.findViewById(SviewResources.IdResources.id_plDis);
            distance_pl.setPressed(measureType == Measure.MEASURE_TYPE_PNT_LINE_DISTANCE);

            View distance_ps = distanceLayout.findViewById(SviewResources.IdResources.id_psDis);
            distance_ps.setPressed(measureType == Measure.MEASURE_TYPE_PNT_FACE_DISTANCE);

            View distance_ll = distanceLayout.findViewById(SviewResources.IdResources.id_llDis);
            distance_ll.setPressed(measureType == Measure.MEASURE_TYPE_LINE_LINE_DISTANCE);

            View distance_ls = distanceLayout.findViewById(SviewResources.IdResources.id_lsDis);
            distance_ls.setPressed(measureType == Measure.MEASURE_TYPE_LINE_FACE_DISTANCE);

            View distance_ss = distanceLayout.findViewById(SviewResources.IdResources.id_ssDis);
            distance_ss.setPressed(measureType == Measure.MEASURE_TYPE_FACE_FACE_DISTANCE);

            View pmpDis = distanceLayout.findViewById(SviewResources.IdResources.id_pmpDis);
            pmpDis.setPressed(measureType == Measure.MEASURE_TYPE_POINT_MULTIPOINT_DISTANCE);

            View sumDis = distanceLayout.findViewById(SviewResources.IdResources.id_sumDis);
            sumDis.setPressed(measureType == Measure.MEASURE_TYPE_SUM_DISTANCE);


            View angle = angleLayout.findViewById(SviewResources.IdResources.id_llAngle);
            angle.setPressed(measureType == Measure.MEASURE_TYPE_LINE_LINE_ANGLE);

            View angle_ls = angleLayout.findViewById(SviewResources.IdResources.id_lsAngle);
            angle_ls.setPressed(measureType == Measure.MEASURE_TYPE_LINE_FACE_ANGLE);

            View angle_ss = angleLayout.findViewById(SviewResources.IdResources.id_ssAngle);
            angle_ss.setPressed(measureType == Measure.MEASURE_TYPE_FACE_FACE_ANGLE);

            View coodinate = propertyLayout.findViewById(SviewResources.IdResources.id_coordinate);
            coodinate.setPressed(measureType == Measure.MEASURE_TYPE_PNT_COORD);

            View length = propertyLayout.findViewById(SviewResources.IdResources.id_length);
            length.setPressed(measureType == Measure.MEASURE_TYPE_LENGTH);

            View circle = propertyLayout.findViewById(SviewResources.IdResources.id_circle);
            circle.setPressed(measureType == Measure.MEASURE_TYPE_CIRCLE);

            View arc = propertyLayout.findViewById(SviewResources.IdResources.id_arc);
            arc.setPressed(measureType == Measure.MEASURE_TYPE_ARC);

            View model = propertyLayout.findViewById(SviewResources.IdResources.id_model);
            model.setPressed(measureType == Measure.MEASURE_TYPE_MODEL);
        }

    }


    /**
     * Dispatches by view id. Most sub-mode branches log analytics through recordMode, post a tip
     * message, set the selectable shape type and then switch the panel. Every path, including
     * toggle, delete and close, ends with onStateChanged.
     */
    @Override
    protected void onTouchUp(View touchView) {
        if (touchView.getId() == SviewResources.IdResources.id_measuretype) {
            // 点击切换模式
            togglePopup();
        } else if (touchView.getId() == SviewResources.IdResources.id_delet_measure) {
            deleteSelectedMeasures();
        } else if (touchView.getId() == SviewResources.IdResources.sview_voicedialog_close) {
            AnalyticsHelper.logEventWithLabel(getContext2(), "MeasureDialog_close");
            // Nothing is torn down here. Teardown only happens if the user confirms in the dialog.
            showCloseConfirm();
        }
        //距离测量模式具体选择
        else if (touchView.getId() == SviewResources.IdResources.id_ppDis) {//点点测量模式
            recordMode("距离测量模式:", "点点", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_PNT);
            // Point-to-point distance restricts selection to points, matching the first pick the
            // posted tip message refers to.
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_POINT);
            switchDistanceMode(Measure.MEASURE_TYPE_PNT_PNT_DISTANCE);

        } else if (touchView.getId() == SviewResources.IdResources.id_plDis) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_POINT);
            recordMode("距离测量模式:", "点线", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
            switchDistanceMode(Measure.MEASURE_TYPE_PNT_LINE_DISTANCE);

        } else if (touchView.getId() == SviewResources.IdResources.id_psDis) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_POINT);
            recordMode("距离测量模式:", "点面", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
            switchDistanceMode(Measure.MEASURE_TYPE_PNT_FACE_DISTANCE);
        } else if (touchView.getId() == SviewResources.IdResources.id_llDis) {
            recordMode("距离测量模式:", "线线", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_LINE);
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            switchDistanceMode(Measure.MEASURE_TYPE_LINE_LINE_DISTANCE);

        } else if (touchView.getId() == SviewResources.IdResources.id_lsDis) {
            recordMode("距离测量模式:", "线面", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            switchDistanceMode(Measure.MEASURE_TYPE_LINE_FACE_DISTANCE);
        } else if (touchView.getId() == SviewResources.IdResources.id_ssDis) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_FACE);
            recordMode("距离测量模式:", "面面", "MeasureDialog_diatanceMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_FACE);
            switchDistanceMode(Measure.MEASURE_TYPE_FACE_FACE_DISTANCE);

        } else if (touchView.getId() == SviewResources.IdResources.id_pmpDis) {
            // Multi-point distance sets the shape type but logs no analytics and posts no tip
            // message.
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_POINT);
            switchDistanceMode(Measure.MEASURE_TYPE_POINT_MULTIPOINT_DISTANCE);
        } else if (touchView.getId() == SviewResources.IdResources.id_sumDis) {
            // Sum distance keeps whatever selectable shape type is already active.
            switchDistanceMode(Measure.MEASURE_TYPE_SUM_DISTANCE);
        }
        //角度测量模式具体选择
        else if (touchView.getId() == SviewResources.IdResources.id_llAngle) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            recordMode("角度测量模式:", "线线", "MeasureDialog_angleMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_LINE);

            switchAngleMode(Measure.MEASURE_TYPE_LINE_LINE_ANGLE);

        } else if (touchView.getId() == SviewResources.IdResources.id_lsAngle) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            recordMode("角度测量模式:", "线面", "MeasureDialog_angleMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
            switchAngleMode(Measure.MEASURE_TYPE_LINE_FACE_ANGLE);

        } else if (touchView.getId() == SviewResources.IdResources.id_ssAngle) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_FACE);
            recordMode("角度测量模式:", "面面", "MeasureDialog_angleMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
            switchAngleMode(Measure.MEASURE_TYPE_FACE_FACE_ANGLE);
        } else if (touchView.getId() == SviewResources.IdResources.id_coordinate) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_POINT);
            recordMode("属性测量模式:", "点", "MeasureDialog_porpertyMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_PNT);
            switchPropertyMode(Measure.MEASURE_TYPE_PNT_COORD);

        } else if (touchView.getId() == SviewResources.IdResources.id_length) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            recordMode("属性测量模式:", "线", "MeasureDialog_porpertyMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_LINE);
            switchPropertyMode(Measure.MEASURE_TYPE_LENGTH);

        } else if (touchView.getId() == SviewResources.IdResources.id_circle) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_FACE);
            recordMode("属性测量模式:", "面", "MeasureDialog_porpertyMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_FACE);
            switchPropertyMode(Measure.MEASURE_TYPE_CIRCLE);

        } else if (touchView.getId() == SviewResources.IdResources.id_arc) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_EDGE);
            recordMode("属性测量模式:", "圆弧", "MeasureDialog_porpertyMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_ARC);
            switchPropertyMode(Measure.MEASURE_TYPE_ARC);

        } else if (touchView.getId() == SviewResources.IdResources.id_model) {
            this.getFrame().getSView().getModelView().setSelShapeType(SShape.ShapeType.SHAPE_MODEL);
            recordMode("属性测量模式:", "模型", "MeasureDialog_porpertyMode", extraParams);
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_SHAPE_MODEL);
            switchPropertyMode(Measure.MEASURE_TYPE_MODEL);
        }
        // Refreshes pressed states after the panel may have started or closed a command.
        this.onStateChanged();
    }

    /**
     * Empties the shared map, stores one entry (who to mode) and logs it under eventID. For
     * example, the line-line distance button logs "MeasureDialog_diatanceMode" with a single entry
     * whose value is the line-line label. The extraParams parameter hides the field, but every
     * caller passes the field itself.
     */
    private void recordMode(String who, String mode, String eventID, Map extraParams) {
        if (extraParams.size() > 0) {
            extraParams.clear();
        }
        extraParams.put(who, mode);
        AnalyticsHelper.logEventWithParams(this.getContext2(), eventID, extraParams);
    }

    /*
    * 删除所选的测量对象
    * */
    public void deleteSelectedMeasures() {
        // Does nothing when the selection is null or empty. Otherwise only shapes that are Measure
        // instances are removed, and other selected shapes stay selected.
        SView sview = this.getFrame().getSView();
        Selector selector = sview.getSelector();
        List<SShape> shapes = selector.getShapes();
        // Measures are gathered into a separate list first, so removal from the selector never
        // happens while iterating the selector's own list.
        List<SShape> measureShape = new ArrayList<SShape>();
        if (shapes != null && shapes.size() > 0) {
            MeasureManager manager = sview.getMeasureManager();
            for (SShape sShape : shapes) {
                if (sShape instanceof Measure) {
                    measureShape.add(sShape);
                }
            }
            for (SShape sShape : measureShape) {
                Measure measure = (Measure) sShape;
                // Each measure is removed from the selection and from the MeasureManager, then
                // recorded as a delete macro, in that order.
                selector.removeShape(sShape);
                manager.remove(measure);
                //宏记录
                MacroFactory.deleteMeasureMacro(sview,measure);
            }
            // Logged whenever the selection was non-empty, even if it held no measures.
            AnalyticsHelper.logEventWithLabel(this.getContext2(), "MeasureDialog_Delete");
        }
    }

    /**
     * Shows the measure selector when the toolbar is highlighted. restoreBackground hides it
     * again.
     */
    @Override
    protected void highlightBackground() {
        super.highlightBackground();
        // 显示选择器
        MeasureCommand.getSelector(frame.getSView()).show();
    }

    /**
     * If no command is current, a distance command with subType is started. If the current command
     * has a different measure type, it is closed first and a new one started. If the type matches,
     * the panel resumes editing and the tip is cancelled. For example, current point-point and
     * then the point-line tap leads to closeCurrent, then start(MEASURE_DISTANCE, PNT_LINE).
     * Nothing happens when the SView is null.
     */
    public void switchDistanceMode(int subType) {
        SView sview = this.getFrame().getSView();
        final MeasureManager2 panel = frame.getPanel();
        if (sview != null) {
            MeasureCommand current = panel.getCurrent();
            if (current != null) {
                if (current.getMeasure().getMeasureType() != subType) {
                    panel.closeCurrent();
                    panel.start(MeasureCommand.MeasureType.MEASURE_DISTANCE, subType);
                } else {
                    panel.startEditing();
                    UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                }
            } else {
                panel.start(MeasureCommand.MeasureType.MEASURE_DISTANCE, subType);
            }
        }
    }

    /**
     * Same start, restart or resume rule as switchDistanceMode, using the MEASURE_ANGLE command
     * type and logging the current type first.
     */
    public void switchAngleMode(int subType) {
        SView sview = this.getFrame().getSView();
        final MeasureManager2 panel = frame.getPanel();
        if (sview != null) {
            MeasureCommand current = panel.getCurrent();
            if (current != null) {
                int measureType = current.getMeasure().getMeasureType();
                Log.Err("当前的测量指令：" + measureType);
                if (measureType != subType) {
                    panel.closeCurrent();
                    panel.start(MeasureCommand.MeasureType.MEASURE_ANGLE, subType);
                } else {
                    panel.startEditing();
                    UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);

                }
            } else {
                panel.start(MeasureCommand.MeasureType.MEASURE_ANGLE, subType);
            }
        }
    }


    /**
     * Same rule as switchDistanceMode, but starts MEASURE_PROPERTYNew. This differs from the
     * MEASURE_PROPERTY value that MeasurePopup stores in measureMode.
     */
    public void switchPropertyMode(int subType) {
        SView sview = this.getFrame().getSView();
        final MeasureManager2 panel = frame.getPanel();
        if (sview != null) {
            MeasureCommand current = panel.getCurrent();
            if (current != null) {
                int measureType = current.getMeasure().getMeasureType();
                Log.Err("当前的测量指令：" + measureType);
                if (measureType != subType) {
                    panel.closeCurrent();
                    panel.start(MeasureCommand.MeasureType.MEASURE_PROPERTYNew, subType);
                } else {
                    panel.startEditing();
                    UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                }
            } else {
                panel.start(MeasureCommand.MeasureType.MEASURE_PROPERTYNew, subType);
            }
        }
    }


    /**
     * Teardown order: show the distance group again, cancel tips, reset the panel, and clear all
     * measures unless a macro is being recorded.
     */
    @Override
    public void restoreBackground() {
        super.restoreBackground();
        this.resetToDistance();
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        frame.getPanel().reset();
        MeasureManager measureManager = this.getFrame().getSView().getMeasureManager();
        // While a macro is recording, existing measures are kept.
        if (!frame.getSView().getMacrosManager().isRecord()) {
            measureManager.clear();
        }
        //直接展示外形属性测量
        if (GlobalFlags.overallPropertyMode) {
            // When overallPropertyMode is set, a model property command is started right after the
            // panel reset.
            switchPropertyMode(Measure.MEASURE_TYPE_MODEL);
        }
        // The command bar and quick bar are restored only when the SView configuration is not
        // enabled. The quick bar is shown only if it is currently hidden.
        if (false == SViewFrame.getSViewConfig().getEnabled()) {
            frame.getCommandBar().showCommandBar();
            if (frame.getQuickBar().getContainer().isShown() == false) {
                frame.getQuickBar().getContainer().setVisibility(View.VISIBLE);
            }
        }
        // Dismisses the toolbar popup and then hides the selector, pairing with
        // highlightBackground.
        this.getPopup().dismiss();
        // 隐藏选择器
        MeasureCommand.getSelector(frame.getSView()).hide();
    }

    /**
     * Sets the same visible state as the popup's distance branch. It does not close the current
     * command or post a message.
     */
    public void resetToDistance() {
        measureMode = MeasureCommand.MeasureType.MEASURE_DISTANCE;
        typeText.setText(ResUtil.getStringId(this.getFrame().getSView().getContext(),
                "measure_distance"));
        typeIcon.setBackgroundResource(SviewResources.DrawableResources.sview_measure_distance);
        distanceLayout.setVisibility(View.VISIBLE);
        propertyLayout.setVisibility(View.GONE);
        angleLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        //重置大小
        if (!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())) {
            UIHelper.initHorizontalScrollviewWidth(this.getFrame().getSView(), scrollView, distanceWidth, deleteWidth);
        }
    }

    /**
     * 确认关闭测量功能
     **/
    public void showCloseConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext2());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(SviewResources.StringResources.closenotedialog);
        builder.setPositiveButton(SviewResources.StringResources.sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        restoreBackground();
                        // After teardown, the selectable shape type is reset from the SView's
                        // select type instead of the measuring type.
                        getFrame().getSView().getModelView().setSelShapeType(MeasureDialog2.this.getShapeTypeForSelect());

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
     * Maps Edge to SHAPE_EDGE, Point to SHAPE_POINT and Surface to SHAPE_FACE. Any other value,
     * including null, gives SHAPE_MODEL.
     */
    public SShape.ShapeType getShapeTypeForSelect() {
        SelectType aSelectType = this.getFrame().getSView().getSelectType();
        SShape.ShapeType shapeType = SShape.ShapeType.SHAPE_MODEL;
        if (aSelectType == SelectType.Edge) {
            shapeType = SShape.ShapeType.SHAPE_EDGE;
        } else if (aSelectType == SelectType.Point) {
            shapeType = SShape.ShapeType.SHAPE_POINT;
        } else if (aSelectType == SelectType.Surface) {
            shapeType = SShape.ShapeType.SHAPE_FACE;
        }
        return shapeType;
    }

    public void togglePopup() {

        // Skipped while the Activity is finishing. Otherwise the popup is repositioned and then
        // its visibility is flipped.
        if (!((Activity) this.getFrame().getSView().getContext()).isFinishing()) {
            measurePopup = showPopup();

            if (measurePopup.isShowing2()) {
                measurePopup.dismiss2();
            } else {
                measurePopup.show2();
            }
        }

    }

    /**
     * measureContent is called before getHeight2 is read, so the popup height is available for the
     * offsets. The h and w values are only used in the SDK N branch.
     */
    public MeasurePopup showPopup() {
        if (measurePopup == null) {
            measurePopup = new MeasurePopup(this.getFrame().getSView(), frame);
        }
        measurePopup.setOutsideTouchable(true);
        measurePopup.measureContent();
        int h = this.getHeight2() + measurePopup.getHeight2();
        int w = (frame.getWidth() - getWidth2()) / 2;
        // On any SDK other than N, the popup is placed at absolute screen coordinates, centred
        // horizontally and stacked directly above the toolbar. Example: a 1080-wide screen with a
        // 600-wide toolbar gives x = 540 - 300 = 240. A 1920-high display with a 200-high toolbar
        // and a 300-high popup gives y = 1920 - 200 - 300 = 1420.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            WindowManager wm = ((Activity) frame.getContext()).getWindowManager();
            int screenCenterX = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2;
            int popupX = screenCenterX - getWidth2() / 2;
            int popupY = wm.getDefaultDisplay().getHeight() - getHeight2() - measurePopup.getHeight2();
            measurePopup.setLocation(Gravity.NO_GRAVITY, popupX, popupY, false);
        } else {
            // On SDK N the popup is anchored to the frame, shifted right by half the spare frame
            // width and raised by the combined height h.
            measurePopup.setAnchor(frame, w, -h, false);
        }
        return measurePopup;
    }

    /**
     * Returns the on-screen x and y of the group toggle as a two-element array.
     */
    public int[] getLocation() {
        int[] location = new int[2];
        measureTypeLayout.getLocationOnScreen(location);
        return location;
    }

    /**
     * Group chooser. As an inner class it reads and writes the outer measureMode, extraParams,
     * group layouts, scroll view and widths. Picking an item changes the visible group and closes
     * any running command.
     */
    public class MeasurePopup extends PopupBase {

        View distanceItem, angleItem, propertyItem;

        /**
         * showPopup passes the SView as the anchor.
         */
        public MeasurePopup(View anchor, SViewFrame frame) {
            super(anchor, SviewResources.LayoutResources.sview_measure_pop, frame);
            onInit();
        }

        @Override
        protected void onInit() {
            distanceItem = contentView.findViewById(SviewResources.IdResources.id_distance_pop);
            angleItem = contentView.findViewById(SviewResources.IdResources.id_angle_pop);
            propertyItem = contentView.findViewById(SviewResources.IdResources.id_property_pop);

            bindTouchListener(contentView.findViewById(SviewResources.IdResources.id_distance_pop));
            bindTouchListener(contentView.findViewById(SviewResources.IdResources.id_angle_pop));
            bindTouchListener(contentView.findViewById(SviewResources.IdResources.id_property_pop));
        }

        /**
         * Presses the item matching the outer measureMode. The property item compares against
         * MEASURE_PROPERTY, the value this popup writes.
         */
        @Override
        protected void onStateChanged() {
            distanceItem.setPressed(measureMode == MeasureCommand.MeasureType.MEASURE_DISTANCE);
            angleItem.setPressed(measureMode == MeasureCommand.MeasureType.MEASURE_ANGLE);
            propertyItem.setPressed(measureMode == MeasureCommand.MeasureType.MEASURE_PROPERTY);
        }

        /**
         * Every branch logs the chosen group, updates the label and icon, shows one group and
         * hides the others, resizes on phones, stores measureMode, cancels tips and closes the
         * current command. After any touch, the popup refreshes, resumes panel editing and
         * dismisses itself.
         */
        @Override
        protected void onTouchUp(View touchView) {
            SView sview = getFrame().getSView();
            final MeasureManager2 panel = frame.getPanel();
            DisplayMetrics dm = frame.getContext().getResources().getDisplayMetrics();
            if (touchView.getId() == SviewResources.IdResources.id_distance_pop) {
                if (extraParams.size() > 0) {
                    extraParams.clear();
                }
                extraParams.put("测量模式", "距离");
                AnalyticsHelper.logEventWithParams(this.getContext2(), "MeasureDialog_mode", extraParams);
                typeText.setText(ResUtil.getStringId(sview.getContext(),
                        "measure_distance"));
                typeIcon.setBackgroundResource(SviewResources.DrawableResources.sview_measure_distance);
                distanceLayout.setVisibility(View.VISIBLE);
                propertyLayout.setVisibility(View.GONE);
                angleLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                if (!UIHelper.isPad(dm)) {
                    UIHelper.initHorizontalScrollviewWidth(sview, scrollView, distanceWidth, deleteWidth);
                }
                measureMode = MeasureCommand.MeasureType.MEASURE_DISTANCE;
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                panel.closeCurrent();

            } else if (touchView.getId() == SviewResources.IdResources.id_angle_pop) {
                if (extraParams.size() > 0) {
                    extraParams.clear();
                }
                extraParams.put("测量模式", "角度");
                AnalyticsHelper.logEventWithParams(this.getContext2(), "MeasureDialog_mode", extraParams);
                typeText.setText(ResUtil.getStringId(sview.getContext(),
                        "measure_angle"));
                typeIcon.setBackgroundResource(SviewResources.DrawableResources.sview_measure_angle);
                angleLayout.setVisibility(View.VISIBLE);
                propertyLayout.setVisibility(View.GONE);
                distanceLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                if (!UIHelper.isPad(dm)) {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    // The angle row's width is angleWidth plus twice deleteWidth, converted to
                    // pixels and capped at screenWidth. For example, 200 + 2 × 60 = 320 dp; if
                    // dip2px gives 640 px, a 720 px screen uses 640 and a 600 px screen uses 600.
                    if (screenWidth < UIHelper.dip2px(frame.getContext(), (angleWidth + deleteWidth * 2))) {
                        params.width = screenWidth;
                    } else {
                        params.width = UIHelper.dip2px(frame.getContext(), (angleWidth + deleteWidth * 2));
                    }
                    scrollView.setLayoutParams(params);
                }
                measureMode = MeasureCommand.MeasureType.MEASURE_ANGLE;
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                panel.closeCurrent();

            } else if (touchView.getId() == SviewResources.IdResources.id_property_pop) {

                // Only the property branch clears the current selection before switching.
                sview.getSelector().clear();
                if (extraParams.size() > 0) {
                    extraParams.clear();
                }
                extraParams.put("测量模式", "属性");
                AnalyticsHelper.logEventWithParams(this.getContext2(), "MeasureDialog_mode", extraParams);
                typeText.setText(ResUtil.getStringId(sview.getContext(),
                        "measure_porperty"));
                typeIcon.setBackgroundResource(SviewResources.DrawableResources.sview_measure_attributes);
                propertyLayout.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.GONE);
                angleLayout.setVisibility(View.GONE);
                // The delete button is hidden for property measuring, yet deleteWidth is still
                // added to the width below.
                deleteLayout.setVisibility(View.GONE);
                if (!UIHelper.isPad(dm)) {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    // The same capped width rule applies with propertyWidth plus one deleteWidth.
                    // For example, 250 + 60 = 310 dp is used unless its pixel value exceeds
                    // screenWidth.
                    if (screenWidth < UIHelper.dip2px(frame.getContext(), (propertyWidth + deleteWidth))) {
                        params.width = screenWidth;
                    } else {
                        params.width = UIHelper.dip2px(frame.getContext(), (propertyWidth + deleteWidth));
                    }
                    scrollView.setLayoutParams(params);
                }

                measureMode = MeasureCommand.MeasureType.MEASURE_PROPERTY;
                UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                panel.closeCurrent();
            }
            // Resuming editing comes after closeCurrent, so the panel is left editing with no
            // sub-mode command until a group button is tapped.
            this.onStateChanged();
            panel.startEditing();
            this.dismiss2();
        }
    }
}
