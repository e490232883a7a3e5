/*
 * Gives screens a fixed creation order, plus a helper that hides the soft keyboard when the user
 * touches anything other than a text field.
 */
package ht.sview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the app's plain (non-AppCompat) screens: onCreate runs initViews (which sets the
 * content view), then initListeners, then initData.
 */
public abstract class BaseActivity extends Activity {

    protected Activity activity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init hooks so subclasses can use activity and context inside them.
        activity = this;
        context = this;
        initViews();
        initListeners();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * Hides the soft keyboard when any view under v that is not an EditText is touched.
     */
    public void bindHideKeyboardTouch(View v, final Activity activity) {
        if (v == null) {
            return;
        }
        // setOnTouchListener replaces any touch listener the view already had. Returning false
        // lets the touch go on to the view's own handling, so clicks still work.
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        // Only the children present now are bound; views added later get no listener.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                bindHideKeyboardTouch(((ViewGroup) v).getChildAt(i), activity);
            }
        }
    }
}
