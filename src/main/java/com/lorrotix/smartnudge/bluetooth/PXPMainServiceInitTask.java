/*
 * Timer task that asks the bound proximity service to read the remote RSSI on each run.
 */
package com.lorrotix.smartnudge.bluetooth;

import java.util.TimerTask;

class PXPMainServiceInitTask extends TimerTask {

	final PXPMain main;

	PXPMainServiceInitTask(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void run() {
		main.proximityService.readRemoteRssi();
	}
	
}
