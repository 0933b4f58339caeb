/*
 * Checks single rules by running the app's tasks and checks directly instead of over a live link.
 * The rules are the battery icon mapping, how RSSI readings count against the threshold, which
 * advertisements and names the scan accepts, what the buttons do without a connection, and how
 * adapter state broadcasts set the main state. Tasks are built on a GattEventReceiver and run on
 * the test thread, so each assertion sees the result at once.
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHarness {

	@Test
	public void batteryIconFollowsExactLevelsOnly() {
		start();
		// The tasks reach the screen through this receiver, so running them directly updates
		// main's views.
		GattEventReceiver receiver = new GattEventReceiver(main);
		// In these cases only 20, 40 and 60 get icons of their own. 55, which lies between them,
		// falls to battery4.
		int[][] cases = { { 20, R.drawable.battery1 }, { 40, R.drawable.battery2 }, { 60, R.drawable.battery3 },
				{ 55, R.drawable.battery4 } };
		for (int[] c : cases) {
			new BatteryLevelTask(receiver, new byte[] { (byte) c[0] }).run();
			assertEquals(main.getResources().getResourceEntryName(c[1]), image(main.findViewById(R.id.battery)));
		}
		// With no value at all, battery4 is still expected.
		new BatteryLevelTask(receiver, null).run();
		assertEquals("battery4", image(main.findViewById(R.id.battery)));
	}

	@Test
	public void rssiCountsOnlyReadingsBelowTheThreshold() {
		start();
		((AppRange) main.getApplication()).threshold = 80;
		GattEventReceiver receiver = new GattEventReceiver(main);
		new RssiTask(receiver, -85).run();
		new RssiTask(receiver, -85).run();
		assertEquals(2, main.missedCount);
		// A reading of 0 leaves the stored magnitude at the last real value, 85.
		new RssiTask(receiver, 0).run();
		assertEquals(85, main.rssiMagnitude);
		// -80 has a magnitude of 80, which is not above the threshold, so the missed count resets
		// to 0 and the antenna shows antenna006.
		new RssiTask(receiver, -80).run();
		assertEquals(0, main.missedCount);
		assertEquals("antenna006", image(main.findViewById(R.id.antenna)));
	}

	@Test
	public void scanKeepsNamedTagsWithDiscoverableFlags() {
		PXPScan scan = Robolectric.buildActivity(PXPScan.class).get();
		// Records are laid out as length, type, data. A flags record of 6 is rejected and flags of
		// 0 pass. A name-only record is rejected, and so is a first length byte of 0x81, which is
		// negative as a Java byte.
		assertFalse(scan.isConnectableAdvertisement(new byte[] { 2, 1, 6, 0 }));
		assertTrue(scan.isConnectableAdvertisement(new byte[] { 2, 1, 0, 0 }));
		assertFalse(scan.isConnectableAdvertisement(new byte[] { 3, 9, 65, 66, 0 }));
		assertFalse(scan.isConnectableAdvertisement(new byte[] { (byte) 0x81, 22, 0, 0, 0 }));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		// A device with no name is not a target. The longer name matches, but the shorter word
		// alone does not.
		assertFalse(scan.isTargetDevice(device));
		org.robolectric.Shadows.shadowOf(device).setName("Smart Keeper");
		assertTrue(scan.isTargetDevice(device));
		org.robolectric.Shadows.shadowOf(device).setName("Smart");
		assertFalse(scan.isTargetDevice(device));
	}

	@Test
	public void buttonsWithoutAConnectionOnlyExplain() {
		start();
		// With no link, each button only shows a toast. Find-me writes nothing to the tag (hence
		// -1), connect with no saved tag opens no dialog, and disconnect reports that it is
		// already off.
		main.findViewById(R.id.findme).performClick();
		assertEquals("First, try to connect", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, tag.alertLevel());
		main.findViewById(R.id.pair_connect).performClick();
		assertEquals("First, move the SCAN screen to connect your Device", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.pair_disconnect).performClick();
		assertEquals("Already disconnected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adapterTurningOffMarksTheState() {
		start();
		// 12 and 10 are BluetoothAdapter.STATE_ON and STATE_OFF. The broadcast is sent through the
		// application so that the registered receiver gets it, and main.state is expected to
		// become 21 and then 23.
		Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 12);
		RuntimeEnvironment.getApplication().sendBroadcast(on);
		TagStandIn.settle(50);
		assertEquals(21, main.state);
		Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 10);
		RuntimeEnvironment.getApplication().sendBroadcast(off);
		TagStandIn.settle(50);
		assertEquals(23, main.state);
	}
}
