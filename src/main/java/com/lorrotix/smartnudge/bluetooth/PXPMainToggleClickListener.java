/*
 * Handles the threshold checkbox. When checked, it enables the slider and may start RSSI polling.
 * When unchecked, it resets the threshold to 110, disables the slider and stops polling.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;
import android.view.View;

class PXPMainToggleClickListener implements View.OnClickListener {

	final PXPMain main;

	PXPMainToggleClickListener(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onClick(View v) {
		Log.e("PXPMain", main.thresholdEnable.isChecked() + " in OnClickListener");

		if (main.thresholdEnable.isChecked()) {
			main.thresholdBar.setEnabled(true);

			// Polling starts here only while main.state equals 10.
			if (main.state == 10)
				main.startRssiPolling();
		} else {
			((AppRange) main.getApplicationContext()).threshold = 110;
			// Moves the slider to match the reset value, so progress becomes 110 minus
			// thresholdOffset.
			main.thresholdBar.setProgress(((AppRange) main
					.getApplicationContext()).threshold
					- main.thresholdOffset);
			main.thresholdBar.setEnabled(false);

			// The static task and timer are cancelled separately, and either may be null if
			// polling never started.
			if (PXPMain.rssiTask != null)
				PXPMain.rssiTask.cancel();

			if (PXPMain.rssiTimer != null)
				PXPMain.rssiTimer.cancel();
		}

		// Runs in both branches, so the device view always reflects the new setting.
		main.updateDeviceView();
	}
	
}
