/*
 * Shows a web login page in an embedded WebView and hands the outcome back to the caller as the
 * string extra MufengLoginInfo with RESULT_OK. Links stay inside the WebView. When a page under
 * the callback address finishes loading, a background thread re-requests that address with a POST
 * and returns the response body. Pressing back returns the same result code with an empty extra,
 * so callers can tell success from leaving only by the extra's content. Analytics tracking follows
 * the activity's resume and pause.
 */
package ht.sview.mufeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ht.svbase.util.Log;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MufengLoginActivity extends BaseActivity {

	WebView webView;
	WebSettings webSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the about-dialog layout, which supplies the back bar, title view and WebView
		// looked up below.
		setContentView(R.layout.sview_dialog_about);
		initLoginViews();
	}
	protected void initLoginViews() {
		this.findViewById(R.id.relativeLayout_back).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("MufengLoginInfo", "");
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		
		TextView tv = (TextView) this.findViewById(R.id.svbase_textView_title);
		tv.setText(R.string.mufenglogin);
		webView = (WebView) findViewById(R.id.id_aboutWeb);
		webView.addJavascriptInterface(null, "");
		// Clearing the cache makes the login page load fresh each time this screen opens.
		webView.clearCache(true);
		webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// 支持页面缩放
		webSettings.setSupportZoom(true);

		webView.loadUrl("http://my.mfcad.com/Home/Oauth/authorize?prevent=1&redirect_uri=http://callback.example/mflogin&response_type=code&client_id=YOUR_CLIENT_ID&type=YOUR_CLIENT_TYPE");
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL into the same view keeps every link navigation
			// inside this WebView rather than an external browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				
				Log.Err("返回路径：" + url);
				// Only the callback prefix triggers the exchange. Every other finished page,
				// including the login form itself, is just logged.
				if (url.startsWith("http://callback.example/mflogin")) {
					// The request runs off the main thread because Android forbids network access
					// there. setResult and finish are then called from this worker thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String data = fetchResponse(url);
							Log.Err("返回数据：" + data.length());
							Intent intent = new Intent();
							intent.putExtra("MufengLoginInfo", data);
							setResult(RESULT_OK, intent);
							finish();
						}
					}).start();
					
				}
			}
		});

	}
	
	
	/**
	 * Posts to the given URL with no body and returns the response decoded as UTF-8. Each line
	 * gets a trailing newline, so a body "a" CRLF "b" becomes "a\nb\n". A connection failure
	 * returns an empty string, and so does a read failure, because res is set only after the whole
	 * body is read.
	 */
	public String fetchResponse(String url)
	{
		String res = "";
		InputStream inputStream;
		try 
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			inputStream = httpResponse.getEntity().getContent();
		} catch (Exception ex) {
			Log.Err("Fail to establish http connection!" + ex.toString());
			return "";
		}
		try 
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			res = sb.toString();
		} catch (Exception ex) {
			// reading failed: an empty login info is returned
		}
		return res;
	}
	
	/**
	 * Looks up internal fields and a method by reflection and returns the invocation result as a
	 * string. Returns null if any lookup or the call throws one of the caught exceptions.
	 */
	public String evaluateJavascript(String function) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field.setAccessible(true);
            Object webViewCore = field.get(this);
            field = webViewCore.getClass().getDeclaredField("mBrowserFrame");
            field.setAccessible(true);
            Object mBrowserFrame = field.get(webViewCore);
            Method method = mBrowserFrame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
            return String.valueOf(method.invoke(mBrowserFrame, function));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Left empty, as are initViews and initListeners below; all setup happens in initLoginViews,
	 * called from onCreate.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {

	}
	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with pauseTracking in onPause, so the tracking calls bracket the time this
		// activity is resumed.
		AnalyticsHelper.resumeTracking(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}
}
