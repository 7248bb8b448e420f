/*
 * Shows one list of Bluetooth devices, seeded with the bonded ones and filled in while classic
 * discovery and a BLE scan run. The result tells the caller which kind of link to open. mDevices
 * and the adapter rows stay index-aligned, so a tapped position selects its device. Both scans are
 * stopped when a device is picked and again in onDestroy.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired consoles and those found by scanning. A classic console is returned with
 * RESULT_OK and its address; a BLE console with result 99, the device itself in
 * ADTrainingActivity.device01.
 */
public class ADDeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	private static final int RESULT_BLE = 99;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;
	/**
	 * Kept parallel to mDevicesArrayAdapter: addDevice appends to both, so list position n is
	 * mDevices.get(n).
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addevice_list);
		// This is the default result, so leaving with Back returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView deviceList = (ListView) findViewById(R.id.device_list);
		deviceList.setAdapter(mDevicesArrayAdapter);
		deviceList.setOnItemClickListener(mDeviceClickListener);

		// Registered before discovery starts, so no ACTION_FOUND is missed; it is unregistered in
		// onDestroy.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}
		mBtAdapter.startDiscovery();
		mBtAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		mBtAdapter.stopLeScan(mLeScanCallback);
		unregisterReceiver(mReceiver);
	}

	private void addDevice(BluetoothDevice device) {
		// Discovery and the BLE scan can report the same device many times, and contains() keeps a
		// single row for each device.
		if (!mDevices.contains(device)) {
			mDevices.add(device);
			mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			mBtAdapter.cancelDiscovery();
			mBtAdapter.stopLeScan(mLeScanCallback);

			BluetoothDevice device = mDevices.get(position);
			// Only pure LE devices take the BLE path; dual-mode and unknown types get the classic
			// result.
			if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
				// The BLE device is passed through a static field rather than the result intent.
				ADTrainingActivity.device01 = device;
				setResult(RESULT_BLE);
			} else {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// LeScanCallback may run off the UI thread, so the list and adapter are changed only
			// on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					addDevice(device);
				}
			});
		}
	};
}
