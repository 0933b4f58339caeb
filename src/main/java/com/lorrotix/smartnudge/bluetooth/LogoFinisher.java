/*
 * Runnable that closes the logo activity it was given by calling its finish() when run.
 */
package com.lorrotix.smartnudge.bluetooth;

class LogoFinisher implements Runnable {
	
	final LogoLorroTix logo;

	LogoFinisher(LogoLorroTix logo) {
		this.logo = logo;
	}	

	@Override
	public void run() {
		this.logo.finish();
	}
}
