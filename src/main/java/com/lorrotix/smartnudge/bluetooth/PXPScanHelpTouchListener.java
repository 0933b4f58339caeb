/*
 * Swaps the help button image while it is touched: the pressed image on touch down and the normal
 * image on any move.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class PXPScanHelpTouchListener implements View.OnTouchListener {

	private final ImageButton button;
	final PXPScan scan;

	PXPScanHelpTouchListener(PXPScan pxpScan, ImageButton ib) {
		scan = pxpScan;
		button = ib;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			button.setImageResource(R.drawable.titlebar_help_button_select);
			break;
		case MotionEvent.ACTION_MOVE:
			button.setImageResource(R.drawable.titlebar_help_button);
			break;
		}

		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}
	
}
