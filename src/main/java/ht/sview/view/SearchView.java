/*
 * A search bar inflated from a layout, made of an EditText and a cancel button. Focus or a click
 * on the field puts it in edit mode: cursor shown, text aligned to the start, cancel button
 * visible. The cancel button clears the text, recenters it and calls OnSearchListener.onCancel. An
 * editor action calls onSearch with the typed text only when it is the search action. Every editor
 * action clears the edit-mode flag and hides the cursor.
 */
package ht.sview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;

public class SearchView extends LinearLayout implements TextView.OnEditorActionListener {
    /**
     * Tracks edit mode, so the click handler applies the edit-mode look only when the field is not
     * already in it.
     */
    private boolean isSearchChecked = false;
    private Button cancelButton;
    private EditText searchEdit;
    private OnSearchListener listener;

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_searchview, this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        searchEdit = (EditText) findViewById(R.id.edit_key);
        // The cursor stays hidden until the field gains focus or is clicked.
        searchEdit.setCursorVisible(false);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isSearchChecked = true;
                    cancelButton.setVisibility(View.VISIBLE);
                    searchEdit.setGravity(Gravity.START);
                    searchEdit.setCursorVisible(true);
                }
            }
        });
        searchEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearchChecked) {
                    isSearchChecked = true;
                    cancelButton.setVisibility(View.VISIBLE);
                    searchEdit.setGravity(Gravity.START);
                    searchEdit.setCursorVisible(true);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearchChecked = false;
                cancelButton.setVisibility(View.VISIBLE);
                searchEdit.setGravity(Gravity.CENTER);
                searchEdit.setCursorVisible(false);

                // setText(null) leaves the field empty.
                searchEdit.setText(null);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyWord = v.getText().toString();
            if (listener != null) {
                listener.onSearch(keyWord);
            }
        }
        isSearchChecked = false;
        searchEdit.setCursorVisible(false);
        return true;// 消耗掉事件
    }

    public interface OnSearchListener {
        void onCancel();

        void onSearch(String searchKey);
    }

    /**
     * Sets the text only; it neither enters edit mode nor calls the listener.
     */
    public void setSearchKey(String searchKey){
        searchEdit.setText(searchKey);
    }

    /**
     * Replaces any earlier listener; with null, cancel and search call nothing.
     */
    public void setOnSearchLisetner(OnSearchListener listener) {
        this.listener = listener;
    }
}
