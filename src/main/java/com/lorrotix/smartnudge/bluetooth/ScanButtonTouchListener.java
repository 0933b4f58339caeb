/*
 * Swaps the title-bar scan button between its selected and normal images as a touch goes down and
 * moves. Returning false leaves the event unconsumed, so the view's own handling still gets it.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.MotionEvent;
import android.view.View;

class ScanButtonTouchListener implements View.OnTouchListener {
	final PXPMain activity;

	ScanButtonTouchListener(final PXPMain activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.titleLeftButton.setImageResource(R.drawable.titlebar_scan_button_select);
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move restores the normal image; ACTION_UP falls to default and keeps whichever
			// image was last set.
			activity.titleLeftButton.setImageResource(R.drawable.titlebar_scan_button);
			break;
		default:
			break;
		}
		return false;
	}
	
}
