/*
 * Broadcast receiver holding the main screen. On receipt it compares the action with the system
 * shutdown action, and a match performs no work.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PXPMainShutdownReceiver extends BroadcastReceiver {

	final PXPMain main;

	PXPMainShutdownReceiver(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
		}
	}

}
