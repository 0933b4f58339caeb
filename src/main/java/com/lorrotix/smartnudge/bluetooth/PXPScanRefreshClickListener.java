/*
 * Click handler that opens the scan screen's delete dialog for the currently paired device,
 * scan.pairedDevice.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;

class PXPScanRefreshClickListener implements View.OnClickListener {

	final PXPScan scan;

	PXPScanRefreshClickListener(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onClick(View v) {
		scan.showDeleteDialog(scan.pairedDevice);
	}

}
