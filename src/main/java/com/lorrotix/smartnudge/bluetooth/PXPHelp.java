/*
 * Help screen: a WebView that shows the English user manual and keeps the links it opens in
 * the same view through PXPHelpWebViewClient.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PXPHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.setWebViewClient(new PXPHelpWebViewClient(this));
		web.loadUrl("http://www.maker.example/guide.html");
		setContentView(web);
	}
}
