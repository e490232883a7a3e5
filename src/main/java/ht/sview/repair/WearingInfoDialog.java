/*
 * Drives a repair popup that shows text for an animation step, a wearing part, a part or a
 * problem, and highlights the matching 3D models in the SView. Most show methods follow the same
 * path: they set the title, intro and info views, call buildPartModels to map each wearing part to
 * the models of its problems' related parts, and call highlightPart with a lower-cased name. They
 * then run measureContent and resize the popup. Touches on the content layout drag the popup, and
 * the drag and click listeners share the down, delta and location fields. The handler image opens
 * or closes the RepairDialog slide panel and keeps the popup to the panel's right. Dismissing
 * restores the frame's bars and the SView.
 */
package ht.sview.repair;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.model.SModel;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WearingInfoDialog extends PopupBase {
    private SView sView;
    public ImageView exitButton;
    private TextView titleView;
    private TextView introView;
    private TextView infoView;

    /**
     * Taken from the command bar at construction and replaceable through setSlidePanel; its width
     * is the left limit for dragging and for placing the popup while it is open.
     */
    private RepairDialog slidePanel;
    private LinearLayout dragLayout;
    private ImageView handlerImage;

    public boolean initialized = false;
    /** Set by SViewFrame when a hot spot starts an animation. */
    public boolean animationStarted = false;

    /**
     * frame.getCommandBar() must already exist, because the slide panel is read from it before
     * onInit looks up the child views.
     */
    public WearingInfoDialog(View anchor, SView sview, SViewFrame frame) {
        super(anchor, SviewResources.LayoutResources.dialog_wearing_info, frame);
        bindContentLayout(SviewResources.IdResources.sview_dialog_wearing);
        slidePanel = frame.getCommandBar().repairDialog;

        this.sView = sview;
        this.onInit();
    }

    /**
     * The exit image closes the popup; the handler image opens or closes the slide panel and
     * rotates itself, to 180 degrees when the panel closes and to 0 when it opens.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == SviewResources.IdResources.image_exit) {
                WearingInfoDialog.this.dismiss2();

                // dismiss2 has already run restoreFrame; the command bar then refreshes its own
                // state.
                WearingInfoDialog.this.frame.getCommandBar().refreshState();
            } else if (v.getId() == SviewResources.IdResources.image_handler) {

                WearingInfoDialog.this.dragLayout.getLocationOnScreen(WearingInfoDialog.this.location);

                if (WearingInfoDialog.this.slidePanel != null) {
                    if (WearingInfoDialog.this.slidePanel.isShowing2()) {
                        WearingInfoDialog.this.slidePanel.dismiss2();
                        WearingInfoDialog.this.handlerImage.setRotation(180);
                    } else {
                        WearingInfoDialog.this.slidePanel.show2();
                        WearingInfoDialog.this.handlerImage.setRotation(0);

                        // The position is read again after show2, so the check below uses the
                        // popup's current screen x.
                        WearingInfoDialog.this.dragLayout.getLocationOnScreen(WearingInfoDialog.this.location);

                        // keep the dialog to the right of the opened panel
                        if (location[0] < slidePanel.getWidth2()) {
                            // With a panel 400 px wide and the popup at x = 120, the popup moves
                            // to x = 400 and keeps its y.
                            moveTo(slidePanel.getWidth2(), location[1]);
                        }
                    }
                }
            }

        }
    };

    @Override
    protected void onInit() {
        // The drag offsets start at 0 horizontally and 100 dp (in pixels) vertically; each
        // finished drag adds its delta to them.
        dragOffsetX = 0.0f;
        dragOffsetY = UIHelper.dip2px(frame.getContext(), 100);

        dragLayout = (LinearLayout) contentView.findViewById(SviewResources.IdResources.sview_dialog_wearing);
        // Every touch on the content layout goes to dragListener, so the whole layout acts as the
        // drag handle.
        dragLayout.setOnTouchListener(dragListener);

        handlerImage = (ImageView) contentView.findViewById(SviewResources.IdResources.image_handler);
        exitButton = (ImageView) contentView.findViewById(SviewResources.IdResources.image_exit);

        titleView = (TextView) contentView.findViewById(SviewResources.IdResources.text_title);
        introView = (TextView) contentView.findViewById(SviewResources.IdResources.text_intro);
        infoView = (TextView) contentView.findViewById(SviewResources.IdResources.text_info);
        // Long step or solution text scrolls inside the info view and does not stretch the popup.
        infoView.setMovementMethod(ScrollingMovementMethod.getInstance());

        handlerImage.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);

    }

    /**
     * Hides the popup and then calls restoreFrame, which also closes the slide panel.
     */
    @Override
    public void dismiss2() {
        super.dismiss2();
        restoreFrame();
    }

    /**
     * Closes the repair dialog if it is showing. When the SView config is not enabled, it shows
     * the command bar again and makes the quick bar visible. In every case it ends with
     * sView.restoreView().
     */
    public void restoreFrame() {
        if (frame.getCommandBar().repairDialog != null
                && frame.getCommandBar().repairDialog.isShowing2()) {
            frame.getCommandBar().repairDialog.dismiss2();
        }

        if (!SViewFrame.getSViewConfig().getEnabled()) {
            frame.getCommandBar().showCommandBar();

            // Visibility is set only when the quick bar layout is not already shown.
            if (!frame.getQuickBar().getQuickBarLayout().isShown()) {
                frame.getQuickBar().getQuickBarLayout().setVisibility(View.VISIBLE);
            }
        }

        sView.restoreView();
    }

    /**
     * The task is cast to AnimationStep, so another task type throws ClassCastException, and a
     * null task shows nothing. This is the only show method that calls show2 itself before
     * resizing.
     */
    public void showAnimationStep(AnimationPlayer.AnimationTask task) {
        AnimationPlayer.AnimationStep animationStep = (AnimationPlayer.AnimationStep) task;
        if (animationStep != null) {
            titleView.setText(animationStep.getName());
            introView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(animationStep.getStepInfo());

            // The popup is resized after the text is set and measureContent has run; every show
            // method that resizes keeps this order.
            measureContent();
            this.show2();
            this.getPopup().update(getWidth2(), getHeight2());
        }
    }

    /**
     * The intro shows the part name, or a fixed fallback label when the name is empty. The single
     * part is wrapped in a list so that buildPartModels and highlightPart can be reused.
     */
    public void showWearingPart(SWearingPart part) {
        titleView.setText("故障器件");
        if (TextUtils.isEmpty(part.getName())) {
            introView.setText("故障");
        } else {
            introView.setText(part.getName());
        }
        introView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);

        List<SWearingPart> parts = new LinkedList<>();
        parts.add(part);

        buildPartModels(parts);
        // The name is lower-cased because highlightPart compares it with lower-cased texts.
        highlightPart(part.getName().toLowerCase(), parts);
        measureContent();
        this.getPopup().update(getWidth2(), getHeight2());
    }

    /**
     * Shows the part name and bar code, builds models for the selected wearing parts, and
     * highlights by the part's name.
     */
    public void showPart(SPart part, List<SWearingPart> selectParts) {
        titleView.setText("器件名:" + part.getName());
        introView.setVisibility(View.VISIBLE);
        introView.setText("器件码:" + part.getBarCode());
        infoView.setVisibility(View.GONE);

        buildPartModels(selectParts);

        highlightPart(part.getName().toLowerCase(), selectParts);
        buildPartModels(selectParts);
        highlightPart(part.getName(), selectParts);
        measureContent();
        this.getPopup().update(getWidth2(), getHeight2());
    }

    /**
     * Shows only the problem's name, code and reason; it does not touch the models and does not
     * change intro visibility.
     */
    public void showProblem(SProblem problem) {
        titleView.setText(problem.getName());
        introView.setText("错误码：" + problem.getCode());
        infoView.setVisibility(View.VISIBLE);
        infoView.setText("原因：" + problem.getReason());
        measureContent();
        this.getPopup().update(getWidth2(), getHeight2());
    }

    /**
     * The problem code becomes the title, the reason the intro and the solution the info text, and
     * the matching models are highlighted.
     */
    public void showProblemWithParts(SProblem problem, List<SWearingPart> selectedParts) {
        titleView.setText(problem.getCode());
        introView.setText("故障原因：" + problem.getReason());
        infoView.setVisibility(View.VISIBLE);
        infoView.setText("解决方法：" + problem.getSolve());

        // frame.hotSpotHidden is true only while the models are built and highlighted here, and is
        // reset to false right after.
        frame.hotSpotHidden = true;

        buildPartModels(selectedParts);
        // The problem code is the match key, so problems whose code or texts equal it are
        // highlighted, as are parts and wearing parts with that name.
        highlightPart(problem.getCode().toLowerCase(), selectedParts);

        frame.hotSpotHidden = false;
        measureContent();
        this.getPopup().update(getWidth2(), getHeight2());
    }

    /**
     * Only sets the texts; it neither shows nor resizes the popup.
     */
    public void showTitleAndIntro(String title, String intro) {
        titleView.setText(title);
        introView.setText(intro);
        infoView.setVisibility(View.GONE);
    }

    /**
     * Shows both text views and highlights by the given name, but unlike the other show methods it
     * does not re-measure or resize the popup.
     */
    public void showNamedParts(String name, List<SWearingPart> parts) {
        titleView.setVisibility(View.VISIBLE);
        introView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);

        titleView.setText(name);

        buildPartModels(parts);

        highlightPart(name.toLowerCase(), parts);
    }

    /**
     * Maps each wearing part to the models of every related part across all its problems. The map
     * is cleared and refilled on each buildPartModels call, and getPartModels hands out this same
     * map object.
     */
    Map<SWearingPart, List<SModel>> partModels = new HashMap<>();

    public Map<SWearingPart, List<SModel>> getPartModels() {
        return partModels;
    }

    /**
     * Each related part's PLC path is turned into an M3D path, then an SVL path, then a model id,
     * and finally an SModel from the view. A wearing part with two problems of two related parts
     * each gets a list of four models. A part that appears twice in the input keeps only the list
     * built last.
     */
    public Map<SWearingPart, List<SModel>> buildPartModels(List<SWearingPart> parts) {
        partModels.clear();

        for (SWearingPart part : parts) {
            // This local list shadows the field; this.partModels below refers to the map.
            List<SModel> partModels = new ArrayList<>();

            for (SProblem sProblem : part.getProblemList()) {
                for (SPart sPart : sProblem.getRelationPartList()) {
                    String m3dPath = ShapeNatives.animationPathToM3D(sView.getNativeViewID(),
                            sPart.getPlcPath());
                    int modelId = ShapeNatives.getId(ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                            sView.getNativeViewID());

                    SModel model = sView.getModel(modelId);
                    partModels.add(model);
                }
            }
            this.partModels.put(part, partModels);
        }
        return this.partModels;
    }

    /**
     * Scans every model list. The break leaves only the inner loop, so the result is true as soon
     * as any list holds a model with that id. With id 7 in the second part's list, the result is
     * true.
     */
    public boolean containsModel(int modelId) {
        boolean ret = false;
        for (Map.Entry<SWearingPart, List<SModel>> entry : partModels.entrySet()) {
            List<SModel> models = entry.getValue();
            for (SModel model : models) {
                if (model.getID() == modelId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    // highlights problems, parts and wearing parts whose text equals the given lower-case name
    public void highlightPart(String partName, List<SWearingPart> parts) {
        // Runs three passes over a non-empty list; an empty list highlights nothing. A name that
        // is not lower-case matches nothing, because every text it is compared with is
        // lower-cased.
        if (parts.size() > 0) {
            for (SWearingPart part : parts) {
                for (SProblem problem : part.getProblemList()) {
                    // First pass: a problem matches when its code, solve, investigate or reason
                    // text equals the name.
                    if (problem.getCode().toLowerCase().equals(partName) || problem
                            .getSolve().toLowerCase().equals(partName) || problem
                            .getSolve().toLowerCase().equals(partName)
                            || problem.getInvestigate().toLowerCase().equals(partName)
                            || problem.getReason().toLowerCase().equals(partName)) {
                        // With related-part highlighting on, the selection is cleared and every
                        // related part of the matching problem is highlighted.
                        if (sView.getParameters().isHightRelationPart()) {
                            sView.getSelector().clear();
                            List<SPart> partList = problem.getRelationPartList();
                            for (SPart sPart : partList) {
                                String m3dPath = ShapeNatives.animationPathToM3D(
                                        sView.getNativeViewID(), sPart.getPlcPath());
                                int modelId = ShapeNatives.getId(
                                        ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                                        sView.getNativeViewID());
                                frame.getSView().getSWearingManual().setPartHight(modelId);
                            }
                        }
                        // The wearing part's own model is highlighted whether or not related-part
                        // highlighting is on.
                        String m3dPath = sView.getSWearingManual().getWearingPartPath(part.getPartID());
                        int modelId = ShapeNatives.getId(
                                ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                                sView.getNativeViewID());
                        frame.getSView().getSWearingManual().setPartHight(modelId);
                        // Only the first matching problem of each wearing part counts; the loop
                        // then moves on to the next wearing part.
                        break;
                    }

                }
            }

            // Second pass: it covers every SPart known to the wearing manual, not only those
            // related to the given list.
            List<SPart> relationParts = sView.getSWearingManual().getAllSPart();
            for (SPart sPart : relationParts) {
                if (sPart.getName().toLowerCase().equals(partName)) {
                    String m3dPath = ShapeNatives.animationPathToM3D(
                            sView.getNativeViewID(), sPart.getPlcPath());
                    int modelId = ShapeNatives.getId(
                            ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                            sView.getNativeViewID());

                    sView.getSelector().clear();
                    frame.getSView().getSWearingManual().setPartHight(modelId);
                    // Only the first part with the name is highlighted.
                    break;
                }
            }

            // Third pass: the first wearing part in the list whose own name matches.
            for (SWearingPart part : parts) {
                if (part.getName().toLowerCase().equals(partName)) {
                    sView.getSelector().clear();

                    if (sView.getParameters().isHightRelationPart()) {
                        for (SProblem sProblem : part.getProblemList()) {
                            for (SPart sPart : sProblem.getRelationPartList()) {
                                String m3dPath = ShapeNatives.animationPathToM3D(
                                        sView.getNativeViewID(), sPart.getPlcPath());
                                int modelId = ShapeNatives.getId
                                        (ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                                                sView.getNativeViewID());
                                frame.getSView().getSWearingManual().setPartHight(modelId);
                            }
                        }
                        String m3dPath = sView.getSWearingManual().getWearingPartPath(part.getPartID());
                        int modelId = ShapeNatives.getId(
                                ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                                sView.getNativeViewID());
                        frame.getSView().getSWearingManual().setPartHight(modelId);
                    } else {
                        String m3dPath = sView.getSWearingManual().getWearingPartPath(part.getPartID());
                        int modelId = ShapeNatives.getId(
                                ShapeNatives.M3DPathToSVLPath(sView.getNativeViewID(), m3dPath),
                                sView.getNativeViewID());
                        frame.getSView().getSWearingManual().setPartHight(modelId);
                    }
                    // Later wearing parts with the same name are not highlighted.
                    break;
                }
            }
        }
    }

    /**
     * On down it stores the raw touch point and the layout's screen position. On move it places
     * the popup at that position plus the finger's delta. On up it adds the last delta to the drag
     * offsets. Returning true keeps the whole gesture on this layout.
     */
    View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    WearingInfoDialog.this.dragLayout.getLocationOnScreen(location);
                    break;
                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getRawX() - downRawX;
                    deltaY = event.getRawY() - downRawY;
                    // While the panel is showing, moves that would not put the popup's x past the
                    // panel width are ignored. For example, with a start x of 500 and a delta of
                    // -100 against a 450 px panel, the target 400 is rejected.
                    if (location[0] + deltaX > slidePanel.getWidth2() || !slidePanel.isShowing2()) {
                        WearingInfoDialog.this.moveTo((int) (location[0] + deltaX), (int) (location[1] + deltaY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragOffsetX += deltaX;
                    dragOffsetY += deltaY;
                    break;
            }

            return true;
        }
    };

    /**
     * Shared state between the down, move and up events of one drag.
     */
    float downRawX = 0.0f, downRawY = 0.0f;
    float deltaX = 0.0f, deltaY = 0.0f;
    float dragOffsetY = 0.0f;
    float dragOffsetX = 0.0f;
    /**
     * Screen-position buffer written by getLocationOnScreen in both the drag and the click
     * listener.
     */
    int[] location = new int[2];

    /**
     * Keeps the popup's current size and moves only its position.
     */
    private void moveTo(int x, int y) {
        this.getPopup().update(x, y, getWidth2(), getHeight2());
    }

    public void setSlidePanel(RepairDialog slidePanel) {
        this.slidePanel = slidePanel;
    }
}
