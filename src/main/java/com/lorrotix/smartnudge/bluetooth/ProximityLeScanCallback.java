/*
 * Scan callback that reports every device it finds. It logs the address through logError, then
 * broadcasts the address, signal strength and raw scan record as a device-found message.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ProximityLeScanCallback implements BluetoothAdapter.LeScanCallback {

	final ProximityService service;

	ProximityLeScanCallback(final ProximityService service) {
		this.service = service;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord) {
		service.logError("device: " + device.getAddress() + " found");
		service.broadcastDevice(
				"com.lorrotix.proximity.gg.GATT_DEVICE_FOUND_MSG",
				device.getAddress(), rssi, scanRecord);
	}
}
