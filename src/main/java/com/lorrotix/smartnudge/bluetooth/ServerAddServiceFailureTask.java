/*
 * Posted when adding a server service fails; run has no body, so the broadcast only leaves a log
 * entry.
 */
package com.lorrotix.smartnudge.bluetooth;

class ServerAddServiceFailureTask implements Runnable {
	final GattEventReceiver receiver;

	ServerAddServiceFailureTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		
	}
	
}
