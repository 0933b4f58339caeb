/*
 * Countdown timer that, on every tick, resolves the stored address to a remote device, stores it
 * as main.bondedDevice and calls main.onBondedSelected. Finishing does nothing.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.CountDownTimer;

class PXPMainDeviceConnectTimer extends CountDownTimer {

	private final String address;

	final PXPMain main;

	PXPMainDeviceConnectTimer(final PXPMain pxpMain, final long millisInFuture,
			final long countDownInterval, final String address) {
		super(millisInFuture, countDownInterval);
		main = pxpMain;
		this.address = address;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Any failure, such as getRemoteDevice rejecting a malformed address, is printed, and the
		// next tick tries again.
		try {

			main.bondedDevice = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(address);
			main.onBondedSelected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
