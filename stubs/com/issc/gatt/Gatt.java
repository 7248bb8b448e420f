package com.issc.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the ISSC BLE library's Gatt (not on any registry): one GATT link to a BLE device
 * used as a serial line. The first notifying characteristic carries what the device sends, the
 * first writable one takes what is written; connection changes and notifications go to the
 * listeners.
 */
public class Gatt extends BluetoothGattCallback {
	// Client Characteristic Configuration, which switches a characteristic's notifications on
	private static final UUID CCC= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public interface Listener {
		void onConnectionStateChange(Gatt gatt, int status, int newState);

		void onCharacteristicChanged(Gatt gatt, BluetoothGattCharacteristic chrc);
	}

	/**
	 * A listener that only logs; subclasses override what they need.
	 */
	public static class ListenerHelper implements Listener {
		private final String mTag;

		public ListenerHelper(String tag) {
			mTag= tag;
		}

		@Override
		public void onConnectionStateChange(Gatt gatt, int status, int newState) {
			Log.d(mTag, "connection state " + newState);
		}

		@Override
		public void onCharacteristicChanged(Gatt gatt, BluetoothGattCharacteristic chrc) {
		}
	}

	private final List<Listener> mListeners;
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteChrc;

	public Gatt(List<Listener> listeners) {
		mListeners= listeners;
	}

	public void connect(Context context, boolean autoConnect, BluetoothDevice device) {
		mGatt= device.connectGatt(context, autoConnect, this);
	}

	public void write(byte[] data) {
		if (mWriteChrc != null) {
			mWriteChrc.setValue(data);
			mGatt.writeCharacteristic(mWriteChrc);
		}
	}

	public void disconnect() {
		mGatt.disconnect();
	}

	public void close() {
		mGatt.close();
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		}
		for (Listener l : mListeners) {
			l.onConnectionStateChange(this, status, newState);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattCharacteristic notifying= null;
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic chrc : service.getCharacteristics()) {
				int props= chrc.getProperties();
				if (mWriteChrc == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					mWriteChrc= chrc;
				}
				if (notifying == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					notifying= chrc;
				}
			}
		}
		if (notifying != null) {
			gatt.setCharacteristicNotification(notifying, true);
			BluetoothGattDescriptor ccc= notifying.getDescriptor(CCC);
			if (ccc != null) {
				ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(ccc);
			}
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chrc) {
		for (Listener l : mListeners) {
			l.onCharacteristicChanged(this, chrc);
		}
	}
}
