/*
 * An inline rename form laid out like an input dialog. The constructor inflates the alert layout,
 * hides the message text, shows the edit box with a clear button, and routes all three buttons
 * through one onClick. OK and cancel go to an optional RenameListener, while the clear button
 * empties the field itself. A TextWatcher keeps the clear button visible only while the field has
 * text and logs when a slash is typed; callers read the result with getEditContent.
 */
package ht.sview.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;

/**
 * 修改弹窗 类似alertDialog 或 inputDialog
 */
public class RenameView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "RenameDialog";
    /**
     * Kept for the resource lookups in setTitle, setEditContent, setYes and setCancel.
     */
    private Context context;
    private TextView titleView;
    private TextView contentView;
    private EditText editText;
    private TextView cancelView;
    private TextView okView;
    private LinearLayout editLayout;
    public Button deleteButton;
    private RenameListener renameListener;

    public RenameView(Context context) {
        this(context, null);
    }

    public RenameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.view_alert_dialog, this);
        titleView = (TextView) findViewById(R.id.alert_dialog_title_tv);
        contentView = (TextView) findViewById(R.id.alert_dialog_content_tv);
        editText = (EditText) findViewById(R.id.alert_dialog_edit_content_tv);
        cancelView = (TextView) findViewById(R.id.alert_dialog_cancel_btn);
        okView = (TextView) findViewById(R.id.alert_dialog_ok_btn);
        editLayout = (LinearLayout) findViewById(R.id.alert_dialog_edit_content_linelayout);
        deleteButton = (Button) findViewById(R.id.alert_dialog_edit_content_deleteBtn);

        contentView.setVisibility(GONE);
        editLayout.setVisibility(VISIBLE);
        editText.setVisibility(VISIBLE);
        // The clear button starts out visible even while the field is empty; editWatcher only
        // adjusts it after the first text change.
        deleteButton.setVisibility(VISIBLE);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // editWatcher is a field initializer, and those run before this constructor body, so it is
        // already non-null here.
        editText.addTextChangedListener(editWatcher);

    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, so they are told apart by view id.
        switch (v.getId()) {
            case R.id.alert_dialog_edit_content_deleteBtn:
                // Clearing goes through setEditContent, so the watcher fires and hides the clear
                // button.
                setEditContent("");
                break;
            case R.id.alert_dialog_cancel_btn:
                if (renameListener != null) {
                    renameListener.onCancel();
                }
                break;
            case R.id.alert_dialog_ok_btn:
                if (renameListener != null) {
                    renameListener.onOk();
                }
                break;
            default:
                break;
        }
    }


    TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only logs; the slash stays in the text and the edit is not blocked.
            if (getEditContent().contains("/")) Log.d(TAG, "beforeTextChanged: 含有非法字符!");


        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getEditContent() != null && !getEditContent().equals("")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else deleteButton.setVisibility(View.INVISIBLE);


        }
    };


    public void setTitleVisible(boolean visible) {
        if (visible) titleView.setVisibility(View.VISIBLE);
        else titleView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int id) {
        titleView.setText(context.getResources().getString(id));
    }

    public void setEditContent(String content) {
        editText.setText(content);
        // Puts the cursor after the last character; content must not be null because its length is
        // read.
        editText.setSelection(content.length());
    }

    public void setEditContent(int id) {
        // Unlike the String overload, this does not move the cursor explicitly.
        editText.setText(context.getResources().getString(id));

    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setYes(int id) {
        okView.setText(context.getResources().getString(id));
    }

    public void setCancel(int id) {
        cancelView.setText(context.getResources().getString(id));
    }


    public void setOnRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }


    public interface RenameListener {
        void onOk();

        void onCancel();
    }


}
