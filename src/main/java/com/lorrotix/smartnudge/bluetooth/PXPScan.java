/*
 * Activity that finds nearby BLE devices and shows the one bonded target device. onCreate wires
 * the views, starts and binds ProximityService, and gets the adapter. onResume reloads stored
 * settings into the AppRange application object and then fills the paired panel from the adapter's
 * bonded devices. startLeDiscovery starts a scan whose callback feeds addScannedDevice; list
 * clicks and dialog buttons go to small listener classes that call back into this activity. The
 * bond methods keep three records in step: the bonded field, AppRange.isBond and the "isbond"
 * entry in the "PXPMonitor" preferences.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PXPScan extends Activity {

	/**
	 * Cleared whenever the scan is stopped and again on resume.
	 */
	boolean scanning;

	BluetoothAdapter bluetoothAdapter;
	AlertDialog alertDialog;

	// List of Bonded devices
	private List pairedDevices;

	// List of scanned devices
	List scannedDevices;

	// Binder
	private ServiceConnection serviceConnection = null;
	/**
	 * Reference to the bound service.
	 */
	ProximityService proximityService = null;

	// Scan Adapter
	private PXPScanDeviceAdapter scanAdapter;
	// List view for scanning
	private ListView deviceListView;

	/**
	 * Target device shown in the pair panel; set by bondDevice.
	 */
	BluetoothDevice pairedDevice = null;
	BluetoothDevice lastDevice = null;
	private Context appContext = null;

	/**
	 * Address of pairedDevice, also shown in addressText.
	 */
	String pairedAddress = null;

	/**
	 * Set by bondDevice and cleared by removeBond.
	 */
	boolean bonded = false;

	private ImageButton deleteButton;
	private ImageButton connectButton;
	private ImageButton disconnectButton;

	private TextView nameText;
	private TextView addressText;

	private ImageButton cancelButton;	

	// Device scan callback.
	BluetoothAdapter.LeScanCallback leScanCallback = new PXPScanLeScanCallback(
			this);

	/**
	 * Checks every bonded device and passes each match to bondDevice, so with several matches the
	 * last one iterated stays on screen. If nothing matches, the panel keeps whatever it showed
	 * before. The views used by bondDevice must already be set, which onCreate does.
	 */
	final void loadBondedDevices() {
		this.pairedDevices = new ArrayList();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			if (isTargetDevice(device)) {
				bondDevice(device);
			}
		}
	}

	/**
	 * Fills the pair panel with the device's name and address and shows the delete button. It also
	 * stores the bond in AppRange.isBond and as "isbond" in "PXPMonitor", which onResume reads
	 * back. commit() writes synchronously before returning.
	 */
	private void bondDevice(BluetoothDevice device) {	
		bonded = true;
		pairedDevice = device;
		nameText.setText(pairedDevice.getName());
		pairedAddress = pairedDevice.getAddress();
		addressText.setText(pairedAddress);

		deleteButton.setVisibility(View.VISIBLE);

		((AppRange) getApplicationContext()).isBond = true;
		SharedPreferences filePrefs = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = filePrefs.edit();
		prefsEditor.putBoolean("isbond",((AppRange) getApplicationContext()).isBond);
		prefsEditor.commit();
	}

	/**
	 * Each call makes a new empty list and adapter, so earlier results are dropped. The adapter is
	 * attached before the scan starts because addScannedDevice, called from the scan callback,
	 * needs both scannedDevices and scanAdapter.
	 */
	final void startLeDiscovery() {
		this.scannedDevices = new ArrayList();
		this.scanAdapter = new PXPScanDeviceAdapter(this, this,
				this.scannedDevices);
		this.deviceListView = ((ListView) findViewById(R.id.scanned_devices));
		this.deviceListView.setAdapter(this.scanAdapter);
		this.deviceListView.setOnItemClickListener(this.itemClickListener);
		Log.i("PXPScan", "startLeDiscovery()");

		bluetoothAdapter.startLeScan(this.leScanCallback);
	}

	/**
	 * Uses the address as the identity of a device. Example: two reports from the same address
	 * leave a single row, and the second report causes no refresh. Must run only after
	 * startLeDiscovery has created the list.
	 */
	final void addScannedDevice(BluetoothDevice btDevice) {
		Iterator iterator = this.scannedDevices.iterator();

		boolean isPresent = false;
		while (iterator.hasNext()) {
			BluetoothDevice listed = (BluetoothDevice) iterator.next();
			if (!listed.getAddress().equals(btDevice.getAddress()))
				continue;
			isPresent = true;
			break;
		}
		if (!isPresent) {
			this.scannedDevices.add(btDevice);
			this.scanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Acts only when the device reports BOND_BONDED; for any other state nothing changes. It
	 * resets AppRange.isBond and empties the stored "bondaddress". It clears the panel and hides
	 * all three buttons. It also sets the static PXPMain flags that the main screen shares:
	 * reconnectRequested becomes true and bondActive becomes false.
	 */
	final void removeBond(BluetoothDevice btDevice) {
		if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			Log.e("PXPScan", "removeBond() : " + btDevice );
			PXPMain.reconnectRequested = true;
			((AppRange) getApplicationContext()).isBond = false;
			SharedPreferences filePrefs = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = filePrefs.edit();
			prefsEditor.putBoolean("isbond",((AppRange) getApplicationContext()).isBond);
			prefsEditor.putString("bondaddress","");
			prefsEditor.commit();
			nameText.setText("");
			addressText.setText("");
			deleteButton.setVisibility(View.INVISIBLE);
			connectButton.setVisibility(View.INVISIBLE);	
			disconnectButton.setVisibility(View.INVISIBLE);	
			bonded = false;
			PXPMain.bondActive = false;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. "Yes" is handled by
	 * PXPScanResultClickListener, and "No" only closes the dialog.
	 */
	public void showConnectDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Scanned Device Connection")
				.setMessage("Do you want to connect ?")
				.setCancelable(false)
				.setPositiveButton("Yes", new PXPScanResultClickListener(this))
				.setNegativeButton("No", null).show();
	}

	private AdapterView.OnItemClickListener itemClickListener = new PXPScanItemClickListener(
			this);

	/**
	 * Matches by advertised name only, exactly and case-sensitively, against two fixed names. A
	 * device with no name never matches.
	 */
	public boolean isTargetDevice(BluetoothDevice device) {
		if (device.getName() != null) {

			if (device.getName().equals("Smart Keeper")
					|| device.getName().equals("Smart Nudge")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the advertisement as length/type/data fields, where each length counts the type byte
	 * plus the data. The first flags field (type 1) settles the result: true when neither of the
	 * two low flag bits is set. Example: flags 0x06 gives 6 & 3 = 2, so false; flags 0x04 gives 0,
	 * so true. With no flags field, or when a zero length ends the record, the result stays false.
	 */
	public boolean isConnectableAdvertisement(byte[] scanRecord) {
		boolean connectible = false;
		int offset = 0;
		while (offset < (scanRecord.length - 2)) {
			int fieldLen = scanRecord[offset++] & 0xFF;
			if (fieldLen == 0) {
				break;
			}

			switch (scanRecord[offset++]) {
			default:
				break;
			case 1:
				if (fieldLen >= 2) {
					int flags = scanRecord[offset++];
					connectible = (flags & 3) == 0;
					return connectible;
				}
				if (fieldLen != 1) {
					break;
				}
				
			}
			// The offset is already past the type byte, so fieldLen - 1 data bytes remain to skip.
			offset += fieldLen - 1;
		}
		return connectible;
	}

	/**
	 * Opens the system Bluetooth settings screen by naming its component explicitly; the new-task
	 * flag starts it in its own task.
	 */
	public void openBluetoothSettings() {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("com.android.settings",
				"com.android.settings.bluetooth.BluetoothSettings");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Keeps the dialog in alertDialog. "Yes" passes the device to PXPScanPairClickListener.
	 */
	public void showDeleteDialog(BluetoothDevice device) {

		alertDialog = new AlertDialog.Builder(this)

		.setTitle("Paired Device Deletion")
				.setMessage("Do you want to delete ?").setCancelable(false)
				.setPositiveButton("Yes", new PXPScanPairClickListener(this,device))
				.setNegativeButton("No", null).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.scan);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		this.serviceConnection = new PXPScanServiceConnection(this);
		// The service is started as well as bound, so it is not tied only to this binding.
		// PXPScanServiceConnection receives the binder.
		startService(new Intent(this, ProximityService.class));
		bindService(new Intent(this, ProximityService.class),
				this.serviceConnection, Context.BIND_AUTO_CREATE);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_bar);
		titleLayout.setBackgroundResource(R.drawable.titlebar_scan);

		ImageButton btn = (ImageButton) findViewById(R.id.title_left_btn);
		btn.setVisibility(View.INVISIBLE);
		btn = (ImageButton) findViewById(R.id.title_setting);
		btn.setVisibility(View.INVISIBLE);
		ImageButton helpButton = (ImageButton) findViewById(R.id.title_right_btn);

		helpButton.setOnClickListener(new PXPScanHelpClickListener(this,
				helpButton));
		helpButton.setOnTouchListener(new PXPScanHelpTouchListener(this,
				helpButton));

		this.appContext = getApplicationContext();
		RelativeLayout pairLayout = (RelativeLayout) findViewById(R.id.pair_layout);

		this.nameText = ((TextView) findViewById(R.id.pair_name));
		this.addressText = ((TextView) findViewById(R.id.pair_address));

		this.deleteButton = ((ImageButton) findViewById(R.id.pair_delete));
		this.deleteButton.setOnClickListener(new PXPScanRefreshClickListener(
				this));
		this.connectButton = ((ImageButton) findViewById(R.id.pair_connect));
		this.connectButton.setOnClickListener(new PXPScanEmptyClickListener(
				this));
		this.disconnectButton = ((ImageButton) findViewById(R.id.pair_disconnect));
		this.disconnectButton.setOnClickListener(new PXPScanIdleClickListener(
				this));
		// All three pair buttons start hidden; bondDevice reveals the delete button once a target
		// device is found.
		this.connectButton.setVisibility(View.INVISIBLE);
		this.disconnectButton.setVisibility(View.INVISIBLE);
		this.deleteButton.setVisibility(View.INVISIBLE);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
				Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter = bluetoothManager.getAdapter();

		// The adapter from BluetoothManager replaces the earlier one. If it is null, the activity
		// finishes before the cancel button is wired.
		if (this.bluetoothAdapter == null) {
			finish();
			return;
		}

		cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new PXPScanToggleClickListener(this));		
	}

	@Override
	protected void onDestroy() {
		// The same callback instance given to startLeScan must be passed to stop that scan.
		if (bluetoothAdapter != null) {
			scanning = false;
			this.bluetoothAdapter.stopLeScan(this.leScanCallback);
		}
		// Unbinding can lead to ProximityService.onUnbind, which closes its GATT connection.
		unbindService(this.serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("PXPScan",
				"isDiscovering() : " + this.bluetoothAdapter.isDiscovering());
		if (bluetoothAdapter != null) {
			scanning = false;
			this.bluetoothAdapter.stopLeScan(this.leScanCallback);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("PXPScan", "onResume()");

		// Copies the stored settings into AppRange. When an entry is missing the defaults apply:
		// threshold 95, both alert levels 1, count 5, empty bond address, not bonded.
		SharedPreferences filePrefs = getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold = filePrefs.getInt(
				"threshold", 95);
		((AppRange) getApplicationContext()).iasAlertLevel = filePrefs.getInt(
				"iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = filePrefs.getInt(
				"llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount = filePrefs.getInt(
				"iascount", 5);
		((AppRange) getApplicationContext()).bondAddress = filePrefs.getString(
				"bondaddress", "");
		((AppRange) getApplicationContext()).isBond = filePrefs.getBoolean(
				"isbond", false);

		scanning = false;
		// Blocks the UI thread for 500 ms before reading bonded devices; an interrupt is only
		// printed.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		loadBondedDevices();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
