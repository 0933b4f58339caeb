/*
 * Posted when adding a server service succeeds; run has no body, so the broadcast only leaves a
 * log entry.
 */
package com.lorrotix.smartnudge.bluetooth;

class ServerAddServiceSuccessTask implements Runnable {
	final GattEventReceiver receiver;

	ServerAddServiceSuccessTask(GattEventReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {
		
	}
	
}
