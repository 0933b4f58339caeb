/*
 * Runs the main screen of a Bluetooth proximity tag: it starts and binds ProximityService, listens
 * for the service's GATT broadcasts and for system bond, adapter and shutdown events, and
 * auto-connects to the address saved under "bondaddress" in the "PXPMonitor" preferences. The int
 * field state, read with findMeState, decides what the find-me, connect and disconnect buttons do
 * and how updateDeviceView draws the device panel. Settings live on the AppRange application
 * object; they are loaded in onResume and saved in onPause and releaseResources. onCreate must run
 * setupServicesAndReceivers first, and onDestroy undoes it through releaseResources, which also
 * cancels every timer this class starts.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;


/**
 * One onClick serves the scan, help, find-me, connect and disconnect buttons; the other views get
 * separate listener objects that are built with this instance.
 */
public class PXPMain extends Activity implements View.OnClickListener
{

	/**
	 * Both managers are set in setupServicesAndReceivers and kept static, so they can be reached
	 * without a reference to this activity.
	 */
	public static NotificationManager notificationManager;
	public static AudioManager audioManager;
	static boolean linkPrepared = false;
	/**
	 * True while a phone-find alert runs; cancelFindAlert and the find-me branch for flag 1 clear
	 * it.
	 */
	static boolean findingPhone = false;
	public static boolean scanResult = false;
	public static int lastThreshold = -1;
	public static int stateConnected = 10;
	public static int stateDisconnecting = 11;
	public static int stateConnecting = 12;
	public static int stateReady = 13;
	/**
	 * While true, the disconnect button shows a wait message instead of the disconnect dialog.
	 */
	public static boolean preparing = false;
	/**
	 * Set in releaseResources just before a disconnect that happens because the screen is being
	 * torn down.
	 */
	public static boolean reconnectRequested = false;
	public static boolean sessionActive = false;
	public static boolean alertSilenced = false;
	public static boolean bondActive = false;
	/**
	 * Each Timer/TimerTask pair belongs to one start method: rssiTimer/rssiTask (RSSI reads) to
	 * startRssiPolling, reconnectTimer/reconnectTask to startPollingDelay and
	 * thresholdTimer/thresholdTask (battery reads) to startThresholdPolling; releaseResources
	 * cancels all three.
	 */
	public static Timer rssiTimer = null;
	public static TimerTask rssiTask = null;
	public static Timer reconnectTimer = null;
	public static TimerTask reconnectTask = null;
	/**
	 * Replaced by each startAlertCountdown call and cancelled by onLinkLoss and cancelFindAlert.
	 */
	public static CountDownTimer notificationTimer = null;
	public static CountDownTimer secondCountdown = null;
	public static Timer thresholdTimer = null;
	public static TimerTask thresholdTask = null;

	/**
	 * Out-of-range alert, posted with id 1 by onLinkLoss; findNotification holds the phone-find text,
	 * and both open NotificationEndActivity when tapped.
	 */
	Notification alertNotification;
	Notification findNotification;

	ImageButton titleLeftButton;
	ImageButton titleSettingButton;
	ImageButton titleRightButton;

	TextView versionView;
	TextView deviceNameView;
	ImageView batteryIcon;
	ImageView antennaIcon;
	ImageButton findMeButton;
	SeekBar thresholdBar;
	ToggleButton thresholdEnable;

	ImageButton pairConnectButton;
	ImageButton pairDisconnectButton;

	private PXPMainShutdownReceiver receiver;
	private ServiceConnection serviceConnection;
	/**
	 * Created with the instance, so registration in setupServicesAndReceivers can use them;
	 * proximityReceiver gets only in-process LocalBroadcastManager broadcasts, while
	 * bondStateReceiver is a system-wide registration.
	 */
	private final BroadcastReceiver proximityReceiver = new GattEventReceiver(this);
	private final BroadcastReceiver bondStateReceiver = new BondStateReceiver(this);
	private BluetoothAdapter bluetoothAdapter = null;
	BluetoothDevice bondedDevice = null;
	/**
	 * connectDevice and disconnectDevice do nothing while this or bondedDevice is null.
	 */
	ProximityService proximityService = null;
	/**
	 * Runs FirmwareReadTask's one-second pause before polling starts.
	 */
	final Handler preparingHandler = new Handler(Looper.getMainLooper());

