/*
 * Receives GATT client events for the proximity service and turns them into local broadcasts:
 * characteristic data, connection changes, RSSI readings and service discovery. Successful
 * discovery starts a firmware revision read, and that read's result leads either to a broadcast or
 * to another read. The service's connectionState is updated here as connections open and close.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class ProximityGattCallback extends BluetoothGattCallback {

	final ProximityService service;

	ProximityGattCallback(final ProximityService proximityService) {
		service = proximityService;
	}

	/**
	 * Indicates a characteristic value change to us and forwards it as a
	 * data broadcast.
	 */
	@Override
	public void onCharacteristicChanged(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		ProximityService.broadcastCharacteristic(service,
				"com.lorrotix.proximity.gg.ACTION_DATA_AVAILABLE",
				characteristic);
	}

	@Override
	public void onCharacteristicRead(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic, final int status) {
		Log.d(ProximityService.TAG, "onCharacteristicRead() : "
				+ characteristic.getUuid() + ", status=" + status);

		// On success, the characteristic UUID picks the action: TX power results are dropped,
		// firmware revision sends a plain action, and battery level is sent with its data.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d(ProximityService.TAG, "onCharacteristicRead() : "
					+ characteristic.getUuid());

			if (ProximityService.txPowerLevelChar.equals(characteristic
					.getUuid()))
				return;

			else if (ProximityService.firmwareRevisionChar
					.equals(characteristic.getUuid())) {
				ProximityService
						.broadcastAction(
								service,
								"com.lorrotix.proximity.gg.ACTION_GATT_FIRMWARE_REVISION_READ");
			} else if (ProximityService.batteryLevelChar.equals(characteristic
					.getUuid())) {
				ProximityService.broadcastCharacteristic(service,
						"com.lorrotix.proximity.gg.ACTION_DATA_AVAILABLE",
						characteristic);
			}

		} else {

			// A failed firmware revision read is logged and retried at once, and each further
			// failure retries again. Failed reads of other characteristics are ignored.
			if (ProximityService.firmwareRevisionChar.equals(characteristic
					.getUuid())) {
				service.logError("firmware revision charateristic : status = failure");
				service.readFirmwareRevision();
			}
		}
	}

	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt,
			final int status, final int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.connectionState = BluetoothProfile.STATE_CONNECTED;
			ProximityService.broadcastAction(service,
					"com.lorrotix.proximity.gg.ACTION_GATT_CONNECTED");

			Log.i(ProximityService.TAG, "Connected to GATT server.");
			// discoverServices is called inside this log message, so removing the log line would
			// also stop service discovery.
			Log.i(ProximityService.TAG,
					"Attempting to start service discovery:"
							+ service.gatt.discoverServices());
		}

		else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			Log.i(ProximityService.TAG, "Disconnected from GATT server.");
			ProximityService.broadcastAction(service,
					"com.lorrotix.proximity.gg.ACTION_GATT_DISCONNECTED");
		}
	}

	@Override
	public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi,
			final int status) {
		// Only successful reads are broadcast; a failed RSSI read produces no message.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			ProximityService.broadcastValue(service,
					"com.lorrotix.proximity.gg.GATT_CHARACTERISTIC_RSSI_MSG",
					rssi);
		}
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.w(ProximityService.TAG, "mBluetoothGatt = "
					+ service.gatt);
			ProximityService
					.broadcastAction(service,
							"com.lorrotix.proximity.gg.ACTION_GATT_SERVICES_DISCOVERED");

			// The firmware read is requested only after the services-discovered broadcast has gone
			// out.
			service.readFirmwareRevision();
		} else {
			Log.w(ProximityService.TAG, "onServicesDiscovered received: "
					+ status);
		}
	}
}
