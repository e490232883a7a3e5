/*
 * Hosts the SView2D view. It holds the viewer configuration statically, shared by every frame and
 * by the activity. The command bar, the quick bar and the frame parameters are created lazily.
 * resetView must run before use: it passes the config to SView2D, initializes it and applies the
 * frame settings. openUri starts a model load when there is no root view or no remembered URI, or
 * when the URI's path differs from the remembered one.
 */
package ht.sview.sview2d;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ht.sv2dbase.util.DeviceInfo;
import ht.sv2dbase.views.SView2D;
import ht.sview.R;
import ht.sview2d.frame.FrameParameters;
import ht.sview2d.frame.SViewConfig2;

public class SView2DFrame extends FrameLayout {
    private static final long serialVersionUID = -8731166274765280804L;
    /**
     * isSupportedFile compares these suffixes with the lower-cased file name.
     */
    public static final String[] supportedExtensions = new String[]{
            ".dwg", ".dxf"};

    private CommandBarLayer commandBar;
    private SView2DQuickBar quickBar;
    private SView2D sView2D;
    private FrameParameters frameParameters;
    /**
     * Static, so every frame and the activity read and change the same config.
     */
    private static SViewConfig2 sViewConfig = new SViewConfig2();
    private String modelName;
    private Uri uri;

    public void setCommandBar(CommandBarLayer commandBar) {
        this.commandBar = commandBar;
    }

    public void setQuickBar(SView2DQuickBar quickBar) {
        this.quickBar = quickBar;
    }


    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * The view is looked up by id on first access, and the lazy bar getters then make sure both
     * bars exist.
     */
    public SView2D getSView2D() {
        if (sView2D == null) {
            setSView2D((SView2D) this.findViewById(R.id.sview_sview2d));
            getQuickBar();
            getCommandBar();
        }
        return sView2D;
    }

    public void setSView2D(SView2D sview) {
        this.sView2D = sview;
    }

    /**
     * The activity normally sets its own bar first; a new one is built only if this getter runs
     * before that.
     */
    public CommandBarLayer getCommandBar() {
        if (commandBar == null) {
            commandBar = new CommandBarLayer(this);
        }
        return commandBar;
    }

    public SView2DQuickBar getQuickBar() {
        if (quickBar == null) {
            quickBar = new SView2DQuickBar(this);
        }
        return quickBar;
    }

    public SView2DFrame(Context context) {
        super(context);
    }

    public SView2DFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
             * Framework callback to provide new layout parameters
             */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public boolean reloadModel() {
        isModelLoaded();
        return true;
    }

    public boolean isModelLoaded() {
        return false;
    }

    public static SViewConfig2 getSViewConfig() {
        return sViewConfig;
    }


    /**
     * Applies the config's frame settings statically; it returns false only when no config exists.
     */
    public static boolean applyViewConfig() {
        boolean ret = false;
        if (sViewConfig != null) {

            if ((sViewConfig.getTextureQuality() > DeviceInfo
                    .getMaxTextureQuality(sViewConfig.getActivity().getBaseContext()))) {
            }

            FrameParameters.applySettings(sViewConfig.getFrameSettings());
            ret = true;
        }

        return ret;
    }


    /**
     * The config must be given to SView2D before initialize, and the frame settings are applied
     * last.
     */
    public static void resetView() {
        SView2D.setConfig(sViewConfig);
        SView2D.initialize();
        applyViewConfig();
    }

    /**
     * Returns false until getSViewFrameParameters has created the parameters.
     */
    public boolean applyFrameParameters() {
        boolean ret = false;
        if (frameParameters != null && sViewConfig != null) {
            FrameParameters.applySettings(sViewConfig.getFrameSettings());
            ret = true;
        }
        return ret;
    }

    /**
     * Created once. The parameters are attached to the view only if sView2D is already set at that
     * moment, because the field is read directly and not through getSView2D.
     */
    public FrameParameters getSViewFrameParameters() {
        if (frameParameters == null) {
            frameParameters = new FrameParameters(sView2D);
            if (sView2D != null) {
                sView2D.setParameters(frameParameters);
            }
        }
        return frameParameters;
    }


    /**
     * Expects sView2D to be set already, through getSView2D or setSView2D.
     */
    public void refreshView() {
        sView2D.restoreView();
    }


    /**
     * Initialize as a Simple Viewer that loaded Model Scene by the URI received
     * from other Android apps.
     *
     * @param uri setting by the received URI
     * @return true if loading of the model was started
     */
    public boolean openUri(Uri uri) {
        // A null URI clears the model name and returns false without loading. Otherwise
        // getSView2D() resolves the view before loadModel is called on the field, and the result
        // is true whenever loading starts.
        boolean ret = false;

        if (uri == null) { // Open Empty Scene
            uri = Uri.parse("nothing");
            this.modelName = "";
        } else if (this.getSView2D().getRootView() == null
                || this.uri == null
                || !this.uri.getPath().equalsIgnoreCase(
                uri.getPath())) {
            sView2D.loadModel(uri);
            ret = true;
        }
        return ret;
    }

    /**
     * A hidden view is set to GONE so it takes no space; an id that is not found is ignored.
     */
    public void setViewVisible(int id, boolean visible) {
        View subView = this.findViewById(id);
        if (subView != null) {
            if (visible) {
                subView.setVisibility(View.VISIBLE);
            } else {
                subView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Return true: if the file is appropriate to 2DViewer <p> Return false: if
     * the file is not appropriate to 2DViewer
     */
    public static boolean isSupportedFile(String fileName) {
        // The check ignores case, so "Plan.DWG" is supported and "plan.dwg.bak" is not.
        boolean ret = false;
        for (int i = 0; i < supportedExtensions.length; i++) {
            if (fileName.toLowerCase().endsWith(supportedExtensions[i])) {
                ret = true;
            }
        }
        return ret;
    }
}
