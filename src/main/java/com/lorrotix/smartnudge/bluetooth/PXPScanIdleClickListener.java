/*
 * Click listener for a scan screen view whose onClick takes no action at all.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;

class PXPScanIdleClickListener implements View.OnClickListener {

	final PXPScan scan;

	PXPScanIdleClickListener(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onClick(View v) {
	}

}
