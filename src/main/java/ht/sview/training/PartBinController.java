/*
 * Runs the training part bin, a popup grid of part thumbnails beside the 3D view: parts are
 * dragged from the model into the bin to detach them, or from the bin onto the model to attach
 * them. Two touch paths share the drag state. The 3D-view callback picks up a part from the
 * selected shape on release, moves it on later moves, and judges the drop on the next release. The
 * grid's listener handles taps, resizing the bin by its left edge, and dragging thumbnails out.
 * Each drop is checked against the training manager's current step, updating removed models,
 * thumbnails and step status, and advancing once the step has no groups left. setModel must be
 * called before any touch or reload.
 */
package ht.sview.training;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import ht.svbase.base.Vector3;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.S3DNativeView;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PartBinController extends PopupBase {

    //region drag objects

    ModelGroup draggedPart = null;
    /**
     * draggedPart is driven by the 3D-view callbacks; selectedPart is driven by the grid listener.
     * selectedPart is set when a grid item is pressed, and cleared after a drag is released or
     * when the same item is tapped again.
     */
    ModelGroup selectedPart = null;

    public ModelGroup getDraggedPart() {
        return draggedPart;
    }

    public void setDraggedPart(ModelGroup draggedPart) {
        this.draggedPart = draggedPart;
    }

    public ModelGroup getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(ModelGroup selectedPart) {
        this.selectedPart = selectedPart;
    }
    //endregion

    //region drag listeners

    /**
     * Handles activity touch events to re-parent selected parts to the model and/or to delete
     * selected parts for the current step
     */
    S3DNativeView.S3DNativeView_onTouchEventCallback touchCallback = new S3DNativeView.S3DNativeView_onTouchEventCallback() {
        // Runs before the view's own touch handling. Returning true after a drop or a move claims
        // the event. The part under the finger is only picked up later, in onTouchHandlerPost, so
        // a drag begins on the gesture after the one that selected it.
        @Override
        public boolean onTouchHandler(MotionEvent event) {
            boolean handled = false;
            // Multi-touch gestures are left alone, so pinching or rotating never moves or drops a
            // part.
            if (event.getPointerCount() != 1) return handled;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the finger position so that each ACTION_MOVE can turn it into an
                    // incremental delta.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    if (draggedPart != null) {
                        float x = event.getX();
                        float y = event.getY();
                        // In attach mode, any part may be put back in the bin without checking the
                        // current step.
                        if (model.getMode() == MODE_ATTACH) {
                            // The bin occupies the right edge of the view: with a view width of
                            // 1080, a grid width of 300 and a grid height of 900, a drop counts as
                            // inside when x > 780 and y < 1000.
                            if (x > sView.getWidth() - gridView.getWidth() && y < gridView.getHeight()+BIN_MARGIN) {   //dropped inside part bin
                                draggedPart.setVisible(false);
                                model.addThumbnailFor(draggedPart);
                                model.getRemovedModels().add(draggedPart);
                                draggedPart.setSelectionActive(sView, false);
                            } else {                                                                    //dropped outside part bin
                                draggedPart.resetPositions(sView);                                    //move displaced part back to its parent node
                            }
                            // Empties the selector so the dropped part is not picked up again by
                            // onTouchHandlerPost on this same release.
                            sView.getSelector().getShapes().clear();
                            draggedPart.setSelectionActive(sView, false);
                        } else {
                            // Outside attach mode, a drop into the bin only counts when the
                            // procedure is running and the current step is a Detach step that
                            // lists this part.
                            if (x > sView.getWidth() - gridView.getWidth() && y < gridView.getHeight() + BIN_MARGIN) {   //dropped inside part bin

                                //Check to make sure the procedure is playing
                                if (model.isRunning()) {
                                    //Validate we're dragging a part that needs to be removed during this step
                                    if (draggedPart.isInGroups(model.getCurrentAssembly().getGroups()) && model.getCurrentAssembly().getAction().equals("Detach")) {

                                        //removes the part from the step model
                                        int index = model.getCurrentAssembly().getGroups().indexOf(draggedPart);
                                        // indexOf returns -1 if the group list does not hold this
                                        // exact object, even when isInGroups matched, so the
                                        // removal is skipped in that case.
                                        if (index != -1) {
                                            model.getCurrentAssembly().getGroups().remove(index);
                                        }

                                        //adds a thumbnail for the part to the part bin
                                        model.addThumbnailFor(draggedPart);

                                        //hides the part model
                                        draggedPart.setVisible(false);
                                        model.getRemovedModels().add(draggedPart);
                                        draggedPart.setSelectionActive(sView, false);
                                        // Cleared here so that the release step further down does
                                        // not touch a part that is already hidden.
                                        draggedPart = null;

                                        //if this is the last part to be removed for this step, move to the next
                                        if (model.getCurrentAssembly().getGroups().size() == 0) {
                                            // When the last required part is removed, the step is
                                            // marked done, the detach is reported finished, and
                                            // then the step advances, in that order.
                                            model.setStepStatus(SviewResources.DrawableResources.sview_yes);
                                            model.onDetachFinished();
                                            model.advanceStep();
                                        }
                                    } else {

                                        //If someone tries to drag the wrong part into the bin or if it's not time yet,
                                        //you'll remind them to keep trying and reset the selected part

                                        model.showToast(SviewResources.StringResources.train_task_tips);
                                        // A wrong part or wrong step gets a warning status and the
                                        // part snaps back. In select mode, each part the step
                                        // still needs is queued for a highlight.
                                        model.setStepStatus(SviewResources.DrawableResources.sview_note_delete);
                                        draggedPart.resetPositions(sView);
                                        if (model.getMode() == MODE_SELECT) { //If in the selection step, highlight the parts
                                            for (int i = 0; i < model.getCurrentAssembly().getGroups().size(); i++) {
                                                ModelGroup part = model.getCurrentAssembly().getGroups().get(i);
                                                scheduleRemoval(part);
                                            }
                                        }
                                    }
                                } else {    //Simulation is not running so reset the selection
                                    // The procedure is not running, so the user is asked to pick a
                                    // task and the part goes back to its place.
                                    model.showToast(SviewResources.StringResources.train_sel_task);
                                    draggedPart.resetPositions(sView);
                                }
                            } else {                                                                    //dropped outside part bin
                                draggedPart.resetPositions(sView);  //move displaced part back to its parent node
                            }
                            sView.getSelector().getShapes().clear();
                        }
                        // Marks the event as handled for both attach and detach outcomes, so the
                        // 3D view does not process this release.
                        handled = true;
                    } else if (sView.getSelector().getShape() != null) {
                        //A shape was tapped without dragging a part: reset the selection
                        if (model.getMode() != MODE_ATTACH) {
                            model.showToast(SviewResources.StringResources.train_task_tips);
                        }
                        float x = event.getX();
                        float y = event.getY();
                        // A shape was selected but no part was being dragged. The release point is
                        // turned into the shape's local coordinates and passed to transformShape
                        // with a zero vector, and then the selector is cleared.
                        Vector3 p1 = ShapeNatives.screenToLocalPointByShape(new Vector2(x, y), sView.getSelector().getShape().getID(), sView.getNativeViewID());
                        ShapeNatives.transformShape(p1, new Vector3(0, 0, 0), sView.getSelector().getShape().getID(), sView.getNativeViewID());
                        sView.getSelector().clear();
                        handled = true;
                    }
                    // Keeps the newest thumbnail in view: when the last adapter item is not
                    // visible, the grid scrolls to it on every release.
                    if (gridView.getLastVisiblePosition() < adapter.getCount() - 1) {
                        gridView.smoothScrollToPosition(adapter.getCount() - 1);
                    }
                    // Always ends the drag on release, so at most one gesture moves a given part.
                    if (draggedPart != null) {
                        draggedPart.setSelectionActive(sView, false);
                        draggedPart = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (draggedPart != null) {
                        // Projects the part's world centre to screen space and offsets it by the
                        // finger's motion since the last event. For example, with the centre at
                        // (400,300) and a move from (100,100) to (110,95), dragPosition becomes
                        // (410,295).
                        Vector2 pSub = ShapeNatives.WorldToScreenProjection(draggedPart.getWorldCenter(), sView.getNativeViewID());
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        dragPosition = new Vector2(pSub.x + dx, pSub.y + dy);
                        // dragModel receives the previous and current finger points. downX and
                        // downY are then updated, so each move applies only its own delta and the
                        // deltas do not build up.
                        draggedPart.dragModel(new Vector2(downX, downY), new Vector2(event.getX(), event.getY()), sView);
                        downX = event.getX();
                        downY = event.getY();
                        handled = true;
                    }
                    break;
            }
            return handled;
        }

        //Picks up the part under the selected shape when nothing is being dragged
        @Override
        public boolean onTouchHandlerPost(MotionEvent event) {
            // Runs after the view has processed the touch, so the selector already holds the shape
            // tapped by this gesture. Always returns false so the event still flows on.
            if (event.getPointerCount() != 1) return false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX=event.getX();
                    downY=event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Picks up a part only when nothing is being dragged. Because onTouchHandler
                    // runs first and has already cleared a finished drag, releasing a drag and
                    // picking up a new part cannot happen on the same event.
                    if (draggedPart == null) {
                        SShape shape = sView.getSelector().getShape();
                        ModelGroup part = null;
                        // Only parts belonging to the current step models can be picked up; a
                        // shape outside them leaves draggedPart null.
                        part = ModelGroup.findGroupByShape(model.getStepModels(), shape);
                        if (part != null) {
                            part.setSelectionActive(sView, true);
                            draggedPart = part;
                        }
                    }
                    if (gridView.getLastVisiblePosition() < adapter.getCount() - 1) {
                        gridView.smoothScrollToPosition(adapter.getCount() - 1);
                    }
                    break;
            }
            return false;
        }
    };

    //endregion

    //region selection indicators

    Timer removalTimer = null;

    /**
     * One queued highlight. ticksLeft starts at 1 and is decremented on each timer pass, and the
     * entry fires once the value before decrementing is below zero, which is the third pass.
     */
    private static class PendingEntry {
        public ModelGroup part = null;
        public int ticksLeft = 1;
    }

    /**
     * Shared between the UI thread, which adds entries, and the timer thread, which reads and
     * removes them.
     */
    private List<PendingEntry> pendingRemovals = new ArrayList<PendingEntry>();

    /**
     * Queues a part; once its delay has run out, a timer redraws its highlight if it is still visible
     */
    public void scheduleRemoval(ModelGroup part) {
        // Each call adds a new entry, so queuing the same part twice draws its highlight twice.
        PendingEntry entry = new PendingEntry();
        entry.part = part;
        pendingRemovals.add(entry);
        // One timer serves the whole queue. It is created only when none is running and cancels
        // itself once the queue is empty.
        if (removalTimer == null) {
            removalTimer = new Timer();
            // Runs at once and then every 500 ms. A part queued when the timer starts is drawn at
            // 0 ms, 500 ms and 1000 ms passes, firing at 1000 ms.
            removalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < pendingRemovals.size(); i++) {
                        PendingEntry p = pendingRemovals.get(i);
                        // Every entry up to the first one that fires is decremented on each pass,
                        // so later entries count down only while no earlier entry fires on that
                        // pass.
                        if (p != null && p.ticksLeft-- < 0) {
                            if (p.part.isVisible()) {
                                p.part.drawHighlight(sView);
                            }
                            // Only one entry is handled per pass. The break also stops the loop
                            // after removing an entry from the list it is walking.
                            pendingRemovals.remove(p);
                            break;
                        }
                    }
                    if (pendingRemovals.size() == 0) {
                        removalTimer.cancel();
                        removalTimer = null;
                    }
                }
            }, 0, 500);
        }
    }

    //endregion



    //region constructors

    private TrainingManager model;

    /**
     * Screen-pixel slack around the bin. It is used to widen the bin's drop zone, to offset drag
     * positions, and as the snap distance for attaching a part.
     */
    public static int BIN_MARGIN = 100;

    /**
     * Modes reported by model.getMode(). MODE_ATTACH lets any part go in or out of the bin freely,
     * MODE_SELECT adds highlighting of the parts a step needs, and MODE_NONE gets no special case
     * here.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SELECT = 1;
    public static final int MODE_ATTACH = 2;

    /**
     * Grid position currently highlighted in the adapter, or -1 when none is.
     */
    int selectedPosition = -1;
    /**
     * Last finger position seen by the 3D-view callbacks; it is separate from the grid listener's
     * pressX and pressY.
     */
    private float downX;
    private float downY;
    /**
     * Becomes true once a grid press moves more than 5 px on either axis. It is reset after each
     * release that follows a drag.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    /**
     * Set when a resize changes the column count, so the grid scrolls to its last item on release.
     */
    private boolean needsScroll = false;

    /**
     * Screen position of the popup content, taken on each grid ACTION_DOWN. Its x value is the
     * line a dragged thumbnail must cross to leave the bin.
     */
    private int[] binLocation = new int[2];
    /**
     * Message 2 clears touchLocked. It is sent from a worker thread 50 ms after a drag out of the
     * bin ends.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    touchLocked = false;
            }
        }
    };
    private float rawX;
    private float dragDeltaX;
    private float binWidth;
    private float baseBinWidth;
    private int pressPosition = -1;
    private float pressX;
    private float pressY;
    private Vector2 dragPosition;
    /**
     * True once a thumbnail drag has crossed the bin's left edge. From then on, the part follows
     * the finger in the 3D view.
     */
    private boolean overEdge = false;
    private float rawDownX;
    /**
     * Set when a drag crosses out of the bin, and cleared through uiHandler shortly after that
     * drag is released.
     */
    private boolean touchLocked = false;
    /**
     * Screen distance reported for the dragged part on the latest move outside the bin. A value
     * below BIN_MARGIN means the part reached its place.
     */
    private float edgeDistance;
    private SView sView = null;
    private GridView gridView = null;
    private BinItemAdapter adapter = null;
    private TrainingTask pressedItem = null;
    /**
     * lastPosition is the pressed grid item, anchorPosition is the first visible item at that
     * moment, and pendingPosition is the gap between them.
     */
    private int lastPosition = -1;
    private int anchorPosition = -1;
    private int pendingPosition = -1;
    /**
     * Time of the latest move of a part dragged outside the bin, in milliseconds since the epoch.
     */
    private long lastMoveTime = -1;
    private List<TrainingTask> taskList = new ArrayList<TrainingTask>();

    /**
     * The popup content must be inflated by the superclass constructor before onInit looks up the
     * grid inside it.
     */
    public PartBinController(View view, SView sView, SViewFrame frame) {
        super(view, SviewResources.LayoutResources.sview_trainning_partbin, frame);
        this.sView = sView;
        this.frame = frame;
        onInit();
    }

    public int getPendingPosition() {
        return pendingPosition;
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public int getAnchorPosition() {
        return anchorPosition;
    }

    public void setAnchorPosition(int anchorPosition) {
        this.anchorPosition = anchorPosition;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public BinItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BinItemAdapter adapter) {
        this.adapter = adapter;
    }

    public TrainingTask getPressedItem() {
        return pressedItem;
    }

    public void setPressedItem(TrainingTask pressedItem) {
        this.pressedItem = pressedItem;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public S3DNativeView.S3DNativeView_onTouchEventCallback getTouchCallback() {
        return touchCallback;
    }

    public void setTouchCallback(S3DNativeView.S3DNativeView_onTouchEventCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public List<TrainingTask> getTaskList() {
        return taskList;
    }

    /**
     * Keeps only the thumbnails whose part is the same group as a bin model. A thumbnail matching
     * two bin models is added twice.
     */
    public void buildTaskList() {
        List<TrainingTask> list = new ArrayList<TrainingTask>();
        for (int i = 0; i < model.getThumbnails().size(); i++) {
            TrainingTask t = model.getThumbnails().get(i);
            for (int j = 0; j < model.getBinModels().size(); j++) {
                ModelGroup bm = model.getBinModels().get(j);
                if (t.getPart().isSameGroup(bm))
                    list.add(t);
            }
        }

        // Orders entries by name using String.compareTo, which is case-sensitive and puts
        // uppercase before lowercase: "Bolt" comes before "axle".
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                TrainingTask p1 = (TrainingTask) o1;
                TrainingTask p2 = (TrainingTask) o2;
                return compareTasks(p1, p2);
            }

            public int compareTasks(TrainingTask p1, TrainingTask p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });

        // Replaces the list rather than editing it, so an existing adapter keeps the old list
        // until setupAdapter builds a new one.
        taskList = list;
    }

    @Override
    public void onInit() {
        // The layout width is saved twice: binWidth follows each resize, and baseBinWidth stays
        // fixed as the one-column width and the minimum.
        gridView = (GridView) this.contentView.findViewById(SviewResources.IdResources.sview_activity_Binlist);
        binWidth = gridView.getLayoutParams().width;
        baseBinWidth = binWidth;
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final ViewGroup.LayoutParams params = gridView.getLayoutParams();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The content location is refreshed on every press, because resizing moves
                        // the popup.
                        contentView.getLocationOnScreen(binLocation);
                        needsScroll = false;
                        //a press near the left edge resizes the bin
                        if (event.getX() < dipToPx(sView.getContext(), 20)) {
                            resizing = true;
                        } else {
                            resizing = false;
                        }
                        // Raw screen x is used because the grid itself moves while it is being
                        // resized.
                        rawDownX = event.getRawX();
                        if (!resizing) {
                            // pointToPosition returns -1 for a press between items, which leaves
                            // pressedItem and selectedPart unchanged.
                            pressPosition = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                            if (pressPosition != -1) {
                                pressedItem = (TrainingTask) adapter.getItem(pressPosition);
                                selectedPart = pressedItem.getPart();
                                pressX = event.getX();
                                pressY = event.getY();
                                int[] leftTop = new int[2];
                                gridView.getLocationOnScreen(leftTop);
                                // Converts the press to screen coordinates and then subtracts
                                // BIN_MARGIN. Later checks add the margin back when comparing
                                // against the bin's edge.
                                dragPosition = new Vector2(pressX + leftTop[0] - BIN_MARGIN, pressY + leftTop[1] - BIN_MARGIN);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (resizing) {
                            rawX = event.getRawX();
                            // Dragging left increases the width: starting at 200 with rawDownX at
                            // 500, a finger at 350 gives a width of 350.
                            dragDeltaX = rawDownX - rawX;
                            params.width = (int) (binWidth + dragDeltaX);
                            // Resizing only takes effect above the base width; at or below it,
                            // params.width is set back to the base value.
                            if (params.width > baseBinWidth) {

                                // One column per base width, below 4 columns: with a base of 200,
                                // a width of 450 gives 2 columns and a width of 820 gives 4, which
                                // is skipped.
                                int numColumns = (int) (params.width / baseBinWidth);
                                if (gridView.getNumColumns() != numColumns && numColumns < 4) {
                                    gridView.setNumColumns(numColumns);
                                    needsScroll = true;
                                }
                                gridView.setLayoutParams(params);
                                gridView.invalidate();
                                // On API 24 the popup is updated with an explicit position: screen
                                // width minus bin width for x, and the sum of 40 dp, 23 dp and the
                                // status bar height for y.
                                if (Build.VERSION.SDK_INT != 24) {
                                    getPopup().update(params.width, params.height);
                                } else {
                                    int w = DeviceHelper.GetScreenInfo((Activity) sView.getContext()).widthPixels - params.width;
                                    int h = UIHelper.dip2px(sView.getContext(), 40) + UIHelper.dip2px(sView.getContext(), 22 + 1) + UIHelper.getStatusBarHight();
                                    getPopup().update(w, h, params.width, params.height);
                                }
                            } else {
                                params.width = (int) baseBinWidth;
                            }
                        } else {
                            if (selectedPart != null) {
                                float x = event.getX();
                                float y = event.getY();
                                int[] leftTop = new int[2];
                                gridView.getLocationOnScreen(leftTop);
                                // Same screen conversion as on press, recomputed on every move so
                                // the part follows the finger.
                                dragPosition = new Vector2(x + leftTop[0] - BIN_MARGIN, y + leftTop[1] - BIN_MARGIN);
                                // A 5 px threshold on either axis separates a tap from a drag, so
                                // small jitter still counts as a tap on release.
                                if (Math.abs(x - pressX) > 5 || Math.abs(y - pressY) > 5)
                                    dragging = true;
                                // Runs while the finger is left of the bin or below its drop zone
                                // and has not yet crossed out. The item stays highlighted until
                                // the raw x passes the popup's left edge.
                                if ((dragPosition.x + BIN_MARGIN < sView.getWidth() - gridView.getWidth() && !overEdge) || (dragPosition.y + BIN_MARGIN > gridView.getHeight() + BIN_MARGIN && !overEdge)) {
                                    adapter.setSelectedPosition(pressPosition);
                                    selectedPosition = pressPosition;
                                    adapter.notifyDataSetChanged();
                                    selectedPart.setSelectionActive(sView, true);
                                    // Crossing the popup's left edge starts the drag out.
                                    // setSelected(false) allows the part to follow the finger in
                                    // the next block.
                                    if (event.getRawX() < binLocation[0]) {
                                        overEdge = true;
                                        selectedPart.setSelected(false);
                                        touchLocked = true;
                                    }
                                }
                                // setSelected(true) ends the following once the part is within
                                // BIN_MARGIN of the distance reported by screenDistance, and the
                                // part then snaps back through resetPositions.
                                if (overEdge && !selectedPart.selected) {
                                    selectedPart.dragModels(dragPosition, sView);
                                    edgeDistance = selectedPart.screenDistance(sView.getNativeViewID());
                                    if (edgeDistance < BIN_MARGIN) {
                                        selectedPart.setSelected(true);
                                        selectedPart.resetPositions(sView);
                                    }
                                    lastMoveTime = System.currentTimeMillis();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saves the final width, so the next resize continues from where this one
                        // ended.
                        binWidth = params.width;
                        if (pressPosition != -1 && !dragging) {
                            // A tap on the item that is already highlighted clears the selection;
                            // a tap on any other item selects it instead.
                            if (selectedPosition != -1 && selectedPosition == pressPosition) {
                                if (selectedPosition == pressPosition) {
                                    adapter.setSelectedPosition(-1);
                                    adapter.notifyDataSetChanged();
                                    selectedPosition = -1;
                                    selectedPart = null;

                                }
                            } else {
                                adapter.setSelectedPosition(pressPosition);
                                adapter.notifyDataSetChanged();
                                selectedPosition = pressPosition;
                            }

                            anchorPosition = gridView.getFirstVisiblePosition();
                            lastPosition = pressPosition;
                            // Example: with item 7 pressed while item 4 is the first visible,
                            // pendingPosition is 3.
                            pendingPosition = lastPosition - anchorPosition;
                        }
                        // Handles a drag released outside attach mode. It is judged against the
                        // current step's Attach action and groups.
                        if (model.getMode() != MODE_ATTACH && dragging) {

                            // The release counts as outside the bin if the finger ended left of
                            // it, or if the part ever crossed the bin's edge during the drag.
                            if (dragPosition.x + BIN_MARGIN < sView.getWidth() - gridView.getWidth() || overEdge) {
                                //part was released outside of the part bin or dragged out of it
                                if (model.isRunning()) {        //check if procedure is running
                                    if (selectedPart != null && selectedPart.isInGroups(model.getCurrentAssembly().getGroups()) && model.getCurrentAssembly().getAction().equals("Attach")) {
                                        // The part must have snapped within BIN_MARGIN during the
                                        // drag. Otherwise it is placed wrongly and gets hidden
                                        // again.
                                        if (edgeDistance < BIN_MARGIN) {
                                            // remove(int) is used with the index from indexOf, so
                                            // the call depends on the exact object being in the
                                            // list.
                                            int index = model.getCurrentAssembly().getGroups().indexOf(selectedPart);
                                            model.getCurrentAssembly().getGroups().remove(index);
                                            // The order matters: the part is dropped from the
                                            // removed models and thumbnails, and then added back
                                            // to the removed models.
                                            model.removeRemovedModel(selectedPart);
                                            model.removeFromThumbnails(selectedPart);
                                            model.getRemovedModels().add(selectedPart);

                                            //if this is the last part to be attached for this step, move to the next
                                            if (model.getCurrentAssembly().getGroups().size() == 0) {
                                                model.setStepStatus(SviewResources.DrawableResources.sview_yes);
                                                model.advanceStep();
                                            }
                                        } else {
                                            // A part released away from its place is hidden again
                                            // and recorded as removed, and the step shows the
                                            // warning status.
                                            model.showToast(SviewResources.StringResources.train_location_error);
                                            model.setStepStatus(SviewResources.DrawableResources.sview_note_delete);
                                            if (selectedPart != null) {
                                                selectedPart.setSelectionActive(sView, false);
                                                selectedPart.setVisible(false);
                                                model.getRemovedModels().add(selectedPart);
                                            }

                                        }
                                    } else {
                                        model.showToast(SviewResources.StringResources.train_task_tips);
                                        model.setStepStatus(SviewResources.DrawableResources.sview_note_delete);
                                        if (selectedPart != null) {
                                            selectedPart.setSelectionActive(sView, false);
                                            selectedPart.setVisible(false);
                                            model.getRemovedModels().add(selectedPart);
                                        }
                                    }
                                } else {        //procedure not running: remind the user to select a task
                                    model.showToast(SviewResources.StringResources.train_sel_task);
                                    if (selectedPart != null) {
                                        selectedPart.setSelectionActive(sView, false);
                                        selectedPart.setVisible(false);
                                        model.getRemovedModels().add(selectedPart);
                                    }
                                }
                            } else {
                                if (selectedPart != null) {
                                    selectedPart.setSelectionActive(sView, false);
                                    selectedPart.setVisible(false);
                                    model.getRemovedModels().add(selectedPart);
                                }
                            }
                            // Clears the drag state for both outcomes, so the next press starts
                            // fresh.
                            overEdge = false;
                            selectedPart = null;
                            dragPosition = null;
                            dragging = false;
                            // Waits 50 ms on a worker thread, then sends message 2 so the handler
                            // clears touchLocked.
                            final Thread d = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = new Message();
                                    msg.what = 2;
                                    uiHandler.sendMessage(msg);
                                }
                            });
                            d.start();
                        } else if (model.getMode() == MODE_ATTACH && dragging) {
                            // In attach mode a release outside the bin is accepted without
                            // checking the step. Only the snap distance and the crossing of the
                            // left edge decide the result.
                            if ((dragPosition.x + BIN_MARGIN < sView.getWidth() - gridView.getWidth()) || (dragPosition.y + BIN_MARGIN > gridView.getHeight() + BIN_MARGIN)) {
                                //part was released outside of the part bin
                                if (edgeDistance < BIN_MARGIN) {
                                    model.getRemovedModels().add(selectedPart);
                                    // The thumbnail and removed-model entry are dropped only when
                                    // the raw release point is left of the popup.
                                    if (event.getRawX() < binLocation[0])
                                    {
                                        model.removeFromThumbnails(selectedPart);
                                        model.removeRemovedModel(selectedPart);
                                    }

                                } else {
                                    model.showToast(SviewResources.StringResources.train_location_error);
                                    if (selectedPart != null) {
                                        selectedPart.setSelectionActive(sView, false);
                                        selectedPart.setVisible(false);
                                        // The contains check stops the same part from being
                                        // recorded as removed twice.
                                        if (!model.getRemovedModels().contains(selectedPart)) {
                                            model.getRemovedModels().add(selectedPart);
                                        }
                                    }

                                }
                            } else {
                                if (selectedPart != null) {
                                    selectedPart.setSelectionActive(sView, false);
                                    selectedPart.setVisible(false);
                                    model.getRemovedModels().add(selectedPart);
                                }
                            }
                            overEdge = false;
                            selectedPart = null;
                            dragPosition = null;
                            dragging = false;
                            final Thread d = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(50);
                                        // After the 50 ms wait, the popup is resized on the UI
                                        // thread using the same API 24 branch as during resizing,
                                        // and then message 2 is sent.
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Build.VERSION.SDK_INT != 24) {
                                                    getPopup().update(params.width, params.height);
                                                } else {
                                                    int w = DeviceHelper.GetScreenInfo((Activity) sView.getContext()).widthPixels - params.width;
                                                    int h = UIHelper.dip2px(sView.getContext(), 40) + UIHelper.dip2px(sView.getContext(), 22 + 1) + UIHelper.getStatusBarHight();
                                                    getPopup().update(w, h, params.width, params.height);
                                                }
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = new Message();
                                    msg.what = 2;
                                    uiHandler.sendMessage(msg);
                                }
                            });
                            d.start();
                        }
                        // A column change during resizing scrolls the grid to its last item once
                        // the finger lifts.
                        if (needsScroll) {
                            gridView.smoothScrollToPosition(adapter.getCount() - 1);
                        }
                        break;
                }
                // Returns false so the grid still scrolls and handles clicks by itself.
                return false;
            }
        });
    }

    public void setupAdapter() {
        // The adapter reads taskList as it is now, so buildTaskList has to run before this.
        adapter = new BinItemAdapter(taskList);
        gridView.setAdapter(this.adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Every data change jumps the grid to its last item.
                gridView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void measureContent() {
        // Width follows the grid's layout. Height leaves room for the info panel, and in portrait
        // also for the button panel and 20 px more: a 1920 px view with panels of 200 and 150
        // gives 1550.
        int w = gridView.getLayoutParams().width;
        int infoPanelHeight = model.getInfoPanel().getHeight2();
        int buttonPanelHeight = model.getButtonPanel().getHeight2();

        if (model.isLandscape()) {
            setSize(w, getSView().getHeight() - infoPanelHeight);
        } else {
            setSize(w, getSView().getHeight() - infoPanelHeight - buttonPanelHeight - 20);
        }
    }

    public void onSizeChangedHook(int w, int h) {
    }
    //endregion

    //region data access

    public SView getSView() {
        // Reads the view from the frame, which may differ from the SView passed to the
        // constructor.
        return frame.getSView();
    }

    public void setModel(TrainingManager model) {
        this.model = model;
    }

    /**
     * Order matters: the list feeds the adapter, and then the bin parts are hidden.
     */
    public void reload() {
        buildTaskList();
        setupAdapter();
        resetParts();
    }
    //endregion

    //reset all parts to hidden
    public void resetParts() {
        // Shows the whole model and then hides each bin model, so parts that belong in the bin
        // start out hidden.
        sView.getRootModel().setVisible(true);
        for (int i = 0; i < model.getBinModels().size(); i++) {
            ModelGroup part = model.getBinModels().get(i);
            part.setVisible(false);
        }
    }

    //region util

    public int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 20 dp at density 2.0 gives 40.5, which becomes 40 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dipToPx with the same rounding: 45 px at density 2.0 gives 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }
    //endregion

}
