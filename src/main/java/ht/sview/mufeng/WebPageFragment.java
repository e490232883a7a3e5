/*
 * Shows one fixed home page in a WebView with JavaScript on and a bridge object exposed to page
 * scripts as SViewApp. Links to the home page's host load in place, and links to any other host go
 * to the system through an ACTION_VIEW intent. Load errors and long presses are reported through
 * showMessage. Analytics page timing is paired with onResume and onPause, and suspendPayListener
 * and resumePayListener let a caller stop and restart that timing, with the suspended flag keeping
 * the lifecycle calls from doubling it.
 */
package ht.sview.mufeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageFragment extends Fragment {
    private View rootView;
    private WebView webView;
    public static volatile boolean enabled = true;
    /**
     * The home page that initWebView loads; its host also decides which clicked links stay inside
     * this WebView.
     */
    private String url = "http://my.portal.example/Home/Sview/index";
    private Activity activity;
    /**
     * While true, onResume and onPause skip their analytics calls, so timing stays stopped until
     * resumePayListener clears the flag.
     */
    private boolean suspended = false;  //是否暂时停止页面计时器
    private static final String TAG = "mob";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout is kept across onCreateView calls and reused instead of being
        // inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sview_dialog_webpage, null);
        }
        // A reused view may still be attached to an earlier container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The activity must be captured before initWebView, because the JavaScript bridge, the
        // external-link intent and showMessage all use it.
        activity = getActivity();
        initWebView();
        return rootView;
    }

    /**
     * 初始化WebView
     */
    public void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        // 启用javascript
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        // Cached content is preferred over the network, but clearCache further down empties the
        // cache before the first load.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Scripts on the loaded page can call MufengJsBridge methods through the global name
        // SViewApp.
        webView.addJavascriptInterface(new MufengJsBridge(activity), "SViewApp");

        // 设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
        // 设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts are compared case-insensitively; a link with no host, such as a mailto
                // link, gives null here, fails the comparison and is sent outside.
                Uri target = Uri.parse(url);
                String homeHost = Uri.parse(WebPageFragment.this.url).getHost();
                if (homeHost != null && homeHost.equalsIgnoreCase(target.getHost())) {
                    // Returning false lets the WebView load same-host pages itself.
                    return false;
                }
                // 外部页面交给系统浏览器打开
                try {
                    // With no activity the link is dropped, but true is still returned, so the
                    // WebView does not load it.
                    if (activity != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
                    }
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no activity for " + url);
                }
                return true;
            }

            // 报告错误信息
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showMessage("Oh no! " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

        });
        //设置 webView 的长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                showMessage("元素类型：" + result.getType());
                // Returning false leaves the default long-press handling in place after the
                // message.
                return false;
            }
        });

        webView.clearCache(true);
        webView.loadUrl(url);
    }

    //清除缓存并重新加载网页
    public void reload() {
        // Does nothing if called before onCreateView has created the WebView.
        if(null!=webView){
            webView.clearCache(true);
            webView.reload();
        }
    }

    public void placeholder() {

    }


    public void showMessage(String msg) {
        UIHelper.showMacroMessage(activity, msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!suspended) {
            AnalyticsHelper.pageStart(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("mob", "onPause:  mufeng");
        if (!suspended) {
            AnalyticsHelper.pageEnd(this);
        }
    }

    /**
     * 暂时停止统计页面计时
     */
    public void suspendPayListener() {
        // Ends the current timing at once; the flag then stops onPause from ending it a second
        // time.
        AnalyticsHelper.pageEnd(this);
        suspended = true;
    }

    /**
     * 恢复页面跟踪
     */
    public void resumePayListener() {
        // The flag is cleared so that later onResume and onPause calls track the page again.
        suspended = false;
        AnalyticsHelper.pageStart(this);
    }

}
