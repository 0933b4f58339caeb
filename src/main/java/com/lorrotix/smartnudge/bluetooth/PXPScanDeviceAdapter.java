/*
 * List adapter over the scan screen's device list. Each row shows one device's name and address,
 * using a row inflated from scanned_element or a recycled one.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class PXPScanDeviceAdapter extends BaseAdapter {

	Context context;
	final PXPScan scan;

	LayoutInflater inflater;

	/**
	 * Untyped list that must hold only BluetoothDevice objects, since getView casts every item.
	 */
	List devices;

	public PXPScanDeviceAdapter(final PXPScan pxpScan, Context context,
			List devices) {
		scan = pxpScan;

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewGroup viewGroup;

		// Reusing convertView avoids inflating a new row each time a row scrolls into view.
		if (convertView != null) {
			viewGroup = (ViewGroup) convertView;
		} else {
			viewGroup = (ViewGroup) inflater.inflate(R.layout.scanned_element,
					null);
		}

		final BluetoothDevice device = ((BluetoothDevice) devices
				.get(position));

		final TextView deviceAddress = (TextView) viewGroup
				.findViewById(R.id.scan_address);

		final TextView deviceName = (TextView) viewGroup
				.findViewById(R.id.scan_name);

		// A device with no known name shows an empty name, so a recycled row never keeps another
		// device's name.
		if (device.getName() != null) {
			deviceName.setText(device.getName());
		} else {
			deviceName.setText("");
		}

		deviceAddress.setText(device.getAddress());

		deviceName.setTextColor(Color.WHITE);
		deviceAddress.setTextColor(Color.GRAY);

		return viewGroup;
	}

}
