/*
 * Shows the about page by loading the HTML file bundled in the app's assets into a WebView, with
 * JavaScript and zoom support turned on.
 */
package ht.sview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ht.sview.R;

/**
 * The "about" page inside PrivateManageActivity: the bundled about.html, as in AboutActivity.
 */
public class AboutFragment extends BaseFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		webView = (WebView) rootView.findViewById(R.id.id_aboutWeb);
		// Passing true also clears the disk cache, so the page is read from the asset each time
		// the view is built.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		webView.loadUrl("file:///android_asset/about.html");
		return rootView;
	}
}
