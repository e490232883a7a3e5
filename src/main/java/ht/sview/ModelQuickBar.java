/*
 * Drives the model viewer's quick bar, the strip of buttons beside the 3D view, and the CT and
 * drawing image panels that go with it. onViewTouched sends each button touch to a method that
 * builds its popup once, places it next to the touched button and passes it to togglePopup, which
 * remembers it as currentPopup. For CT models, showCtPanel, showCtThumbnails and applyCtSection
 * keep the image pager, the thumbnail strip and the section seek bar on one plane; currentIndex
 * and the planeChanging and sendFirst flags carry that state between them. Drawing models take the
 * same path through showDraftPanel, showDraftThumbs and applyDraftView, which set the view
 * direction and clip plane from each DraftInfoBean. Most views are looked up on the
 * ASViewActivity.instance singleton at the moment they are used.
 */
package ht.sview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ht.svbase.base.Plane;
import ht.svbase.macro.MacroFactory;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SShape;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SelectType;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.bean.CTPictureBean;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.ctpanel.MyHorizontalScrollView;
import ht.sview.ctpanel.PictureGalleryAdapter;
import ht.sview.ctpanel.SectionDialog;
import ht.sview.ct.widget.PictureAdapter;
import ht.sview.ct.widget.StandardImageProgrammaticWithOnClick;
import ht.sview.ct.widget.ThumbnailPopup;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.AssemblyDialog;
import ht.sview.dialog.DisplayDialog;
import ht.sview.dialog.InConferenceView;
import ht.sview.dialog.JoinConferenceDialog;
import ht.sview.dialog.ModelPropertyDialog;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.draft.DraftInfoBean;
import ht.sview.draft.DraftViewActivity;
import ht.sview.frame.PopupBase;
import ht.sview.frame.QuickBarController;
import ht.sview.frame.SViewFrame;
import ht.sview.section.SectionPlaneManager;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ScreenUtil;
import ht.sview.widget.JazzyViewPager;

import java.io.File;
import java.util.List;

public class ModelQuickBar extends QuickBarController {

    /**
     * These values are positions in the R.array.shareitem list that ShareOptionListener handles
     * itself; any other position goes to ShareDialogListener.
     */
    private static final int SHARE_IMAGES = 5;
    private static final int SHARE_SNAPSHOT = 0;
    private static final int SHARE_THIRD_PARTY = 1;

    public View jointView, jointImageView;
    private View modelBarView;
    public TextView jointTipsText;
    public MyHorizontalScrollView thumbScroll;
    public JazzyViewPager pager;
    public ModelPropertyDialog modelInfoDialog;
    TextView imageNameText;
    /**
     * CT slice images, section plane data, drawing images and drawing records, all taken from
     * SApplication by restoreMainView; ctPictures is fetched again each time the thumbnail strip
     * is built.
     */
    public List<CTPictureBean> ctPictures;
    /**
     * Element 1 of this list is read by planeIndexAt as the List of Plane objects tagged with
     * image names, so the list must hold at least two elements.
     */
    public List<CTPictureBean> planeLists;
    public List<CTPictureBean> draftPictures;
    public List<DraftInfoBean> draftInfos;
    /**
     * Set by applyDraftView from the model file's folder and the current drawing record, then
     * passed to DraftViewActivity when the full-screen button is touched.
     */
    public String draftDwgPath = "";
    public String draftDwgName = "";
    private PictureAdapter ctAdapter;
    /**
     * Set by togglePopup on both show and dismiss, so it holds the last popup toggled even after
     * that popup has closed.
     */
    public PopupBase currentPopup;
    /**
     * Page shown in the image pager; the pager listeners update it, and it is used to highlight
     * and scroll the thumbnail strip and to open the full-screen CT viewer at the same image.
     */
    int currentIndex = 0;
    private boolean planeChanging = false;//该标识闭合跟随指定层

    public ht.sview.ctpanel.PerspectiveDialog ctPerspectiveDialog = null;
    public InConferenceView jointConfigDialog = null;
    public JoinConferenceDialog jointViewDialog = null;
    private SectionDialog ctController;
    AlertDialog shareDialog;
    /**
     * A pager listener that finds this false applies the selected page without notification (no
     * plane-type update for CT, no macro record for drawings) and sets it back to true, so
     * clearing it affects only the next page change.
     */
    public boolean sendFirst = true;
    private ThumbnailPopup.ThumbnailListener sectionListener;

    /**
     * The lists are loaded before initViews because the button handlers set up there read them.
     */
    public ModelQuickBar(SViewFrame parent) {
        super(parent);
        restoreMainView();
        initViews();
    }

    /**
     * Picks up the lists as held by the application object now; call it again when the
     * application's lists have been changed.
     */
    public void restoreMainView() {
        ctPictures = SApplication.getInstance().getPictureListW();
        planeLists = SApplication.getInstance().getPictureListU();
        draftInfos = SApplication.getInstance().getDraftList();
        draftPictures = SApplication.getInstance().getPictureListX();
    }

