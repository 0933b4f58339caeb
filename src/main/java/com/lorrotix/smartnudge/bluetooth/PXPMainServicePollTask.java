/*
 * Timer task that asks the bound proximity service to read the battery level on each run;
 * proximityService must be non-null.
 */
package com.lorrotix.smartnudge.bluetooth;

import java.util.TimerTask;

class PXPMainServicePollTask extends TimerTask {

	final PXPMain main;
	PXPMainServicePollTask(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void run() {
		main.proximityService.readBatteryLevel();
	}
	
}
