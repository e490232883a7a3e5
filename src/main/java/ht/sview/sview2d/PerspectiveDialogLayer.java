/*
 * Popup of render-mode and view-direction buttons for the frame's SView2D. Every button goes
 * through the shared touch handler, so each finger lift reaches onTouchUp. Render buttons set the
 * model view's control type and the render mode; direction buttons set the view type and refit
 * zoom. Each choice is logged through AnalyticsHelper, then updateState marks the active render
 * mode's button as pressed.
 */
package ht.sview.sview2d;

import android.view.View;

import ht.sv2dbase.views.ModelView;
import ht.sv2dbase.views.SView2D;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;

import java.util.HashMap;

public class PerspectiveDialogLayer extends PopupLayer {
	/**
	 * Reused for every orientation event; trackOrientation empties it first so it carries a single
	 * entry.
	 */
	private final HashMap<String, String> eventParams;

	SView2D view2D;
	public PerspectiveDialogLayer(View parentView,SView2DFrame frame) {
		super(parentView, R.layout.sview2d_dialog_perspective, frame);
		findContentLayout(R.id.sview2d_dialog_perspective);
		this.frame = frame;
		view2D = this.frame.getSView2D();
		eventParams = new HashMap<String, String>();
		this.initButtons();
	}

	protected void initButtons() {
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_k2DOptimized));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_kWireframe));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_kGouraudShaded));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_kFlatShadedWithWireframe));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_top));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_axis));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_left));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_front));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_right));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_behind));
		attachTouchListener(contentView.findViewById(R.id.sview_persdialog_bottom));
		updateState();
	}

	/**
	 * Keeps the button for the current render mode (0, 1, 4 or 5) looking pressed. The touch
	 * handler clears a button's pressed state on lift, so this runs again after each touch.
	 */
	@Override
	protected void updateState() {
		contentView.findViewById(R.id.sview_persdialog_k2DOptimized)
				.setPressed(view2D.getRenderMode() == 0);
		contentView.findViewById(R.id.sview_persdialog_kWireframe)
				.setPressed(view2D.getRenderMode() == 1);
		contentView.findViewById(R.id.sview_persdialog_kGouraudShaded)
				.setPressed(view2D.getRenderMode() == 4);
		contentView.findViewById(R.id.sview_persdialog_kFlatShadedWithWireframe)
				.setPressed(view2D.getRenderMode() == 5);
	}

	/**
	 * Used by every direction button: sets the view type, then calls fitViewZoom.
	 */
	private void applyViewType(int type) {
		view2D.setViewType(type);
		view2D.fitViewZoom();
	}

	/**
	 * Render buttons act only when a model view exists. The 2D-optimized button uses control type
	 * 0 and the other three use control type 1, set only when it differs. Direction buttons map
	 * top 0, bottom 1, left 2, right 3, front 4, behind 5 and axis 7 to view types, and apply even
	 * with no model view.
	 */
	@Override
	protected void onTouchUp(View view) {
		ModelView modelView = view2D.getModelView();
		if (view.getId() == R.id.sview_persdialog_k2DOptimized) {
			trackEvent("2DPerspectiveDialog_k2DOptimized");
			if (modelView != null) {
				if (modelView.getControlType() != 0) {
					modelView.setControlType(0);
				}
				view2D.setRenderMode(0);
			}
		} else if (view.getId() == R.id.sview_persdialog_kWireframe) {
			if (modelView != null) {
				trackEvent("2DPerspectiveDialog_kWireframe");
				if (modelView.getControlType() != 1) {
					modelView.setControlType(1);
				}
				view2D.setRenderMode(1);
			}
		} else if (view.getId() == R.id.sview_persdialog_kGouraudShaded) {
			if (modelView != null) {
				trackEvent("2DPerspectiveDialog_kGouraudShaded");
				if (modelView.getControlType() != 1) {
					modelView.setControlType(1);
				}
				view2D.setRenderMode(4);
			}
		} else if (view.getId() == R.id.sview_persdialog_kFlatShadedWithWireframe) {
			if (modelView != null) {
				trackEvent("2DPerspectiveDialog_FlatShadedWithWire");
				if (modelView.getControlType() != 1) {
					modelView.setControlType(1);
				}
				view2D.setRenderMode(5);
			}
		} else if (view.getId() == R.id.sview_persdialog_top) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "top");
			applyViewType(0);
		} else if (view.getId() == R.id.sview_persdialog_axis) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "axis");
			applyViewType(7);
		} else if (view.getId() == R.id.sview_persdialog_left) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "left");
			applyViewType(2);
		} else if (view.getId() == R.id.sview_persdialog_front) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "front");
			applyViewType(4);
		} else if (view.getId() == R.id.sview_persdialog_right) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "right");
			applyViewType(3);
		} else if (view.getId() == R.id.sview_persdialog_behind) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "behind");
			applyViewType(5);
		} else if (view.getId() == R.id.sview_persdialog_bottom) {
			trackOrientation(eventParams, "2DPerspectiveDialog_ori", "bottom");
			applyViewType(1);
		}
		// Runs after any branch so the pressed marks follow the new render mode.
		updateState();
	}

	/**
	 * Replaces the map's contents with the single eventName-to-value pair before logging, so
	 * earlier orientations are not sent again.
	 */
	private void trackOrientation(HashMap<String, String> eventParams, String eventName, String eventValue) {
		if (eventParams.size() > 0) {
			eventParams.clear();
		}
		eventParams.put(eventName, eventValue);
		trackEvent(eventName, eventParams);
	}

	private void trackEvent(String eventName, HashMap<String, String> eventParams) {
		AnalyticsHelper.logEventWithParams(frame.getContext(), eventName, eventParams);
	}

	/**
	 * Logs a plain label event with no parameters.
	 */
	private void trackEvent(String eventName) {
		AnalyticsHelper.logEventWithLabel(frame.getContext(), eventName);
	}
}
