/*
 * Test-only stand-in for the BLE proximity tag, played by Robolectric's Bluetooth shadows. It turns
 * the adapter on, names the device "Smart Nudge", and when the app opens a GATT connection it
 * offers the immediate alert, battery and device information services and reports the link up.
 * It can leave range, drop the link and write an alert level to the phone's GATT server.
 */
package com.lorrotix.smartnudge.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

final class TagStandIn {
	static final String NAME = "Smart Nudge";

	final String address;
	BluetoothDevice device;
	BluetoothGatt gatt;
	int rssi = -50;
	int battery = 60;

	TagStandIn(String address) {
		this.address = address;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter[] adapters = { BluetoothAdapter.getDefaultAdapter(),
				((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() };
		for (BluetoothAdapter adapter : adapters) {
			shadowOf(adapter).setEnabled(true);
			device = adapter.getRemoteDevice(address);
			shadowOf(device).setName(NAME);
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			shadowOf(device).setGattConnectionInterceptor(this::accept);
		}
		PXPMain.linkPrepared = PXPMain.findingPhone = PXPMain.reconnectRequested = false;
		PXPMain.alertSilenced = PXPMain.sessionActive = PXPMain.preparing = false;
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		offer(ProximityService.immediateAlertService, ProximityService.alertLevelChar,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, new byte[] { 0 });
		offer(ProximityService.batteryService, ProximityService.batteryLevelChar,
				BluetoothGattCharacteristic.PROPERTY_READ, new byte[] { (byte) battery });
		offer(ProximityService.deviceInfoService, ProximityService.firmwareRevisionChar,
				BluetoothGattCharacteristic.PROPERTY_READ, "1.0".getBytes());
		shadowOf(gatt).setRssi(rssi);
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
	}

	private void offer(java.util.UUID serviceId, java.util.UUID charId, int property, byte[] value) {
		BluetoothGattService service = new BluetoothGattService(serviceId,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(charId, property,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.setValue(value);
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
	}

	/** The tag advertises to every LE scan the app runs, with the general-discoverable flag. */
	void advertise() {
		byte[] name = NAME.getBytes();
		byte[] record = new byte[5 + name.length];
		record[0] = 2;
		record[1] = 1;
		record[2] = 6;
		record[3] = (byte) (name.length + 1);
		record[4] = 9;
		System.arraycopy(name, 0, record, 5, name.length);
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks())
			callback.onLeScan(device, rssi, record);
	}

	/** The alert level the app last wrote to the tag, or -1 when it wrote none. */
	int alertLevel() {
		byte[] written = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
		return written == null ? -1 : written[0];
	}

	/** Moves the tag: later RSSI reads return this value. */
	void moveTo(int newRssi) {
		rssi = newRssi;
		shadowOf(gatt).setRssi(newRssi);
	}

	/** The tag drops the link without being asked. */
	void dropLink() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	/** The tag asks to find the phone by writing an alert level to the phone's GATT server. */
	void findPhone(ProximityService service, int level) {
		BluetoothGattCharacteristic alert = service.gattServer.getService(ProximityService.immediateAlertService)
				.getCharacteristic(ProximityService.alertLevelChar);
		shadowOf(service.gattServer).notifyOnCharacteristicWriteRequest(device, 1, alert, false, true, 0,
				new byte[] { (byte) level });
	}

	/**
	 * Plays the host's part for bindService: Robolectric does not create bound services, so the
	 * app's ProximityService is created here and its binder handed to every bindService call.
	 */
	static ProximityService hostService() {
		ProximityService service = Robolectric.buildService(ProximityService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ProximityService.class),
				service.onBind(null));
		return service;
	}

	/** Runs the main looper and lets the app's timers fire for about the given real time. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
