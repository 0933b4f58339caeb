/*
 * Turns one RSSI reading into UI state. The negated reading picks one of eight antenna icons. A
 * reading weaker than the application's threshold increments missedCount. Once the count
 * passes missLimit while in range and not already finding the phone, an out-of-range alert starts.
 * Any reading at or above the threshold calls cancelFindAlert instead.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;

class RssiTask implements Runnable {
	final GattEventReceiver receiver;
	private final int rssi;

	RssiTask(GattEventReceiver receiver, int rssi) {
		this.receiver = receiver;
		this.rssi = rssi;
	}

	@Override
	public void run() {
		// 0 is the default for a missing value, so such a broadcast changes nothing.
		if (rssi != 0) {
			// The cast keeps the low 16 bits; a typical -72 stays -72, making rssiMagnitude 72.
			short reading = (short) rssi;
			receiver.activity.rssiMagnitude = -reading;
			// Above 50 the icon bands are five wide: rssiMagnitude 72 falls in 71 to 75 and shows
			// antenna005. Values from 1 to 55 all show antenna001. An rssiMagnitude of 0 or below
			// matches no branch and leaves the icon unchanged.
			Log.e("PXPMain", "" + reading);
			// Resetting just below Integer.MAX_VALUE keeps the increment below from overflowing.
			if (receiver.activity.missedCount > Integer.MAX_VALUE - 1)
				receiver.activity.missedCount = 0;
			// Pick the antenna icon from the signal strength.
			if (receiver.activity.rssiMagnitude > 0
					&& receiver.activity.rssiMagnitude < 51) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna001);
			} else if (receiver.activity.rssiMagnitude > 50
					&& receiver.activity.rssiMagnitude < 56) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna001);
			} else if (receiver.activity.rssiMagnitude > 55
					&& receiver.activity.rssiMagnitude < 61) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna002);
			} else if (receiver.activity.rssiMagnitude > 60
					&& receiver.activity.rssiMagnitude < 66) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna003);
			} else if (receiver.activity.rssiMagnitude > 65
					&& receiver.activity.rssiMagnitude < 71) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna004);
			} else if (receiver.activity.rssiMagnitude > 70
					&& receiver.activity.rssiMagnitude < 76) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna005);
			} else if (receiver.activity.rssiMagnitude > 75
					&& receiver.activity.rssiMagnitude < 81) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna006);
			} else if (receiver.activity.rssiMagnitude > 80
					&& receiver.activity.rssiMagnitude < 86) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna007);
			} else if (receiver.activity.rssiMagnitude > 85) {
				receiver.activity.antennaIcon
						.setImageResource(R.drawable.antenna008);
			}
			// Below the configured threshold: count it and alert once the limit is passed.
			if (reading < -((AppRange) receiver.activity.getApplicationContext()).threshold) {
				// With threshold 80, a reading of -85 is below -80 and counted, while -75
				// takes the else branch.
				receiver.activity.missedCount++;
				// findingPhone and inRange make this fire once. FirmwareReadTask clears
				// findingPhone and sets inRange again, and DisconnectedTask also clears
				// findingPhone.
				if (receiver.activity.missedCount > receiver.activity.missLimit
						&& !PXPMain.findingPhone && receiver.activity.inRange) {
					receiver.activity.findMeState = 1;
					PXPMain.findingPhone = true;
					receiver.activity.inRange = false;
					// alertMode 0 skips only the notification; the countdown and the button image
					// still change.
					if (((AppRange) receiver.activity.getApplicationContext()).alertMode != 0) {
						PXPMain.notificationManager.notify(
								1,
								receiver.activity.alertNotification);
					}
					receiver.activity.startAlertCountdown();
					receiver.activity.findMeButton
							.setImageResource(R.drawable.main_out_of_range_button2);
				}
			} else {
				receiver.activity.cancelFindAlert();
			}

		}
	}
}
