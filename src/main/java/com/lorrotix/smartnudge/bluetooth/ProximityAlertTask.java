/*
 * Posts notification 2 with findNotification for any nonzero alert level and cancels it for level
 * 0.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;

class ProximityAlertTask implements Runnable {
	final GattEventReceiver receiver;
	private final int alertLevel;

	ProximityAlertTask(GattEventReceiver receiver, int alertLevel) {
		this.receiver = receiver;
		this.alertLevel = alertLevel;
	}
	
	@Override
	public void run() {
		if (alertLevel != 0) {
			PXPMain.notificationManager.notify(2, receiver.activity.findNotification);
			// Levels 1 and 2 add nothing beyond the notification; any other nonzero level is
			// logged as wrong but has still been notified.
			switch (alertLevel) {
			case 1:
				break;
			case 2:
				break;
			default:
				Log.e("PXPMain", "wrong alert level");
				break;
			}
		} else {
			PXPMain.notificationManager.cancel(2);
		}
	}
	
}
