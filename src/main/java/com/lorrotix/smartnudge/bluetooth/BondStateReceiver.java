/*
 * Receiver that PXPMain registers for the adapter's state and the bond state changes. An adapter
 * state change hands the new state to HostStateTask; a bond change refreshes the device view
 * through HostUpdateTask. Both run on the activity's UI thread.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BondStateReceiver extends BroadcastReceiver {
	final PXPMain activity;

	BondStateReceiver(PXPMain activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			activity.runOnUiThread(new HostStateTask(this,
					intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)));
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			activity.runOnUiThread(new HostUpdateTask(this));
		}
	}
}
