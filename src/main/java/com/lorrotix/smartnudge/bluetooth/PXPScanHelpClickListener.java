/*
 * Help button click handler. It restores the button's normal image, undoing the pressed image set
 * by the touch listener, and opens the Support screen.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

class PXPScanHelpClickListener implements View.OnClickListener {

	private final ImageButton button;
	final PXPScan scan;

	PXPScanHelpClickListener(PXPScan pxpScan, ImageButton ib) {
		scan = pxpScan;
		button = ib;
	}

	@Override
	public void onClick(View v) {
		button.setImageResource(R.drawable.titlebar_help_button);
		final Intent supportIntent = new Intent(scan, Support.class);
		scan.startActivity(supportIntent);
	}
	
}
