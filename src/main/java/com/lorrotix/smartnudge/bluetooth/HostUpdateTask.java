/*
 * Runnable that refreshes the activity's device view for a BondStateReceiver; it only calls
 * updateDeviceView.
 */
package com.lorrotix.smartnudge.bluetooth;

class HostUpdateTask implements Runnable {
	final BondStateReceiver owner;

	HostUpdateTask(BondStateReceiver owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.activity.updateDeviceView();			
	}
	
}