	// 10 or 20 while connected, 21 while disconnected
	int state = 21;

	private Context appContext = null;
	Boolean inRange = true;
	/**
	 * Set true by onLinkLoss; while it is true, startAlertCountdown skips writing the immediate
	 * alert level to the tag.
	 */
	Boolean linkLost = false;
	boolean linkLossReported = true;

	/**
	 * Find-me button mode: 0 idle, 3 after the tag was told to alert with level 1, and 2 after a
	 * link loss; onClick also handles 1 when the tag is out of range.
	 */
	int findMeState = 0;
	/**
	 * The seek bar shows threshold minus thresholdOffset on a 0..50 scale; for example, a threshold of
	 * 110 gives progress 50 (the bar's end) and 60 gives 0.
	 */
	int thresholdMax = 50;
	int thresholdOffset = 60;

	short F_ing = 0;
	int rssiMagnitude = 0;
	int missedCount = 0;
	/**
	 * Period in milliseconds of the poll timer started by startRssiPolling.
	 */
	int RSSI_poll_cycle_time = 600;
	int missLimit = 8;
	int firstDelay = 4000;
	int secondDelay = 5000;
	int thirdDelay = 5000;

	/**
	 * The service connection is built here so that it already exists when onCreate binds the
	 * service.
	 */
	public PXPMain()
	{
		serviceConnection = new PXPMainServiceConnection(this);
	}

	/**
	 * Starting the service before binding keeps it running after unbindService; releaseResources
	 * therefore also calls stopSelf.
	 */
	private void setupServicesAndReceivers()
	{
		Intent bindIntent = new Intent(this, ProximityService.class);

		startService(bindIntent);
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Only actions listed by createProximityFilter reach proximityReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(proximityReceiver, createProximityFilter());

		IntentFilter bondFilter = new IntentFilter();
		bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		bondFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bondStateReceiver, bondFilter);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		Log.e("PXPMain", "vol_max = " + maxVolume);

		// Sets the notification stream to its maximum so the alert sound is heard; flag 0 shows no
		// volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, NotificationEndActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Both notifications share this one PendingIntent (request code 0, immutable as the target
		// SDK requires) and the channel "alert".
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notificationManager.createNotificationChannel(new NotificationChannel("alert", "Alert", NotificationManager.IMPORTANCE_HIGH));
		CharSequence alert = "Device Alert !";
		alertNotification = new Notification(R.drawable.p1, alert, System.currentTimeMillis());
		alertNotification.defaults |= Notification.DEFAULT_SOUND;
		// The vibrate array is wait, vibrate, wait, vibrate: 1 s of silence, a 1 s buzz, a 1 s
		// pause and another 1 s buzz.
		alertNotification.vibrate = new long[]
		{ 1000, 1000, 1000, 1000 };
		alertNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened, and
		// FLAG_AUTO_CANCEL removes it when tapped; cancel(1) and cancelAll elsewhere end it.
		alertNotification.flags |= Notification.FLAG_INSISTENT;
		CharSequence details = " Alert";
		CharSequence contents = "Out-of-Range occurred";
		alertNotification = Notification.Builder.recoverBuilder(this, alertNotification).setChannelId("alert")
				.setContentTitle(details).setContentText(contents).setContentIntent(contentIntent).build();

		CharSequence alert2 = "Finding your phone !";
		findNotification = new Notification(R.drawable.p2, alert2, System.currentTimeMillis());
		findNotification.defaults |= Notification.DEFAULT_SOUND;
		findNotification.vibrate = new long[]
		{ 1000, 1000, 1000, 1000 };
		findNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		findNotification.flags |= Notification.FLAG_INSISTENT;
		CharSequence details2 = " Alert";
		CharSequence contents2 = "Phone-find occurred";
		findNotification = Notification.Builder.recoverBuilder(this, findNotification).setChannelId("alert")
				.setContentTitle(details2).setContentText(contents2).setContentIntent(contentIntent).build();

