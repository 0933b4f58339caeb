/*
 * Binder that returns the ProximityService it was built with, so bound components in the same
 * process can call the service directly.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.os.Binder;

public class ProximityBinder extends Binder {

	final ProximityService service;

	public ProximityBinder(final ProximityService proximityService) {
		service = proximityService;
	}

	ProximityService getService() {
		return service;
	}

}