    /**
     * Reads the per-model ini file when a model is loaded, otherwise keeps the current user
     * config, then shows or hides each button from its layout flag; the model info button is
     * always shown.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onLayoutChanged() {
        ViewConfig info = SApplication.getInstance().getUserInfo();
        if (frame.getSView().getModelFile() != null) {
            info.parseConfigFile(ViewConfig.toIniFileName(frame.getSView().getModelFile()));
        }

        ViewConfig.LayoutFlags flags = info.getLayout();
        ViewGroup container = getContainer();
        setViewVisible(container, R.id.sview_modelbar_perspective, flags.showPerspective);
        setViewVisible(container, R.id.sview_modelbar_ctperspective, flags.showSaveFile);
        setViewVisible(container, R.id.sview_modelbar_setproperties, flags.showModelOpera);
        setViewVisible(container, R.id.sview_modelbar_views, flags.showAssemblyTree);
        setViewVisible(container, R.id.sview_modelbar_contentList, flags.showCTContentList);
        setViewVisible(container, R.id.sview_modelbar_expand, flags.showCTExpend);
        setViewVisible(container, R.id.sview_joint_view, flags.showMetting);
        setViewVisible(container, R.id.sview_modelbar_process, flags.showProcessDesign);
        setViewVisible(container, R.id.sview_modelbar_modelinfo, true);
    }

    /**
     * setContainer has to run before refreshLayout, since onLayoutChanged shows and hides buttons
     * inside getContainer(). Every button sends its touches to this object, and onViewTouched
     * sorts them by view id.
     */
    @Override
    public void initViews() {
        ViewGroup barContainer = (ViewGroup) frame.findViewById(R.id.sview_activity_quickbar);
        setContainer(barContainer);
        refreshLayout();
        frame.findViewById(R.id.sview_modelbar_home).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_share).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_perspective).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_ctperspective).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_setproperties).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_views).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_process).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_walking).setOnTouchListener(this);

        jointView = frame.findViewById(R.id.sview_joint_view);
        jointView.setOnTouchListener(this);
        jointImageView = frame.findViewById(R.id.sview_joint_viewimgiv);
        jointImageView.setBackgroundResource(R.drawable.sview_conference);
        jointTipsText = (TextView) frame.findViewById(R.id.sview_joint_viewimg_numtips);
        frame.findViewById(R.id.sview_modelbar_contentList).setOnTouchListener(this);

        frame.findViewById(R.id.sview_modelbar_expand).setOnTouchListener(this);
        frame.findViewById(R.id.sview_modelbar_expandimg).setBackgroundResource(R.drawable.sview_ct_img_expand);
        // The thumbnail strip, image pager and image name label live in the activity layout, not
        // in the frame, so they are looked up on ASViewActivity.instance.
        thumbScroll = (MyHorizontalScrollView) ASViewActivity.instance.findViewById(R.id.id_horizontalScrollView);

        pager = (JazzyViewPager) ASViewActivity.instance.findViewById(R.id.jazzy_pager);

        imageNameText = (TextView) ASViewActivity.instance.findViewById(R.id.imgname);

        ASViewActivity.instance.findViewById(R.id.id_full).setOnTouchListener(this);

        modelBarView = frame.findViewById(R.id.sview_modelbar_modelinfo);
        modelBarView.setOnTouchListener(this);
    }

    @Override
    public void refreshLayout() {
        onLayoutChanged();
    }

    /**
     * Always returns true, so every touch counts as handled. The conference button works without a
     * model; every other button first checks that a root model is loaded and shows the
     * open-model-first message when none is.
     */
    @Override
    public boolean onViewTouched(View view) {
        ViewConfig info = SApplication.getInstance().getUserInfo();
        ASViewActivity.instance.hideMaterialList();
        if (view.getId() == R.id.sview_joint_view) {
            // In a conference the button opens the in-conference panel and stays pressed; outside
            // one it opens the join dialog.
            if (ConferenceManager.conferenceActive) {
                togglePopup(showJointConfig());
                jointView.setBackgroundResource(R.drawable.sview_buttonpress);
            } else {
                togglePopup(showJointView());
            }
            trackEvent("3DQuickbar_joinConfig");
        } else {
            if (getSView2().getRootModel() == null) {
                UIHelper.showMessage("" + ASViewActivity.instance.getResources().getString(R.string.openmodelfirst));
            } else {
                if (view.getId() == R.id.sview_modelbar_home) {
                    trackEvent("3DQuickbar_home");
                    // Stops any running animation first and records the stop in the macro, so the
                    // restore that follows starts from a still scene.
                    if (getSView2().getAnimationPlayer().isPlaying()) {
                        getSView2().getAnimationPlayer().stopPlayer();
                        SMacrosRecorder.stopAnimationMacro(getSView2(), "Stop");
                    }
                    // When the command bar's active dialog is its home or restore dialog, the
                    // restore has to be confirmed through showCloseConfirm; in every other case
                    // the view is restored at once and the restore is recorded as a macro.
                    if (ASViewActivity.instance.getCommandBar() != null && frame.getCommandBar().homeDialog != null &&
                            ASViewActivity.instance.getCommandBar().getActiveDialog() != null &&
                            ASViewActivity.instance.getCommandBar().getActiveDialog().equals(ASViewActivity.instance.getCommandBar().homeDialog)
                            || (ASViewActivity.instance.getCommandBar() != null && frame.getCommandBar().restoreDialog != null
                            && ASViewActivity.instance.getCommandBar().getActiveDialog() != null &&
                            ASViewActivity.instance.getCommandBar().getActiveDialog().equals(frame.getCommandBar().restoreDialog))) {
                        showCloseConfirm();// ask for confirmation before restoring
                    } else {
                        restoreDefaultView();
                        SMacrosRecorder.restoreMacro(getSView2());
                    }

                } else if (view.getId() == R.id.sview_modelbar_share) {
                    trackEvent("3DQuickbar_share");
                    if (getSView2().getRootModel() == null) {
                        UIHelper.showMessage("" + ASViewActivity.instance.getResources().getString(R.string.openmodelfirst));
                    } else {
                        showShareMenu();
                    }
                } else if (view.getId() == R.id.sview_modelbar_perspective) {
                    trackEvent("3DQuickbar_perspective");
                    togglePopup(showPerspective());
                } else if (view.getId() == R.id.sview_modelbar_ctperspective) {
                    togglePopup(showCtPerspective());
                } else if (view.getId() == R.id.sview_modelbar_setproperties) {
                    trackEvent("3DQuickbar_setProperties");
                    togglePopup(showDisplay());
                } else if (view.getId() == R.id.sview_modelbar_process) {
                    ASViewActivity.instance.getCommandBar().hideCommandBar();
                    openProcessPanel();
                } else if (view.getId() == R.id.sview_modelbar_views) {
                    trackEvent("3DQuickbar_AssemblyTree");
                    togglePopup(showViews());
                } else if (view.getId() == R.id.sview_modelbar_walking) {
                    // nothing to do
                } else if (view.getId() == R.id.sview_modelbar_expand) {
                    // For CT the panel is filled only when slices exist, and the same check is
                    // made for drawings; an empty list leaves the touch without effect.
                    if (info.modelType.equals("CT")) {
                        if (ctPictures.size() != 0) {
                            showCtPanel();
                            toggleCtPanel(null);
                        }
                    } else if (info.modelType.equals("Draft")) {
                        if (draftPictures.size() != 0) {
                            showDraftPanel(true);
                            toggleDraftPanel(null);
                        }
                    }

                } else if (view.getId() == R.id.sview_modelbar_contentList) {
                    // Builds the thumbnail strip for the model type and toggles it; the CT toggle
                    // also highlights and scrolls to the current slice, the drawing toggle only
                    // shows or hides.
                    if (info.modelType.equals("CT")) {
                        if (ctPictures.size() != 0) {
                            showCtThumbnails();
                            togglePopMenuLittle();
                        }
                    } else if (info.modelType.equals("Draft")) {
                        if (draftPictures.size() != 0) {
                            showDraftThumbs();
                            toggleLittleMenuOnly();
                        }
                    }
                } else if (view.getId() == R.id.id_full) {
                    // Opens the full-screen viewer as a new task: CT passes the current slice
                    // index as a string, drawings pass the path of the drawing file built by
                    // applyDraftView.
                    if (info.modelType.equals("CT")) {
                        Intent intent = new Intent(frame.getContext(), StandardImageProgrammaticWithOnClick.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("curIndex", String.valueOf(currentIndex));
                        frame.getContext().startActivity(intent);
                    } else if (info.modelType.equals("Draft")) {
                        Intent intent = new Intent(frame.getContext(), DraftViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(draftDwgPath));
                        intent.putExtra("draftDwgName", draftDwgName);
                        intent.putExtra("draftDwgPath", draftDwgPath);
                        frame.getContext().startActivity(intent);
                    }
                } else if (view.getId() == R.id.sview_modelbar_modelinfo) {
                    // Sets the property dialog's shape type from the current selection mode before
                    // showing it, so it lists properties of that kind of shape.
                    frame.getSView().getModelView().setSelShapeType(getShapeType());
                    toggleModelInfo();
                }
            }
        }
        return true;
    }

    /**
     * Maps the selection mode to a shape type: Edge, Point and Surface give their own type, and
     * any other mode gives SHAPE_MODEL.
     */
    public SShape.ShapeType getShapeType() {
        SelectType selectType = frame.getSView().getSelectType();
        SShape.ShapeType shapeType = SShape.ShapeType.SHAPE_MODEL;
        if (selectType == SelectType.Edge) {
            shapeType = SShape.ShapeType.SHAPE_EDGE;
        } else if (selectType == SelectType.Point) {
            shapeType = SShape.ShapeType.SHAPE_POINT;
        } else if (selectType == SelectType.Surface) {
            shapeType = SShape.ShapeType.SHAPE_FACE;
        }
        return shapeType;
    }

    /**
     * Closes the model property dialog only when it is open.
     */
    public void hideModelInfo() {
        if (isDialogShowing(modelInfoDialog)) {
            modelInfoDialog.dismiss2();
        }
    }

    /**
     * Builds the property dialog on first use and sizes it once. In landscape it spans the screen
     * width minus the quick bar's width, in portrait the full width; its height is 300 dp on a pad
     * and 150 dp elsewhere. Later calls only show or hide it, and showing it also clears and hides
     * the command bar.
     */
    public void toggleModelInfo() {
        if (modelInfoDialog == null) {
            modelInfoDialog = new ModelPropertyDialog(modelBarView, R.layout.sview_dialog_modelinfo, frame);
            modelInfoDialog.measureContent();
            modelInfoDialog.width = UIHelper.isHorScreen(getSView2().getContext())
                    ? DeviceHelper.GetScreenInfo((Activity) getSView2().getContext()).widthPixels - container.getWidth()
                    : DeviceHelper.GetScreenInfo((Activity) getSView2().getContext()).widthPixels;

            if (UIHelper.isPad(getSView2().getContext())) {
                modelInfoDialog.height = UIHelper.dip2px(getSView2().getContext(), 300.0F);
            } else {
                modelInfoDialog.height = UIHelper.dip2px(getSView2().getContext(), 150.0F);
            }

            // Outside Android N the dialog is placed at an absolute position on the bottom edge:
            // for a 1920-pixel screen and a 450-pixel dialog it is put at x 0, y 1470. On N it is
            // anchored to the frame and raised by its own height instead.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                int ScreenHeight = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight();
                int x = 0;
                int y = ScreenHeight - modelInfoDialog.getHeight2();
                modelInfoDialog.setLocation(0, x, y, false);
            } else {
                int offsetY = modelInfoDialog.getHeight2();
                modelInfoDialog.setAnchor(frame, 0, -offsetY, false);
            }
        }

        if (modelInfoDialog.isShowing2()) {
            modelInfoDialog.dismiss2();
        } else {
            modelInfoDialog.show2();
            frame.getCommandBar().clearContainer();
            frame.getCommandBar().hideCommandBar();
        }
    }

    /**
     * The share dialog is built once and shown again on later touches.
     */
    private void showShareMenu() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(frame.getContext()).setTitle(R.string.Share)
                    .setItems(R.array.shareitem, new ShareOptionListener()).create();
        }
        shareDialog.show();
    }

    private class ShareOptionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clears the selection before each capture so highlighted shapes don't end up in the
            // image.
            if (which == SHARE_IMAGES) {

                // Writes a PNG at full scale into the model's preview file, then tells the user
                // the images were generated.
                ModelQuickBar.this.getSView2()
                        .getSelector().clear();
                // Generate images
                saveSnapshot(ModelQuickBar.this.getSView2().
                        getPreviewFile(), ModelQuickBar.this.getSView2());
                trackEvent("2DTitleBar_share");
                ModelQuickBar.this.getSView2().showMessage(ModelQuickBar.this.getSView2().getContext().
                        getString(R.string.imagesgenerated));

            } else if (which == SHARE_SNAPSHOT) {
                trackEvent("2DTitleBar_share");

                ModelQuickBar.this.getSView2()
                        .getSelector().clear();
                // Full scale and PNG are set before snapShot; a null path means nothing was
                // written, so there is nothing to share.
                ModelQuickBar.this.getSView2().getParameters().SnapShotScale = 1.0f;
                ModelQuickBar.this.getSView2().getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
                String path = ModelQuickBar.this.getSView2().snapShot();
                if (path != null) {
                    ASViewActivity.instance.shareImageFile(path);
                }

            } else if (which == SHARE_THIRD_PARTY) {
                trackEvent("2DTitleBar_share");
                // Hands the model path to the share screen along with a preview icon for it.
                Intent intent = new Intent(ModelQuickBar.this.getSView2().getContext(), ShareToThirdActivity.class);
                intent.putExtra("filePath", ModelQuickBar.this.getSView2().getModelFile());
                String snapPath = "";
                String filePath = ModelQuickBar.this.getSView2().getModelFile();
                // fileName is the part after the last slash, so "/a/download/m.hsf" gives "m.hsf".
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // Downloaded models may have a snapshot under the download folder's snap directory
                // named after the file with ".png" added, as in "snap/m.hsf.png".
                if (filePath.contains("download")) {
                    snapPath = SApplication.downloadPath + "snap" + File.separator + fileName
                            + ".png";
                }
                // That snapshot is used only when it exists; otherwise the icon path is the model
                // path with its extension replaced, so "/a/download/m.hsf" gives
                // "/a/download/m.png".
                intent.putExtra("preIcon", TextUtils.isEmpty(snapPath) || !(new File(snapPath).exists()) ?
                        filePath.substring(0, filePath.lastIndexOf(".")) + ".png" : snapPath);
                intent.putExtra("isTrend", false);
                intent.putExtra("fromSview", true);
                ModelQuickBar.this.getSView2().getContext().startActivity(intent);
            } else {
                new ShareDialogListener(ModelQuickBar.this.getSView2()).onClick(dialog, which);
            }
        }

        /**
         * Takes a snapshot only when a model is loaded, and records the image path in the download
         * record for that model file when one exists.
         */
        private void saveSnapshot(String path, SView sView) {
            if (sView.getRootModel() != null) {
                sView.getParameters().SnapShotScale = 1.0f;
                sView.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
                sView.snapShot(path);

                DownloadDao dao = new DownloadDao(sView.getContext());
                DownLoadModelBean data = dao.getByFilePath(sView.getModelFile());
                if (data != null) {
                    data.snap_path = path;
                    dao.updatePaths(data);
                }
            }
        }
    }

    /**
     * Shows the popup when it is closed and closes it when it is open. Closing also closes the
     * assembly panel's tool popup and drops it, so the next use builds a new one.
     */
    @Override
    public void togglePopup(PopupBase popup) {
        if (popup.isShowing2()) {
            popup.dismiss2();
            if (viewsPanel != null && viewsPanel.getToolsPopup() != null) {
                if (viewsPanel.getToolsPopup().isShowing()) {
                    viewsPanel.getToolsPopup().dismiss();
                    viewsPanel.setToolsPopup(null);
                }
            }
        } else {
            popup.show2();
        }

        currentPopup = popup;
    }

    @Override
    public PopupBase getCurrentPopup() {
        return currentPopup;
    }

    /**
     * Closes the display, join and conference panels so only one panel sits beside the bar, then
     * builds the perspective panel once.
     */
    @Override
    public PerspectiveDialog showPerspective() {
        if (displayPanel != null && displayPanel.isShowing2()) {
            displayPanel.dismiss2();
        }
        if (jointViewDialog != null && jointViewDialog.isShowing2()) {
            jointViewDialog.dismiss2();
        }
        if (jointConfigDialog != null && jointConfigDialog.isShowing2()) {
            jointConfigDialog.dismiss2();
        }
        if (perspectivePanel == null) {
            perspectivePanel = new PerspectiveDialog(frame.findViewById(R.id.sview_modelbar_perspective), getSView2(), frame);
        }
        perspectivePanel.setOutsideTouchable(true);
        perspectivePanel.measureContent();
        // The panel's right edge sits 15 pixels left of the touched button and it is raised by a
        // quarter of its height: a 400 by 600 panel is offset by -415, -150.
        perspectivePanel.setAnchor(touchedView, -perspectivePanel.getWidth2() - 15, -perspectivePanel.getHeight2() / 4,
                true);
        return perspectivePanel;
    }


    /**
     * Works like showPerspective but for the CT perspective panel, which is built once against its
     * own button.
     */
    public ht.sview.ctpanel.PerspectiveDialog showCtPerspective() {
        if (displayPanel != null && displayPanel.isShowing2()) {
            displayPanel.dismiss2();
        }
        if (jointViewDialog != null && jointViewDialog.isShowing2()) {
            jointViewDialog.dismiss2();
        }
        if (jointConfigDialog != null && jointConfigDialog.isShowing2()) {
            // The conference panel is closed through its underlying popup here rather than through
            // dismiss2.
            jointConfigDialog.getPopup().dismiss();
        }
        if (ctPerspectiveDialog == null) {
            ctPerspectiveDialog = new ht.sview.ctpanel.PerspectiveDialog(frame.findViewById(R.id.sview_modelbar_ctperspective), getSView2(), frame);
        }
        ctPerspectiveDialog.setOutsideTouchable(true);
        ctPerspectiveDialog.measureContent();
        ctPerspectiveDialog.setAnchor(touchedView, -ctPerspectiveDialog.getWidth2() - 15, -ctPerspectiveDialog.getHeight2() / 4,
                true);
        return ctPerspectiveDialog;
    }

    /**
     * Puts the camera back to its default view, then clears the command bar and closes the side
     * panels.
     */
    public void restoreDefaultView() {
        getSView2().restoreView();

        frame.getCommandBar().clearContainer();
        hideOverlays();//隐藏其他可能显示的panel
    }

    /**
     * Besides closing the three panels, re-applies the assembly editor's current drag mode and
     * axis when it is open, so it stays consistent with the restored view.
     */
    public void hideOverlays() {
        closeDialogs(displayPanel, ctPerspectiveDialog, perspectivePanel);

        if (viewsPanel != null && viewsPanel.assemblyEditor != null && viewsPanel.assemblyEditor.isShowing2()) {
            viewsPanel.assemblyEditor.setDragState(viewsPanel.assemblyEditor.dragMode,
                    viewsPanel.assemblyEditor.axisIndex);
        }
    }


    @Override
    public AssemblyDialog showViews() {
        closeDialogs(displayPanel, jointConfigDialog, jointViewDialog, perspectivePanel);//先关闭相应的站点

        if (viewsPanel == null) {
            viewsPanel = new AssemblyDialog(frame.findViewById(R.id.sview_modelbar_views), getSView2(), frame);
        }
        viewsPanel.setOutsideTouchable(false);//点击其他区域不消失
        positionDialog(touchedView);
        return viewsPanel;
    }


    /**
     * The display panel is built once; the conference panel is closed through its popup before the
     * display panel is measured and anchored like the perspective panel.
     */
    @Override
    public DisplayDialog showDisplay() {
        closeDialogs(jointViewDialog, perspectivePanel);
        if (displayPanel == null) {
            displayPanel = new DisplayDialog(frame.findViewById(R.id.sview_modelbar_setproperties), getSView2(), frame);
        }
        if (jointConfigDialog != null && jointConfigDialog.isShowing2()) {
            jointConfigDialog.getPopup().dismiss();
        }
        displayPanel.measureContent();
        displayPanel.setAnchor(touchedView, -displayPanel.getWidth2() - 15, -displayPanel.getHeight2() / 4,
                true);
        return displayPanel;
    }


    
    /*  
     * 
     *   将箭头指向anchorView  
     * 
     */
    public void positionDialog(View anchorView) {
        // Places the assembly panel directly below the title bar, anchored to anchorView when one
        // is given. Width is 300 dp on a pad and 200 dp elsewhere, height is the 3D view height
        // minus the title bar height, and the top edge is the title bar's screen y plus its
        // height: a bar at y 72 with height 96 puts the panel at 168.
        int[] tbarPos = {0, 0};

        ASViewActivity.instance.getTitleBar().getContainer().getLocationOnScreen(tbarPos);

        int dialogWidth = 0;

        // Requires viewsPanel to have been created already, as showViews does before calling this.
        viewsPanel.measureContent();

        int userOrien = ASViewActivity.instance.getResources().getConfiguration().orientation;
        switch (userOrien) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            default:
        }
        if (UIHelper.isPad(ASViewActivity.instance.getResources().getDisplayMetrics())) {
            dialogWidth = UIHelper.dip2px(getSView2().getContext(), 300.0F);
        } else {
            dialogWidth = UIHelper.dip2px(getSView2().getContext(), 200.0F);
        }

        int dialogHeight = getSView2().getHeight() - ASViewActivity.instance.getTitleBar().getContainer().getHeight();

        viewsPanel.setSize(dialogWidth, dialogHeight);
        int paddingLeft = tbarPos[0];
        int paddingTop = tbarPos[1] + ASViewActivity.instance.getTitleBar().getContainer().getHeight();

        if (anchorView != null) {
            viewsPanel.setAnchorLocation(anchorView, 0, paddingLeft, paddingTop, true);
        } else {
            viewsPanel.setLocation(0, paddingLeft, paddingTop, true);
        }
    }

    /**
     * The in-conference panel is built once with the shared conference state and stored in
     * SApplication.dialog so other parts of the app can reach it; it is raised by its full height
     * above the touched button.
     */
    public InConferenceView showJointConfig() {
        closeDialogs(displayPanel, viewsPanel);//在关闭相应的站点

        if (jointConfigDialog == null) {
            jointConfigDialog = new InConferenceView(frame.findViewById(R.id.sview_joint_view), getSView2(),
                    frame, ConferenceEnvironment.getInstance().getConferenceCommon());
        }
        jointConfigDialog.setOutsideTouchable(true);
        jointConfigDialog.measureContent();
        jointConfigDialog.setAnchor(touchedView, -jointConfigDialog.getWidth2() - 15, -jointConfigDialog.getHeight2(),
                true);
        SApplication.dialog = jointConfigDialog;
        return jointConfigDialog;
    }

    /**
     * Drops the panel so the next showJointConfig builds a new one.
     */
    public void clearJointConfig() {
        jointConfigDialog = null;
    }

    /**
     * The join dialog is built once and placed like the conference panel, 15 pixels left of the
     * button and raised by its full height.
     */
    public JoinConferenceDialog showJointView() {
        closeDialogs(displayPanel, perspectivePanel);//在关闭相应的站点

        if (jointViewDialog == null) {
            jointViewDialog = new JoinConferenceDialog(frame.findViewById(R.id.sview_joint_view), getSView2(), frame,
                    ConferenceEnvironment.getInstance().getConferenceCommon());
        }
        jointViewDialog.setOutsideTouchable(true);
        jointViewDialog.measureContent();
        jointViewDialog.setAnchor(touchedView, -jointViewDialog.getWidth2() - 15, -jointViewDialog.getHeight2(),
                true);
        jointViewDialog.setOutsideTouchable(true);
        return jointViewDialog;
    }

    /**
     * When the strip is hidden it is shown first, and highlighting and scrolling wait 200 ms so
     * the strip has laid out its children before their positions are read; a visible strip is just
     * hidden.
     */
    public void togglePopMenuLittle() {
        if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.GONE
                || ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.INVISIBLE) {
            ASViewActivity.instance.findViewById(R.id.popmenulittle).setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    View mContainerChild = thumbScroll.getmContainer()
                            .getChildAt(currentIndex);
                    if (mContainerChild != null)
                        mContainerChild.setBackgroundColor(Color.parseColor("#AA024DA4"));
                    scrollThumbIntoView(currentIndex);
                }
            }, 200);
        } else if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.VISIBLE) {
            ASViewActivity.instance.findViewById(R.id.popmenulittle).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the thumbnail strip with a fresh copy of the CT slice list. A tap opens the image
     * panel and turns on sectioning if the panel was hidden, then moves the pager and the section
     * seek bar to the tapped slice's plane.
     */
    public void showCtThumbnails() {

        final SectionDialog ctSectionDialog = ASViewActivity.instance.getCommandBar().getCtSectionDialog();
        ctPictures = SApplication.getInstance().getPictureListW();
        PictureGalleryAdapter mPictureGalleryAdapter = new PictureGalleryAdapter(frame.getContext(), ctPictures);
        thumbScroll.setAdapter(mPictureGalleryAdapter);

        thumbScroll.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                view.setBackgroundColor(Color.parseColor("#AA024DA4"));
                // The slice's plane is turned into a 0 to 100 seek position, which the section
                // dialog maps back to a pager page.
                int zPosition = planeIndexAt(position);

                if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE) {
                    ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
                    frame.findViewById(R.id.sview_modelbar_expandimg).
                            setBackgroundResource(R.drawable.sview_ct_img_close);
                    ctSectionDialog.showSection = true;
                    ctSectionDialog.sectionType = 3;
                    ctSectionDialog.getSectionPlaneButton().setPressed(true);
                    getSView2().getParameters().setShowSection(true);
                    ctSectionDialog.applyMultiClip(ctSectionDialog.getZPosition());
                }
                pager.setCurrentItem(ctSectionDialog.pickPlaneIndex(zPosition));

                ctSectionDialog.setZPosition(zPosition);
                ctSectionDialog.sectionType = 3;
                // The seek bar is moved only while the ignore flag is set, and the flag is cleared
                // after, around the same steps applyCtSection uses.
                ctSectionDialog.setIgnoreNext(true);
                ctSectionDialog.applyMultiClip(ctSectionDialog.getZPosition());
                ctSectionDialog.applyPlanes();

                SeekBar seekBar = ctSectionDialog.getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(zPosition);
                }

                ctSectionDialog.setIgnoreNext(false);
                if (ctSectionDialog.isShowing2()) {
                    ctSectionDialog.typeImage.setBackgroundResource(R.drawable.sview_section_xysection);
                }

            }
        });

    }

    /**
     * Sorts the planes, finds the one tagged with this slice's image name and returns its alpha as
     * a whole percentage; the cast truncates, so an alpha of 0.456 gives 45.
     */
    public int planeIndexAt(int position) {
        // the section planes are kept as a list at index 1
        List<Plane> planeW = (List) planeLists.get(1);
        SectionPlaneManager manager = new SectionPlaneManager(frame.getSView());
        manager.setPlanes(planeW);
        manager.sortPlanes();
        manager.loadSectionPlanes(3);
        Plane plane = findPlaneByImgName(ctPictures.get(position).getPicName(), planeW);
        float alpha = manager.getAlphaFor(plane);
        int zPosition = (int) (alpha * 100);
        return zPosition;
    }


    /**
     * Compares every plane and keeps the last one whose imgName tag equals path, returning null
     * when no plane matches.
     */
    public Plane findPlaneByImgName(String path, List<Plane> planeW) {
        Plane result = null;
        for (Plane plane : planeW) {
            if (path.equals(plane.getTag("imgName"))) {
                result = plane;
            }
        }
        return result;
    }

    /**
     * Makes the image panel two fifths of the screen height, gives the pager a new adapter over
     * the CT slices and moves the section to slice 0 without notification. ctPictures must not be
     * empty, since slice 0 is read.
     */
    public void showCtPanel() {
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) ASViewActivity.instance.findViewById(R.id.popmenu).getLayoutParams();
        linearParams.height = ScreenUtil.getScreenInfo(ASViewActivity.instance).heightPixels * 2 / 5;
        ASViewActivity.instance.findViewById(R.id.popmenu).setLayoutParams(linearParams);
        ctController = ASViewActivity.instance.getCommandBar().getCtSectionDialog();
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        PictureAdapter adapter = new PictureAdapter(frame.getContext(), ctPictures, pager);
        pager.setAdapter(adapter);
        pager.setPageMargin(20);
        applyCtSection(0, ctController, false);
        imageNameText.setText(ctPictures.get(0).getPicName());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // While the strip is open, moves its highlight from the previous page to the new
                // one; the new page's thumbnail must exist.
                if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.VISIBLE) {
                    if (thumbScroll.getmContainer()
                            .getChildAt(currentIndex) != null)
                        thumbScroll.getmContainer()
                                .getChildAt(currentIndex)
                                .setBackgroundColor(Color.WHITE);
                    thumbScroll.getmContainer()
                            .getChildAt(position).setBackgroundColor(Color.parseColor("#AA024DA4"));
                }
                imageNameText.setText(ctPictures.get(position).getPicName());
                currentIndex = position;
                if (!sendFirst) {
                    sendFirst = true;
                    applyCtSection(currentIndex, ctController, false);
                } else {
                    applyCtSection(currentIndex, ctController, true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scrolls the strip to currentIndex, then moves the section to the plane of slice imgIndex: it
     * sets the dialog's z position, applies the clip with type 3 and the current show-section
     * setting, and moves the seek bar while the ignore flag is set. With notify true the section
     * dialog's plane type is updated as well.
     */
    private void applyCtSection(int imgIndex, SectionDialog ctSectionDialog,
                                boolean notify) {
        scrollThumbIntoView(currentIndex);
        //这里处理由点击contentlist后引起的image界面跟随切换致使闭合动画错位
        if (planeChanging) {
            planeChanging = false;
        } else {
            int zPosition = planeIndexAt(imgIndex);
            ctSectionDialog.setZPosition(zPosition);
            ctSectionDialog.sectionType = 3;
            ctSectionDialog.setIgnoreNext(true);
            ctSectionDialog.applyMultiClip(zPosition);
            boolean bShow = getSView2().getParameters().showSection();
            getSView2().setClipPlane(3, zPosition, bShow, true, false);
            if (notify) {
                ctSectionDialog.applyPlaneType(zPosition);
            }
            SeekBar seekBar = ctSectionDialog.getSeekBar();
            if (seekBar != null) {
                seekBar.setProgress(zPosition);
            }

            ctSectionDialog.setIgnoreNext(false);
            if (ctSectionDialog.isShowing2()) {
                ctSectionDialog.typeImage.setBackgroundResource(R.drawable.sview_section_xysection);
            }
        }
    }

    public boolean isPlaneChanging() {
        return planeChanging;
    }

    public void setPlaneChanging(boolean planeChanging) {
        this.planeChanging = planeChanging;
    }

    /**
     * Passing "showMessage" always leaves the panel open (refreshing ctAdapter when it exists and
     * the panel was already open) and always turns sectioning on. Any other value toggles the
     * panel, turning sectioning on only when it opens; closing just hides it and swaps the button
     * icon.
     */
    public void toggleCtPanel(String info) {
        SectionDialog ctSectionDialog = ASViewActivity.instance.getCommandBar().getCtSectionDialog();
        if (info != null && "showMessage".equals(info)) {
            if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE
                    || ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.INVISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
            } else {
                if (ctAdapter != null) {
                    ctAdapter.notifyDataSetChanged();
                }
            }
            frame.findViewById(R.id.sview_modelbar_expandimg).
                    setBackgroundResource(R.drawable.sview_ct_img_close);
            ctSectionDialog.showSection = true;
            ctSectionDialog.getSectionPlaneButton().setPressed(true);
            getSView2().getParameters().setShowSection(true);
            ctSectionDialog.applyMultiClip(ctSectionDialog.getZPosition());
        } else {
            if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE
                    || ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.INVISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
                frame.findViewById(R.id.sview_modelbar_expandimg).
                        setBackgroundResource(R.drawable.sview_ct_img_close);
                ctSectionDialog.showSection = true;
                ctSectionDialog.getSectionPlaneButton().setPressed(true);
                getSView2().getParameters().setShowSection(true);
                ctSectionDialog.applyMultiClip(ctSectionDialog.getZPosition());
            } else if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.VISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.GONE);
                frame.findViewById(R.id.sview_modelbar_expandimg).
                        setBackgroundResource(R.drawable.sview_ct_img_expand);
            }
        }
    }

    /**
     * Turns sectioning off and removes the clip planes, but only when the command bar already has
     * a CT section dialog.
     */
    public void clearCtSection() {
        SectionDialog ctSectionDialog = ASViewActivity.instance.getCommandBar().getCtSectionDialog();
        if (ctSectionDialog != null) {
            ctSectionDialog.showSection = false;
            getSView2().getParameters().setShowSection(false);
            getSView2().clearClipPlane();
        }
    }

    /**
     * Turns a seek position into a pager page and moves there with planeChanging set, so
     * applyCtSection does not reset the plane the seek bar has just chosen; the flag is cleared
     * again after.
     */
    public void selectCtPicture(int seekPosition) {
        setPlaneChanging(true);
        pager.setCurrentItem(ASViewActivity.instance.getCommandBar().getCtSectionDialog().pickPlaneIndex(seekPosition));
        // The thumbnail at that index may not exist, for example before the strip has been built;
        // the exception is printed and the highlight skipped.
        try {
            View mContainerChild = thumbScroll.getmContainer().
                    getChildAt(ASViewActivity.instance.getCommandBar().getCtSectionDialog().pickPlaneIndex(seekPosition));
            mContainerChild.setBackgroundColor(Color.parseColor("#AA024DA4"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPlaneChanging(false);
    }

    /**
     * Closes every side panel. The assembly panel's tool and view menus are dropped after closing
     * so they are built new next time, and the perspective panel gets onDismissed before it is
     * closed.
     */
    @Override
    public void clearContainer() {
        //隐藏其他可能显示的panel

        if (displayPanel != null && displayPanel.isShowing2()) {
            displayPanel.dismiss2();
        }
        dismissDialog(displayPanel);
        if (viewsPanel != null) {
            if (viewsPanel.getToolsPopup() != null) {
                if (viewsPanel.getToolsPopup().isShowing()) {
                    viewsPanel.getToolsPopup().dismiss();
                    viewsPanel.setToolsPopup(null);
                }
            }
            if (viewsPanel.getViewMenuPopup() != null) {
                if (viewsPanel.getViewMenuPopup().isShowing()) {
                    viewsPanel.getViewMenuPopup().dismiss();
                    viewsPanel.setViewMenuPopup(null);
                }
            }
        }
        closeDialogs(viewsPanel, jointViewDialog, ctPerspectiveDialog);

        if (perspectivePanel != null && perspectivePanel.isShowing2()) {
            perspectivePanel.onDismissed();
            perspectivePanel.dismiss2();
        }
    }

    /**
     * Measures the popup and, outside landscape, anchors it 15 pixels left of the touched button
     * and raised by a quarter of its height; in landscape only the measuring happens.
     */
    private void showPopupAt(PopupBase popup, View anchor) {
        popup.measureContent();
        int userOrien = frame.getResources().getConfiguration().orientation;
        if (userOrien != Configuration.ORIENTATION_LANDSCAPE) {
            popup.setAnchor(this.touchedView, -popup.getWidth2() - 15, -popup.getHeight2() / 4, true);
        }
    }

    /**
     * Resetting only reruns the layout flags; open panels are left as they are.
     */
    @Override
    public void reset() {
        onLayoutChanged();
    }

    /**
     * 提示关闭Home页面或者桌面时，需要清空画的标记等
     */
    @Override
    public void showCloseConfirm() {
        AlertDialog.Builder tips = new AlertDialog.Builder(getSView2().getContext());
        tips.setIcon(android.R.drawable.ic_dialog_info);
        tips.setTitle(R.string.closenotedialog);
        tips.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Confirming also clears the measurement menu before restoring the default view and
        // recording the restore macro; cancelling changes nothing.
        tips.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                frame.getCommandBar().clearMeasures();//取消测量菜单
                restoreDefaultView();
                SMacrosRecorder.restoreMacro(getSView2());
            }
        });
        tips.show();
    }

    /**
     * Sizes the image panel like showCtPanel and fills the pager with the drawing images, keeping
     * the adapter in ctAdapter, then applies drawing 0 with the given notify setting. draftInfos
     * must hold a record for every page, since applyDraftView reads it by page index.
     */
    public void showDraftPanel(boolean isnotify) {
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) ASViewActivity.instance.findViewById(R.id.popmenu).getLayoutParams();
        linearParams.height = ScreenUtil.getScreenInfo(ASViewActivity.instance).heightPixels * 2 / 5;
        ASViewActivity.instance.findViewById(R.id.popmenu).setLayoutParams(linearParams);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        ctAdapter = new PictureAdapter(frame.getContext(), draftPictures, pager);
        pager.setAdapter(ctAdapter);
        pager.setPageMargin(10);
        applyDraftView(0, isnotify);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the strip highlight in step with the page, as in the CT pager listener.
                if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.VISIBLE) {
                    if (thumbScroll.getmContainer()
                            .getChildAt(currentIndex) != null)
                        thumbScroll.getmContainer()
                                .getChildAt(currentIndex)
                                .setBackgroundColor(Color.WHITE);
                    thumbScroll.getmContainer()
                            .getChildAt(position).setBackgroundColor(Color.parseColor("#AA024DA4"));
                }
                currentIndex = position;
                System.out.println("第一次是否发送->" + sendFirst);
                if (!sendFirst) {
                    sendFirst = true;
                    applyDraftView(currentIndex, false);
                } else {
                    applyDraftView(currentIndex, true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Applies one drawing record: sets its name, view direction and clip plane. The direction,
     * view direction and percent strings are parsed as integers, so a non-numeric value throws. A
     * percent of 0 turns sectioning off and resets and closes the open CT section dialog; any
     * other value turns it on.
     */
    public void applyDraftView(int position, boolean isnotify) {
        DraftInfoBean bean = draftInfos.get(position);
        if (bean != null) {
            imageNameText.setText(bean.getName());
            String percent = bean.getSectionPrecent();
            String direction = bean.getSectionDirection();
            String displayDirection = bean.getViewDirection();
            getSView2().setPerspective(Integer.valueOf(displayDirection));
            if (Integer.valueOf(percent) == 0) {
                getSView2().getParameters().setShowSection(false);
                if (ASViewActivity.instance.commandBar.ctSectionDialog != null && ASViewActivity.instance.commandBar.ctSectionDialog.isShowing2()) {
                    ASViewActivity.instance.commandBar.ctSectionDialog.getSeekBar().setProgress(0);
                    ASViewActivity.instance.commandBar.ctSectionDialog.dismiss2();
                }
            } else {
                getSView2().getParameters().setShowSection(true);
            }
            boolean bShow = getSView2().getParameters().showSection();
            getSView2().setClipPlane(Integer.parseInt(direction), Integer.parseInt(percent), bShow, true, false);
            // The drawing file is taken to sit in the model's folder: "/m/part.svl" with dwg name
            // "a.dwg" gives "/m/a.dwg".
            String mModelFile = getSView2().getModelFile();
            if (mModelFile != null) {
                int lastSlash = mModelFile.lastIndexOf("/");
                draftDwgPath = mModelFile.substring(0, lastSlash + 1) + bean.getDwgName();
                draftDwgName = bean.getName();
            }
            // A perspective macro with the page index is recorded only while recording and when
            // notification is asked for, so pages applied silently leave no record.
            if (this.getSView2().getMacrosManager().isRecord()) {
                if (isnotify) {
                    this.getSView2().getMacrosManager().record(
                            MacroFactory.createPerpective(this.getSView2(),
                                    Integer.valueOf(displayDirection), position));
                }
            }
        }
    }

    /**
     * With "showMessage" the panel is only ever opened, never closed; any other value toggles it.
     * Unlike toggleCtPanel, the section setting is not touched.
     */
    public void toggleDraftPanel(String info) {
        if (info != null && "showMessage".equals(info)) {
            if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE
                    || ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.INVISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
                frame.findViewById(R.id.sview_modelbar_expandimg).
                        setBackgroundResource(R.drawable.sview_ct_img_close);
            }
        } else {
            if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE
                    || ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.INVISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
                frame.findViewById(R.id.sview_modelbar_expandimg).
                        setBackgroundResource(R.drawable.sview_ct_img_close);
            } else if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.VISIBLE) {
                ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.GONE);
                frame.findViewById(R.id.sview_modelbar_expandimg).
                        setBackgroundResource(R.drawable.sview_ct_img_expand);
            }
        }
    }

    /**
     * Reloads the drawing image list from the application when it is empty, then fills the strip.
     * A tap opens the image panel when it is hidden and goes to the page with the same index,
     * since drawing thumbnails and pages match one to one.
     */
    private void showDraftThumbs() {

        if (draftPictures.size() == 0) {
            draftPictures = SApplication.getInstance().getPictureListX();
        }
        PictureGalleryAdapter mPictureGalleryAdapter = new PictureGalleryAdapter(frame.getContext(),
                draftPictures);
        thumbScroll.setAdapter(mPictureGalleryAdapter);

        thumbScroll.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                view.setBackgroundColor(Color.parseColor("#AA024DA4"));
                if (ASViewActivity.instance.findViewById(R.id.popmenu).getVisibility() == View.GONE) {
                    ASViewActivity.instance.findViewById(R.id.popmenu).setVisibility(View.VISIBLE);
                    frame.findViewById(R.id.sview_modelbar_expandimg).
                            setBackgroundResource(R.drawable.sview_ct_img_close);
                }
                pager.setCurrentItem(position);

            }
        });

    }

    /**
     * Shows or hides the strip without the highlight and scroll that togglePopMenuLittle adds.
     */
    private void toggleLittleMenuOnly() {
        if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.GONE
                || ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.INVISIBLE) {
            ASViewActivity.instance.findViewById(R.id.popmenulittle).setVisibility(View.VISIBLE);
        } else if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.VISIBLE) {
            ASViewActivity.instance.findViewById(R.id.popmenulittle).setVisibility(View.GONE);
        }
    }

    /**
     * Logs the label as an analytics event for this frame's context.
     */
    public void trackEvent(String label) {
        AnalyticsHelper.logEventWithLabel(frame.getContext(), label);
    }

    /**
     * Centres the thumbnail at index in the strip, but only while the strip is visible; that
     * thumbnail must exist. With a 1080-pixel screen and 200-pixel thumbnails the offset is 440,
     * so a thumbnail at left 1000 scrolls to 560 and one at left 300 scrolls to 0.
     */
    public void scrollThumbIntoView(int index) {
        if (ASViewActivity.instance.findViewById(R.id.popmenulittle).getVisibility() == View.VISIBLE) {
            DisplayMetrics dm = getSView2().getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // 计算滚动到可视位置的tab
            View child = thumbScroll.getmContainer().getChildAt(index);
            int offset = (screenWidth - child.getWidth()) / 2; // half屏幕的水平偏移
            int scroll = child.getLeft();
            if (scroll <= offset) {
                scroll = 0;
            } else {
                scroll -= offset;
            }
            // 滚动tabs
            thumbScroll.smoothScrollTo(scroll, 0);
        }
    }

    /**
     * Re-shows the conference panel if it is open.
     */
    public void hideJointDialog() {
        // Does nothing when the conference panel has not been built or is closed.
        if (jointConfigDialog != null && jointConfigDialog.isShowing2()) {
            jointConfigDialog.dismiss2();
            jointConfigDialog.show2();
        }
    }

}
