/*
 * Click handler for the end button that finishes NotificationEndActivity, returning to whatever
 * screen lies beneath it.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;

class NotificationEndClickListener implements View.OnClickListener {
	
	final NotificationEndActivity activity;
	
	NotificationEndClickListener(NotificationEndActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();	
	}
}
