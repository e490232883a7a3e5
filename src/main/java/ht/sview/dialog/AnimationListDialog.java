/*
 * Lists the SView animation player's tasks in a popup and lets a tap make one active and play it.
 * The task list is fetched from the player at construction and again in show2, taking the
 * wearing-part list while isSWearingPartAni is true and the tasks-with-process list otherwise. The
 * adapter builds one row per task and colours the label of selectedTask red. A row tap finds its
 * position through a holder tagged on the row, activates and plays that task, then stores its name
 * and asks parentDialog to refresh its labels.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.R;
import ht.sview.frame.SViewFrame;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AnimationListDialog extends PopupBase {
	SView sview;
	List<AnimationPlayer.AnimationTask> tasks;
	String headerName;
	String stepName;
	String title;
	AnimationListAdapter adapter = new AnimationListAdapter();
	private AnimationPlayer.AnimationTask selectedTask = null;
	AnimationStepDialog parentDialog;

	/**
	 * Key under which each row view stores its holder, so the click listener can read the row's
	 * position without relying on the untagged default tag.
	 */
	public static final int TAG_ITEM_INDEX = -1000;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	/**
	 * The task list is re-read on every show because the player may have switched between
	 * wearing-part and process animations since the list was last fetched.
	 */
	@Override
	public void show2() {
		super.show2();
		if (sview.getAnimationPlayer().isSWearingPartAni()) {
			tasks = sview.getAnimationPlayer().getsWearingPartAnimationTaskList();
		} else {
			tasks = sview.getAnimationPlayer().getAnimationTasksWithProcess();
		}
		adapter.notifyDataSetChanged();
	}

	public class AnimationItemHolder {
		ImageView icon;
		TextView label;
		/**
		 * Stays -1 until getView assigns a position, and the click listener ignores negative
		 * values, so a row that was never bound does nothing when tapped.
		 */
		int itemIndex = -1;
	}

	@SuppressLint("ResourceAsColor")
	public class AnimationListAdapter extends BaseAdapter {
		private View.OnClickListener clickListener = null;

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row stores the same holder under both the keyed and the default
		 * tag, so writing itemIndex through the keyed tag also updates the holder read back from
		 * getTag() on reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnimationItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext2()).inflate(
						R.layout.dialog_anilist_item, null);
				holder = new AnimationItemHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.label = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(TAG_ITEM_INDEX, holder);
				convertView.setTag(holder);
			} else {
				holder = (AnimationItemHolder) convertView.getTag();
			}
			if (clickListener != null) {
				convertView.setOnClickListener(clickListener);
			}

			AnimationItemHolder animationItemHolder = (AnimationItemHolder) convertView
					.getTag(TAG_ITEM_INDEX);
			animationItemHolder.itemIndex = position;
			// A Type 2 task gets a white, non-clickable row with no icon; other tasks get an
			// indented transparent row with the dot icon.
			if (tasks.get(position).Type() == 2) {
				convertView.setClickable(false);
				convertView.setBackgroundResource(android.R.color.white);
				holder.icon.setVisibility(View.GONE);
			} else {
				convertView.setPadding(30, 0, 0, 0);
				convertView.setBackgroundResource(android.R.color.transparent);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setBackgroundResource(R.drawable.sview_measure_porperty_dot);
			}
			holder.label.setText(tasks.get(position).getName().toString());
			// Black is set first so a recycled row never keeps an earlier red; the selection check
			// then recolours only the row whose task is the same object as selectedTask.
			holder.label.setTextColor(getContext2().getResources().getColor(R.color.black));
			if (selectedTask != null) {
				if (selectedTask == tasks.get(position)) {
					holder.label.setTextColor(Color.RED);
				} else {
					holder.label.setTextColor(Color.BLACK);
				}
			}
			return convertView;
		}

		public View.OnClickListener getClickListener() {
			return clickListener;
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((AnimationItemHolder) view
					.getTag(TAG_ITEM_INDEX)).itemIndex;
			if (index >= 0) {
				// The percent recorded for macros is read after setActiveTask, so it reflects the
				// newly active task; step mode plays that task alone, otherwise playNextAll is
				// used.
				sview.getAnimationPlayer().setActiveTask(tasks.get(index));
				SMacrosRecorder.animationSetPlayPercent(sview, (int)sview.getAnimationPlayer().getPercent());
				if (sview.getAnimationPlayer().isStep()){
					sview.getAnimationPlayer().play();
				}else {
					sview.getAnimationPlayer().playNextAll();
				}
				if (tasks.get(index).Type() == 2) {
					setHeaderName(tasks.get(index).getName());
					parentDialog.refreshLabels();
				}else {
					setStepName(tasks.get(index).getName());
					// Assumes every task whose Type is not 2 is an AnimationStep; its step info
					// becomes the dialog title.
					AnimationPlayer.AnimationStep step = (AnimationPlayer.AnimationStep) tasks.get(index);
					setTitle(step.getStepInfo());
					parentDialog.refreshLabels();
				}
			}
		}
	};

	/**
	 * The task list must be fetched before onInit, since setting the adapter there makes the list
	 * view ask for tasks.size().
	 */
	public AnimationListDialog(View parentPopupView, SView sview,
			SViewFrame frame,AnimationStepDialog parentDialog) {
		super(parentPopupView, R.layout.sview_dialog_anilist, frame);
		bindContentLayout(R.id.sview_dialog_anilist);
		this.sview = sview;
		this.parentDialog = parentDialog;
		if (sview.getAnimationPlayer().isSWearingPartAni()) {
			tasks = sview.getAnimationPlayer()
					.getsWearingPartAnimationTaskList();
		} else {
			tasks = sview.getAnimationPlayer().getAnimationTasksWithProcess();
		}
		onInit();
	}

	@Override
	protected void onInit() {
		ListView view = (ListView) contentView.findViewById(R.id.listView1);
		adapter.setClickListener(itemClickListener);
		view.setAdapter(adapter);
		onStateChanged();
	}

	@Override
	public void measureContent() {
		super.measureContent();
	}

	@Override
	public void bindTouchListener(View view) {
		super.bindTouchListener(view);
	}

	public AnimationPlayer.AnimationTask getSelectedTask() {
		return selectedTask;
	}

	/**
	 * Compares by identity and skips the redraw when the task is unchanged; the null checks let
	 * this be called before the list is ready.
	 */
	public void setSelectedTask(AnimationPlayer.AnimationTask task) {
		if (selectedTask == task)
			return;
		selectedTask = task;
		if (adapter != null && tasks != null && sview != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
