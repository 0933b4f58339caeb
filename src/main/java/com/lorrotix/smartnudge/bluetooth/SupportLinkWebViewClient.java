/*
 * Web view client for Support that loads each clicked URL into the current WebView and returns
 * true, so no other app opens it.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SupportLinkWebViewClient extends WebViewClient {

	final Support support;

	SupportLinkWebViewClient(Support support) {
		this.support = support;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
