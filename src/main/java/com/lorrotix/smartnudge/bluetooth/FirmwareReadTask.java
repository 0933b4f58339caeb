/*
 * Treats the firmware-revision read as the point where the link is ready. It sets state 10 and
 * service mode 1, and stores the bonded device's address in the application object. It also clears
 * a findMeState of 2 along with its notification and icons. Only once per connection does it reset
 * range tracking and, a second later, start polling.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;

class FirmwareReadTask implements Runnable {
	final GattEventReceiver receiver;

	FirmwareReadTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.state = 10;
		receiver.activity.proximityService.setMode(1);
		((AppRange) receiver.activity.getApplicationContext()).deviceAddress = receiver.activity.bondedDevice
				.getAddress();
		if (receiver.activity.findMeState == 2) {
			receiver.activity.findMeState = 0;
			PXPMain.notificationManager.cancelAll();
			receiver.activity.findMeButton
					.setImageResource(R.drawable.find_me_button_no);
			receiver.activity.antennaIcon
					.setImageResource(R.drawable.antenna008);
		}
		// linkPrepared guards a once-per-connection block: it is set true here and reset by
		// DisconnectedTask, so later reads during the same connection skip it.
		if (!PXPMain.linkPrepared) {
			PXPMain.scanResult = false;
			PXPMain.linkPrepared = true;
			PXPMain.findingPhone = false;
			receiver.activity.findMeState = 0;
			receiver.activity.missedCount = 0;
			receiver.activity.inRange = true;
			receiver.activity.pairConnectButton
					.setImageResource(R.drawable.scan_connect_button_select);
			receiver.activity.pairDisconnectButton
					.setImageResource(R.drawable.scan_disconnect_button);

			// preparing is true only across the one-second pause, which is posted to the UI thread
			// rather than slept on it and replaces a pause still pending from an earlier link;
			// polling starts after it unless the link went down or the screen was destroyed.
			PXPMain.preparing = true;
			receiver.activity.preparingHandler.removeCallbacksAndMessages(null);
			receiver.activity.preparingHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PXPMain.preparing = false;
					if (receiver.activity.state != 10 || receiver.activity.isDestroyed())
						return;
					Log.e("PXPMain", receiver.activity.thresholdEnable.isChecked()
							+ " in PXP_REFRESH");
					// With the threshold switch checked, RSSI polling starts and RssiTask drives the
					// antenna icon; unchecked, the icon is fixed at antenna001. Threshold polling starts
					// in both cases.
					if (receiver.activity.thresholdEnable.isChecked()) {
						receiver.activity.startRssiPolling();
					} else {
						receiver.activity.antennaIcon
								.setImageResource(R.drawable.antenna001);
					}
					receiver.activity.startThresholdPolling();
				}
			}, 1000);
		}
		receiver.activity.updateDeviceView();

	}
}
