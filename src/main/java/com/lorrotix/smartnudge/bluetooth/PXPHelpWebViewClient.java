/*
 * Web view client for the help screen that loads every requested URL in the same WebView and
 * returns true to mark it handled.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PXPHelpWebViewClient extends WebViewClient {

	final PXPHelp help;

	PXPHelpWebViewClient(final PXPHelp pxpHelp) {
		help = pxpHelp;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		view.loadUrl(url);

		return true;
	}
	
}
