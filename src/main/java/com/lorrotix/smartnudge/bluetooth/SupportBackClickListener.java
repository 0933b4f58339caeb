/*
 * Back button click handler for the Support screen that acts like the system back key by calling
 * onBackPressed.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.view.View;

class SupportBackClickListener implements View.OnClickListener {

	final Support support;

	SupportBackClickListener(Support support) {
		this.support = support;
	}

	@Override
	public void onClick(View v) {
		support.onBackPressed();

	}

}
