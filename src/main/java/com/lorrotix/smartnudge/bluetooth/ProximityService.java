/*
 * Bound service that owns the BLE link to one device. It acts as a GATT client for the remote
 * device and can also open a local GATT server that exposes alert characteristics. initialize
 * must run before connect, because connect needs the adapter it stores. connect creates or reuses
 * the BluetoothGatt, whose events go to ProximityGattCallback; close drops it, and onUnbind calls
 * close. The read and write helpers look up services on the connected gatt, and the broadcast
 * helpers pack actions and extras into intents under fixed extra keys.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

public class ProximityService extends Service {

	static final String TAG = ProximityService.class.getSimpleName();

	/**
	 * Standard 16-bit Bluetooth UUIDs, written out in full on the Bluetooth base UUID.
	 */
	public final static UUID txPowerService = UUID
			.fromString("00001804-0000-1000-8000-00805f9b34fb");
	public final static UUID txPowerLevelChar = UUID
			.fromString("00002a07-0000-1000-8000-00805f9b34fb");
	public final static UUID clientConfigDescriptor = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID firmwareRevisionChar = UUID
			.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public final static UUID deviceInfoService = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	/**
	 * 128-bit UUIDs for a serial-style service. The tx characteristic is the one this service
	 * subscribes to for notifications.
	 */
	public final static UUID uartService = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID uartRxChar = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID uartTxChar = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	public final static UUID immediateAlertService = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public final static UUID alertLevelChar = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");

	public final static UUID linkLossService = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");

	public final static UUID batteryService = UUID
			.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public final static UUID batteryLevelChar = UUID
			.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Address of the current gatt. connect uses it to decide whether it can reuse the connection;
	 * close clears it.
	 */
	private String deviceAddress;
	BluetoothGatt gatt;
	BluetoothGattServer gattServer;
	/**
	 * connect sets it to STATE_CONNECTING on every successful request.
	 */
	int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Set by setMode; FirmwareReadTask sets 1 once the link is ready.
	 */
	int mode = 0;
	// Implements callback methods for GATT events that the app cares about. For
	// example,connection change and services discovered.
	// CallBack when connected or disconnected and writed or readed using Gatt
	private final BluetoothGattCallback gattCallback = new ProximityGattCallback(
			this);

	/**
	 * Clients reach this instance through ProximityBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given BLE device, the app must call this method to
		// ensure resources are released properly.
		close();
		// Returns the default, so onRebind is not requested.
		return super.onUnbind(intent);
	}

	private final IBinder binder = new ProximityBinder(this);

	/**
	 * Sends the action with one int extra.
	 */
	static void broadcastValue(ProximityService service, String action, int value) {
		Intent intent = new Intent(action);
		Bundle extras = new Bundle();
		extras.putInt("com.lorrotix.proximity.gg.EXTRA_VALUE", value);
		intent.putExtras(extras);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	/**
	 * Only the tx and battery-level characteristics get their raw value attached. Any other
	 * characteristic is broadcast with the action alone.
	 */
	static void broadcastCharacteristic(ProximityService service, String action,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);

		if (uartTxChar.equals(characteristic.getUuid())) {
			intent.putExtra("com.lorrotix.proximity.gg.EXTRA_DATA", characteristic.getValue());
		} else if (batteryLevelChar.equals(characteristic.getUuid())) {
			intent.putExtra("com.lorrotix.proximity.gg.EXTRA_DATA", characteristic.getValue());
		}

		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	/**
	 * deviceName goes under the address extra key, the RSSI under the value key and the raw bytes
	 * under the data key.
	 */
	final void broadcastDevice(String action, String deviceName,
			int deviceRssi, byte[] deviceData) {
		Intent intent = new Intent(action);
		Bundle extras = new Bundle();
		extras.putString("com.lorrotix.proximity.gg.EXTRA_ADDRESS", deviceName);
		extras.putInt("com.lorrotix.proximity.gg.EXTRA_VALUE", deviceRssi);
		extras.putByteArray("com.lorrotix.proximity.gg.EXTRA_DATA", deviceData);
		intent.putExtras(extras);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	static void broadcastAction(ProximityService service, String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	private BluetoothGattServerCallback serverCallback = new ProximityGattServerCallback(this);

	/**
	 * Needs bluetoothManager to be set already; gattServer stays null if opening fails, which
	 * initialize checks.
	 */
	public void openGattServer() {
		gattServer = bluetoothManager.openGattServer(ProximityService.this,
				serverCallback);
	}

	/**
	 * Builds one primary service with the immediate-alert UUID and adds three characteristics to
	 * it. They are a write-without-response alert level, a read/write alert level with the same
	 * UUID, and a notify/read tx power level. Both alert levels start at value 1. The server must
	 * already be open because the service is added to gattServer.
	 */
	public void setupServices() {
		byte[] value = { (byte) 1 };
		BluetoothGattCharacteristic ias = new BluetoothGattCharacteristic(
				alertLevelChar, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ias.setValue(value);
		BluetoothGattService iasService = new BluetoothGattService(
				immediateAlertService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		iasService.addCharacteristic(ias);

		BluetoothGattCharacteristic lls = new BluetoothGattCharacteristic(
				alertLevelChar, BluetoothGattCharacteristic.PROPERTY_READ
						| BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		lls.setValue(value);
		BluetoothGattService llsService = new BluetoothGattService(
				linkLossService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		iasService.addCharacteristic(lls);

		BluetoothGattCharacteristic tps = new BluetoothGattCharacteristic(
				txPowerLevelChar, BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ
						| BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattService tpsService = new BluetoothGattService(
				txPowerService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		iasService.addCharacteristic(tps);

		gattServer.addService(iasService);

	}

	/**
	 * Safe to call repeatedly: after the first call gattServer is null and later calls do nothing.
	 */
	public void closeGattServer() {
		if (gattServer != null) {
			Log.w(TAG, "mBluetoothGattServer closed");
			gattServer.clearServices();
			gattServer.close();
			gattServer = null;
		}
	}

	/**
	 * The server is opened and filled only on the first call, while bluetoothManager is still
	 * null; later calls only refresh the adapter. If the server fails to open, the method returns
	 * false but bluetoothManager stays set, so a retry skips the server setup.
	 */
	public boolean initialize() {
		Log.e(TAG, "initialize()");
		if (this.bluetoothManager == null) {
			this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (this.bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}

			openGattServer();
			if (gattServer == null) {
				return false;
			}
			setupServices();
		}

		this.bluetoothAdapter = this.bluetoothManager.getAdapter();

		if (this.bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	// CallBack when scanned using BLE
	private BluetoothAdapter.LeScanCallback leScanCallback = new ProximityLeScanCallback(this);

	/**
	 * Reuses the gatt when the address equals the remembered one and gatt is still open, returning
	 * gatt.connect()'s result. Otherwise it closes any older gatt, opens a new connection with
	 * autoConnect off and remembers the address. A new request returns true at once; the actual
	 * outcome arrives through gattCallback.
	 */
	public boolean connect(String address) {
		if ((this.bluetoothAdapter == null) || (address == null)) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		if (this.deviceAddress != null) {
			if ((address.equals(this.deviceAddress)) && (gatt != null)) {
				Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
				if (gatt.connect()) {
					connectionState = BluetoothProfile.STATE_CONNECTING;
					return true;
				}
				return false;
			}
		}

		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		if (this.gatt != null)
			this.gatt.close();
		this.gatt = device.connectGatt(this, false, this.gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		this.deviceAddress = address;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * Disconnects asynchronously and keeps gatt, so connect can reuse it. Only close, or a
	 * connect to another address, releases it.
	 */
	public void disconnect() {
		if ((this.bluetoothAdapter == null) || (gatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.disconnect();
	}

	// Releases the resources used by the service.
	public void close() {
		if (gatt != null) {
			Log.w(TAG, "mBluetoothGatt closed");
			// Clearing the address makes the next connect build a new gatt instead of reusing one.
			this.deviceAddress = null;
			gatt.close();
			gatt = null;
		}
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Starts service discovery on the open gatt; once its services are known there is nothing left
	 * to discover, so a repeated request does not start another round.
	 */
	public boolean discoverServices() {
		return gatt != null && gatt.getServices().isEmpty() && gatt.discoverServices();
	}

	final void logError(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Needs an open gatt whose services are known. Notifications are turned on in two steps:
	 * locally with setCharacteristicNotification, then on the device by writing
	 * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor. A missing service or tx
	 * characteristic broadcasts the unsupported action instead.
	 */
	public void enableUartNotification() {
		BluetoothGattService rxService = gatt.getService(uartService);
		if (rxService == null) {
			logError("Rx service not found!");
			broadcastAction(this, "com.lorrotix.proximity.gg.DEVICE_DOES_NOT_SUPPORT_UART");
		} else {
			BluetoothGattCharacteristic txChar = rxService
					.getCharacteristic(uartTxChar);
			if (txChar == null) {
				logError("Tx charateristic not found!");
				broadcastAction(this, "com.lorrotix.proximity.gg.DEVICE_DOES_NOT_SUPPORT_UART");
			} else {
				gatt.setCharacteristicNotification(txChar, true);
				BluetoothGattDescriptor descriptor = txChar
						.getDescriptor(clientConfigDescriptor);
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
	}

	/**
	 * The value read comes back through gattCallback rather than being returned here.
	 */
	public void readFirmwareRevision() {
		if(gatt != null){
			BluetoothGattService service = gatt
					.getService(deviceInfoService);
			if (service == null)
				logError("Dis service not found!");
			else {
				BluetoothGattCharacteristic firmwareRevision = service
						.getCharacteristic(firmwareRevisionChar);
				if (firmwareRevision == null)
					logError("firmware revision charateristic not found!");
				else if (!gatt.readCharacteristic(firmwareRevision))
					logError("firmware revision reading is failed!");
			}
		}
	}

	/**
	 * Always returns true; the RSSI arrives later through gattCallback.
	 */
	public boolean readRemoteRssi() {
		gatt.readRemoteRssi();
		return true;
	}

	/**
	 * readCharacteristic only starts the read, and the new value arrives through gattCallback. The
	 * value logged below is what the characteristic already held, with its first byte read as a
	 * signed number.
	 */
	public void readBatteryLevel() {
		BluetoothGattService service = gatt.getService(batteryService);
		if (service == null)
			logError("Battery service not found!");
		else {
			BluetoothGattCharacteristic batteryLevel = service
					.getCharacteristic(batteryLevelChar);
			if (batteryLevel == null)
				logError("Battery Level charateristic not found!");
			else {
				if (!gatt.readCharacteristic(batteryLevel))
					logError("Tx power reading is failed!");
				final byte[] data = batteryLevel.getValue();
				if (data != null) {
					int level = data[0];
					Log.d(TAG, "level = " + level);
				}
			}
		}
	}

	/**
	 * Sends the level as one unsigned byte at offset 0 with WRITE_TYPE_NO_RESPONSE; for example,
	 * level 2 sends the single byte 0x02. The logged writeType is the characteristic's previous
	 * write type.
	 */
	public void writeImmediateAlertLevel(int level) {
		BluetoothGattService service = gatt
				.getService(immediateAlertService);
		if (service == null)
			logError("Immediate Alert service not found!");
		else {
			BluetoothGattCharacteristic alertLevel = service
					.getCharacteristic(alertLevelChar);
			if (alertLevel == null)
				logError("Immediate Alert Level charateristic not found!");
			else {
				int writeType = alertLevel.getWriteType();

				Log.d(TAG, "storedLevel() - storedLevel=" + writeType);
				alertLevel.setValue(level,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				alertLevel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				boolean status = gatt.writeCharacteristic(alertLevel);
				Log.d(TAG, "writeIasAlertLevel() - status=" + status);
			}
		}
	}
	/**
	 * Uses the same one-byte encoding as writeImmediateAlertLevel but keeps the characteristic's
	 * current write type.
	 */
	public void writeLinkLossAlertLevel(int alertLevel) {
		BluetoothGattService service = gatt
				.getService(linkLossService);
		if (service == null)
			logError("link loss Alert service not found!");
		else {
			BluetoothGattCharacteristic characteristic = service
					.getCharacteristic(alertLevelChar);
			if (characteristic == null) {
				logError("link loss Alert Level charateristic not found!");
			} else {
				characteristic.setValue(alertLevel,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				boolean status = gatt.writeCharacteristic(characteristic);
				Log.d(TAG, "writeLlsAlertLevel() - status=" + status);
			}
		}
	}
}
