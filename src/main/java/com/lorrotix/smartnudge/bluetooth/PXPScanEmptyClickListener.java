/*
 * Click listener for a scan screen view whose onClick takes no action at all.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;

class PXPScanEmptyClickListener implements View.OnClickListener {

	final PXPScan scan;

	PXPScanEmptyClickListener(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onClick(View v) {
	}

}
