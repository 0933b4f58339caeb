/*
 * Turns the threshold slider into the shared application threshold. On every change, whether made
 * by the user or by code, it stores thresholdOffset plus the slider position. For example, an
 * offset of 40 with progress 30 stores 70.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.widget.SeekBar;

class PXPMainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PXPMain main;

	PXPMainSeekBarListener(final PXPMain pxpMain) {
		main = pxpMain;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		((AppRange) main.getApplicationContext()).threshold = main.thresholdOffset
				+ progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
