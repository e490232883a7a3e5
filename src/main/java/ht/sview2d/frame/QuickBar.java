/*
 * Drives the quick bar, a row of buttons inside the frame's layout. The constructor makes this
 * controller the touch listener of each button. handleRelease then dispatches on the released
 * view's id to restoring the view, regenerating the model, a share dialog, three list popups or a
 * background colour picker. Popups are created lazily, kept in fields and reused; opening the
 * layers or layouts popup dismisses the other one. The red, green and blue fields carry the last
 * picked colour from one picker to the next.
 */
package ht.sview2d.frame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.sv2dbase.graphics.BackgroundColor;
import ht.sv2dbase.util.FileUtils;
import ht.sv2dbase.views.SView2D;
import ht.sview2d.dialog.LayerListDialog;
import ht.sview2d.dialog.LayoutListDialog;
import ht.sview2d.dialog.PerspectiveDialog;
import ht.sview.widget.ColorPickerView;

import java.io.File;

public class QuickBar extends ViewController {

    AlertDialog shareDialog;
    AlertDialog colorDialog;

    LayerListDialog layersPopup = null;
    PerspectiveDialog perspectivePopup = null;
    LayoutListDialog layoutsPopup = null;

    /**
     * Each starts at 240, so pressing OK without moving the picker gives a light grey of about
     * 0.94 per channel.
     */
    int red = 240;
    int green = 240;
    int blue = 240;
    
    public QuickBar(SViewFrame2 frame) {
        setFrame(frame);
        bindViews();
    }
    
    public LinearLayout getQuickBarView() {
        return (LinearLayout)frame.findViewById(ResourceIds.ViewIds.sview2d_frame_quickbar);
    }
    
    @Override
    public void clearContainer() {
    }
    
    protected void onRefresh() {
        
    }
    
    @Override
    public void refresh() {
        clearContainer();
        onRefresh();
    }

    /**
     * Searches only the container set in bindViews and returns null when no view carries the tag.
     */
    public View findViewByTag(String tagName) {
        View v = container.findViewWithTag(tagName);
        return v != null ? v : null;
    }

    public View findViewById(int id) {
        View v = container.findViewById(id);
        return v != null ? v : null;
    }

    @Override
    public void addChildView(View childView) {
       getQuickBarView().addView(childView);
        
    }

    @Override
    public void insertChildView(View v, int index) {
        int realIndex = index;
        // hidden children before the index are skipped over
        for (int i = 0; i < index; i++) {
            if (getQuickBarView().getChildAt(i).getVisibility() == View.GONE) {
                realIndex++;
            }
        }
        getQuickBarView().addView(v, realIndex);
    }

    @Override
    public void removeChildView(View v) {
        getQuickBarView().removeView(v);
    }

