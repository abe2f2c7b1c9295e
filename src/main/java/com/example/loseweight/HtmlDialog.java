package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog that shows the web page at url, such as the help page.
 */
public class HtmlDialog extends Dialog {
	public WebView mWebView;

	public HtmlDialog(Context context, int theme, String url) {
		super(context, theme);
		setContentView(R.layout.htmldialog);
		mWebView = (WebView) findViewById(R.id.webview);
		// Pages that depend on JavaScript run it inside the dialog.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// links open in the dialog, not in a browser
		mWebView.setWebViewClient(new WebViewClient());
		// Loading starts in the constructor, before show.
		mWebView.loadUrl(url);
	}
}
