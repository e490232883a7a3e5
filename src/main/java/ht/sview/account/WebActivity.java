/*
 * Shows a web page inside a WebView under a top bar, with a progress bar tracking the load. The
 * "web_code" intent extra picks the page. Only code 1, which is also the default, sets a title and
 * URL, those of the registration agreement. onCreate sizes the status-bar spacer and finds the
 * views, then initWebView wires the back button and the clients and starts the load.
 */
package ht.sview.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ht.sview.R;
import ht.sview.util.ScreenHelper;
import ht.sview.view.NormalTopBar;

public class WebActivity extends AppCompatActivity {

    private String title = "";

    private WebView webView;
    private String url;
    private NormalTopBar topBar;
    private ProgressBar progressBar;
    private int webCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ScreenHelper.setTransparentStatusBar(WebActivity.this);

        topBar = (NormalTopBar) findViewById(R.id.topBar);
        View statusView = findViewById(R.id.statusView);
        LinearLayout.LayoutParams statusViewParam = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        // The status bar is made transparent, so this spacer takes the status bar's height to keep
        // the top bar below it.
        statusViewParam.height = ScreenHelper.getStatusBarHeight(WebActivity.this);
        statusView.setLayoutParams(statusViewParam);
        statusView.setBackgroundColor(getResources().getColor(R.color.theme_color));

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        // 1: registration agreement
        webCode = getIntent().getIntExtra("web_code", 1);
        if (webCode == 1){
            title = getResources().getString(R.string.reg_agreement);
            url = "https://api.app.example/service/user/userDeal";
        }

        topBar.setTitle(title);
        initWebView();

    }

    protected void initWebView() {
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and feeds the bar directly; onPageStarted shows
                // the bar and onPageFinished hides it.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is not applied, so the top bar keeps the title set in onCreate.
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the WebView reference once the activity is destroyed.
        webView = null;
    }
}
