/*
 * Keeps every link inside the same WebView: each requested URL is loaded there, and returning true
 * stops the system from handling it.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SupportWebViewClient extends WebViewClient {

	final Support support;

	SupportWebViewClient(Support support) {
		this.support = support;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
