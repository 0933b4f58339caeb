/*
 * Application object that holds the settings shared by the screens: the range threshold, the
 * alert levels, the bond state and the address of the bonded tag. PXPMain and PXPScan load them
 * from the "PXPMonitor" preferences; the values here are the defaults they fall back to.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Application;

public class AppRange extends Application {
	public int threshold = 110;
	public int iasAlertLevel = 1;
	public int llsAlertLevel = 1;
	public int iasCount = 1;
	public String bondAddress = "";
	public String deviceAddress;
	public boolean isBond;
	public boolean isBonded;
	// 0 skips the out-of-range notification in RssiTask; any other value posts it.
	public int alertMode = 1;
}
