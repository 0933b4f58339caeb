/*
 * Dialog handler that disconnects the device and then sets the static reconnectRequested flag to
 * true once the disconnect call returns.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.DialogInterface;

class PXPMainDisconnectDialogListener implements
		DialogInterface.OnClickListener {

	final PXPMain main;

	PXPMainDisconnectDialogListener(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.disconnectDevice();

		PXPMain.reconnectRequested = true;

	}

}
