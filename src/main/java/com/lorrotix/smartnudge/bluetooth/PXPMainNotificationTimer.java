/*
 * Countdown timer that removes notification id 1 from the shared notification manager when it
 * expires. Its ticks do nothing.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.os.CountDownTimer;

class PXPMainNotificationTimer extends CountDownTimer {

	final PXPMain main;
	PXPMainNotificationTimer(final PXPMain pxpMain, final long millisInFuture,
			final long countDownInterval) {
		super(millisInFuture, countDownInterval);
		main = pxpMain;
	}

	@Override
	public void onFinish() {
		PXPMain.notificationManager.cancel(1);
	}

	@Override
	public void onTick(long l) {
	}
	
}
