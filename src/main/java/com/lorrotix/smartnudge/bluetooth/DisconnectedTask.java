/*
 * Handles a disconnect broadcast on the UI thread. It stops the RSSI and threshold timers, resets
 * the scan, bond and find-phone flags, and shows the disconnected button images. It then
 * disconnects the service and either reports a requested disconnect or signals link loss once.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;

class DisconnectedTask implements Runnable {
	final GattEventReceiver receiver;

	DisconnectedTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Log.e("PXPMain", "PXP_DISCONNECT_MSG");
		receiver.activity.state = 21;
		if (PXPMain.rssiTask != null) {
			PXPMain.rssiTask.cancel();
		}
		if (PXPMain.rssiTimer != null) {
			PXPMain.rssiTimer.cancel();
		}
		if (PXPMain.thresholdTask != null) {
			PXPMain.thresholdTask.cancel();
		}
		if (PXPMain.thresholdTimer != null) {
			PXPMain.thresholdTimer.cancel();
		}
		if (receiver.activity.findMeState != 2) {
			receiver.activity.findMeState = 0;
		}
		// Clearing linkPrepared lets FirmwareReadTask's first-time setup run again on the next
		// connection.
		PXPMain.scanResult = false;
		PXPMain.linkPrepared = false;
		PXPMain.findingPhone = false;
		receiver.activity.pairConnectButton
				.setImageResource(R.drawable.scan_connect_button);
		receiver.activity.pairDisconnectButton
				.setImageResource(R.drawable.scan_disconnect_button_select);
		if (receiver.activity.proximityService != null) {
			receiver.activity.proximityService.disconnect();
		}
		// A requested reconnect goes to onDisconnectExecuted; otherwise onLinkLoss runs only while
		// linkLossReported is false, and setting it true blocks repeats until ConnectedTask clears it.
		if (PXPMain.reconnectRequested) {
			receiver.activity.onDisconnectExecuted();
		} else {
			if (!receiver.activity.linkLossReported) {
				receiver.activity.onLinkLoss();
				receiver.activity.linkLossReported = true;
			}
		}
		receiver.activity.updateDeviceView();

	}
}
