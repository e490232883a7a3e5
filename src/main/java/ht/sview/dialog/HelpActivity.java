/*
 * Shows the help page in a WebView under a title bar whose back control closes the activity, and
 * picks a Chinese or English HTML asset from the device locale. All view setup happens once in
 * initViews, after the layout is set. Analytics tracking is resumed and paused along with the
 * activity.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.util.AnalyticsHelper;

import java.util.Locale;

public class HelpActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sview_dialog_help);
		initViews();
	}
	
	protected void initViews(){
		findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.svbase_textView_title);
		titleTextView.setTextColor(getResources().getColor(R.color.white));
		titleTextView.setText(R.string.help);
		webView = (WebView) findViewById(R.id.id_helpWeb);
		webView.addJavascriptInterface(null,"");
		webView.clearCache(true);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		Locale l = Locale.getDefault();
		String cn = l.getCountry();
		// Only the country code is tested. Any locale with country CN gets the Chinese page, while
		// a Chinese-language locale with another country or no country gets the English one.
		if("CN".equals(cn)){
			webView.loadUrl("file:///android_asset/help_zh.html");
		}else{
			webView.loadUrl("file:///android_asset/help_en.html");
		}
	}
	WebView webView;
	WebSettings webSettings;
	
	@Override
    protected void onResume() {
    	super.onResume();
    	AnalyticsHelper.resumeTracking(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	AnalyticsHelper.pauseTracking(this);
    }
}
