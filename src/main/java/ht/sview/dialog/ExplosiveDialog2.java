/*
 * Drives an exploded view of the model in an SView from a popup panel. Three direction buttons
 * pick an axis code and a 0–100 seek bar picks the spread, and both go to the view through
 * setExplosive, which doubles the percent and refreshes. The direction and position fields are
 * shared by the touch handler, the seek bar listener and highlightBackground, so reopening the
 * panel reapplies the last explosion. restoreBackground only refreshes the view and brings the
 * command bar back.
 */
package ht.sview.dialog;

import android.view.View;
import android.widget.SeekBar;

import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

public class ExplosiveDialog2 extends PopupBase {
	private SView sview;
	/**
	 * Axis code passed to SView: the xy button sets 0, the zx button 1 and the yz button 2, and
	 * onStateChanged presses whichever button matches.
	 */
	private int direction = 0;
	/**
	 * Last seek bar progress, kept in 0 to 100 by the setMax(100) call in onInit.
	 */
	private int position = 0;

	public ExplosiveDialog2(View anchor, SView sview, SViewFrame frame) {
		super(anchor, SviewResources.LayoutResources.sview_dialog_explosive, frame);
		bindContentLayout(ht.sview.R.id.sview_dialog_explosive);
		this.frame = frame;
		this.sview = sview;
		onInit();
	}

	@Override
	protected void onInit() {
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_xydirection));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_yzdirection));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_zxdirection));
		SeekBar bar = (SeekBar) contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_seekBar);
		bar.setMax(100);
		bar.setProgress(position);
		bar.setOnSeekBarChangeListener(seekBarListener);

		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_close));
		onStateChanged();
	}

	@Override
	protected void onTouchUp(View view) {
		if (view.getId() == SviewResources.IdResources.sview_explosivedialog_xydirection) {
			direction = 0;
			setExplosive(direction, position);
			updatePerspective();
		} else if (view.getId() == SviewResources.IdResources.sview_explosivedialog_yzdirection) {
			direction = 2;
			setExplosive(direction, position);
			updatePerspective();
		} else if (view.getId() == SviewResources.IdResources.sview_explosivedialog_zxdirection) {
			direction = 1;
			setExplosive(direction, position);
			updatePerspective();
		} else if (view.getId() == SviewResources.IdResources.sview_voicedialog_close) {
			dismiss2();
		}
		super.onTouchUp(view);
	}

	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		refresh();
		frame.getCommandBar().showCommandBar();
	}

	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		setExplosive(direction, position);
	}

	@Override
	protected void onStateChanged() {
		contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_xydirection).setPressed(direction == 0);
		contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_yzdirection).setPressed(direction == 2);
		contentView.findViewById(SviewResources.IdResources.sview_explosivedialog_zxdirection).setPressed(direction == 1);
	}

	public void refresh() {
		sview.refresh();
	}

	public void setExplosive(int dir, float percent) {
		// The percent is doubled before it reaches the view, so progress 50 becomes 100.0f and a
		// full bar gives 200.0f.
		sview.setExplosive(dir, percent * 2.0f);
		sview.refresh();
	}

	/**
	 * Every callback copies the current progress into position and reapplies it, so the model
	 * spreads live while dragging and settles on release.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
			position = progress;
			setExplosive(direction, position);
		}

		public void onStartTrackingTouch(SeekBar seekbar) {
			position = seekbar.getProgress();
			setExplosive(direction, position);
		}

		public void onStopTrackingTouch(SeekBar seekbar) {
			position = seekbar.getProgress();
			setExplosive(direction, position);
		}
	};

	private void updatePerspective() {
		// Only the xy direction (0) gets perspective 6; the other two directions switch to
		// perspective 0.
		if (direction == 0) {
			sview.setPerspective(6);
		} else {
			sview.setPerspective(0);
		}
	}
}
