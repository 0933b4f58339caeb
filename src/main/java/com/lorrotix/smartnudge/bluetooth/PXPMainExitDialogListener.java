/*
 * Dialog button handler that closes the main screen by calling finish, whatever button index it
 * receives.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.content.DialogInterface;

class PXPMainExitDialogListener implements DialogInterface.OnClickListener {

	final PXPMain main;
	PXPMainExitDialogListener(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.finish();
	}

}
