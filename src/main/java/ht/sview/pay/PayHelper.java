/*
 * Starts payments and shows their outcome. Alipay orders go to the AlipayPayHelper singleton, and
 * WeChat Pay requests go to the PayManager2 singleton. That singleton's API handle exists only
 * after initWxPay has run, so initWxPay must come before payWxWithParams or payWxWithBean. The two
 * showPayResultDialog overloads build the same success-or-failure dialog, one on a builder the
 * caller supplies and one on a new builder made from a context, and both show it at once.
 */
package ht.sview.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.pay.bean.WXPayBean;
import ht.sview.pay.order.OrderActivity;

import java.util.Map;

public class PayHelper {

    public static final int PAY_CHANNEL_ONE = 1;
    public static final int PAY_CHANNEL_TWO = 2;
    public static final int PAY_CHANNEL_FOUR = 4;
    public static final int PAY_CHANNEL_THREE = 3;

    public static final String CONTINUE_PAY_ACTION = "ht.sview.continuepay";// 继续付款
    public static final String PAY_RESULT_ACTION = "ht.sview.payresult";

    /**
     * Creates and registers the WeChat API object inside PayManager2; each call replaces the
     * handle made by the previous one.
     */
    public static void initWxPay(Activity context) {
        PayManager2.getInstance().register(context);
    }

    /**
     * Always routes to AlipayPayHelper whatever the order, passing activity, handler and orderInfo
     * through unchanged.
     */
    public static void payWithChannel(Activity activity, Handler handler, String orderInfo) {
        AlipayPayHelper.getInstance().pay(activity, handler, orderInfo);
    }

    /**
     * Fields are read from params under the PayManager2.KEY_* names; a missing key becomes a null
     * field in the request rather than an error.
     */
    public static void payWxWithParams(Map<String ,String>  params, Activity context) {
        PayManager2.getInstance().sendPayRequest(params);
    }

    /**
     * PayManager2 returns silently without sending when its null checks on the bean reject it.
     */
    public static void payWxWithBean(WXPayBean bean, Activity context){
        PayManager2.getInstance().sendPayRequest(bean);
    }

    /**
     * 显示支付结果对话框
     */
    public static void showPayResultDialog(final AlertDialog.Builder builder, boolean success, boolean isNeedContinue, DialogInterface.OnClickListener clickListener) {

        // The success flag picks only the message text; the buttons depend on isNeedContinue and
        // clickListener.
        builder.setMessage(builder.getContext().getString(success ? R.string.paysuccess : R.string.payfail));

        // With isNeedContinue set, clickListener is ignored: the positive button opens
        // OrderActivity and the negative button only dismisses.
        if(isNeedContinue) {
            builder.setPositiveButton(builder.getContext().getString(R.string.goorder), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    builder.getContext().startActivity(new Intent(builder.getContext(), OrderActivity.class));
                }
            });
            builder.setNegativeButton(builder.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // Without the continue option, the single confirm button uses the caller's listener
            // when one is given, otherwise a listener that just dismisses.
            if(UIHelper.notNull(clickListener)) {
                builder.setPositiveButton(builder.getContext().getString(R.string.sure), clickListener);
            } else {
                builder.setPositiveButton(builder.getContext().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

        }
        // Each call sets the message and buttons on the builder again, so reusing one builder
        // overwrites the previous dialog's setup.
        builder.create().show();
    }

    /**
     * 显示支付结果对话框
     */
    public static void showPayResultDialog(final Context context, boolean success, boolean isNeedContinue, DialogInterface.OnClickListener clickListener) {
        // Same layouts as the builder overload, but here context both builds the dialog and
        // launches OrderActivity, so it has to be able to do both.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(success ? R.string.paysuccess : R.string.payfail));

        if(isNeedContinue) {
            builder.setPositiveButton(context.getString(R.string.goorder), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    context.startActivity(new Intent(context, OrderActivity.class));
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            if(UIHelper.notNull(clickListener)) {
                builder.setPositiveButton(context.getString(R.string.sure), clickListener);
            } else {
                builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

        }
        builder.create().show();
    }
}
