/*
 * Builds the app's modal dialogs: a spinner-and-message loading dialog, a helper that dismisses
 * one, and a no-space prompt that leads to GoodsInfoActivity. createLoadingDialog returns an
 * unshown dialog, so the caller must call show() and later pass it to dismissDialog.
 */
package ht.sview.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.pay.GoodsInfoActivity;
import ht.sview.view.AlertDialogView;

public class LoadingDialogs {

    /**
     * 返回键的监听
     */
    static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consuming the first back press keeps the back key from cancelling a loading dialog
            // even when cancelable is true; repeat events fall through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * 加载dialog
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean trans, boolean cancelable) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.thridlogin_dialog_loading, null);

        // The dialog content is the dialog_view layout, not the inflated root.
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceImageView = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        // 加载动画
        Animation myRotateAnimation =  AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
        spaceImageView.startAnimation(myRotateAnimation);

        // 显示文字
        tipTextView.setText(msg);

        // trans picks the transparent style, otherwise the white one.
        Dialog loadingDialog = new Dialog(context, trans ? R.style.TransDialogStyle : R.style.WhiteDialogStyle);
        loadingDialog.setContentView(layout);

        loadingDialog.setCancelable(cancelable);
        // Outside taps never close it; cancelable governs only other cancel routes.
        loadingDialog.setCanceledOnTouchOutside(false);

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, with the height fixed at 160 dp converted to pixels for this screen.
        lp.height = ScreenUtil.dip2px(context, 160.0F);

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);


        loadingDialog.setOnKeyListener(backKeyListener);

        return loadingDialog;

    }

    public static void dismissDialog(Dialog dialog) {
        // Null-safe, and skips dialogs that are not showing.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showBuySpaceDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because AlertDialog sets up its own layout when first
        // shown, which would replace a view set earlier.
        dialog.show();

        final AlertDialogView alertView = new AlertDialogView(
                context);
        alertView.setTitle(R.string.tips);
        alertView.setContent(R.string.nospace);

        alertView.setYes(R.string.buyspace);
        dialog.setContentView(alertView);

        alertView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                // Confirming closes the prompt and opens GoodsInfoActivity; cancelling only closes
                // it.
                context.startActivity(new Intent(context, GoodsInfoActivity.class));
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

}
