/*
 * Handles a tap on a scanned-device row. It stops the LE scan, records the tapped device's address
 * as pairedAddress and asks for confirmation through showConnectDialog.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

class PXPScanItemClickListener implements AdapterView.OnItemClickListener {

	final PXPScan scan;

	PXPScanItemClickListener(final PXPScan pxpScan) {
		scan = pxpScan;
	}

	@Override
	public void onItemClick(final AdapterView parent, View view, int position,
			long id) {

		scan.bluetoothAdapter.stopLeScan(scan.leScanCallback);

		// The position indexes scannedDevices directly, so that list must stay in the same order
		// as the rows.
		scan.pairedAddress = ((BluetoothDevice) scan.scannedDevices.get(position))
				.getAddress();

		scan.showConnectDialog();

	}

}
