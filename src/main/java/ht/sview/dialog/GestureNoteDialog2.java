/*
 * Runs a popup toolbar for drawing gesture notes over an SView. Its buttons open three lazily
 * built sub-popups that set stroke mode, color and width on the GestureController's plain gesture
 * view; other buttons undo the last stroke, confirm, or exit. Confirming logs the chosen labels,
 * then saveNote reshapes the captured strokes on a worker thread according to the first stroke's
 * mode, wraps them in a ThreeDGestureNote and registers it with the SView, posting the cleanup
 * back through a Handler. The fields mode, color and widthIndex are shared: click listeners write
 * them, onStateChanged shows them as pressed buttons, and restoreBackground resets them.
 * setGestureNote has to be called before undo, confirm or removeNoteView run, since those use
 * gestureNote without a null check.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import ht.svbase.macro.MacroFactory;
import ht.svbase.note.SGestureStroke;
import ht.svbase.note.ThreeDGestureNote;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.gesture.GestureController;
import ht.sview.util.AnalyticsHelper;
import ht.sview.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureNoteDialog2 extends PopupBase {
	/**
	 * Content views of the three sub-popups, inflated the first time each popup is opened;
	 * onStateChanged skips any that are still null.
	 */
	View modeView;
	View colorView;
	View widthView;
	private ProgressDialog saveProgress;
	private View dialogView;
	private View saveView;

	/**
	 * Mode index: 0 freedom, 1 circle, 2 rect, 3 triangle; the same keys are used by modeNames and
	 * by the pressed states in onStateChanged.
	 */
	int mode = 0;
	/**
	 * Color index 0..10, in the order of the color buttons and of the colorNames keys.
	 */
	int color = 0;
	/**
	 * Width label index 0..2; the default 1 matches the normal button, which applies a stroke
	 * width of 6.
	 */
	int widthIndex = 1;
	/**
	 * Analytics parameter map shared by confirm, the mode popup's dismiss listener and the width
	 * popup's dismiss listener, so each log carries whatever the last writer left in it.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * When true, restoreBackground recomputes the NoteDialog's position once and then sets this
	 * back to false.
	 */
	public boolean needsReposition = false;
	/*** Fields to set popups' location ***/
	int xOffset=0;
	/**
	 * Offsets relative to the frame, used only by the API level 24 showAsDropDown branch in
	 * onTouchUp.
	 */
	int yOffset=0;

	/**
	 * Source of strokes and of the plain gesture view that every mode, color and width setting is
	 * applied to.
	 */
	private GestureController gestureNote = null;

	/**
	 * Index-to-label maps filled by initLabels; their values are what goes into the analytics
	 * events.
	 */
	private HashMap<Integer, String> modeNames = new HashMap<Integer, String>();
	private HashMap<Integer, String> colorNames = new HashMap<Integer, String>();
	private HashMap<Integer, String> widthNames = new HashMap<Integer, String>();
	/*** Three popup windows for mode, color and width ***/
	public BasePopupWindow modePopup;
	public PopupWindow colorPopup;
	public PopupWindow widthPopup;

	/**
	 * Anchor for showAtLocation and the view the saved note is attached to.
	 */
	SView sView;

	public GestureController getGestureNote() {
		return gestureNote;
	}

	public void setGestureNote(GestureController gestureNote) {
		this.gestureNote = gestureNote;
	}

	/**
	 * bindContentLayout has to run before onInit, because onInit looks up the toolbar buttons in
	 * contentView. The Handler is created on the constructing thread, and saveNote posts its
	 * progress-dialog cleanup to that thread.
	 */
	public GestureNoteDialog2(View parentView, SView sview, SViewFrame frame) {
		super(parentView,
				SviewResources.LayoutResources.sview_dialog_gesturenotes, frame);
		this.bindContentLayout(IdResources.sview_dialog_gesturenotes);
		this.onInit();
		this.sView = sview;
		this.frame = frame;

		handler = new Handler();
	}

	@Override
	protected void onInit() {
		// Registers the six toolbar buttons with bindTouchListener so that their releases arrive
		// in onTouchUp, then fills the label maps.
		dialogView = contentView
				.findViewById(IdResources.sview_dialog_gesturenotes);
		View button;
		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_setmode);
		this.bindTouchListener(button);
		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_setcolor);
		this.bindTouchListener(button);

		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_setwidth);
		this.bindTouchListener(button);

		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_back);
		this.bindTouchListener(button);
		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_confrim);
		this.bindTouchListener(button);
		button = contentView
				.findViewById(IdResources.sview_gesturenotedialog_exit);
		this.bindTouchListener(button);
		initLabels();
	}

	/**
	 * Handler used by saveNote's worker thread to get back onto the thread that built this dialog.
	 */
	private Handler handler;

	/**
	 * Dispatches on the released button's id; the three setting buttons act as toggles for their
	 * sub-popup.
	 */
	@Override
	protected void onTouchUp(View v) {
		if (v.getId() == IdResources.sview_gesturenotedialog_setmode) {
			// On the first call this only builds the popup, so the isShowing test below finds it
			// hidden and shows it; a later press while it is open dismisses it.
			showModePopup();

			if (modePopup.isShowing()) {
				modePopup.dismiss();
			} else {
				// Centers the popup horizontally: for a 1080 px wide screen and a 400 px popup,
				// 540 - 200 = 340. The negative yOffset lifts the popup above the anchor by the
				// toolbar height plus its own height.
				xOffset = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
						/ 2 - modePopup.getWidth() / 2;
				yOffset = -(getHeight2() + modePopup.getHeight());
				// Except on API level 24, the popup is placed in absolute screen coordinates with
				// gravity 0, its bottom resting on top of the toolbar: a 1920 px display, 300 px
				// popup and 150 px toolbar give y = 1470. offsetX and offsetY are also the fields
				// show2 uses to place this toolbar, so they are overwritten here.
				if (android.os.Build.VERSION.SDK_INT != 24) {
					int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
							/ 2 - modePopup.getWidth() / 2;
					int y = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight()
							- modePopup.getHeight() - getHeight2();
					offsetX = x;
					offsetY = y;
					modePopup.showAtLocation(sView, 0, offsetX, offsetY);
				} else {
					modePopup.showAsDropDown(frame, xOffset, yOffset);
				}
			}
		} else if (v.getId() == IdResources.sview_gesturenotedialog_setcolor) {
			// Same toggle-and-place sequence as the mode button, using the color popup's measured
			// size.
			showColorPopup();
			if (colorPopup.isShowing()) {
				colorPopup.dismiss();
			} else {
				xOffset = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
						/ 2 - colorPopup.getWidth() / 2;
				yOffset = -(getHeight2() + colorPopup.getHeight());
				if (Build.VERSION.SDK_INT != 24) {
					int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
							/ 2 - colorPopup.getWidth() / 2;
					int y = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight()
							- colorPopup.getHeight() - getHeight2();
					offsetX = x;
					offsetY = y;
					colorPopup.showAtLocation(sView, 0, offsetX, offsetY);
				} else {
					colorPopup.showAsDropDown(frame, xOffset, yOffset);
				}
			}
		} else if (v.getId() == IdResources.sview_gesturenotedialog_setwidth) {
			// Same toggle-and-place sequence, using the width popup's measured size.
			showWidthPopup();
			if (widthPopup.isShowing()) {
				widthPopup.dismiss();
			} else {
				xOffset = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
						/ 2 - widthPopup.getWidth() / 2;
				yOffset = -(getHeight2() + widthPopup.getHeight());
				if (Build.VERSION.SDK_INT != 24) {
					int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
							/ 2 - widthPopup.getWidth() / 2;
					int y = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight()
							- widthPopup.getHeight() - getHeight2();
					offsetX = x;
					offsetY = y;
					widthPopup.showAtLocation(sView, 0, offsetX, offsetY);
				} else {
					widthPopup.showAsDropDown(frame, xOffset, yOffset);
				}
			}
		} else if (v.getId() == IdResources.sview_gesturenotedialog_back) {
			// Removes the last stroke, then invalidates the plain view so that the removal is
			// redrawn.
			gestureNote.undoLast();
			gestureNote.getPlainGestureView().invalidate();

			AnalyticsHelper.logEventWithLabel(getParentView().getContext(),
					"GestureDialog_back");

		} else if (v.getId() == IdResources.sview_gesturenotedialog_confrim) {
			// Refills the shared params with the labels of the current color, width and mode
			// before logging the confirm event.
			if (params.size() > 0) {
				params.clear();
			}
			params.put("颜色",
					colorNames.get(color));
			params.put("粗细",
					widthNames.get(widthIndex));
			params.put("模式",
					modeNames.get(mode));
			AnalyticsHelper.logEventWithParams(getParentView().getContext(),
					"GestureDialog_confirm", params);

			// Passing false keeps the strokes on the plain view after saving; only the confirm
			// dialog's save path clears them. When there are no strokes, saveNote does nothing.
			saveNote(false);

			// Hides the toolbar right away while the save may still run on its worker thread, then
			// restores the toolbar's button icons.
			dismiss2();
			resetIcons();

		} else if (v.getId() == IdResources.sview_gesturenotedialog_exit) {
			// Exit dismisses the toolbar without saving any strokes.
			getPopup().dismiss();
			resetIcons();
			AnalyticsHelper.logEventWithLabel(getParentView().getContext(),
					"GestureDialog_exit");
		}

		// The base handling runs after the button-specific work, for every button.
		super.onTouchUp(v);
	}

	/**
	 * Resets only the toolbar's mode icon to freedom and the color swatch to rgb(255,128,0). The
	 * mode and color fields are left as they are; restoreBackground resets those.
	 */
	private void resetIcons() {
		// Mode
		ImageView modeIcon = (ImageView) ((LinearLayout) contentView
				.findViewById(IdResources.sview_gesturenotedialog_setmode))
				.getChildAt(0);
		modeIcon.setImageResource(DrawableResources.button_gesture3d_freedom);
		// Color
		ImageView colorIcon = (ImageView) ((LinearLayout) contentView
				.findViewById(IdResources.sview_gesturenotedialog_setcolor))
				.getChildAt(0);
		colorIcon.setBackgroundColor(Color.rgb(0xff, 0x80, 0x00));
	}

	/**
	 * Builds the mode popup once. The list is measured with UNSPECIFIED specs so that its natural
	 * width and height are known before showing, since onTouchUp needs them to compute the
	 * placement.
	 */
	private void showModePopup() {
		if (modePopup == null) {
			modeView = LayoutInflater.from(getParentView().getContext())
					.inflate(
							SviewResources.LayoutResources.sview_dialog_gesturenote_setmodelist,
							null);
			LinearLayout v = (LinearLayout) modeView
					.findViewById(IdResources.sview_dialog_gesturenote_setmodelist);
			v.setBackgroundResource(DrawableResources.sview_popup_view_style);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();

			modePopup = new BasePopupWindow(modeView, width, height);
			modePopup.setFocusable(true);
			modePopup.setOutsideTouchable(true);
			// On every dismissal, logs the label of the current mode under a fresh params map.
			modePopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					if (params.size() > 0) {
						params.clear();
					}
					params.put("手绘_模式",
							modeNames.get(mode));
					AnalyticsHelper.logEventWithParams(getParentView()
							.getContext(), "GestureDialog_setMode", params);
				}
			});

			// any touch on the content dismisses the popup
			modePopup.getContentView().setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any touch that reaches the content view turns off focus and
							// dismisses the popup; returning false leaves the event unconsumed.
							modePopup.setFocusable(false);
							modePopup.dismiss();
							return false;
						}
					});

			// set the listeners of the modeView
			modeView.findViewById(IdResources.button_gesture3d_freedom)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each shape button stores its index first, because applyMode receives it and
					// onStateChanged reads it later. It then swaps the toolbar's mode icon to the
					// chosen shape.
					mode = 0;
					applyMode(mode);
					ImageView freedomIcon = (ImageView) ((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setmode))
							.getChildAt(0);
					freedomIcon.setImageResource(DrawableResources.button_gesture3d_freedom);
				}
			});

			modeView.findViewById(IdResources.button_gesture3d_circle)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Circle mode: strokes will be turned into a circle by toCircleStrokes when
					// saved.
					mode = 1;
					applyMode(mode);
					ImageView circleIcon = (ImageView) ((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setmode))
							.getChildAt(0);
					circleIcon.setImageResource(DrawableResources.button_gesture3d_circle);
				}
			});

			modeView.findViewById(IdResources.button_gesture3d_rect)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rectangle mode: strokes will be turned into an axis-aligned outline by
					// toRectStrokes when saved.
					mode = 2;
					applyMode(mode);
					ImageView rectIcon = (ImageView) ((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setmode))
							.getChildAt(0);
					rectIcon.setImageResource(DrawableResources.button_gesture3d_rect);
				}
			});

			modeView.findViewById(IdResources.button_gesture3d_triangle)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Triangle mode: strokes will be turned into an equilateral outline by
					// toTriangleStrokes when saved.
					mode = 3;
					applyMode(mode);
					ImageView triangleIcon = (ImageView) ((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setmode))
							.getChildAt(0);
					triangleIcon.setImageResource(DrawableResources.button_gesture3d_triangle);
				}
			});
		}
	}

	/**
	 * Builds the color popup once, with the same measure-then-size sequence as the mode popup; all
	 * listeners are attached only at creation.
	 */
	private void showColorPopup() {
		// Set the colorView content for showing
		if (colorPopup == null) {
			// Local map captured by the color listeners; each click replaces its content, so it
			// holds at most the last picked color's label when the dismiss listener logs it.
			final HashMap<String, String> colorMap = new HashMap<String, String>();

			colorView = LayoutInflater.from(getParentView().getContext())
					.inflate(
							SviewResources.LayoutResources.sview_dialog_gesturenote_setcolorlist,
							null);
			LinearLayout v = (LinearLayout) colorView
					.findViewById(IdResources.sview_dialog_gesturenote_setcolorlist);
			v.setBackgroundResource(DrawableResources.sview_popup_view_style);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();

			this.colorPopup = new PopupWindow(colorView, width, height);
			colorPopup.setFocusable(true);
			colorPopup.setOutsideTouchable(true);
			colorPopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// if no color was picked, report black as default.
					if (colorMap.size() == 0) {
						colorMap.put(
								"手绘_颜色",
								"黑色");
					}
					AnalyticsHelper.logEventWithParams(getParentView()
							.getContext(), "GestureDialog_setColor", colorMap);
				}
			});

			// any touch on the content dismisses the popup
			colorPopup.getContentView().setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					colorPopup.setFocusable(false);
					colorPopup.dismiss();
					return false;
				}
			});

			// set the listeners of the colorView
			colorView.findViewById(IdResources.button_gesture3d_setcolor_back)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each color button stores its index for onStateChanged, records its label,
					// applies the color (which also dismisses the popup), and paints the toolbar
					// swatch, the first child of the color button, with the same color.
					color = 0;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"黑色");

					applyColor(Color.BLACK);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.BLACK);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_red)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 1;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"红色");
					applyColor(Color.RED);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.RED);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_blue)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 2;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"蓝色");
					applyColor(Color.BLUE);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.BLUE);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_green)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 3;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"绿色");
					applyColor(Color.GREEN);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.GREEN);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_yellow)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 4;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"黄色");
					applyColor(Color.YELLOW);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.YELLOW);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_orange)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 5;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"橙色");
					// Orange is given as rgb(255, 128, 0), the same value resetIcons puts on the
					// swatch.
					applyColor(Color.rgb(255, 128, 0));
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.rgb(255, 128, 0));
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_grey)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 6;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"灰色");
					applyColor(Color.GRAY);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.GRAY);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_purple)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 7;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"紫色");
					applyColor(Color.rgb(148, 0, 211));
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.rgb(148, 0, 211));
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_brown)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 8;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"棕色");
					applyColor(Color.rgb(166, 125, 61));
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.rgb(166, 125, 61));
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_magenta)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 9;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"紫红色");
					applyColor(Color.MAGENTA);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.MAGENTA);
				}
			});

			colorView.findViewById(IdResources.button_gesture3d_setcolor_white)
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = 10;
					// Add to analytics
					if (colorMap.size() > 0) {
						colorMap.clear();
					}
					colorMap.put(
							"颜色",
							"白色");
					applyColor(Color.WHITE);
					// change the image button
					((LinearLayout) contentView
							.findViewById(IdResources.sview_gesturenotedialog_setcolor))
							.getChildAt(0).setBackgroundColor(
									Color.WHITE);
				}
			});
		}
	}

	/**
	 * Unlike the other two builders, this attaches the dismiss, touch and click listeners on every
	 * call, replacing the previous ones. The width label goes into params only when the popup is
	 * first created.
	 */
	private void showWidthPopup() {
		// Set the widthView content for showing
		if (widthPopup == null) {
			widthView = LayoutInflater.from(getParentView().getContext())
					.inflate(
							SviewResources.LayoutResources.sview_dialog_gesturenote_setwidthlist,
							null);
			LinearLayout v = (LinearLayout) widthView
					.findViewById(IdResources.sview_dialog_gesturenote_setwidthlist);
			v.setBackgroundResource(DrawableResources.sview_popup_view_style);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();

			this.widthPopup = new PopupWindow(widthView, width, height);
			widthPopup.setFocusable(true);
			widthPopup.setOutsideTouchable(true);
			
			if (this.params.size() > 0) {
				this.params.clear();
			}
			this.params.put("粗细", widthNames.get(widthIndex));
		}
		// Logs the shared params map, so the event carries whatever confirm or the mode popup last
		// put there, if either ran after creation.
		widthPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				AnalyticsHelper.logEventWithParams(getParentView()
						.getContext(), "GestureDialog_setWidth", params);
			}
		});
		// any touch on the content dismisses the popup
		widthPopup.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drops focus before dismissing, as the other two popups do.
				widthPopup.setFocusable(false);
				widthPopup.dismiss();
				return false;
			}
		});
		
		// set the listeners of the widthView
		widthView.findViewById(IdResources.button_gesture3d_thin)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widthIndex = 0;
				// widthIndex is the label index 0..2, while the value passed on is the stroke width:
				// 3, 6 or 10.
				applyWidth(3);
			}
		});

		widthView.findViewById(IdResources.button_gesture3d_normal)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Normal width, label index 1, stroke width 6.
				widthIndex = 1;
				applyWidth(6);
			}
		});

		widthView.findViewById(IdResources.button_gesture3d_bold)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widthIndex = 2;
				// Bold width, label index 2, stroke width 10.
				applyWidth(10);
			}
		});
	}

	/**
	 * Saves the captured strokes as a 3D note. The progress view and dialog are created once and
	 * reused; the dialog ignores outside touches, but its key listener lets the back key dismiss
	 * it. The save flag decides whether the plain view is cleared once the work is done.
	 */
	private void saveNote(final boolean save) {
		if (saveView == null) {
			saveView = View.inflate(frame.getContext(),
					SviewResources.LayoutResources.sview_gesturenote_savepb, null);
		}
		if (saveProgress == null) {
			saveProgress = new ProgressDialog(frame.getContext(), 2);
			saveProgress.setCanceledOnTouchOutside(false);
		}

		saveProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		// With no strokes, no dialog is shown and nothing is saved.
		if (gestureNote.getStrokes().size() > 0) {
			saveProgress.show();
			saveProgress.setContentView(saveView);
			final Point point = new Point();
			final WindowManager windowManager = saveProgress.getWindow()
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			display.getSize(point);

			// The progress window is sized to half the display width, drawn at 0.8 opacity, and
			// does not dim the content behind it.
			WindowManager.LayoutParams lp = saveProgress.getWindow()
					.getAttributes();
			lp.alpha = 0.8f;
			lp.width = point.x / 2;
			lp.dimAmount = 0.0f;
			saveProgress.getWindow().setAttributes(lp);

			final ThreeDGestureNote note = new ThreeDGestureNote();
			Thread th = new Thread(new Runnable() {
				public void run() {
					List<SGestureStroke> strokes = new ArrayList<SGestureStroke>();
					// The first stroke's mode decides the conversion for all strokes. The
					// conversion methods replace stroke.points on the controller's own stroke
					// objects, so the reshaped points are kept in those strokes.
					SGestureStroke stroke = gestureNote.getStrokes().get(0);

					// stroke modes: 0 freedom, 1 circle, 2 rect, 3 triangle
					if (stroke.strokeMode == 0) {
						strokes = gestureNote.getStrokes(); // no change
					} else if (stroke.strokeMode == 1) {
						strokes = toCircleStrokes();
					} else if (stroke.strokeMode == 2) {
						strokes = toRectStrokes();
					} else if (stroke.strokeMode == 3) {
						strokes = toTriangleStrokes();
					}
					//prepare the note strokes
					if (stroke.strokeMode != 0) {
						// Shaped modes start a fresh stroke; in every mode drawing is then
						// switched off so that the plain view stops collecting into the saved
						// strokes.
						gestureNote.getPlainGestureView().startNewStroke();
					}
					gestureNote.getPlainGestureView().setIsDrawing(false);

					// The list can be empty, for example when toTriangleStrokes skips every
					// stroke; then no note is created. A note that create() rejects is not added
					// either.
					if (strokes.size() != 0) {
						note.setGestureStrokes(strokes);
						note.setsView(sView);
						if (note.create()) {
							sView.getMeasureManager().add(note);
							MacroFactory.addGestureNote(sView, note, true);
						}
					}
					
					// The dialog and the plain view are touched only on the handler's thread,
					// never on the worker thread.
					handler.post(new Runnable() {
						public void run() {
							if (saveProgress.isShowing()) {
								saveProgress.dismiss();
							}
							if(save) {
								gestureNote.getPlainGestureView().clear2();
							}
						}
					});
				}
			});
			th.start();
		}
	}

	/**
	 * Replaces each stroke with a closed circle centered on its first point, with the distance to
	 * its last point as the radius. Points are flat x, y pairs, so each stroke needs at least two
	 * ints. Example: start (100,100), end (130,140) gives r = sqrt(900 + 1600) = 50; the first
	 * point is (150,100) and the one at 90 degrees is (100,150).
	 */
	private List<SGestureStroke> toCircleStrokes() {
		List<SGestureStroke> tempStrokes = new ArrayList<SGestureStroke>();
		List<SGestureStroke> strokes = gestureNote.getStrokes();
		if (!strokes.isEmpty()) {
			for (SGestureStroke stroke : strokes) {
				// start to deal with the stroke points
				ArrayList<Integer> pts = new ArrayList<Integer>();// only keep the
				// first and last
				// one
				Point startPoint = new Point(stroke.points.get(0),
						stroke.points.get(1));
				Point endPoint = new Point(stroke.points.get(stroke.points
						.size() - 2), stroke.points
						.get(stroke.points.size() - 1));

				double r = Math.sqrt(Math.abs((startPoint.x - endPoint.x)
						* (startPoint.x - endPoint.x))
						+ (startPoint.y - endPoint.y)
						* (startPoint.y - endPoint.y));
				// Steps of 10 degrees from 0 through 360 inclusive give 37 points, and the last
				// one repeats the first, which closes the outline.
				for (int delta = 0; delta <= 360; delta += 10) {
					double x = startPoint.x + r * Math.cos(delta * Math.PI / 180);
					double y = startPoint.y + r * Math.sin(delta * Math.PI / 180);

					// Casting truncates toward zero, so the coordinates can be off by up to one
					// pixel.
					pts.add((int) x);
					pts.add((int) y);
				}

				// end to deal with the stroke points
				stroke.points = pts;
				tempStrokes.add(stroke);
			}
		}
		return tempStrokes;
	}

	/**
	 * Replaces each stroke with an axis-aligned rectangle whose diagonal runs from its first point
	 * to its last. Example: start (10,20), end (50,80) gives (10,20), (50,20), (50,80), (10,80),
	 * (10,20).
	 */
	private List<SGestureStroke> toRectStrokes() {
		List<SGestureStroke> tempStrokes = new ArrayList<SGestureStroke>();
		List<SGestureStroke> strokes = gestureNote.getStrokes();
		if (!strokes.isEmpty()) {
			for (SGestureStroke stroke : strokes) {
				// start to deal with the stroke points
				Point startPoint = new Point(stroke.points.get(0),
						stroke.points.get(1));
				Point endPoint = new Point(stroke.points.get(stroke.points
						.size() - 2), stroke.points
						.get(stroke.points.size() - 1));
				// the other two corners
				Point point2 = new Point(stroke.points.get(stroke.points.size()
						- 2), stroke.points.get(1));
				Point point3 = new Point(stroke.points.get(0),
						stroke.points.get(stroke.points.size() - 1));

				ArrayList<Integer> pts = new ArrayList<Integer>();
				// closed outline back to the start
				pts.add(startPoint.x);
				pts.add(startPoint.y);
				pts.add(point2.x);
				pts.add(point2.y);
				pts.add(endPoint.x);
				pts.add(endPoint.y);
				pts.add(point3.x);
				pts.add(point3.y);
				pts.add(startPoint.x);
				pts.add(startPoint.y);

				// end to deal with the stroke points
				stroke.points = pts;
				tempStrokes.add(stroke);
			}
		}
		return tempStrokes;
	}

	/**
	 * Replaces each stroke with an equilateral triangle on the segment from its first to its last
	 * point. Example: start (0,0), end (100,0) gives r = 100; atan2(0, -100) = 180 degrees, plus
	 * 60 = 240 degrees, so the third vertex is (100 - 50, -86.6), truncated to (50,-86).
	 */
	private List<SGestureStroke> toTriangleStrokes() {
		List<SGestureStroke> tempStrokes = new ArrayList<SGestureStroke>();
		List<SGestureStroke> strokes = gestureNote.getStrokes();
		if (!strokes.isEmpty()) {
			for (SGestureStroke stroke : strokes) {
				// start to deal with the stroke points
				Point startPoint = new Point(stroke.points.get(0),
						stroke.points.get(1));
				Point endPoint = new Point(stroke.points.get(stroke.points
						.size() - 2), stroke.points
						.get(stroke.points.size() - 1));

				double r = Math.sqrt(Math.abs((startPoint.x - endPoint.x)
						* (startPoint.x - endPoint.x)
						+ (startPoint.y - endPoint.y)
						* (startPoint.y - endPoint.y)));
				// A vertical start-to-end line is skipped, so that stroke is left out of the
				// result.
				if (startPoint.x - endPoint.x == 0) {
					continue;
				}
				int delta = 60;
				// The direction from the end point to the start point is turned by 60 degrees
				// about the end point, giving the third vertex of an equilateral triangle.
				double angle = Math.atan2(startPoint.y - endPoint.y,
						startPoint.x - endPoint.x) + delta * Math.PI / 180;
				double x = endPoint.x + r * Math.cos(angle);
				double y = endPoint.y + r * Math.sin(angle);

				ArrayList<Integer> pts = new ArrayList<Integer>();
				// closed outline back to the start
				pts.add(startPoint.x);
				pts.add(startPoint.y);
				pts.add(endPoint.x);
				pts.add(endPoint.y);
				pts.add((int) x);
				pts.add((int) y);
				pts.add(startPoint.x);
				pts.add(startPoint.y);

				// end to deal with the stroke points
				stroke.points = pts;
				tempStrokes.add(stroke);
			}
		}
		return tempStrokes;
	}

	/**
	 * Runs when the toolbar goes away. It resets mode, color and width to their defaults, detaches
	 * the plain gesture view, makes the parent visible again and shows the NoteDialog that this
	 * toolbar replaced.
	 */
	@Override
	public void restoreBackground() {
		// Clear the state
		mode = 0;
		color = 0;
		widthIndex = 1;
		removeNoteView();
		parentView.setVisibility(View.VISIBLE);

		// show previous dialog back
		NoteDialog noteDialog = frame.getCommandBar().getNoteDialog();
		noteDialog.show2();
	
		// Repositions the NoteDialog once. Except on API level 24 it is centered horizontally and
		// bottom-aligned; for example, a 1080x1920 screen and a 600x150 dialog give (240, 1770).
		// API level 24 instead places its top 50 dp above the screen bottom.
		if (this.needsReposition) {
			if (android.os.Build.VERSION.SDK_INT != 24) {
				int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
						/ 2 - noteDialog.getWidth2() / 2;
				int y = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).heightPixels
						- noteDialog.getHeight2();
				noteDialog.getPopup().update(x, y, noteDialog.getWidth2(),
						noteDialog.getHeight2());
			} else {
				int y = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).heightPixels
						- UIHelper.dip2px(frame.getContext(), 50.0f);
				int x = (DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels
						- noteDialog.getWidth2()) / 2;
				noteDialog.getPopup().update(x, y, noteDialog.getWidth2(),
						noteDialog.getHeight2());
			}
			this.needsReposition = false;
		}
		
		// When the SView config reports disabled, the quick bar container is made visible again if
		// it is hidden.
		if (!SViewFrame.getSViewConfig().getEnabled()) {
			if(!frame.getQuickBar().getContainer().isShown()){
				frame.getQuickBar().getContainer().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Detaches the plain gesture view from its container; the controller object and its strokes
	 * stay.
	 */
	public void removeNoteView() {
		GestureController gesture = getGestureNote();
		View gestureNoteView = gesture.getPlainGestureView();
		ViewGroup pane = gesture.getContainer();

		pane.removeView(gestureNoteView);
	}

	/**
	 * Intentionally empty: this toolbar draws no highlight when shown.
	 */
	@Override
	protected void highlightBackground() {
	}

	/**
	 * Shows the toolbar. When anchored, it drops down from frame, with anchorView only acting as a
	 * guard; otherwise it appears at sView using gravity and offsetX/offsetY, which onTouchUp may
	 * have overwritten. Afterwards it marks itself showing and syncs the pressed states.
	 */
	@Override
	public void show2() {
		this.getPopup();
		popup.setWidth(this.width);
		popup.setHeight(this.height);
		if (this.anchored) {
			if (anchorView != null) {
				popup.showAsDropDown(frame, this.offsetX, this.offsetY);
			}
		} else {
			popup.showAtLocation(sView, this.gravity, this.offsetX, this.offsetY);
		}
		popup.update();
		if (this.pressAnchor) {
			if (this.anchorView != null) {
				this.anchorView.setPressed(true);
			}
		}
		popup.setFocusable(this.focusable);

		this.showing = true;

		// highlight when show
		this.highlightBackground();
		// update the state
		this.onStateChanged();
	}

	/**
	 * Dismisses the mode popup, then sets the new mode. The confirm dialog does not block, so
	 * setStrokeMode runs before the user answers whether to save a stroke that is still being
	 * drawn.
	 */
	protected void applyMode(int mode) {
		if (gestureNote != null) {
			modePopup.dismiss();
			//we need confirm the note in plain area
			if(gestureNote.getPlainGestureView().getIsDrawing()) {
				showConfirmDialog();
			}
			gestureNote.getPlainGestureView().setStrokeMode(mode);
		}
	}
	
	/**
	 * Non-cancelable, so the user has to pick one button. Sure saves with clearing
	 * (saveNote(true)); cancel switches drawing off and discards the strokes from the plain view
	 * without saving.
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext2());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(SviewResources.StringResources.sview_gesturenote_alerttitle);
		builder.setPositiveButton(SviewResources.StringResources.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//call save process
						saveNote(true);
					}
				});
		builder.setNegativeButton(SviewResources.StringResources.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// directly remove them from NoteView (Plain)
						dialog.dismiss();
						// turn off drawing state
						gestureNote.getPlainGestureView().setIsDrawing(false);
						gestureNote.getPlainGestureView().clear2();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * With no gesture controller set, nothing is applied and the popup stays open.
	 */
	protected void applyColor(int color) {
		if (gestureNote != null) {
			gestureNote.getPlainGestureView().setStrokeColor(color);
			colorPopup.dismiss();
		}

	}

	/**
	 * Receives the actual stroke width (3, 6 or 10), not the label index.
	 */
	protected void applyWidth(int w) {
		if (gestureNote != null) {
			gestureNote.getPlainGestureView().setStrokeWidth(w);
			widthPopup.dismiss();
		}
	}

	/**
	 * Syncs each sub-popup button's pressed state with the mode, color and width indices; views
	 * that have not been inflated yet are skipped.
	 */
	@Override
	protected void onStateChanged() {
		if (modeView != null) {
			modeView.findViewById(IdResources.button_gesture3d_freedom)
					.setPressed(mode == 0);
			modeView.findViewById(IdResources.button_gesture3d_circle)
					.setPressed(mode == 1);
			modeView.findViewById(IdResources.button_gesture3d_rect)
					.setPressed(mode == 2);
			modeView.findViewById(IdResources.button_gesture3d_triangle)
					.setPressed(mode == 3);
		}
		if (colorView != null) {
			colorView.findViewById(IdResources.button_gesture3d_setcolor_back)
					.setPressed(color == 0);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_red)
					.setPressed(color == 1);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_blue)
					.setPressed(color == 2);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_green)
					.setPressed(color == 3);
			colorView
					.findViewById(IdResources.button_gesture3d_setcolor_yellow)
					.setPressed(color == 4);
			colorView
					.findViewById(IdResources.button_gesture3d_setcolor_orange)
					.setPressed(color == 5);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_grey)
					.setPressed(color == 6);
			colorView
					.findViewById(IdResources.button_gesture3d_setcolor_purple)
					.setPressed(color == 7);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_brown)
					.setPressed(color == 8);
			colorView
					.findViewById(IdResources.button_gesture3d_setcolor_magenta)
					.setPressed(color == 9);
			colorView.findViewById(IdResources.button_gesture3d_setcolor_white)
					.setPressed(color == 10);
		}

		if (widthView != null) {
			widthView.findViewById(IdResources.button_gesture3d_thin)
					.setPressed(widthIndex == 0);
			widthView.findViewById(IdResources.button_gesture3d_normal)
					.setPressed(widthIndex == 1);
			widthView.findViewById(IdResources.button_gesture3d_bold)
					.setPressed(widthIndex == 2);
		}
	}

	/**
	 * Fills the label maps with the same indices used by mode, color and widthIndex; only their
	 * values reach the analytics events.
	 */
	private void initLabels() {
		modeNames.put(0, "自由");
		modeNames.put(1, "圆");
		modeNames.put(2, "矩形");
		modeNames.put(3, "三角形");

		widthNames.put(0, "细");
		widthNames.put(1, "中");
		widthNames.put(2, "粗");

		colorNames.put(0, "黑色");
		colorNames.put(1, "红色");
		colorNames.put(2, "蓝色");
		colorNames.put(3, "绿色");
		colorNames.put(4, "黄色");
		colorNames.put(5, "橙色");
		colorNames.put(6, "灰色");
		colorNames.put(7, "紫色");
		colorNames.put(8, "棕色");
		colorNames.put(9, "紫红色");
		colorNames.put(10, "白色");
	}

}
