/*
 * Hosts the 2D viewer together with its quick bar and command bar inside one FrameLayout. The
 * SView2D is looked up lazily from the layout on the first getSView2D call, which also creates the
 * quick bar and command bar so their button bindings exist. Static members hold a single shared
 * SViewConfig2, which initViewer hands to SView2D before initialising assets and copying the base
 * path to FrameParameters.
 */
package ht.sview2d.frame;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ht.sv2dbase.util.DeviceInfo;
import ht.sv2dbase.views.SView2D;

public class SViewFrame2 extends FrameLayout {
    private static final long serialVersionUID = -8731166274765280804L;
    private static SViewConfig2 sViewConfig = new SViewConfig2();
    /**
     * Matched case-insensitively against the end of a path by isSupportedFile.
     */
    public static final String[] SUPPORTED_EXTENSIONS = { ".dwg", ".dxf" };

    private Uri modelUri;
    private String modelName;
    private SView2D sView2D;
    private FrameController commandBar;
    private QuickBar quickBar;
    private FrameParameters sViewFrameParameters;

    public void setCommandBar(FrameController commandBar) {
        this.commandBar = commandBar;
    }

    public void setQuickBar(QuickBar quickBar) {
        this.quickBar = quickBar;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Must be called once the layout is inflated, since both this lookup and the QuickBar
     * constructor search this frame's children.
     */
    public SView2D getSView2D() {
        if (sView2D == null) {
            setSView2D((SView2D)this.findViewById(ResourceIds.ViewIds.sview_sview2d));
            getQuickBar();
            getCommandBar();
        }
        return sView2D;
    }

    public void setSView2D(SView2D sView2D) {
        this.sView2D = sView2D;
    }

    public FrameController getCommandBar() {
        if (commandBar == null) {
            commandBar = new FrameController(this);
        }
        return commandBar;
    }

    public QuickBar getQuickBar() {
        if (quickBar == null) {
            quickBar = new QuickBar(this);
        }
        return quickBar;
    }

    public SViewFrame2(Context context) {
        super(context);
    }

    public SViewFrame2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Returns true on both branches, so back presses are always reported as handled.
     */
    public boolean handleBackPress() {
        if(isBackHandled()) return true;
            
            return true;
    }

    public boolean isBackHandled() {
        return false;
    }

    public static SViewConfig2 getSViewConfig() {
        return sViewConfig;
    }
    
    /**
     * Returns false only when the config is null; otherwise it copies the config's base path to
     * FrameParameters statically and returns true.
     */
    public static boolean initConfig(){
       if(sViewConfig == null){
           
       }else{
           if(sViewConfig.getLevel() > DeviceInfo.getDeviceLevel(sViewConfig.getContextWrapper().getBaseContext())) {}
           FrameParameters.setBasePath(sViewConfig.getBasePath());
           return true;
       }
       return false;

        }
    

    public static void initViewer(){
        SView2D.setConfig(sViewConfig);
        SView2D.initAssets();
        initConfig();        
        
    }
    
    public boolean applyFrameParameters()
    {
         if(sViewFrameParameters != null && sViewConfig != null)
         {
            sViewFrameParameters.setBasePath(sViewConfig.getBasePath());
             return true;
        }
        return false;
    }
    
    
    /**
     * Built on first call from the current sView2D, which may still be null here because the field
     * is read directly rather than through getSView2D. The parameters are attached to the view
     * only when the view exists.
     */
    public FrameParameters getSViewFrameParameters() {
       if (sViewFrameParameters == null) {
            sViewFrameParameters = new FrameParameters ( this.sView2D);
            if (this.sView2D != null) {
                this.sView2D.setParameters(this.sViewFrameParameters);
            }
        }
        return this.sViewFrameParameters;     
        
    }
    
    public void refresh() {
        sView2D.restoreView();
    }

    /**
     * Returns true only when a load was started. A null Uri clears the name; otherwise the model
     * is loaded when there is no root view, no remembered Uri, or a remembered path that differs
     * ignoring case. getSView2D() is evaluated first in the condition, so sView2D is resolved
     * before loadModel uses the field.
     */
    public boolean openModel(Uri data) {
        boolean modelLoaded = false;
        if (data == null) {
            Uri.parse("nothing");
            modelName = "";
        } else if (getSView2D().getRootView() == null || modelUri == null
                || !modelUri.getPath().equalsIgnoreCase(data.getPath())) {
            sView2D.loadModel(data);
            modelLoaded = true;
        }
        return modelLoaded;
    }
    
    public void setViewVisibility(int viewId, boolean visible) {
        View view = this.findViewById(viewId);
        if (view != null) {
            if (visible) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * For example, "Plan.DWG" lowercases to "plan.dwg" and matches; a null path throws
     * NullPointerException at toLowerCase.
     */
    public static boolean isSupportedFile(String path) {
        boolean isSupport = false;
        for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
            if (path.toLowerCase().endsWith(SUPPORTED_EXTENSIONS[i])) {
                isSupport = true;
            }
        }
        return isSupport;
    }

}
