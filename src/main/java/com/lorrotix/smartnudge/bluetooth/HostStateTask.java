/*
 * Takes a state code from a BondStateReceiver and sets the activity's state to 23 only for code
 * 10; every other code, including 12 and 13, leaves state unchanged.
 */
package com.lorrotix.smartnudge.bluetooth;

class HostStateTask implements Runnable {
	final BondStateReceiver owner;
	private final int stateCode;

	HostStateTask(BondStateReceiver owner, int stateCode) {
		this.owner = owner;
		this.stateCode = stateCode;
	}
	
	@Override
	public void run() {
		if (stateCode == 10) {
			owner.activity.state = 23;
		} else if (stateCode != 12 && stateCode != 13) {

		}		
	}
	
}
