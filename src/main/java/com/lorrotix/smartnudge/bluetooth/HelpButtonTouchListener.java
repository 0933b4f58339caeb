/*
 * Gives touch feedback on the main screen's help button: the pressed image on ACTION_DOWN and the
 * normal image as soon as the finger moves. Returning false leaves the event to the button's click
 * handling.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.MotionEvent;
import android.view.View;

class HelpButtonTouchListener implements View.OnTouchListener {
	
	final PXPMain pxpMain;

	HelpButtonTouchListener(PXPMain mainActivity) {
		pxpMain = mainActivity;
	}	

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN :
			pxpMain.titleRightButton.setImageResource(R.drawable.titlebar_help_button_select);
			break;
		case MotionEvent.ACTION_MOVE :
			pxpMain.titleRightButton.setImageResource(R.drawable.titlebar_help_button);
			break;
		}
		return false;
	}
}
