/*
 * Handles events from the service's GATT server. Alert level writes from a peer are rebroadcast as
 * level-change messages and answered when the peer asks, and connection changes are logged. A
 * missing server and a successfully added service are each reported by broadcast.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class ProximityGattServerCallback extends BluetoothGattServerCallback {

	final ProximityService service;

	ProximityGattServerCallback(final ProximityService proximityService) {
		service = proximityService;
	}

	@Override
	public void onCharacteristicWriteRequest(final BluetoothDevice device,
			final int requestId, final BluetoothGattCharacteristic characteristic,
			final boolean preparedWrite, final boolean responseNeeded,
			final int offset, final byte[] value) {
		Log.d(ProximityService.TAG,
				"onCharacteristicWriteRequest() - responseNeeded="
						+ responseNeeded);

		// Only the first byte is used as the alert level, so value must hold at least one byte.
		// preparedWrite is not consulted.
		final byte level = value[0];
		if (responseNeeded)
			service.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);

		ProximityService.broadcastValue(service,
				"com.lorrotix.proximity.gg.PROXIMITY_ALERT_LEVEL_CHANGED_MSG", level);
	}

	@Override
	public void onConnectionStateChange(final BluetoothDevice device,
			final int status, final int newState) {
		Log.e(ProximityService.TAG, "Server onConnectionStateChange ("
				+ device.getAddress() + ")");

		if (newState == BluetoothProfile.STATE_CONNECTED
				&& service.gattServer != null)
			Log.d(ProximityService.TAG, "newState connected");

		if (newState == BluetoothProfile.STATE_DISCONNECTED
				&& service.gattServer != null)
			Log.e(ProximityService.TAG, "newState disconnected");

		// This check runs for every state change, so a null gattServer reports failure whether the
		// peer connected or disconnected.
		if (service.gattServer == null) {
			Log.e(ProximityService.TAG, "mBluetoothGattServer is null");

			ProximityService
					.broadcastAction(service,
							"com.lorrotix.proximity.gg.SERVER_ADDSERVICE_FAILURE");
		}
	}

	@Override
	public void onServiceAdded(final int status, final BluetoothGattService service) {

		// The parameter named service hides the field, hence this.service for the owning
		// ProximityService. A non-success status sends nothing.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.w(ProximityService.TAG, "mBluetoothGatt = "
					+ this.service.gatt);

			ProximityService
					.broadcastAction(this.service,
							"com.lorrotix.proximity.gg.SERVER_ADDSERVICE_SUCCESS");
		}

	}

}
