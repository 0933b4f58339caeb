/*
 * Takes an adapter state from a BondStateReceiver and sets the activity's state to 23 only for
 * STATE_OFF; every other state, including STATE_ON and STATE_TURNING_OFF, leaves state unchanged.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothAdapter;

class HostStateTask implements Runnable {
	final BondStateReceiver owner;
	private final int stateCode;

	HostStateTask(BondStateReceiver owner, int stateCode) {
		this.owner = owner;
		this.stateCode = stateCode;
	}
	
	@Override
	public void run() {
		if (stateCode == BluetoothAdapter.STATE_OFF) {
			owner.activity.state = 23;
		} else if (stateCode != BluetoothAdapter.STATE_ON
				&& stateCode != BluetoothAdapter.STATE_TURNING_OFF) {

		}		
	}
	
}
