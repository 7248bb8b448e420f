package com.cynovia.cyapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.issc.gatt.Gatt;
import com.issc.impl.LeService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The link to the console. Classic consoles are reached over RFCOMM (Serial Port Profile), BLE
 * consoles (ADFunction.openBLEflag) through LeService. The bytes the console sends are cut into
 * frames and handed to the one ADFunction this link owns.
 */
public class ADBluetoothService extends Service
{
	private static final String TAG= "ADBluetoothService";

	private static final UUID SPP_UUID= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE= 0;
	public static final int STATE_LOST= 1;
	public static final int STATE_CONNECTING= 2;
	public static final int STATE_CONNECTED= 3;

	private BluetoothAdapter mAdapter;
	private Context mContext;
	private BluetoothDevice mDevice;
	private ADFunction mFunction= null;
	private int mState= STATE_NONE;

	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private LeService mLeService;

	// The frame being gathered from the received bytes
	private final byte[] mFrame= new byte[32];
	private int mFrameLength= 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void setBluetoothAdapter(BluetoothAdapter adapter, Handler handler) {
		mAdapter= adapter;
	}

	/**
	 * The ADFunction is made on first use, not in the constructor: the instance Android makes for
	 * startService must not take over ADFunction's link.
	 */
	public synchronized ADFunction getFunctionHandler() {
		if (mFunction == null) {
			mFunction= new ADFunction();
			mFunction.setBluetoothService(this);
		}
		return mFunction;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * The console this link is for, so that screens can tell its ACL drop from another device's.
	 */
	public synchronized BluetoothDevice getDevice() {
		return mDevice;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, "setState() " + mState + " -> " + state);
		mState= state;
	}

	/**
	 * context receives ADFunction's broadcasts. A classic link starts the handshake once its socket
	 * is up; for BLE the caller starts it.
	 */
	public synchronized void connect(BluetoothDevice device, Context context) {
		mContext= context;
		mDevice= device;
		getFunctionHandler();
		setState(STATE_CONNECTING);
		if (ADFunction.openBLEflag) {
			context.bindService(new Intent(context, LeService.class), mLeConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			mConnectThread= new ConnectThread(device);
			mConnectThread.start();
		}
	}

	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread= null;
		mConnectedThread= new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		mFunction.connect();
	}

	/**
	 * A lost link also resets the protocol (connection status 0), which is what the training
	 * screen checks before it offers a new connection.
	 */
	private void connectionLost() {
		setState(STATE_LOST);
		getFunctionHandler().disconnect();
	}

	/**
	 * Closes the link; the protocol stops asking for the console too (its connect checks would
	 * otherwise go on, on whatever link comes next).
	 */
	public synchronized void stop() {
		if (mFunction != null) {
			mFunction.disconnect();
		}
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread= null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread= null;
		}
		if (mLeService != null) {
			mLeService.disconnect(mDevice);
			mLeService.closeGatt(mDevice);
			mContext.unbindService(mLeConnection);
			mLeService= null;
		}
		setState(STATE_NONE);
	}

	/**
	 * RFCOMM write; does nothing without a connected socket (as on a BLE link).
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null) {
				return;
			}
			r= mConnectedThread;
		}
		r.write(out);
		notifyData("CYBluetoothDidSendDataNotification", out);
	}

	/**
	 * BLE write through LeService.
	 */
	public void writeBle(byte[] out) {
		LeService service= mLeService;
		if (service != null) {
			service.write(mDevice, out);
			notifyData("CYBluetoothDidSendDataNotification", out);
		}
	}

	private void notifyData(String action, byte[] data) {
		Intent intent= new Intent(action);
		intent.putExtra("data", ADFunction.BytesToHexString(data));
		mContext.sendBroadcast(intent);
	}

	/**
	 * Frames have no length byte: each starts with 0xf0 and its type byte gives its length.
	 */
	private static int frameLength(byte type) {
		switch (type) {
		case ADFunction.MsgSportDataAck:
			return 19;
		case ADFunction.MsgMaxInclineMaxSpeedAck:
			return 10;
		case ADFunction.MsgIRouteInfoAck:
			return 8;
		case ADFunction.MsgMachineTypeCheckAck:
		case ADFunction.CryptMessage:
		case ADFunction.MsgKeyCmdAck:
		case ADFunction.MsgSportDataLoadStatusAck:
		case ADFunction.MsgErrorMessage:
		case ADFunction.ErrorCode:
			return 6;
		default:
			return 5;
		}
	}

	private void onBytes(byte[] data, int count) {
		synchronized (mFrame) {
			for (int i= 0; i < count; i++) {
				// Bytes outside a frame are skipped until the next start byte.
				if (mFrameLength == 0 && data[i] != ADFunction.MsgStartByte) {
					continue;
				}
				mFrame[mFrameLength++]= data[i];
				if (mFrameLength >= 2 && mFrameLength == frameLength(mFrame[1])) {
					byte[] frame= Arrays.copyOf(mFrame, mFrameLength);
					mFrameLength= 0;
					notifyData("CYBluetoothDidReceiveDataNotification", frame);
					getFunctionHandler().GetrReadData(frame, mContext);
				}
			}
		}
	}

	private final Gatt.Listener mGattListener= new Gatt.ListenerHelper(TAG) {
		@Override
		public void onConnectionStateChange(Gatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				setState(STATE_CONNECTED);
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connectionLost();
			}
		}

		@Override
		public void onCharacteristicChanged(Gatt gatt, BluetoothGattCharacteristic chrc) {
			byte[] value= chrc.getValue();
			onBytes(value, value.length);
		}
	};

	private final ServiceConnection mLeConnection= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mLeService= ((LeService.LocalBinder) binder).getService();
			mLeService.addListener(mGattListener);
			mLeService.connectGatt(mContext, false, mDevice);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mLeService= null;
			connectionLost();
		}
	};

	private class ConnectThread extends Thread
	{
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice= device;
		}

		@Override
		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket= mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			}
			catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				if (mConnectThread == this) {
					connectionLost();
				}
				return;
			}
			connected(mmSocket);
		}

		void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			}
			catch (IOException e) {
			}
		}
	}

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mmSocket;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket= socket;
		}

		@Override
		public void run() {
			byte[] buffer= new byte[256];
			try {
				InputStream in= mmSocket.getInputStream();
				while (true) {
					int count= in.read(buffer);
					if (count < 0) {
						throw new IOException("end of stream");
					}
					onBytes(buffer, count);
				}
			}
			catch (IOException e) {
				Log.e(TAG, "link lost", e);
				// After stop() the link was closed on purpose.
				if (mConnectedThread == this) {
					connectionLost();
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mmSocket.getOutputStream().write(buffer);
			}
			catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				mmSocket.close();
			}
			catch (IOException e) {
			}
		}
	}
}
