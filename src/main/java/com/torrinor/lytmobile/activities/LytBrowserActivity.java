package com.torrinor.lytmobile.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;

/**
 * Shows a page in a WebView. Both the URL and TITLE extras are required, because getExtras()
 * returns null when the intent has no extras.
 */
public class LytBrowserActivity extends LYTBasicActivityWithoutSlidingMenu {

	/**
	 * Intent extra keys for the page address and the page title.
	 */
	public static String URL = "TAG_URL";
	public static String TITLE = "TAG_TITLE";

	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_browser);
		String title = getIntent().getExtras().getString(TITLE);
		setTitle(title);
		WebView clientWebView = (WebView) findViewById(R.id.web_engine);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		clientWebView.setWebChromeClient(new ProgressChromeClient());
		clientWebView.setWebViewClient(new LytBrowserClient());
		String url = getIntent().getExtras().getString(URL);
		// Activar JavaScript
		clientWebView.getSettings().setJavaScriptEnabled(true);
		clientWebView.loadUrl(url);
	}

	private class LytBrowserClient extends WebViewClient {
		/**
		 * Returning true after loading the link here keeps navigation inside this view instead of
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Cargar la url en este mismo WebView
			view.loadUrl(url);
			return true;
		}
	}

	private class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			// Obtenim el estat actual de la visibilitat del progrés bar.
			int currentVisibility = mProgressBar.getVisibility();

			// Si el progrés és menor que el 100% i la vista és oculta mostrem la
			// progressBar.
			if ((newProgress < 100) && (currentVisibility != View.VISIBLE)) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// Si el progrés és el 100% i la progressBar és visible l'amaguem.
			else if ((newProgress == 100)
					&& (currentVisibility != View.GONE)) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

}
