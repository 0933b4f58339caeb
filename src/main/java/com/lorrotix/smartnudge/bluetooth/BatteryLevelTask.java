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
			Log.e("PXPMain", "Battery=" + (int) data[0]);
			// data[0] is a signed byte compared by exact value: 20, 40, 60 and 80 pick battery1 to
			// battery4, while 100 and every other value, such as 55 or -1, show battery4.
			switch (data[0]) {

			case 20:
				int icon_b_id1 = R.drawable.battery1;
				receiver.activity.batteryIcon.setImageResource(icon_b_id1);
				break;

			case 40:
				int icon_b_id2 = R.drawable.battery2;
				receiver.activity.batteryIcon.setImageResource(icon_b_id2);
				break;
			case 60:
				int icon_b_id3 = R.drawable.battery3;
				receiver.activity.batteryIcon.setImageResource(icon_b_id3);
				break;
			case 80:
				int icon_b_id4 = R.drawable.battery4;
				receiver.activity.batteryIcon.setImageResource(icon_b_id4);
				break;
			case 100:
				int icon_b_id5 = R.drawable.battery4;
				receiver.activity.batteryIcon.setImageResource(icon_b_id5);
				break;
			default:
				int icon_b_id6 = R.drawable.battery4;
				receiver.activity.batteryIcon.setImageResource(icon_b_id6);
				break;
			}
		}

	}
}
