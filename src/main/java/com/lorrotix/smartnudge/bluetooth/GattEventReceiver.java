/*
 * Turns GATT broadcast intents into UI-thread work for the activity. onReceive compares the
 * intent's action with a fixed set of action strings. For each match it builds a Runnable task
 * that holds this receiver and any value read from the intent, and posts it with runOnUiThread.
 * The tasks then read and write the activity's fields and PXPMain's static fields, so those
 * changes all happen on the UI thread. On the receiving thread only logging, reading extras and
 * the discoverServices call happen.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives GATT broadcasts and hands their handling to the UI thread of the
 * activity.
 */
class GattEventReceiver extends BroadcastReceiver {
	/**
	 * Every task created here reaches the activity through this field as receiver.activity.
	 */
	final PXPMain activity;

	GattEventReceiver(final PXPMain activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The checks below are separate ifs, but each compares against a different string literal,
		// so at most one branch runs for an intent.
		final String action = intent.getAction();

		if (action.equals("com.lorrotix.proximity.gg.ACTION_GATT_CONNECTED")) {
			Log.e("PXPMain", "ACTION_GATT_CONNECTED");
			activity.runOnUiThread(new ConnectedTask(this));
		}

		if (action.equals("com.lorrotix.proximity.gg.ACTION_GATT_DISCONNECTED")) {
			Log.e("PXPMain", "ACTION_GATT_DISCONNECTED");
			activity.runOnUiThread(new DisconnectedTask(this));
		}

		if (action.equals("com.lorrotix.proximity.gg.ACTION_GATT_SERVICES_DISCOVERED")) {
			Log.e("PXPMain", "ACTION_GATT_SERVICES_DISCOVERED");
			// Discovery is started here, before posting; the posted task's run has an empty body.
			activity.proximityService.discoverServices();
			activity.runOnUiThread(new ServicesDiscoveredTask(this));
		}

		if (action.equals("com.lorrotix.proximity.gg.ACTION_GATT_FIRMWARE_REVISION_READ")) {
			Log.e("PXPMain", "ACTION_GATT_FIRMWARE_REVISION_READ");
			activity.runOnUiThread(new FirmwareReadTask(this));
		}

		if (action.equals("com.lorrotix.proximity.gg.ACTION_DATA_AVAILABLE")) {
			Log.e("PXPMain", "ACTION_DATA_AVAILABLE");
			// The array may be null when the extra is missing; BatteryLevelTask then leaves the
			// icon alone.
			final byte[] data = intent.getByteArrayExtra("com.lorrotix.proximity.gg.EXTRA_DATA");
			activity.runOnUiThread(new BatteryLevelTask(this, data));

		}

		if (action.equals("com.lorrotix.proximity.gg.DEVICE_DOES_NOT_SUPPORT_UART")) {
			// Devices without UART support are not handled.
		}

		if (action.equals("com.lorrotix.proximity.gg.GATT_CHARACTERISTIC_RSSI_MSG")) {
			// A missing extra yields 0, which RssiTask treats as no reading and skips.
			int rssi = intent.getIntExtra("com.lorrotix.proximity.gg.EXTRA_VALUE", 0);
			Log.e("PXPMain", "GATT_CHARACTERISTIC_RSSI_MSG");

			activity.runOnUiThread(new RssiTask(this, rssi));
		}

		if (action.equals("com.lorrotix.proximity.gg.SERVER_ADDSERVICE_SUCCESS")) {
			Log.e("PXPMain", "SERVER_ADDSERVICE_SUCCESS");
			activity.runOnUiThread(new ServerAddServiceSuccessTask(this));
		}

		if (action.equals("com.lorrotix.proximity.gg.SERVER_ADDSERVICE_FAILURE")) {
			Log.e("PXPMain", "SERVER_ADDSERVICE_FAILURE");
			activity.runOnUiThread(new ServerAddServiceFailureTask(this));
		}
		
		if (action.equals("com.lorrotix.proximity.gg.PROXIMITY_ALERT_LEVEL_CHANGED_MSG")) {
			// A missing extra yields 0, which makes ProximityAlertTask cancel notification 2.
			int alertLevel = intent.getIntExtra("com.lorrotix.proximity.gg.EXTRA_VALUE", 0);
			Log.e("PXPMain", "PROXIMITY_ALERT_LEVEL_CHANGED_MSG");

			activity.runOnUiThread(new ProximityAlertTask(this, alertLevel));
		}

	}
}
