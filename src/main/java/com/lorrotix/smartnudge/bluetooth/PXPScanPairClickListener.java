/*
 * Dialog button handler for one device. It opens Bluetooth settings, removes that device's bond
 * through removeBond, then cancels the scan screen's alert dialog.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

class PXPScanPairClickListener implements DialogInterface.OnClickListener {

	private final BluetoothDevice device;

	final PXPScan scan;

	PXPScanPairClickListener(final PXPScan pxpScan,
			BluetoothDevice bluetoothDevice) {
		scan = pxpScan;
		device = bluetoothDevice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		scan.openBluetoothSettings();
		scan.removeBond(device);
		scan.alertDialog.cancel();
	}
	
}
