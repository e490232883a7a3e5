/*
 * Shows the numbered boxes of a process design as a list that the user drags onto the 3D view to
 * place them. Showing or dismissing the dialog reloads steps from the scene: each box model is
 * paired with a marker model, hidden, parked at one world point and given a step number. Dragging
 * a row past the list's right edge hands its step to a shared PlaceCommand, and a tap on a row
 * restarts that command for the step. Steps leave the list when the command reports success or
 * when ProcessManager applies saved XML. Dismissing also resets the VoxelGrid and the manager's
 * steps.
 */
package ht.sview.design;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.base.Vector3;
import ht.svbase.measure.Measure;
import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessDesignDialog extends PopupBase {

	private ListView boxList;
	private List<SModel> markerModels = new ArrayList<SModel>();
	private List<SModel> boxModels = new ArrayList<SModel>();
	private List<ProcessStep> steps = new ArrayList<ProcessStep>();
	public ProcessManager processManager;
	public PlaceCommand processCommand;
	private ProcessStep selectedStep;
	private float touchX;
	private float touchY;
	public SView designView;
	private boolean consumeTouch = false;
	private int[] location = new int[2];
	private boolean draggingOut = false;
	int pendingIndex = -1;
	private Vector2 touchDownPoint;
	private float screenX;
	private float screenY;
	/**
	 * Tag key under which each row view keeps its ViewHolder, in addition to its default tag.
	 */
	public static final int VIEW_TAG_KEY = -1000;

	protected SView sView;

	public ProcessDesignDialog(View anchor, SView sView, SViewFrame frame) {
		super(anchor, SviewResources.LayoutResources.sview_dialog_processdesign, frame);
		this.sView = sView;
		this.frame = frame;
		initViews();
		if (processManager == null)
			processManager = new ProcessManager(frame);
		this.designView = processManager.getSView();

		processManager.setSelectionListener(new ProcessManager.SelectionListener() {
			@Override
			public void onSelectionChanged(List<Integer> indexes) {
				// Runs after ProcessManager.applySteps: steps whose numbers were applied from XML
				// are taken out of the list; a null or empty list changes nothing.
				if (indexes != null && indexes.size() > 0) {
					List<ProcessStep> indexedSteps = new ArrayList<ProcessStep>();
					for (int index : indexes) {
						for (ProcessStep step : steps) {
							if (step.getIndex() == index) {
								indexedSteps.add(step);
							}
						}
					}

					removeSteps(indexedSteps);
				}
			}
		});
	}

	private void removeSteps(List<ProcessStep> steps) {
		this.steps.removeAll(steps);
		BoxAdapter adapater = (BoxAdapter) boxList.getAdapter();
		if (adapater != null) {
			adapater.notifyDataSetChanged();
		}
	}

	@Override
	public void show2() {
		super.show2();
		System.out.println("Show()...");
		loadSteps();
		// Orbit mode 2 is set here and set back to 0 in dismiss2.
		sView.getParameters().setDefaultOrbitMode(2);
		configureViewMode();
	}

	private void configureViewMode() {
		sView.setDoubleClickType(false);// 屏蔽双击间
		sView.setWalkThrough(0);
		sView.setAutoSeletRotateCenter(false);// 自动旋转中心关闭

	}

	private void loadSteps() {
		steps.clear();
		boxModels.clear();
		markerModels.clear();
		List<SModel> models = sView.getRootModel().getSubModels();
		// Every box and marker is moved to the world point under screen pixel (100, 100) of the
		// root model's shape and then hidden, so nothing shows until a step is placed.
		Vector2 shapeDevicePoint = new Vector2(100, 100);
		Vector3 shapeWorldPos = ShapeNatives.screenToWorldPointByShape(
				shapeDevicePoint, sView.getRootModel().getID(),
				sView.getNativeViewID());
		for (SModel model : models) {
			if (model.getName().contains("g box_")) {
				boxModels.add(model);
				model.setVisible(false);
				ShapeNatives.setPosition(shapeWorldPos, model.getID(),
						sView.getNativeViewID());
			} else if (model.getName().equals("g 1")
					|| model.getName().equals("g 2")
					|| model.getName().equals("g 3")
					|| model.getName().equals("g 4")
					|| model.getName().equals("g 4")
					|| model.getName().equals("g 5")
					|| model.getName().equals("g 6")
					|| model.getName().equals("g 7")
					|| model.getName().equals("g 8")) {
				markerModels.add(model);
				model.setVisible(false);
				ShapeNatives.setPosition(shapeWorldPos, model.getID(),
						sView.getNativeViewID());
			}
		}
		// Names compare as strings, so "g box_10" sorts before "g box_2"; the box and marker at
		// the same sorted position are paired into one step.
		Collections.sort(boxModels, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				SModel model0 = (SModel) arg0;
				SModel model1 = (SModel) arg1;
				return model0.getName().compareTo(model1.getName());
			}
		});
		Collections.sort(markerModels, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				SModel model0 = (SModel) arg0;
				SModel model1 = (SModel) arg1;
				return model0.getName().compareTo(model1.getName());
			}
		});
		if (!boxModels.isEmpty()) {
			for (int i = 0; i < boxModels.size(); i++) {
				// Step numbers run from 1 to the box count in sorted order; markerModels.get(i)
				// needs at least as many markers as boxes.
				ProcessStep step = new ProcessStep(i + 1,
						markerModels.get(i), boxModels.get(i),
						new Vector3(0f, 0f, 0f));
				steps.add(step);
			}
		}
		if (processCommand == null) {
			processCommand = new PlaceCommand(frame, processManager);
		}
		// The listener is set again on each reload; result 1 removes the selected step from the
		// list, and any other result only refreshes it.
		processCommand.setListener(new PlaceCommand.PlaceListener() {
			@Override
			public void onResult(int resultCondition) {
				if (resultCondition == 1) {
					if (selectedStep != null) {
						steps.remove(selectedStep);
						BaseAdapter adapater = (BaseAdapter) boxList
								.getAdapter();
						if (adapater != null) {
							adapater.notifyDataSetChanged();
						}
					}
				} else {
					BaseAdapter adapater = (BaseAdapter) boxList.getAdapter();
					if (adapater != null) {
						adapater.notifyDataSetChanged();
					}
				}
			}
		});
	}

	// 单元列表
	private void initViews() {
		boxList = (ListView) contentView
				.findViewById(SviewResources.IdResources.sview_viewdialog_boxlist);
		final BoxAdapter adapter = new BoxAdapter();
		boxList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The return value is consumeTouch, so the ListView keeps the gesture unless a
				// drag has left the list.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					int position = boxList.pointToPosition((int) event.getX(),
							(int) event.getY());
					touchX = event.getX();
					touchY = event.getY();
					boxList.getLocationOnScreen(location);
					screenX = touchX + location[0];
					screenY = touchY;
					touchDownPoint = new Vector2(screenX, screenY);

					// pointToPosition gives -1 when the touch is off every row, and then the
					// previous selection is kept.
					if (position != -1) {
						selectedStep = steps.get(position);
						BaseAdapter listAdapter = (BaseAdapter) boxList.getAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					draggingOut = false;

				}
					break;

				case MotionEvent.ACTION_MOVE: {
					if (selectedStep != null) {
						float touchX = event.getX();
						float touchY = event.getY();

						boxList.getLocationOnScreen(location);
						// A move whose x passes the list width starts a drag out: the step is
						// handed to the command and placed at the event's list-relative
						// coordinates on every such move.
						if (touchX > boxList.getWidth()) {
							draggingOut = true;
							consumeTouch = true;
							processCommand.setPendingItem(selectedStep);
							processCommand.placeAtScreen(event.getX(), event.getY());
							break;
						}
						consumeTouch = false;
						break;
					}

				}
					break;

				case MotionEvent.ACTION_UP: {

					// After a drag out, the step is placed once more at the release point and the
					// selection is cleared; otherwise the tap restarts the command for the
					// selected step, which may be null.
					if (draggingOut) {
						processCommand.setPendingItem(selectedStep);
						processCommand.placeAtScreen(event.getX(), event.getY());
						selectedStep = null;
					} else {
						applyStep(selectedStep);
					}
					consumeTouch = false;
				}
				default:
					break;
				}
				return consumeTouch;
			}
		});

		boxList.setAdapter(adapter);

	}

	/**
	 * Restarts the place command for this step. The put-box hint is posted before the command is closed
	 * and added again.
	 */
	public void applyStep(ProcessStep step) {
		UIHelper.mHandler.sendEmptyMessage(Measure.PUTBOX_TIPS);
		processCommand.close();
		processCommand.setPendingItem(step);
		sView.getCommandManager().addCommand(processCommand);
		processCommand.execute();
	}

	private void removeSelected() {
		if (selectedStep != null) {
			steps.remove(selectedStep);
			BaseAdapter adapater = (BaseAdapter) boxList.getAdapter();
			if (adapater != null) {
				adapater.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onDismissed() {
		super.onDismissed();
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		// Reloading steps hides and parks every box again and refills the list, so a reset returns
		// to the unplaced state.
		loadSteps();
		if (processCommand != null)
			processCommand.close();
		VoxelGrid.reset();

		if (selectedStep != null)
			selectedStep = null;

		// ProcessManager's steps are cleared too, so a later toXml writes no Step elements.
		processManager.steps.clear();
		BoxAdapter adapater = (BoxAdapter) boxList.getAdapter();
		if (adapater != null) {
			adapater.notifyDataSetChanged();
		}

	}

	@Override
	public void dismiss2() {
		super.dismiss2();
		// Runs the full reset, then restores orbit mode 0 and double click on the view.
		onDismissed();
		sView.getParameters().setDefaultOrbitMode(0);
		sView.setAutoSeletRotateCenter(false);
		sView.setDoubleClickType(true);
	}

	public class ViewHolder {
		int position = -1;
		TextView label;
	}

	class BoxAdapter extends BaseAdapter {
		private View.OnClickListener clickListener = null;

		public int getCount() {
			// Equals the number of steps.
			int count = 0;
			for (ProcessStep step : steps) {
				count++;
			}
			return count;
		}

		public Object getItem(int position) {
			return steps.get(position);
		}

		public long getItemId(int position) {
			return position + 1;
		}

		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				view = View.inflate(sView.getContext(),
						SviewResources.LayoutResources.sview_dialog_process_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) view
						.findViewById(SviewResources.IdResources.sview_viewdialog_image_no);
				view.setTag(VIEW_TAG_KEY, holder);
				// The holder is stored under both the keyed tag and the default tag; recycled
				// views are read back through the default tag.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			view.setBackgroundColor(Color.TRANSPARENT);

			ProcessStep step = steps.get(position);
			int index = step.getIndex();
			holder.label.setText(String.valueOf(index));

			ViewHolder viewHolder = (ViewHolder) view.getTag(VIEW_TAG_KEY);
			viewHolder.position = position;

			// Rows are matched to the selection by step number, so the selected row gets a
			// translucent dark background.
			if (selectedStep != null && selectedStep.getIndex() == index) {
				view.setBackgroundColor(Color.parseColor("#44000000"));
			}
			if (clickListener != null) {
				view.setOnClickListener(clickListener);
			}

			return view;
		}

		public View.OnClickListener getClickListener() {
			return this.clickListener;
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}
	}
}
