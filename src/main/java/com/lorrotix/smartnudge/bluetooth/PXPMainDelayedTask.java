/*
 * Timer task that connects the device and only afterwards sets linkLossReported to true.
 */
package com.lorrotix.smartnudge.bluetooth;

import java.util.TimerTask;

class PXPMainDelayedTask extends TimerTask {

	final PXPMain main;

	PXPMainDelayedTask(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void run() {
		main.connectDevice();
		main.linkLossReported = true;
	}
	
}
