/*
 * Toggles LE scanning from a button. Scanning is allowed only when no alert is silenced, no
 * session is active and no device is bonded; each refusal shows a toast instead.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;
import android.widget.Toast;

class PXPScanToggleClickListener implements View.OnClickListener {

	final PXPScan scan;

	PXPScanToggleClickListener(PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onClick(View v) {

		if (!PXPMain.alertSilenced && !PXPMain.sessionActive) {

			if (!scan.bonded) {

				// The scanning flag is set before discovery starts and cleared before the scan
				// stops, so a second click reverses the first.
				if (!scan.scanning) {
					scan.scanning = true;

					Toast.makeText(scan, "Push Device button over 3 secs.",
							Toast.LENGTH_LONG).show();

					scan.startLeDiscovery();

				} else if (scan.scanning == true) {
					scan.scanning = false;
					scan.bluetoothAdapter.stopLeScan(scan.leScanCallback);
					Toast.makeText(scan, "Scanning canceled",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(scan, "First, delete Paired Device.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(scan,
					"Instead of scanning, please push  button over 3 secs.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
}
