/*
 * Binds the main screen to the proximity service. It takes the service from the binder,
 * initialises Bluetooth through initialize and closes the screen if that fails. Disconnection
 * clears the reference.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class PXPMainServiceConnection implements ServiceConnection {

	final PXPMain main;

	PXPMainServiceConnection(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		main.proximityService = ((ProximityBinder) service).getService();

		Log.d("PXPMain", "onServiceConnected mService= "
				+ main.proximityService);

		// A false result means Bluetooth could not be set up, so the activity finishes instead of
		// running without it.
		if (!main.proximityService.initialize()) {
			Log.e("PXPMain", "Unable to initialize Bluetooth");
			main.finish();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.e("PXPMain", "onServiceDisconnected");
		// The timer tasks read main.proximityService and need it to be non-null while they run.
		main.proximityService = null;
	}
	
}
