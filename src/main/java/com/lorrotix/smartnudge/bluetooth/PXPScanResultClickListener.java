/*
 * Dialog button handler that returns the chosen device's address to the activity that started the
 * scan screen, then closes the scan screen.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class PXPScanResultClickListener implements DialogInterface.OnClickListener {

	final PXPScan scan;

	PXPScanResultClickListener(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		final Bundle extras = new Bundle();

		// The address goes under the BluetoothDevice.EXTRA_DEVICE key and is tagged with SCANKIND
		// "SCANNED", so the caller can tell how it was chosen.
		extras.putString(BluetoothDevice.EXTRA_DEVICE,
				scan.pairedAddress);
		extras.putString("SCANKIND", "SCANNED");

		final Intent result = new Intent();
		result.putExtras(extras);

		scan.setResult(Activity.RESULT_OK, result);

		scan.finish();

	}
	
}
