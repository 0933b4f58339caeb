/*
 * Covers the screens beside the main one, and the notifications. That means the scan list and its
 * result, the bonded-device panel with its delete button, the link-loss alert and the screen that
 * clears it, the tag's request to find the phone, and the support and help web pages. Robolectric
 * records started activities without running them, so each started screen is built by hand from
 * the recorded intent. The result a screen sets is read from its shadow, not delivered back.
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

	/**
	 * Clicks the scan button, builds PXPScan from the recorded request intent, and settles 50 ms
	 * so its creation work runs. The main screen never receives this scan's result.
	 */
	ActivityController<PXPScan> openScan() {
		main.findViewById(R.id.title_left_btn).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<PXPScan> scan = Robolectric.buildActivity(PXPScan.class, request).setup();
		TagStandIn.settle(50);
		return scan;
	}

	@Test
	public void scanListsOnlyTagsAndReturnsThePickedOne() {
		start();
		PXPScan scan = openScan().get();
		// After the btn_cancel click, the test relies on one LE scan callback being registered to
		// receive the two advertisements below.
		scan.findViewById(R.id.btn_cancel).performClick();
		tag.advertise();
		// A device with another name and a flags-only record must not appear, so the list is
		// expected to hold one row.
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("Headset");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(other, -40,
				new byte[] { 2, 1, 6 });
		TagStandIn.settle(50);
		ListView list = scan.findViewById(R.id.scanned_devices);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(TagStandIn.NAME, ((TextView) row.findViewById(R.id.scan_name)).getText().toString());
		assertEquals(tag.address, ((TextView) row.findViewById(R.id.scan_address)).getText().toString());
		// Picking a row asks first. After yes, the scan ends with RESULT_OK, the SCANNED kind and
		// the address as a string.
		list.performItemClick(null, 0, 0);
		answerYes();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("SCANNED", shadowOf(scan).getResultIntent().getStringExtra("SCANKIND"));
		assertEquals(tag.address, shadowOf(scan).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));
	}

	@Test
	public void bondedPanelShowsTheTagAndDeletesIt() {
		start();
		// The tag is reported as bonded before the scan screen opens, so its panel is filled in on
		// creation.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(tag.device));
		PXPScan scan = openScan().get();
		assertEquals(TagStandIn.NAME, ((TextView) scan.findViewById(R.id.pair_name)).getText().toString());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.pair_delete).getVisibility());
		// The bond change broadcast also reaches the main screen's BondStateReceiver, and with no
		// link the device name reads Not connected.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		TagStandIn.settle(50);
		assertEquals("Not connected", text(R.id.devicename));
		// Delete asks first. Yes clears the bond flag in the application object and both
		// preferences, hides the button and opens the system Bluetooth settings screen.
		scan.findViewById(R.id.pair_delete).performClick();
		answerYes();
		assertFalse(((AppRange) scan.getApplication()).isBond);
		assertFalse(prefs().getBoolean("isbond", true));
		assertEquals("", prefs().getString("bondaddress", null));
		assertEquals(View.INVISIBLE, scan.findViewById(R.id.pair_delete).getVisibility());
		assertEquals("com.android.settings.bluetooth.BluetoothSettings",
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linkLossNotifiesAndTheEndScreenClearsIt() throws Exception {
		connected();
		// A disconnect the user did not ask for shows the out-of-range image within 300 ms and
		// posts notification 1, whose content intent opens NotificationEndActivity.
		tag.dropLink();
		TagStandIn.settle(300);
		assertEquals("main_out_of_range_button2", image(main.findViewById(R.id.findme)));
		Notification alert = shadowOf(PXPMain.notificationManager).getNotification(1);
		assertNotNull(alert);
		Intent open = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals(NotificationEndActivity.class.getName(), open.getComponent().getClassName());
		// Creating the end screen clears every notification, and its end button closes it.
		Activity end = Robolectric.buildActivity(NotificationEndActivity.class, open).setup().get();
		assertEquals(0, shadowOf(PXPMain.notificationManager).size());
		end.findViewById(R.id.end).performClick();
		assertTrue(end.isFinishing());
	}

	@Test
	public void tagAsksToFindThePhone() {
		start();
		// The tag writes alert level 2 to the phone's GATT server, which posts notification 2, and
		// level 0 removes it again. Each write asks for a response, so two writes give two
		// responses.
		tag.findPhone(main.proximityService, 2);
		TagStandIn.settle(50);
		assertNotNull(shadowOf(PXPMain.notificationManager).getNotification(2));
		tag.findPhone(main.proximityService, 0);
		TagStandIn.settle(50);
		assertNull(shadowOf(PXPMain.notificationManager).getNotification(2));
		assertEquals(2, shadowOf(main.proximityService.gattServer).getResponses().size());
	}

	@Test
	public void supportMenuLoadsPagesAndGoesBack() {
		start();
		main.findViewById(R.id.title_right_btn).performClick();
		// The right title button can start more than one activity, so the loop skips ahead to the
		// Support intent.
		Intent open = shadowOf(main).getNextStartedActivity();
		while (!Support.class.getName().equals(open.getComponent().getClassName()))
			open = shadowOf(main).getNextStartedActivity();
		Support support = Robolectric.buildActivity(Support.class, open).setup().get();
		// The English manual button swaps the menu for the page layout. Links stay in the same
		// WebView because the client takes them and loads them itself. The title button brings the
		// menu back, and back closes the screen.
		support.findViewById(R.id.manual_eng_btn).performClick();
		assertEquals(View.INVISIBLE, support.findViewById(R.id.layout_menu).getVisibility());
		assertEquals(View.VISIBLE, support.findViewById(R.id.layout_faq).getVisibility());
		assertEquals("http://www.maker.example/guide.html", shadowOf(support.web).getLastLoadedUrl());
		assertTrue(shadowOf(support.web).getWebViewClient().shouldOverrideUrlLoading(support.web,
				"http://www.maker.example/faq.html"));
		assertEquals("http://www.maker.example/faq.html", shadowOf(support.web).getLastLoadedUrl());
		support.findViewById(R.id.title_right_btn).performClick();
		assertEquals(View.VISIBLE, support.findViewById(R.id.layout_menu).getVisibility());
		support.onBackPressed();
		assertTrue(support.isFinishing());
	}

	@Test
	public void helpScreenShowsItsPage() {
		PXPHelp help = Robolectric.buildActivity(PXPHelp.class).setup().get();
		// The WebView is the only child of the content frame because onCreate sets it as the whole
		// content view.
		WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.maker.example/guide.html", shadowOf(web).getLastLoadedUrl());
		// The client takes the link and loads it in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.maker.example/a"));
		assertEquals("http://www.maker.example/a", shadowOf(web).getLastLoadedUrl());
	}
}
