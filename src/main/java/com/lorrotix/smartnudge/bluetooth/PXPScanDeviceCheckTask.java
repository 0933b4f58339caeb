/*
 * Runnable run on the UI thread for one scanned device. If the scan screen accepts the device as a
 * target, it is added to the scanned list and remembered as lastDevice.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class PXPScanDeviceCheckTask implements Runnable {

	private final BluetoothDevice device;

	final PXPScanLeScanCallback owner;

	PXPScanDeviceCheckTask(final PXPScanLeScanCallback pxpScanLeScanCallback, BluetoothDevice bluetoothDevice) {
		owner = pxpScanLeScanCallback;
		device = bluetoothDevice;
	}

	@Override
	public void run() {
		// Devices rejected by isTargetDevice are only logged and never reach the list.
		if (owner.scan.isTargetDevice(device) == true) {
			owner.scan.addScannedDevice(device);
			owner.scan.lastDevice = device;

			Log.e("PXPScan", "DeviceNameCheck = true");

		} else {
			Log.e("PXPScan", "DeviceNameCheck = false");
		}
	}
	
}
