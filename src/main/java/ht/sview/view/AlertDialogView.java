/*
 * Inflates a dialog layout into this LinearLayout and exposes its title, content text, number
 * progress bar and two buttons as fields. Clicks on the OK and cancel buttons both go through
 * onClick, which forwards them to an optional OnChoiceListener. Callers set text and visibility
 * through the setters after construction. The overloads that take an int resolve string resources
 * through the stored context.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.widget.NumberProgressBar;

/**
 * 通用提示框
 */
public class AlertDialogView extends LinearLayout implements View.OnClickListener{
    public Context context;
    public NumberProgressBar progressBar;  // 数字进度条
    public TextView titleView;             // 标题文字
    public TextView contentView;           // 内容文本
    public TextView okButton;              // 确定按钮
    public TextView cancelButton;          // 取消按钮
    private OnChoiceListener choiceListener;

    public AlertDialogView(Context context) {
        this(context, null);
    }

    public AlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout must be inflated into this view before the findViewById calls, because the
        // children exist only once it is attached.
        View.inflate(context, R.layout.view_alert_dialog, this);

        titleView = (TextView) findViewById(R.id.alert_dialog_title_tv);
        contentView = (TextView) findViewById(R.id.alert_dialog_content_tv);
        cancelButton = (TextView) findViewById(R.id.alert_dialog_cancel_btn);
        okButton = (TextView) findViewById(R.id.alert_dialog_ok_btn);
        progressBar = (NumberProgressBar) findViewById(R.id.progress_bar);

        // Both buttons share this object as their listener, and onClick tells them apart by view
        // id.
        cancelButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through with no action, and with no listener set
        // every click does nothing.
        switch (v.getId()){
            case R.id.alert_dialog_cancel_btn: // 取消按钮
                if (choiceListener != null){
                    choiceListener.onCancel();
                }
                break;
            case R.id.alert_dialog_ok_btn: // 确定按钮
                if (choiceListener != null){
                    choiceListener.onOk();
                }
                break;
        }
    }

    public interface OnChoiceListener{
        void onOk();
        void onCancel();
    }

    public void setTitleVisible(boolean visible){
        if (visible){
            titleView.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setTitle(int titleId){
        // titleId must name an existing string resource, or getString throws
        // Resources.NotFoundException.
        titleView.setText(context.getResources().getString(titleId));
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public void setContent(int contentId){
        contentView.setText(context.getResources().getString(contentId));
    }
    public void setYes(int titleId){
        okButton.setText(context.getResources().getString(titleId));
    }

    public void setCancel(int titleId){
        cancelButton.setText(context.getResources().getString(titleId));
    }

    public void setCancelVisible(boolean visible){
        if (visible){
            cancelButton.setVisibility(View.VISIBLE);
        }else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the button callbacks off.
     */
    public void setOnChoiceListener(OnChoiceListener choiceListener){
        this.choiceListener = choiceListener;
    }
}
