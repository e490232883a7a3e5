/*
 * Turns a single-finger tap, or a given screen point, into placement of the pending process step's
 * box and marker models in a stacking voxel grid. A touch goes through detectTap and then
 * placeAtTouch. That method picks a 3D point with native selection, swaps Y and Z into grid space
 * and snaps it to a cell. It then checks the cell against the shared static VoxelGrid state,
 * records an OrderedStep in the scene and moves both models natively. pendingItem must be set
 * before placing, and the listener receives 1 on success or 0 on an invalid point.
 */
package ht.sview.design;

import android.view.MotionEvent;

import ht.svbase.base.Vector3;
import ht.svbase.command.SAsyncCommand;
import ht.svbase.measure.Measure;
import ht.svbase.model.SModel;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.SelectNatives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

public class PlaceCommand extends SAsyncCommand {
	public void setListener(PlaceListener listener) {
		this.listener = listener;
	}
	public ProcessStep getPendingItem() {
		return pendingItem;
	}
	public void setPendingItem(ProcessStep pendingItem) {
		this.pendingItem = pendingItem;
	}
	/**
	 * The step waiting to be placed; a successful placement clears it only when a listener is set.
	 */
	ProcessStep pendingItem;
	SView view;
	ProcessManager scene; 
	private PlaceListener listener;
	private void clearState(){
		
	}
	/**
	 * Resetting the static grid empties every cell and restarts nextId at 1, so each new command
	 * starts with an empty grid shared by all users of VoxelGrid.
	 */
	public PlaceCommand(SViewFrame frame,ProcessManager scene){
		
		this.view=frame.getSView();
		this.scene=scene;
		VoxelGrid.reset();
	}

	@Override
	protected void onAsyncExecute(String... params) {

	}

	@Override
	public void close() {
		super.close();
		clearState();
	}

	/**
	 * Tap state is static, so every caller of detectTap shares one down point and one tapping
	 * flag.
	 */
	private static float downX, downY;
	static boolean tapping = false;

