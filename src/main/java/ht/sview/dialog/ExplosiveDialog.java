/*
 * Drives the exploded view of the model in an SView from a popup. Three direction buttons pick an
 * index and a slider picks a strength. Each change pushes both into the view, records a macro step
 * when recording is on, and refreshes the view. Showing the popup re-applies the current explosion
 * and hiding it clears it, so the fields keep the settings while the view's explosion lasts only
 * as long as the popup. Direction changes are also reported to analytics, once per new direction
 * string.
 */
package ht.sview.dialog;

import android.view.View;
import android.widget.SeekBar;

import ht.svbase.macro.MacroFactory;
import ht.svbase.macro.MacrosManager;
import ht.svbase.views.SView;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.util.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class ExplosiveDialog extends PopupBase {
	private SView view;
	private SeekBar seekBar;

	/**
	 * Reused for every analytics event; it is cleared before each put, so it holds at most one
	 * entry.
	 */
	private Map<String,String> eventParams = new HashMap<String,String>();
	/**
	 * Direction label sent to analytics; only the two single-axis buttons assign it, and the XY
	 * button does not set it.
	 */
	private String direction = "XYZ";
	/**
	 * Index passed to setExplosive: 0 for the XY button, 1 for ZX, 2 for YZ. onStateChanged uses
	 * the same mapping to press the matching button.
	 */
	private int directionIndex = 0;
	/**
	 * Slider position, 0 to 100. applyExplosion doubles it before use, so the view receives 0 to
	 * 200.
	 */
	private float strength = 0;

	/**
	 * Last direction logged to analytics; it is null until the first apply, so the first apply
	 * always logs.
	 */
	private String appliedDirection;
	
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags apply. Calls to setProgress from code, such as setSeekProgress,
			// report fromUser false and leave the view alone.
			if (fromUser) {
				strength = progress;
				applyExplosion();
			}
		}
	};

	public ExplosiveDialog(View anchor, SView view, SViewFrame frame) {
		super(anchor, R.layout.sview_dialog_explosive, frame);
		this.frame = frame;
		this.view = view;
		onInit();
	}

	@Override
	protected void onInit() {
		bindTouchListener(contentView
				.findViewById(R.id.sview_explosivedialog_xydirection));
		bindTouchListener(contentView
				.findViewById(R.id.sview_explosivedialog_yzdirection));
		bindTouchListener(contentView
				.findViewById(R.id.sview_explosivedialog_zxdirection));

		seekBar = (SeekBar) contentView
				.findViewById(R.id.sview_explosivedialog_seekBar);
		// The slider is capped at 100 and starts from the stored strength.
		seekBar.setMax(100);
		seekBar.setProgress((int) strength);
		seekBar.setOnSeekBarChangeListener(seekListener);

		bindTouchListener(contentView
				.findViewById(R.id.sview_voicedialog_close));
		// Presses the XY button, since directionIndex starts at 0.
		onStateChanged();
	}

	@Override
	protected void onTouchUp(View v) {
		// Each direction button stores its index, re-applies the explosion at the current
		// strength, and then sets the perspective that goes with that direction.
		if (v.getId() == R.id.sview_explosivedialog_xydirection) {
			directionIndex = 0;
			applyExplosion();
			updatePerspective();
		} else if (v.getId() == R.id.sview_explosivedialog_yzdirection) {
			directionIndex = 2;
			direction = "Y";
			applyExplosion();
			updatePerspective();
		} else if (v.getId() == R.id.sview_explosivedialog_zxdirection) {
			directionIndex = 1;
			direction = "X";
			applyExplosion();
			updatePerspective();
		} else if (v.getId() == R.id.sview_voicedialog_close) {
			// Closing dismisses the popup and removes the explosion from the view.
			dismiss2();
			clearExplosion();
		}
		// The base handler runs after every branch, including close.
		super.onTouchUp(v);
	}

	/**
	 * Moves the slider without applying anything and without updating strength, because a change
	 * made from code reaches onProgressChanged with fromUser false.
	 */
	public void setSeekProgress(int progress) {
		seekBar.setProgress(progress);
	}

	/**
	 * 还原背景
	 */
	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		// Hiding the popup removes the explosion and brings back the command bar that showDialog hid.
		// highlightBackground re-applies the explosion on showing.
		clearExplosion();
		SApplication.getInstance().getTopActivity().getCommandBar().showCommandBar();
	}

	/**
	 * 高亮显示
	 */
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		applyExplosion();
	}

	/**
	 * 当前状态改变
	 */
	@Override
	protected void onStateChanged() {
		// Exactly one of the three buttons shows as pressed, chosen by directionIndex.
		contentView
				.findViewById(R.id.sview_explosivedialog_xydirection)
				.setPressed(directionIndex == 0 ? true : false);
		contentView.findViewById(R.id.sview_explosivedialog_yzdirection)
				.setPressed(directionIndex == 2 ? true : false);
		contentView.findViewById(R.id.sview_explosivedialog_zxdirection)
				.setPressed(directionIndex == 1 ? true : false);
	}

	public void clearExplosion() {
		view.clearExplosive();
		view.refresh();
	}

	/**
	 * Sends the stored strength, doubled, with the current index. For example, a slider at 40
	 * gives setExplosive(index, 80). The analytics check runs before the view is changed.
	 */
	public void applyExplosion() {
		float strength = this.strength * 2;
		saveDirection();
		view.setExplosive(directionIndex, strength);
		recordMacro(directionIndex, strength); // 录制宏
		view.refresh();
	}

	/**
	 * Same steps as applyExplosion, but the strength comes from the argument and is not stored. A
	 * later direction change therefore goes back to the slider's value. For example, progress 25
	 * sends 50.
	 */
	public void applyStrength(int progress) {
		float strength = progress * 2;
		saveDirection();
		view.setExplosive(directionIndex, strength);
		recordMacro(directionIndex, strength); // 录制宏
		view.refresh();
	}

	private void saveDirection() {
		// Logs only when the direction string differs from the last one logged, so repeated
		// applies in one direction, such as slider drags, send nothing.
		if (appliedDirection == null || !appliedDirection.equals(direction)) {
			appliedDirection = direction;
			if(eventParams.size() > 0)
			{
				eventParams.clear();
			}
			eventParams.put("爆炸方向:", appliedDirection);
			AnalyticsHelper.logEventWithParams(getContext2(), "ExplosiveDialog_direction", eventParams);
		}
	}	

	/**
	 * 录制宏
	 */
	private void recordMacro(int direction, float strength) {
		MacrosManager macroManager = view.getMacrosManager();
		// Nothing is recorded when the view has no macro manager or it is not recording. The macro
		// gets the doubled strength, the same value the view got.
		if (macroManager != null && macroManager.isRecord())
			macroManager.record(MacroFactory.createShowExplosition(view, direction, strength));
	}

	/**
	 * 更新透视模式
	 */
	private void updatePerspective() {
		// The XY direction uses perspective 6, and both single-axis directions use 0.
		if(directionIndex == 0)
		{
			view.setPerspective(6);
		}else
		{
			view.setPerspective(0);
		}
	}

}
