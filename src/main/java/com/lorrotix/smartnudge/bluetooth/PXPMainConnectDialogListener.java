/*
 * Dialog confirm handler that connects to the bonded device through onBondedSelected. It then
 * shows the connect button as selected and the disconnect button as normal.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.DialogInterface;

class PXPMainConnectDialogListener implements DialogInterface.OnClickListener {

	final PXPMain main;

	PXPMainConnectDialogListener(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.onBondedSelected();

		main.pairConnectButton
				.setImageResource(R.drawable.scan_connect_button_select);
		main.pairDisconnectButton
				.setImageResource(R.drawable.scan_disconnect_button);
	}

}
