/*
 * Splash screen that PXPMain opens at start. It shows the title image and closes itself after
 * two seconds through LogoFinisher.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class LogoLorroTix extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.titlebar_main);
		setContentView(logo);
		new Handler(Looper.getMainLooper()).postDelayed(new LogoFinisher(this), 2000);
	}
}
