/*
 * Popup whose buttons switch the 2D view's render mode and its standard view direction. The
 * constructor binds the container, stores the frame and its SView2D, and calls initViews.
 * initViews attaches touch handling to the four render-mode buttons and the seven direction
 * buttons, then calls onInteract to show the current render mode as pressed. onTouchEnd applies
 * the action of the touched button and then calls onInteract again to refresh the pressed states.
 */
package ht.sview2d.dialog;

import android.view.View;

import ht.sv2dbase.views.ModelView;
import ht.sv2dbase.views.SView2D;
import ht.sview2d.frame.BasePopup;
import ht.sview2d.frame.ResourceIds;
import ht.sview2d.frame.SViewFrame2;

public class PerspectiveDialog extends BasePopup {
    SView2D sview2d;

    public PerspectiveDialog(View view, SViewFrame2 frame2) {
        super(view, ResourceIds.LayoutIds.sview2d_dialog_perspective, frame2);
        bindContainer(ResourceIds.ViewIds.sview2d_dialog_perspective);
        this.frame = frame2;
        // This must be set before initViews, because onInteract reads the render mode from it.
        sview2d = this.frame.getSView2D();
        initViews();
    }

    protected void initViews() {
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_k2DOptimized));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kWireframe));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kGouraudShaded));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kFlatShadedWithWireframe));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_top));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_axis));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_left));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_front));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_right));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_behind));
        bindTouchListener(contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_bottom));
        // Marks the pressed state to match the current render mode when the dialog opens.
        onInteract();
    }

    @Override
    protected void onInteract() {
        // Each button is pressed only when the render mode equals its value. Mode 4, for example,
        // presses only the Gouraud button; a mode outside 0, 1, 4 and 5 leaves none of the four
        // pressed.
        contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_k2DOptimized)
                .setPressed(sview2d.getRenderMode() == 0);
        contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kWireframe)
                .setPressed(sview2d.getRenderMode() == 1);
        contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kGouraudShaded)
                .setPressed(sview2d.getRenderMode() == 4);
        contentView.findViewById(ResourceIds.ViewIds.sview_persdialog_kFlatShadedWithWireframe)
                .setPressed(sview2d.getRenderMode() == 5);
    }

    private void applyView(int viewType) {
        // Zoom is refitted after the direction changes, so the model is framed in the new view.
        sview2d.setViewType(viewType);
        sview2d.fitViewZoom();
    }

    @Override
    protected void onTouchEnd(View view) {
        // The render-mode buttons need a model view; with a null one they change nothing, not even
        // the render mode. The direction buttons do not use it.
        ModelView mv = sview2d.getModelView();
        if (view.getId() == ResourceIds.ViewIds.sview_persdialog_k2DOptimized) {
            if (mv != null) {
                // The 2D-optimized button pairs control type 0 with render mode 0, while the other
                // three render buttons use control type 1. setControlType is called only when the
                // type differs.
                if (mv.getControlType() != 0)
                    mv.setControlType(0);
                sview2d.setRenderMode(0);
            }
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_kWireframe) {
            if (mv != null) {
                if (mv.getControlType() != 1)
                    mv.setControlType(1);
                sview2d.setRenderMode(1);
            }
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_kGouraudShaded) {
            if (mv != null) {
                if (mv.getControlType() != 1)
                    mv.setControlType(1);
                sview2d.setRenderMode(4);
            }
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_kFlatShadedWithWireframe) {
            if (mv != null) {
                if (mv.getControlType() != 1)
                    mv.setControlType(1);
                sview2d.setRenderMode(5);
            }
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_top) {
            // Direction buttons map to view types as follows: top 0, bottom 1, left 2, right 3,
            // front 4, behind 5, axis 7.
            applyView(0);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_axis) {
            applyView(7);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_left) {
            applyView(2);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_front) {
            applyView(4);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_right) {
            applyView(3);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_behind) {
            applyView(5);
        } else if (view.getId() == ResourceIds.ViewIds.sview_persdialog_bottom) {
            applyView(1);
        }
        // Runs after every touch, including direction buttons, which leave the render mode and so
        // the pressed states unchanged.
        onInteract();
    }
}
