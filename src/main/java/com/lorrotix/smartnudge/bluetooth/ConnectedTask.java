/*
 * Handles a connect broadcast on the UI thread. It sets state 20, clears the link-loss and
 * reconnect flags, and cancels notifications and any pending reconnect timers. If a silenced alert
 * or active session was flagged, it stores the bonded flag in preferences. It then refreshes the
 * device view.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class ConnectedTask implements Runnable {
	final GattEventReceiver receiver;

	ConnectedTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Log.e("PXPMain", "PXP_CONNECT_MSG");
		receiver.activity.state = 20;
		// Clearing linkLossReported lets DisconnectedTask signal link loss once on the next
		// disconnect.
		receiver.activity.linkLossReported = false;
		PXPMain.reconnectRequested = false;
		PXPMain.notificationManager.cancelAll();
		receiver.activity.linkLost = false;
		// These statics may never have been created, hence a null check before each cancel.
		if (PXPMain.reconnectTask != null) {
			PXPMain.reconnectTask.cancel();
		}
		if (PXPMain.reconnectTimer != null) {
			PXPMain.reconnectTimer.cancel();
		}
		if (PXPMain.secondCountdown != null) {
			PXPMain.secondCountdown.cancel();
		}

		// Both flags are cleared and "isbond" is written only when at least one was set; otherwise
		// the stored value is left as it was.
		if (PXPMain.alertSilenced || PXPMain.sessionActive) {
			if (PXPMain.alertSilenced) {
				PXPMain.alertSilenced = false;
			}
			if (PXPMain.sessionActive) {
				PXPMain.sessionActive = false;
			}
			((AppRange) receiver.activity.getApplicationContext()).isBonded = true;
			SharedPreferences settings = receiver.activity.getSharedPreferences(
					"PXPMonitor", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("isbond",
					((AppRange) receiver.activity.getApplicationContext()).isBonded);

			// commit writes synchronously, so the flag is stored before the view refresh below.
			editor.commit();
		}

		// A findMeState of 2 survives a connect; FirmwareReadTask is where it is reset.
		if (receiver.activity.findMeState != 2) {
			receiver.activity.findMeState = 0;
		}

		receiver.activity.updateDeviceView();

	}
}