    /**
     * Needs the frame's layout already inflated, since each findViewById result is used without a
     * null check; every button shares this controller as its touch listener.
     */
    public void bindViews(){
        setContainer((ViewGroup) frame.findViewById(ResourceIds.ViewIds.sview2d_frame_quickbar));
        View btn;
        
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_home);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_refresh);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_share);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_perspective);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_layouts);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_layers);
        btn.setOnTouchListener(this);
 
        btn = frame.findViewById(ResourceIds.ViewIds.sview2d_quickbar_setbackcolor);
        btn.setOnTouchListener(this);
        
       refreshContent();
    }


    public void refreshContent(){
        this.onRefresh();
    }

    /**
     * Always returns true whatever the id, including ids not handled here.
     */
    @Override
    public boolean handleRelease(View view) {
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_home) {
            goHome();
        } else 
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_refresh) {
            reloadModel();
        } else
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_share) {
            showShareDialog();
        } else
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_perspective) {
            togglePopup(getPerspectivePopup());
        } else
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_layouts) {
            togglePopup(getLayoutsPopup());
        } else
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_layers) {
            togglePopup(getLayersPopup());
        } else 
        if (view.getId() == ResourceIds.ViewIds.sview2d_quickbar_setbackcolor) {
            showColorPicker();
        }
        return true;
    }

    public void togglePopup(BasePopup popup) {
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            popup.show();
        }
    }

    private void goHome() {
        getFrame().getSView2D().restoreView();
        frame.getCommandBar().refresh();
    }

    private void reloadModel() {
        getFrame().getSView2D().regenerate();
    }

    /**
     * Writes SnapShotImage.bmp into the configured base path.
     */
    private void saveSnapshot() {
        SView2D model = getFrame().getSView2D();
        String imagePath = model.getConfig().getBasePath() + File.separator
                + "SnapShotImage.bmp";
        getFrame().getSView2D().takeSnapshot(imagePath, 0);
    }

    public void showShareDialog() {

         // The dialog is built once and reused; later calls only show it again.
         if (shareDialog == null)
         {
            shareDialog = new AlertDialog.Builder(frame.getContext()) 
             .setTitle(ResourceIds.StringIds.Share)
             .setItems(ResourceIds.MenuIds.sharecaditem, new ShareDialogListener())
             .create();

         }
        shareDialog.show();

    }

    public class ShareDialogListener implements DialogInterface.OnClickListener {
         public ShareDialogListener() {
         }
          @Override
         public void onClick(DialogInterface dialog, int which) {
             // Only the first item is acted on: it shares the current model's path when one
             // exists, and other items do nothing.
             if (which == 0)
             {
                   String path = frame.getSView2D().getModlePath();
                     if (path != null)
                       {
                              FileUtils.shareFile(frame.getContext(), path);
                      }
            }
            
         }

    }

    /**
     * Dismisses the layouts popup first, so the two list popups do not overlap, then sizes and
     * places the layers popup through showPopup. setUseBackground only takes effect if the popup's
     * window has not yet been built.
     */
    private LayerListDialog getLayersPopup() {
        if(layoutsPopup != null && layoutsPopup.isShowing()) layoutsPopup.dismiss();

        if (layersPopup == null) {
            layersPopup = new LayerListDialog(frame.getSView2D(), frame);
        } 
        showPopup(layersPopup, pressedView);
        layersPopup.setUseBackground(true);

        return layersPopup;
    }



    /**
     * Placement depends on the measured size: with a content width of 200 and a height of 120, the
     * drop-down offset is (-215, -30). That puts the popup's right edge 15 pixels left of the
     * pressed button's left edge and raises it by a quarter of its height.
     */
    private PerspectiveDialog getPerspectivePopup() {
        if(perspectivePopup != null && perspectivePopup.isShowing()) perspectivePopup.dismiss();

        if (perspectivePopup == null) {
             perspectivePopup = new PerspectiveDialog(frame.getSView2D(), frame);
        } 
        perspectivePopup.measure();
        perspectivePopup.setAnchorDropDown(pressedView, -perspectivePopup.getWidth() - 15, -perspectivePopup.getHeight()/4, true);
        perspectivePopup.setUseBackground(true);

        return perspectivePopup;
    }


    private LayoutListDialog getLayoutsPopup(){
        if(layersPopup != null && layersPopup.isShowing()) layersPopup.dismiss();

         if (layoutsPopup == null) {
             layoutsPopup = new LayoutListDialog(frame.getSView2D(), frame);
         } 

        showPopup(layoutsPopup, pressedView);
        layoutsPopup.setUseBackground(true);

        return layoutsPopup;

    }

    /**
     * Builds a new PopupWindow on every call, as wide as the screen and a third of its height plus
     * 100 pixels: 1080 by 740 on a 1080 by 1920 display. The background drawable together with
     * focusable lets a tap outside or Back close it without applying a colour.
     */
    private void showColorPicker() {
          LayoutInflater inflater = LayoutInflater.from(frame.getContext());  
           View layout = inflater.inflate(ResourceIds.LayoutIds.sview2d_color_pop, null);  
 
          DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();

          int width = dm.widthPixels;
          int height = dm.heightPixels/3 + 100;

           final PopupWindow pop = new PopupWindow(layout, width, height);  
           pop.setBackgroundDrawable(new BitmapDrawable());  
           pop.setFocusable(true);  

          ColorPickerView s2DColorPickerView = (ColorPickerView) layout.findViewById(ResourceIds.ViewIds.cpv);
          s2DColorPickerView.setColorChangedListener(
          new ColorPickerView.ColorChangedListener(){
                @Override
                public void onColorChanged(int r, int b, int g){
                    red = r;
                    green = g;
                    blue = b;
                }
          });
 
          Button btn = (Button) layout.findViewById(ResourceIds.ViewIds.id_btnOK); //确认按钮
           btn.setOnClickListener(new View.OnClickListener(){ //确定按钮被点击后，向外传播颜色
                @Override
                public void onClick(View v) {
                    // Channels are scaled from 0-255 to 0-1 floats with full opacity, and the
                    // popup closes only after the colour is applied.
                    BackgroundColor c = new BackgroundColor(red/255.0f, green/255.0f, blue/255.0f, 1.0f);
                frame.getSView2D().setBackgroundColor(c);
                   
                    pop.dismiss();
                    
                }
           });

          pop.showAtLocation(frame.getSView2D(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sizes the popup to full width and a quarter of the screen height, 1080 by 480 on a 1080 by
     * 1920 display. setAnchorLocation does not anchor as a drop-down, so show still places the
     * popup at the bottom of the parent view; the anchor only receives pressed feedback.
     */
    void showPopup(BasePopup popup, View anchorView) {
        DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();

        popup.setSize(dm.widthPixels, dm.heightPixels/4);
        if(anchorView != null)
            popup.setAnchorLocation(anchorView, Gravity.BOTTOM, 0, 0, true);
        else
            popup.setLocation(Gravity.BOTTOM, 0, 0, true);
        popup.onShown();
    }

    public static final int MODE_DEFAULT = 0;
}