	/**
	 * Returns true only on ACTION_UP after a single-pointer down with no later move leaving the 5
	 * px box. Example: a down at (100,100), a move to (103,104), then an up gives true, but a move
	 * to (106,100) cancels the tap.
	 */
	public static boolean detectTap(MotionEvent event) {
		boolean tapped = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() == 1) {
				tapping = true;
			}
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			tapped = tapping;
			tapping = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The tap is cancelled when either axis moves 5 px or more.
			if (!(Math.abs(event.getX() - downX) < 5.0f && Math.abs(event
					.getY() - downY) < 5.0f)) {
				tapping = false;
			}
			break;
		default:
			break;
		}
		return tapped;
	}

	/**
	 * Consumes the event only when a tap completes and returns false for every other event.
	 */
	@Override
	public boolean onTouchHandle(Object sender, MotionEvent event) {
		if (detectTap(event)) {
			onTap(event);
			return true;
		}
		return false;
	}

	private void onTap(MotionEvent event) {
		placeAtTouch(event);
	}

	public void finish() {
	}

	
	/**
	 * Unlike placeAtTouch, this drops the item through findLandingPoint before occupying a cell.
	 * The pending item is consumed after one attempt whatever the outcome, and pendingItem must be
	 * non-null on entry because its models are read first.
	 */
	public void placeAtScreen(float x,float y) {
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		
		SModel markerModel = pendingItem.getMarkerModel();
		SModel boxModel = pendingItem.getBoxModel();
		// swapYZ maps the selected (x,y,z) to (x,-z,y), so grid z becomes height.
		Vector3 screenPos = SelectNatives.selectCoordinate(x, y, true,
				view.getNativeViewID());
		if (screenPos != null)
			screenPos = VoxelGrid.swapYZ(screenPos);

		if (pendingItem == null || screenPos == null
				|| !VoxelGrid.isPointValid(screenPos)) {
			if(listener!=null){
				listener.onResult(0);
			}
		} else {
			// Example: x=130 snaps to (530/100=5)*100+50-400 = 150, the centre of cell 5.
			Vector3 snapped = VoxelGrid.snapToCell(screenPos);
			int itemid = pendingItem.getIndex();

			// The target cell must be free and rest on the floor or on another item's cell. The
			// item must also have nothing stacked above the cell it currently holds.
			if (VoxelGrid.canPlaceAt(snapped, itemid)
					&& VoxelGrid.isTopmost(itemid) == true) {
				boxModel.setVisible(true);
				markerModel.setVisible(scene.isMarkerVisible());
				Vector3 landPt = VoxelGrid.findLandingPoint(snapped, itemid);
				VoxelGrid.occupy(landPt, itemid);

				// Inverse of swapYZ: grid (x,y,z) goes back to view space as (x,z,-y).
				Vector3 worldPos = new Vector3(landPt.x, landPt.z, -landPt.y);
				ProcessStep step = new ProcessStep(itemid, markerModel,
						boxModel, worldPos);
				// The step is ordered by nextId before it is incremented, so placements are
				// numbered 1, 2, 3… from the last reset.
				scene.steps.add(new OrderedStep(VoxelGrid.nextId, step));

				Log.Err("放置的位置---" + worldPos.x + ";" + worldPos.y + ";" + worldPos.z);

				ShapeNatives.setWorldPosition(worldPos, boxModel.getID(),
						view.getNativeViewID());
				ShapeNatives.setWorldPosition(worldPos, markerModel.getID(),
						view.getNativeViewID());
				
				VoxelGrid.nextId++;
				
				if(listener!=null){
					pendingItem=null;
					listener.onResult(1);
				}
			} else {
				pendingItem=null;
			}
		}
		// Guarantees the pending item is cleared even without a listener or when placement is
		// refused.
		if(pendingItem!=null){
			pendingItem=null;
		}
	}

	/**
	 * Shows a message when no item is pending or the point is invalid. It occupies the snapped
	 * cell directly, with no drop onto the stack below. pendingItem stays set when placement is
	 * refused or no listener exists, so the next tap retries with the same item.
	 */
	private void placeAtTouch(MotionEvent event) {
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		
		Vector3 screenPos = SelectNatives.selectCoordinate(event.getX(),
				event.getY(), true, view.getNativeViewID());

		if (pendingItem == null) {
			UIHelper.showMacroMessage(view.getContext(), view.getContext()
					.getString(
							SviewResources.StringResources.no_model_checked));
		} else {
			
			if (screenPos != null)
				screenPos = VoxelGrid.swapYZ(screenPos);

			if (pendingItem == null || screenPos == null
					|| !VoxelGrid.isPointValid(screenPos)) {
				if(listener!=null){
					listener.onResult(0);
				}
				UIHelper.showMacroMessage(view.getContext(), view.getContext()
						.getString(
								SviewResources.StringResources.error_position));
			} else {
				SModel markerModel = pendingItem.getMarkerModel();
				SModel boxModel = pendingItem.getBoxModel();
				int itemid = pendingItem.getIndex();

				Vector3 snapped = VoxelGrid.snapToCell(screenPos);

				
				if (VoxelGrid.canPlaceAt(snapped, itemid) 
						&& VoxelGrid.isTopmost(itemid) == true) {
					VoxelGrid.occupy(snapped, itemid);
					Vector3 worldPos = new Vector3(snapped.x, snapped.z,
							-snapped.y);
					ProcessStep step = new ProcessStep(itemid, markerModel,
							boxModel, worldPos);
					scene.steps.add(new OrderedStep(VoxelGrid.nextId, step));
					ShapeNatives.screenToWorldPointByShape(new Vector2(0, 0),
							view.getRootModel().getID(), view.getNativeViewID());
					Log.Err("放置的位置---" + worldPos.x + ";" + worldPos.y + ";" + worldPos.z);

					ShapeNatives.setWorldPosition(worldPos, boxModel.getID(),
							view.getNativeViewID());
					ShapeNatives.setWorldPosition(worldPos, markerModel.getID(),
							view.getNativeViewID());

					boxModel.setVisible(true);
					markerModel.setVisible(scene.isMarkerVisible());
					VoxelGrid.nextId++;
					if(listener!=null){
						pendingItem=null;
						listener.onResult(1);
					}
				}
			}
		}

	}

	/**
	 * Does nothing when the frame supplied no view; otherwise registers this command and executes
	 * it.
	 */
	public void start() {
		if (view != null) {
			this.attachTo(view);
		}

	}

	
	public void attachTo(SView view) {
		if (this != null) {
			view.getCommandManager().addCommand(this);
			this.execute();
		}

	}

	/**
	 * Moves origin.z one unit per step toward target.z, updating both models natively and sleeping
	 * 2 ms each step. The calling thread blocks for at least about 200 ms over a 100-unit slide.
	 */
	private void slideZ(Vector3 origin, Vector3 target, int marker, int box) {
		float curZ = origin.z;
		while (curZ != target.z) {
			if (curZ > target.z) {
				curZ -= 1;
			} else if (origin.z < target.z) {
				curZ += 1;
			}
			try {
				Thread.sleep(2);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			origin.z = curZ;
			
			ShapeNatives.setWorldPosition(origin, marker, view.getNativeViewID());
			ShapeNatives.setWorldPosition(origin, box, view.getNativeViewID());
		}
	}

	/**
	 * onResult receives 1 when an item is placed and 0 when the picked point is missing or outside
	 * the grid.
	 */
	public interface PlaceListener {
		public void onResult(int result);

	}

}
