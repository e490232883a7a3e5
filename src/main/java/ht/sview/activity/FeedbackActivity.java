/*
 * Shows the feedback form inside a plain titled page. The title text and back button are set here,
 * and the form itself is FeedbackFragment placed in the layout's container.
 */
package ht.sview.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.fragment.FeedbackFragment;

/**
 * The feedback page opened from the settings and the drawing menu: FeedbackFragment under a title
 * bar with a back button.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        ((TextView) findViewById(R.id.svbase_textView_title)).setText(R.string.my_advice);
        findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment it already had, so adding it
        // only on a first creation avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, new FeedbackFragment()).commit();
        }
    }
}
