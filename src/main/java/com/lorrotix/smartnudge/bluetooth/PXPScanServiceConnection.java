/*
 * Binds the scan screen to the proximity service. Once bound, it stores the service taken from the
 * binder and loads bonded devices; on disconnect, it clears the reference.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PXPScanServiceConnection implements ServiceConnection {

	final PXPScan scan;

	PXPScanServiceConnection(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		scan.proximityService = ((ProximityBinder) iBinder).getService();
		// Loading waits for this callback, so it happens only once a service reference has been
		// stored.
		scan.loadBondedDevices();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		scan.proximityService = null;
	}
	
}
