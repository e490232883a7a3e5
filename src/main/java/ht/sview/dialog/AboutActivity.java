/*
 * Shows the about page: a title bar whose back control closes the activity, and a WebView that
 * loads a bundled HTML asset with JavaScript and zoom enabled. Setup runs once from onCreate
 * through initAboutPage. onResume and onPause bracket the visible period with analytics tracking
 * calls.
 */
package ht.sview.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;

/**
 * 
 *关于页面
 *
 */

public class AboutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initAboutPage looks up its views, or findViewById returns
		// null.
		this.setContentView(R.layout.sview_dialog_about);
		// The base class hooks are empty here, so all view setup happens in initAboutPage.
		initAboutPage();
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void initListeners() {
		
	}
	
	@Override
	protected void initData() {
		
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	// Paired with pauseTracking in onPause so that each visible period is tracked from resume
    	// to pause.
    	AnalyticsHelper.resumeTracking(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	AnalyticsHelper.pauseTracking(this);
    }
	
	
	protected void initAboutPage(){
		findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.svbase_textView_title);
		titleTextView.setTextColor(getResources().getColor(R.color.white));
		titleTextView.setText(R.string.about);
		webView = (WebView) findViewById(R.id.id_aboutWeb);
		webView.addJavascriptInterface(null,"");
		// Passing true also clears the disk cache, so the page is read from the asset each time
		// the activity opens.
		webView.clearCache(true);
		settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		webView.loadUrl("file:///android_asset/about.html");
	}
	private WebView webView;
	WebSettings settings;
}
