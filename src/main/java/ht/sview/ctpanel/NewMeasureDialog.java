/*
 * A popup panel for point-to-point distance measurement: its touch handler toggles the distance
 * command on the frame's measure panel, deletes selected measures, or asks before closing. After
 * each touch, onStateChanged sets the distance button's pressed state from the panel's current
 * command. Closing runs through a confirmation dialog whose positive button calls
 * restoreBackground, which resets tips, app config and the measure panel, clears measures unless a
 * macro is recording, and then dismisses the popup.
 */
package ht.sview.ctpanel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.SShape;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.measure.MeasureCommand;
import ht.sview.measure.MeasureManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量窗口对话框。
 */
public class NewMeasureDialog extends PopupBase {


    private LinearLayout deleteLayout;
    /**
     * Set to distance mode by enableDistanceMode.
     */
    private MeasureCommand.MeasureType measureMode = MeasureCommand.MeasureType.MEASURE_NONE;
    TextView measureLabel;
    ImageView iconView;
    TextView valueLabel;

    View rootView;

    /**
     * The anchor is kept as rootView, and onInit is called here so the distance, delete and close
     * views get their touch listeners.
     */
    public NewMeasureDialog(View anchor, SView sView, SViewFrame frame) {
        super(anchor, R.layout.sview_dialog_ct_newmeasure, frame);
        this.rootView = anchor;
        onInit();
    }


    @Override
    protected void onInit() {
        bindTouchListener(contentView.findViewById(R.id.id_ppDis));
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.id_delet_measure);
        bindTouchListener(deleteLayout);
        bindTouchListener(contentView.findViewById(R.id.sview_voicedialog_close));
    }

    @Override
    protected void onStateChanged() {


        if (getFrame() != null) {
            MeasureCommand current = frame.getPanel().getCurrent();
            // Holds the active command's measure type, or stays 0 when no command is running.
            int command = 0;
            if (current != null)
                command = current.getMeasure().getMeasureType();

            contentView.findViewById(R.id.id_ppDis).setPressed(command == Measure.MEASURE_TYPE_PNT_PNT_DISTANCE);
        }
    }

    @Override
    protected void onTouchUp(View v) {

        if (v.getId() == R.id.id_measuretype) {
            // 测量类型按钮在此不处理
        } else if (v.getId() == R.id.id_delet_measure) {
            removeSelectedMeasures();
        } else if (v.getId() == R.id.sview_voicedialog_close) {
            confirmClose();
        }
        /*测量模式*/
        else if (v.getId() == R.id.id_ppDis) {

            // The first-point hint goes to the shared UI handler before the command switch, so whatever it
            // triggers runs after this touch is handled.
            UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_FRIST_SHAPE_PNT);

            toggleMeasure(Measure.MEASURE_TYPE_PNT_PNT_DISTANCE);
        }

        // Runs after whichever branch handled the touch, so the distance button shows the panel's
        // command as it stands after a toggle.
        onStateChanged();
    }

    /**
     * 删除选择的测量。
     */
    private void removeSelectedMeasures() {
        Selector selector = getFrame().getSView().getSelector();
        List<SShape> shapes = selector.getShapes();
        // Measures are collected first and removed in a second loop, so nothing is removed from
        // the selector while its own list is being iterated.
        List<SShape> measures = new ArrayList<SShape>();
        if (shapes != null && shapes.size() > 0) {
            MeasureManager measureManager = getFrame().getSView()
                    .getMeasureManager();
            for (SShape shape : shapes) {
                if (shape instanceof Measure) {
                    measures.add(shape);
                }
            }
            for (SShape shape : measures) {
                Measure measure = (Measure) shape;
                // Each measure leaves both the selection and the measure manager; selected shapes
                // that are not measures stay selected.
                selector.removeShape(shape);
                measureManager.remove(measure);
            }
        }
    }

    /**
     * With a distance command active, pressing distance again resets the panel and cancels the
     * tips. With another type active, that command is finished and distance starts. With none
     * active, distance starts directly.
     */
    private void toggleMeasure(int command) {
        MeasureManager2 manager = frame.getPanel();
        if (getFrame() != null) {
            MeasureCommand current = manager.getCurrent();
            if (current != null) {
                int oldCommand = current.getMeasure().getMeasureType();

                Log.Err("当前的测量指令：" + oldCommand);

                if (oldCommand != command) {
                    // 测量模式变改变。
                    manager.finishCurrent();
                    // 启动新指令。
                    manager.start(MeasureCommand.MeasureType.MEASURE_DISTANCE, command);
                } else {
                    // 重复使用同一个按键，则退出测量
                    manager.reset();
                    // The hint is also cancelled when the popup closes, so exiting by a second press
                    // and closing share the same handler step.
                    UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
                }
            } else {
                // 直接启动新指令。
                manager.start(MeasureCommand.MeasureType.MEASURE_DISTANCE, command);
            }
        }
    }


    @Override
    protected void restoreBackground() {
        // The command bar is reset only when the view config is disabled; the remaining resets
        // always run.
        super.restoreBackground();
        if (!SViewFrame.getSViewConfig().getEnabled()) {

            ASViewActivity.instance.getCommandBar().reset();
        }
        SView sView = getFrame().getSView();

        // Restores distance mode and shows the delete row again for the next time the popup opens.
        enableDistanceMode();
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        SApplication.getInstance().getAppConfig().resetToDefaults();
        frame.getPanel().reset();
        MeasureManager measureManager = sView.getMeasureManager();

        // Measures are kept while a macro is recording; otherwise every measure is cleared on
        // close.
        if (!sView.getMacrosManager().isRecord()) {
            measureManager.clear();
        }

        // When model properties are being shown, the measure dialog switches back to model
        // property mode.
        if (PerspectiveDialog.showModelProperty) {
            frame.getCommandBar().getMeasureDialog().switchPropertyMode(Measure.MEASURE_TYPE_MODEL);
        }
        // Dismissed last, after the panel, tips and measures have been reset.
        getPopup().dismiss();
    }

    public void enableDistanceMode() {
        measureMode = MeasureCommand.MeasureType.MEASURE_DISTANCE;
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the positive button calls restoreBackground; cancel closes just the alert and leaves
     * measuring running.
     */
    public void confirmClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext2());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.closenotedialog);
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        restoreBackground();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
