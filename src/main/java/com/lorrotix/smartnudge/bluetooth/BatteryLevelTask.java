/*
 * Shows the battery level carried in the first byte of a data-available broadcast by picking one
 * of four battery drawables.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.util.Log;

class BatteryLevelTask implements Runnable {
	final GattEventReceiver receiver;
	private final byte[] data;

	BatteryLevelTask(GattEventReceiver receiver, byte[] data) {
		this.receiver = receiver;
		this.data = data;
	}

	@Override
	public void run() {
		if (data != null) {
			Log.e("PXPMain", "Battery=" + data[0]);
			// data[0] is a signed byte compared by exact value: 20, 40, 60 and 80 pick battery1 to
			// battery4, while 100 and every other value, such as 55 or -1, show battery4.
			switch (data[0]) {

			case 20:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery1);
				break;

			case 40:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery2);
				break;
			case 60:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery3);
				break;
			case 80:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			case 100:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			default:
				receiver.activity.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			}
		}

	}
}