		this.receiver = new PXPMainShutdownReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		// Priority 999 places this receiver near the front of the ordered shutdown broadcast.
		filter.setPriority(999);
		registerReceiver(this.receiver, filter);
	}

	/**
	 * Action strings must match those the service broadcasts exactly; an action missing here is
	 * never delivered to proximityReceiver.
	 */
	private static IntentFilter createProximityFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorrotix.proximity.gg.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.lorrotix.proximity.gg.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.lorrotix.proximity.gg.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.lorrotix.proximity.gg.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.lorrotix.proximity.gg.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.lorrotix.proximity.gg.GATT_CHARACTERISTIC_RSSI_MSG");
		intentFilter.addAction("com.lorrotix.proximity.gg.SERVER_ADDSERVICE_SUCCESS");
		intentFilter.addAction("com.lorrotix.proximity.gg.SERVER_ADDSERVICE_FAILURE");

		intentFilter.addAction("com.lorrotix.proximity.gg.PROXIMITY_ALERT_LEVEL_CHANGED_MSG");

		intentFilter.addAction("com.lorrotix.proximity.gg.ACTION_GATT_FIRMWARE_REVISION_READ");

		return intentFilter;
	}


	/**
	 * Chooses icons and text in three tiers: with no device only the saved isbond flag picks the
	 * text; an unbonded device hides the icons; a bonded device follows state. For example, with a
	 * bonded device, state 21 and findMeState 2 after a link loss, the icons stay visible with "not
	 * connected", so the out-of-range look stays.
	 */
	final void updateDeviceView()
	{
		// isbond is reread from preferences on each call, so the text follows the latest saved
		// value.
		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		((AppRange) getApplicationContext()).isBond = data.getBoolean("isbond", false);

		if (bondedDevice != null)
		{
			if (bondedDevice.getBondState() == BluetoothDevice.BOND_BONDED)
			{
				if (state == 20 || state == 10)
				{
					batteryIcon.setVisibility(View.VISIBLE);
					// When the threshold toggle is on, the current antenna image is left as it is.
					if (thresholdEnable.isChecked() == false)
						antennaIcon.setImageResource(R.drawable.antenna001);
					antennaIcon.setVisibility(View.VISIBLE);
					deviceNameView.setText(bondedDevice.getName());
				}
				else if (state == 21)
				{
					if (findMeState == 2)
					{
						batteryIcon.setVisibility(View.VISIBLE);
						antennaIcon.setVisibility(View.VISIBLE);
						deviceNameView.setText(R.string.not_connected);
					}
					else
					{
						batteryIcon.setVisibility(View.INVISIBLE);
						antennaIcon.setVisibility(View.INVISIBLE);
						if (((AppRange) getApplicationContext()).isBond == true)
							deviceNameView.setText(R.string.not_connected);
						else
							deviceNameView.setText(R.string.no_device);
						findMeButton.setImageResource(R.drawable.find_me_button_no);
					}
				}
			}
			else
			{
				batteryIcon.setVisibility(View.INVISIBLE);
				antennaIcon.setVisibility(View.INVISIBLE);

				if (((AppRange) getApplicationContext()).isBond == true)
					deviceNameView.setText(R.string.not_connected);
				else
					deviceNameView.setText(R.string.no_device);
			}
		}
		else
		{
			if (((AppRange) getApplicationContext()).isBond == true)
				deviceNameView.setText(R.string.not_connected);
			else
				deviceNameView.setText(R.string.no_device);
		}
	}

	/**
	 * Runs a 500 ms countdown with 200 ms ticks that carries the saved address; the empty-string
	 * default means nothing is saved, and then no timer is started.
	 */
	public void startAutoConnect()
	{
		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		final String address = data.getString("bondaddress", "");
		Log.e("PXPMain", "bondaddress = " + address);

		CountDownTimer deviceConnectTimer = new PXPMainDeviceConnectTimer(this, 500, 200, address);
		if (!address.equals(""))
			deviceConnectTimer.start();
	}


	public void onDisconnectExecuted()
	{
		Log.e("PXPMain", "Execute_Disconnect()");
	}

	/**
	 * On link loss, the handler swaps the pair buttons, marks the link lost and sets find-me mode
	 * 2. When the LLS level is not 0, it posts the out-of-range notification and a fresh
	 * countdown. It then starts the slow polling timer.
	 */
	public void onLinkLoss()
	{
		Log.e("PXPMain", "Occur_LinkLoss()");

		pairConnectButton.setImageResource(R.drawable.scan_connect_button);
		pairDisconnectButton.setImageResource(R.drawable.scan_disconnect_button_select);

		linkLost = true;
		findMeState = 2;

		// Cancels any earlier countdown so it cannot finish after the new one starts.
		if (notificationTimer != null)
			notificationTimer.cancel();
		// A level of 0 disables the alert; onResume loads 1 when no level is saved.
		if (((AppRange) getApplicationContext()).llsAlertLevel != 0x00)
		{
			notificationManager.notify(1, alertNotification);
			startAlertCountdown();
		}

		findMeButton.setImageResource(R.drawable.main_out_of_range_button2);
		antennaIcon.setImageResource(R.drawable.antenna009);
		deviceNameView.setTextColor(Color.WHITE);

		startPollingDelay();
	}

	/**
	 * Resets find and range flags, then connects to a device that the scan screen reported as
	 * already bonded.
	 */
	public void onBondedSelected()
	{
		missedCount = 0;
		inRange = true;
		findingPhone = false;
		linkPrepared = false;
		findMeState = 0;
		findMeButton.setImageResource(R.drawable.find_me_button_no);

		connectDevice();
	}

	/**
	 * Same reset and connect as onBondedSelected, but it also sets isBond and saves it, so later
	 * launches show "not connected" and the connect button offers its dialog instead of sending
	 * the user back to the scan screen.
	 */
	public void onScannedSelected()
	{
		missedCount = 0;
		inRange = true;
		findingPhone = false;
		linkPrepared = false;

		findMeState = 0;
		findMeButton.setImageResource(R.drawable.find_me_button_no);

		linkPrepared = false;
		Log.e("PXPMain", "createBond() : " + bondedDevice);
		connectDevice();

		linkPrepared = false;
		((AppRange) getApplicationContext()).isBond = true;

		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		data.edit().putBoolean("isbond", ((AppRange) getApplicationContext()).isBond).commit();
	}

	/**
	 * Connects by MAC address; the service does the GATT work and reports back through the
	 * broadcasts in createProximityFilter.
	 */
	public void connectDevice()
	{
		if (proximityService != null && bondedDevice != null)
		{
			Log.e("PXPMain", "Connect() : " + bondedDevice + " : " + state);
			proximityService.connect(bondedDevice.getAddress());
		}
	}

	public void disconnectDevice()
	{
		if (proximityService != null && bondedDevice != null)
		{
			Log.e("PXPMain", "Disconnect() : " + bondedDevice + " : " + state);
			proximityService.disconnect();
		}
	}

	/**
	 * The miss counter and range flag are reset on every call; only when a phone find is active
	 * does it also clear the mode, cancel the countdown and remove every posted notification.
	 */
	public void cancelFindAlert()
	{
		missedCount = 0;
		inRange = true;

		if (findingPhone == true)
		{
			findMeState = 0;
			findingPhone = false;
			if (notificationTimer != null)
				notificationTimer.cancel();
			notificationManager.cancelAll();
			findMeButton.setImageResource(R.drawable.main_find_me_button);
		}
	}

	/**
	 * First run after 100 ms, then every RSSI_poll_cycle_time (600 ms).
	 */
	public void startRssiPolling()
	{
		rssiTimer = new Timer();
		rssiTask = new PXPMainServiceInitTask(this);
		rssiTimer.schedule(rssiTask, 100, RSSI_poll_cycle_time);
	}

	/**
	 * First run after 1 s, then every 5 s.
	 */
	public void startPollingDelay()
	{
		reconnectTimer = new Timer();
		reconnectTask = new PXPMainDelayedTask(this);
		reconnectTimer.schedule(reconnectTask, 1000, 5000);
	}

	/**
	 * The immediate alert level is written only while the link is up, since a lost tag cannot
	 * receive it. The countdown's tick interval equals its 60 s length, so it ends after one
	 * minute.
	 */
	public void startAlertCountdown()
	{
		if (linkLost == false)
		{
			proximityService.writeImmediateAlertLevel(((AppRange) getApplicationContext()).iasAlertLevel);
		}
		notificationTimer = new PXPMainNotificationTimer(this, 60000, 60000);
		notificationTimer.start();
	}

	public void startThresholdPolling()
	{
		thresholdTimer = new Timer();
		thresholdTask = new PXPMainServicePollTask(this);
		// First run after 500 ms, then every 60 s.
		thresholdTimer.schedule(thresholdTask, 500, 60000);
	}

	/**
	 * Saves the threshold, disconnects if connected (10 or 20), unregisters all three receivers,
	 * unbinds and stops the service, then cancels each timer and its task. The local receiver is
	 * unregistered inside try, so a failure there is only logged and teardown goes on.
	 */
	public void releaseResources()
	{
		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		data.edit().putInt("threshold", ((AppRange) getApplicationContext()).threshold).commit();

		if (state == 20 || state == 10)
		{
			reconnectRequested = true;
			// reconnectRequested is set before the disconnect so it is already true when the disconnect
			// is carried out.
			disconnectDevice();
		}

		try
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(proximityReceiver);
		}
		catch (Exception ignore)
		{
			Log.e("PXPMain", ignore.toString());
		}

		unregisterReceiver(receiver);
		unregisterReceiver(bondStateReceiver);
		unbindService(serviceConnection);
		if (proximityService != null)
		{
			proximityService.close();
			proximityService.closeGattServer();
			proximityService.stopSelf();
		}
		// Cleared after stopSelf so later null checks in connectDevice and disconnectDevice skip
		// the stopped service.
		proximityService = null;

		if (rssiTask != null)
			rssiTask.cancel();
		if (rssiTimer != null)
			rssiTimer.cancel();

		if (thresholdTask != null)
			thresholdTask.cancel();
		if (thresholdTimer != null)
			thresholdTimer.cancel();

		if (reconnectTask != null)
			reconnectTask.cancel();
		if (reconnectTimer != null)
			reconnectTimer.cancel();
	}

	public void showConnectDialog()
	{
		AlertDialog.Builder connectDialog = new AlertDialog.Builder(this);
		connectDialog.setCancelable(false);
		connectDialog.setTitle("Paired Device Connection");
		connectDialog.setMessage("Do you want to connect ?");
		connectDialog.setPositiveButton("Yes", new PXPMainConnectDialogListener(this));
		connectDialog.setNegativeButton("No", null);
		connectDialog.show();
	}

	public void showDisconnectDialog()
	{
		AlertDialog.Builder disconnectDialog = new AlertDialog.Builder(this);
		disconnectDialog.setCancelable(false);
		disconnectDialog.setTitle("Paired Device Disconnection");
		disconnectDialog.setMessage("Do you want to disconnect ?");
		disconnectDialog.setPositiveButton("Yes", new PXPMainDisconnectDialogListener(this));
		disconnectDialog.setNegativeButton("No", null);
		disconnectDialog.show();
	}

	/**
	 * Request 1 is the Bluetooth-enable prompt from onCreate; request 2 is the scan screen from
	 * onClick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					Toast.makeText(this, "Bluetooth has turned on", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, "Bluetooth has not turned on", Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					scanResult = true;
					// The scan screen returns SCANKIND ("BONDED" or "SCANNED") and the device MAC
					// string under EXTRA_DEVICE; the address is saved before the device is built,
					// and another kind sets the device without connecting.
					String selectKind = data.getStringExtra("SCANKIND");
					String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
					SharedPreferences prefs = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
					prefs.edit().putString("bondaddress", address).commit();
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					bondedDevice = bluetoothAdapter.getRemoteDevice(address);

					if (selectKind.equals("BONDED"))
						onBondedSelected();
					else if (selectKind.equals("SCANNED"))
						onScannedSelected();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Quitting is confirmed first; the Yes listener is built with this activity.
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog.setCancelable(false);
		quitDialog.setTitle("Device Quit");
		quitDialog.setMessage("Do you want to quit this App?\n\n" + "Device will change DISCONNECT state automatically.");
		quitDialog.setPositiveButton("Yes", new PXPMainExitDialogListener(this));
		quitDialog.setNegativeButton("No", null);
		quitDialog.show();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.title_left_btn:
				titleLeftButton.setImageResource(R.drawable.titlebar_scan_button);
				Intent scanIntent = new Intent(this, PXPScan.class);
				startActivityForResult(scanIntent, 2);
				break;

			case R.id.title_right_btn:
				titleRightButton.setImageResource(R.drawable.titlebar_help_button);
				Intent intentHelp = new Intent(this, Support.class);
				startActivity(intentHelp);
				break;

			case R.id.findme:
				Log.e("PXPMain", "FM_Button_Flag : " + findMeState + ", In_Range_Flag : " + inRange);
				// After a link loss, find-me only silences notification 1 and keeps the
				// out-of-range image.
				if (findMeState == 2)
				{
					notificationManager.cancel(1);
					findMeButton.setImageResource(R.drawable.main_out_of_range_button2);
				}

				else if (state == 10)
				{
					// With a connection (state 10), find-me toggles the tag alarm: flag 0 writes
					// level 1, shows the silence image and sets 3; pressing again writes 0 and
					// returns to 0. A failed write is only printed, and the mode still changes.
					if (findMeState == 0)
					{
						try
						{
							proximityService.writeImmediateAlertLevel(1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						findMeButton.setImageResource(R.drawable.silence_tag1);
						findMeState = 3;
					}
					else if (findMeState == 3)
					{
						try
						{
							proximityService.writeImmediateAlertLevel(0);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						findMeButton.setImageResource(R.drawable.find_me_button_no);
						findMeState = 0;
					}
					else if (findMeState == 1)
					{
						// Flag 1 acts only when out of range: it stops any phone find and removes
						// notification 1.
						if (inRange == false)
						{
							findMeState = 0;

							if (findingPhone == true)
							{
								findingPhone = false;
								proximityService.writeImmediateAlertLevel(0);
								if (notificationTimer != null)
									notificationTimer.cancel();
							}
							notificationManager.cancel(1);
							findMeButton.setImageResource(R.drawable.find_me_button_no);
						}
					}
				}
				else if (state == 21)
				{
					Toast.makeText(this, "First, try to connect", Toast.LENGTH_SHORT).show();
					findMeButton.setImageResource(R.drawable.find_me_button_no);
				}
				break;

			case R.id.pair_connect:
				switch (state)
				{
					case 21:
						// With no connection, the connect dialog is offered only for a device
						// marked bonded.
						if (((AppRange) getApplicationContext()).isBond == true)
						{
							showConnectDialog();
						}
						else
						{
							Toast.makeText(this, "First, move the SCAN screen to connect your Device", Toast.LENGTH_LONG)
									.show();
						}
						break;
					case 10:
						Toast.makeText(this, "Already connected", Toast.LENGTH_SHORT).show();
						break;

					case 20:
						Toast.makeText(this, "Already connected", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				break;
			case R.id.pair_disconnect:
				switch (state)
				{
					case 21:
						Toast.makeText(this, "Already disconnected", Toast.LENGTH_SHORT).show();
						break;
					case 10:
						// While preparing is set, a disconnect is refused in both connected
						// states.
						if (preparing == true)
						{
							Toast.makeText(this, "Wait, on preparing", Toast.LENGTH_SHORT).show();
						}
						else
						{
							showDisconnectDialog();
						}
						break;

					case 20:
						if (preparing == true)
						{
							Toast.makeText(this, "Wait, on preparing", Toast.LENGTH_SHORT).show();
						}
						else
						{
							showDisconnectDialog();
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("PXPMain", "onCreate()");

		// The custom-title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// Service, receivers and notifications are set up before the views are looked up below.
		setupServicesAndReceivers();

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundResource(R.drawable.titlebar_main);

		titleLeftButton = (ImageButton) findViewById(R.id.title_left_btn);
		titleLeftButton.setOnClickListener(this);
		titleLeftButton.setOnTouchListener(new ScanButtonTouchListener(this));

		titleSettingButton = (ImageButton) findViewById(R.id.title_setting);
		titleSettingButton.setVisibility(View.INVISIBLE);

		titleRightButton = (ImageButton) findViewById(R.id.title_right_btn);
		titleRightButton.setOnClickListener(this);
		titleRightButton.setOnTouchListener(new HelpButtonTouchListener(this));

		versionView = (TextView) findViewById(R.id.app_version);
		versionView.setText(R.string.app_version);

		deviceNameView = (TextView) findViewById(R.id.devicename);
		batteryIcon = (ImageView) findViewById(R.id.battery);
		antennaIcon = (ImageView) findViewById(R.id.antenna);
		findMeButton = (ImageButton) findViewById(R.id.findme);
		findMeButton.setOnClickListener(this);
		findMeButton.setOnTouchListener(new FindMeTouchListener(this));
		thresholdBar = (SeekBar) findViewById(R.id.thresholdbar);
		thresholdBar.setProgressDrawable(getResources().getDrawable(R.drawable.myseekbar));
		thresholdBar.setMax(thresholdMax);
		// Maps the stored threshold onto the bar through thresholdOffset (threshold 110 gives progress
		// 50).
		thresholdBar.setProgress(((AppRange) getApplicationContext()).threshold - thresholdOffset);
		thresholdBar.setOnSeekBarChangeListener(new PXPMainSeekBarListener(this));

		thresholdEnable = (ToggleButton) findViewById(R.id.threshold_enable);
		// The toggle starts unchecked and the bar disabled; PXPMainToggleClickListener handles
		// later clicks.
		thresholdEnable.setChecked(false);
		thresholdBar.setEnabled(false);
		thresholdEnable.setOnClickListener(new PXPMainToggleClickListener(this));

		pairConnectButton = (ImageButton) findViewById(R.id.pair_connect);
		pairConnectButton.setOnClickListener(this);

		pairDisconnectButton = (ImageButton) findViewById(R.id.pair_disconnect);
		pairDisconnectButton.setOnClickListener(this);

		appContext = getApplicationContext();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the device has no Bluetooth, so the preference load, device lookup and
		// auto-connect are skipped.
		if (bluetoothAdapter == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
		else
		{
			SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
			((AppRange) getApplicationContext()).isBond = data.getBoolean("isbond", false);

			if (((AppRange) getApplicationContext()).isBond == false)
			{
				Toast.makeText(this, "First, move the SCAN screen to connect your Device", Toast.LENGTH_LONG).show();
			}

			// Runs before bondedDevice is rebuilt below, so on a fresh instance it sees a null
			// device and only the saved isbond flag picks the text.
			updateDeviceView();

			final String address = data.getString("bondaddress", "");
			if (!address.equals(""))
				bondedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

			// With Bluetooth off, it asks the user to enable it under request 1; auto-connect
			// starts only when Bluetooth is already on.
			if (!bluetoothAdapter.isEnabled())
			{
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			}
			else
			{
				startAutoConnect();
			}
			// The logo screen is launched on top on each successful create.
			Intent logoIntent = new Intent(this, LogoLorroTix.class);
			startActivity(logoIntent);
		}
	}

	@Override
	public void onDestroy()
	{
		Log.e("PXPMain", "onDestroy()");
		// Resources are released while the activity is still valid, before super.onDestroy.
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.e("PXPMain", "onPause()");

		// Saves the threshold and the bond address held on AppRange; onResume loads that address
		// back, so it round-trips through the preferences.
		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putInt("threshold", ((AppRange) getApplicationContext()).threshold);
		editor.putString("bondaddress", ((AppRange) getApplicationContext()).bondAddress);
		editor.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("PXPMain", "onResume()");

		// Defaults when nothing is saved: threshold 110 (seek bar progress 50), both alert levels
		// 1, iasCount 1, and an empty bond address.
		SharedPreferences data = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold = data.getInt("threshold", 110);
		((AppRange) getApplicationContext()).iasAlertLevel = data.getInt("iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = data.getInt("llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount = data.getInt("iascount", 1);
		((AppRange) getApplicationContext()).bondAddress = data.getString("bondaddress", "");

		((AppRange) getApplicationContext()).isBond = data.getBoolean("isbond", false);

		// Sets a default text that updateDeviceView below may replace once device and state are
		// checked.
		if (((AppRange) getApplicationContext()).isBond == true)
			deviceNameView.setText(R.string.not_connected);
		else
			deviceNameView.setText(R.string.no_device);

		updateDeviceView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e("PXPMain", "onStart()");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.e("PXPMain", "onStop()");
	}
}
