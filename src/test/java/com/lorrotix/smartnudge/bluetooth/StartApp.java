/*
 * Start driver: starts the app as its host would. Robolectric plays Android: the launcher
 * activity named by the manifest is started, the splash it opens is run until it closes, and the
 * main screen is printed. With -Dtag=<address> a stand-in tag (TagStandIn) is in range; with no
 * saved address the user picks it on the scan screen, otherwise the app connects by itself.
 *   mvn -q test -Dtest=StartApp [-Dtag=00:11:22:33:44:55]
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs as a single JUnit test so that Robolectric sets up Android. It prints what a user would see
 * and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The tag system property decides whether a tag is in range. When the property is not
		// given, no tag is made.
		String address = System.getProperty("tag", "");
		TagStandIn tag = address.isEmpty() ? null : new TagStandIn(address);
		// The service is hosted even without a tag, so any bindService call the app makes is
		// answered.
		TagStandIn.hostService();
		// The launcher intent from the manifest chooses the first activity, as a launcher would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = (Activity) launch(launch).get();
		TagStandIn.settle(300);
		Intent next;
		// Drains every activity the main screen started. Intents that name a class are run, and
		// since 2.2 s outlasts the splash's 2 s delay, the loop prints whether each one closed
		// itself. Intents with no component are only listed.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			System.out.println("started: " + next);
			if (next.getComponent() != null) {
				Activity splash = (Activity) launch(next).get();
				TagStandIn.settle(2200);
				System.out.println("  finished by itself: " + splash.isFinishing());
			}
		}
		// A null gatt after settling means no connection was opened, so no address was saved. The
		// scan path below then picks the tag by hand.
		if (tag != null && tag.gatt == null) {
			System.out.println("scan screen: scan button, tag advertises, pick it, yes");
			main.findViewById(R.id.title_left_btn).performClick();
			Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
			ActivityController<?> scanController = launch(request);
			Activity scan = (Activity) scanController.get();
			TagStandIn.settle(100);
			scan.findViewById(R.id.btn_cancel).performClick();
			tag.advertise();
			TagStandIn.settle(100);
			print(scan.getWindow().getDecorView(), "  ");
			ListView list = scan.findViewById(R.id.scanned_devices);
			list.performItemClick(null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TagStandIn.settle(50);
			// The scan's result is handed back to the main screen as Android would deliver it,
			// then the scan screen is torn down.
			shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
			scanController.pause().stop().destroy();
		}
		// 2.5 s lets the connection, discovery and first reads finish before the screen is
		// printed.
		TagStandIn.settle(2500);
		System.out.println("main screen:");
		print(main.getWindow().getDecorView(), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
	}

	/**
	 * Resolves the intent's class by name, so any activity the app starts can be run this way.
	 */
	private static ActivityController<?> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void print(View view, String indent) {
		// Invisible views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only app resource ids are named, that is, ids with 0x7f in their top eight bits.
		// Framework and generated ids print no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		String shows = "";
		if (view instanceof TextView)
			shows = "\"" + ((TextView) view).getText() + "\"";
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			// An image prints the name of the drawable resource it was built from. A drawable not
			// built from a resource shows nothing.
			shows = image > 0 ? "image " + view.getResources().getResourceEntryName(image) : "";
		}
		// A view is printed only if it has an id or shows something, but its children are still
		// walked with a deeper indent.
		if (!id.isEmpty() || !shows.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + shows);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
