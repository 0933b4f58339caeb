/*
 * Shared steps for the screen tests: the stand-in tag and the hosted service are set up before
 * each test, and the main screen is started and torn down as Android would.
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

abstract class AppHarness {
	TagStandIn tag;
	ProximityService service;
	ActivityController<PXPMain> controller;
	PXPMain main;

	@Before
	public void setUp() {
		tag = new TagStandIn("00:11:22:33:44:55");
		service = TagStandIn.hostService();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	PXPMain start() {
		controller = Robolectric.buildActivity(PXPMain.class).setup();
		main = controller.get();
		TagStandIn.settle(100);
		return main;
	}

	/** Next start with a saved address: the app connects to it by itself. */
	PXPMain connected() {
		prefs().edit().putString("bondaddress", tag.address).putBoolean("isbond", true).commit();
		start();
		TagStandIn.settle(2000);
		assertEquals(10, main.state);
		return main;
	}

	SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PXPMonitor", 0);
	}

	static String image(View view) {
		int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		return view.getResources().getResourceEntryName(id);
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TagStandIn.settle(50);
	}
}
