/*
 * Drives the main screen through its user flows under Robolectric: first start, picking a scanned
 * tag, reconnecting to a saved address, the find-me button, the range threshold, the connect and
 * disconnect buttons and the back button. Each test starts from the fresh tag and service that
 * AppHarness.setUp builds. Timing comes from TagStandIn.settle, so each wait below must outlast
 * the app's own delays. Preferences carry state into a test: a saved tag is written as bondaddress
 * and isbond before start, and the threshold test reads the threshold back after pause.
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

	@Test
	public void firstStartShowsNoDeviceAndOpensTheSplash() {
		// Nothing is saved yet, so the screen shows the no-device text, and the splash is expected
		// as the next started activity.
		start();
		assertEquals("No device", text(R.id.devicename));
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_left_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_right_btn).getVisibility());
		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(LogoLorroTix.class.getName(), splash.getComponent().getClassName());
		Activity logo = Robolectric.buildActivity(LogoLorroTix.class, splash).setup().get();
		// Settling 2100 ms passes the splash's 2000 ms delay, so its finisher has run.
		TagStandIn.settle(2100);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void scannedDeviceConnectsReadsBatteryAndIsSaved() {
		start();
		main.findViewById(R.id.title_left_btn).performClick();
		// The scan screen is not run here. Its result is built by hand with the SCANNED kind and
		// the address string under EXTRA_DEVICE, the same shape that ScreensTest sees PXPScan
		// return.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra("SCANKIND", "SCANNED").putExtra(BluetoothDevice.EXTRA_DEVICE,
				tag.address);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		// Two seconds covers connecting, service discovery and the reads. battery3 matches the
		// tag's battery value of 60, and antenna001 matches its RSSI of -50.
		TagStandIn.settle(2000);
		assertEquals(TagStandIn.NAME, text(R.id.devicename));
		assertEquals("battery3", image(main.findViewById(R.id.battery)));
		assertEquals("antenna001", image(main.findViewById(R.id.antenna)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.antenna).getVisibility());
		// Choosing a scanned tag stores it, and this is what lets savedAddressConnectsByItself
		// skip the scan screen.
		assertEquals(tag.address, prefs().getString("bondaddress", ""));
		assertTrue(prefs().getBoolean("isbond", false));
	}

	@Test
	public void savedAddressConnectsByItself() {
		connected();
		assertEquals(TagStandIn.NAME, text(R.id.devicename));
		// The application object carries the connected address for the other screens.
		assertEquals(tag.address, ((AppRange) main.getApplication()).deviceAddress);
	}

	@Test
	public void screenStaysLiveWhileTheNewLinkIsPrepared() {
		prefs().edit().putString("bondaddress", tag.address).putBoolean("isbond", true).commit();
		start();
		// Polls in 10 ms steps, for up to about 2 s, until the connected state is reached, then
		// checks preparing at once, before the link setup that follows has finished.
		for (int i = 0; i < 200 && main.state != 10; i++)
			TagStandIn.settle(10);
		assertTrue(PXPMain.preparing);
		// While the link is being prepared, the disconnect button only shows a toast.
		main.findViewById(R.id.pair_disconnect).performClick();
		assertEquals("Wait, on preparing", ShadowToast.getTextOfLatestToast());
		// The link drops and a new one is read half a second in: the first pause gives way to the
		// new one, which alone ends preparing and starts polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tag.dropLink();
		shadowOf(Looper.getMainLooper()).idle();
		LocalBroadcastManager.getInstance(main)
				.sendBroadcast(new Intent("com.lorrotix.proximity.gg.ACTION_GATT_CONNECTED"));
		LocalBroadcastManager.getInstance(main)
				.sendBroadcast(new Intent("com.lorrotix.proximity.gg.ACTION_GATT_FIRMWARE_REVISION_READ"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		// At 500 + 700 = 1200 ms from the first connection, preparing still holds because it is
		// now timed from the second link. The further 1200 ms then end it.
		assertTrue(PXPMain.preparing);
		TagStandIn.settle(1200);
		assertFalse(PXPMain.preparing);
		// A true result from cancel means the polling task was still scheduled.
		// backAsksThenReleasesEverything expects false once the screen is gone.
		assertTrue(PXPMain.thresholdTask.cancel());
	}

	@Test
	public void findMeSoundsAndSilencesTheTag() {
		connected();
		main.findViewById(R.id.findme).performClick();
		// The first press writes alert level 1 to the tag and swaps the button to its silence
		// image. The second press writes 0.
		assertEquals(1, tag.alertLevel());
		assertEquals("silence_tag1", image(main.findViewById(R.id.findme)));
		main.findViewById(R.id.findme).performClick();
		assertEquals(0, tag.alertLevel());
		assertEquals("find_me_button_no", image(main.findViewById(R.id.findme)));
	}

	@Test
	public void thresholdIsKeptAndWeakSignalRaisesOutOfRangeAlert() {
		connected();
		main.findViewById(R.id.threshold_enable).performClick();
		// Progress 20 gives a threshold of 80. It is stored in the application object at once and
		// in preferences on pause.
		main.thresholdBar.setProgress(20);
		assertEquals(80, ((AppRange) main.getApplication()).threshold);
		controller.pause();
		assertEquals(80, prefs().getInt("threshold", 0));
		controller.resume();
		// An RSSI of -95 has a magnitude of 95, which is above the threshold of 80. Seven seconds
		// of polling let the missed readings build up to the out-of-range alert.
		tag.moveTo(-95);
		TagStandIn.settle(7000);
		assertEquals("main_out_of_range_button2", image(main.findViewById(R.id.findme)));
		assertEquals("antenna008", image(main.findViewById(R.id.antenna)));
		// Notification 1 is posted because alertMode keeps its default of 1, and the tag itself is
		// told to alert at level 1.
		assertNotNull(shadowOf(PXPMain.notificationManager).getNotification(1));
		assertEquals(1, tag.alertLevel());
	}

	@Test
	public void disconnectAndConnectButtonsAskFirst() {
		connected();
		main.findViewById(R.id.pair_disconnect).performClick();
		// Both buttons act only after the dialog's positive button is pressed.
		answerYes();
		assertEquals(21, main.state);
		assertEquals("Not connected", text(R.id.devicename));
		// A disconnect asked for by the user leaves no out-of-range notification.
		assertNull(shadowOf(PXPMain.notificationManager).getNotification(1));
		main.findViewById(R.id.pair_connect).performClick();
		answerYes();
		// 1.5 s is enough for the reconnect to reach the connected state again.
		TagStandIn.settle(1500);
		assertEquals(10, main.state);
		assertEquals(TagStandIn.NAME, text(R.id.devicename));
	}

	@Test
	public void backAsksThenReleasesEverything() {
		connected();
		main.onBackPressed();
		answerYes();
		assertTrue(main.isFinishing());
		// Tearing down here and clearing controller keeps AppHarness.tearDown from running the
		// lifecycle a second time.
		controller.pause().stop().destroy();
		controller = null;
		// After destroy, the service has stopped itself, the GATT link is closed, the bond
		// receiver is unregistered and the polling task can no longer be cancelled.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(tag.gatt).isClosed());
		assertFalse(shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver instanceof BondStateReceiver));
		assertFalse(PXPMain.thresholdTask.cancel());
	}
}
