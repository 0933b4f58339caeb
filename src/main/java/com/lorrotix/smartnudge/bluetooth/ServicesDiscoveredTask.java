/*
 * Posted after the services-discovered broadcast; run has no body, the discovery call is made in
 * GattEventReceiver before posting.
 */
package com.lorrotix.smartnudge.bluetooth;

class ServicesDiscoveredTask implements Runnable {
	final GattEventReceiver receiver;

	ServicesDiscoveredTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		
	}
}
