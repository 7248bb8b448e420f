/*
 * Bound service whose binder returns the service itself; keeps one Gatt per device, built with the
 * shared listener list, and forwards write, disconnect and close, ignoring devices without one.
 */
package com.issc.impl;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.issc.gatt.Gatt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ISSC BLE library's LeService (not on any registry): a bound service that keeps
 * one Gatt link per BLE device and passes its events to the listeners added here.
 */
public class LeService extends Service {
	private final IBinder mBinder= new LocalBinder();
	private final List<Gatt.Listener> mListeners= new CopyOnWriteArrayList<Gatt.Listener>();
	private final Map<BluetoothDevice, Gatt> mGatts= new HashMap<BluetoothDevice, Gatt>();

	public class LocalBinder extends Binder {
		public LeService getService() {
			return LeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void addListener(Gatt.Listener listener) {
		mListeners.add(listener);
	}

	public synchronized void connectGatt(Context context, boolean autoConnect, BluetoothDevice device) {
		Gatt gatt= new Gatt(mListeners);
		mGatts.put(device, gatt);
		gatt.connect(context, autoConnect, device);
	}

	public synchronized void write(BluetoothDevice device, byte[] data) {
		Gatt gatt= mGatts.get(device);
		if (gatt != null) {
			gatt.write(data);
		}
	}

	public synchronized void disconnect(BluetoothDevice device) {
		Gatt gatt= mGatts.get(device);
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public synchronized void closeGatt(BluetoothDevice device) {
		Gatt gatt= mGatts.remove(device);
		if (gatt != null) {
			gatt.close();
		}
	}
}
