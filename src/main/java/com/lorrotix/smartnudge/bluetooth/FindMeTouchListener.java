/*
 * Gives touch feedback on the main screen's find-me button based on pxpMain.findMeState. State 0
 * uses the find-me image pair and state 3 the silence pair; any other state leaves the image
 * unchanged. A press shows the first image of the pair and any move shows the second. Returning
 * false lets the click still be handled.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.MotionEvent;
import android.view.View;

class FindMeTouchListener implements View.OnTouchListener {
	
	final PXPMain pxpMain;

	FindMeTouchListener(PXPMain mainActivity) {
		pxpMain = mainActivity;
	}	

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN :
			if(pxpMain.findMeState == 0)
				pxpMain.findMeButton.setImageResource(R.drawable.find_me_button_select);
			else if(pxpMain.findMeState == 3)
				pxpMain.findMeButton.setImageResource(R.drawable.silence_tag2);		
			break;
		case MotionEvent.ACTION_MOVE :
			if(pxpMain.findMeState == 0)
				pxpMain.findMeButton.setImageResource(R.drawable.find_me_button_no);	
			else if(pxpMain.findMeState == 3)
				pxpMain.findMeButton.setImageResource(R.drawable.silence_tag1);
			break;
		}
		return false;
	}
}
