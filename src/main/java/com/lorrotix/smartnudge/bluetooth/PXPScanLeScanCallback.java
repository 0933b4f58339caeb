/*
 * LE scan callback. Each result that isConnectableAdvertisement rejects is posted to the UI thread
 * for a device check, and every other result is only logged.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class PXPScanLeScanCallback implements BluetoothAdapter.LeScanCallback {

	final PXPScan scan;

	PXPScanLeScanCallback(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord) {

		// Scan results can arrive off the main thread, so the list change is handed to
		// runOnUiThread instead of being made here.
		if (!scan.isConnectableAdvertisement(scanRecord))
			// add the device to the result list
			scan.runOnUiThread(new PXPScanDeviceCheckTask(this, device));
		else {

			Log.i("PXPScan", "device =" + device
					+ " is in Brodacast mode, hence not displaying");

		}

	}
}
