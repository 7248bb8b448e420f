/*
 * Runs a request/reply protocol with a fitness machine over an ADBluetoothService, turning
 * settings into checksummed frames and replies into ADSportData fields and broadcast Intents. Most
 * requests go through a shared FIFO pool in which only the head is on the wire: addMessage appends
 * and calls processMessage, GetrReadData removes the head when its reply arrives and schedules the
 * next send, and a 200 ms timer in checkMessageTimeout resends or drops a head that has waited
 * 1500 ms or more. Connection starts with connect, whose one-second connect checks repeat until
 * the first acknowledgement; that reply clears the pool and queues a machine type check and a
 * crypt test. A 500 ms timer polls sport data, and numbers travel as base-100 digits with each
 * byte shifted up by one.
 */
package com.cynovia.cyapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The message pool, ids, connection state and sport-data timer are static and so shared by all
 * instances, while the user profile, unit, in-flight flag and zero-pulse counters belong to each
 * instance.
 */
public class ADFunction
{
	private static final boolean D = true;
	private static final String TAG = "ADFunction";

	/**
	 * Every frame begins with this byte, then the message type, then usually the shifted client
	 * and meter ids, the payload and a trailing checksum.
	 */
	public static final byte MsgStartByte= (byte)0xf0;
	
	/**
	 * Request types run from 0xA0 to 0xAF and each reply type is the request type plus 0x10, which
	 * comsumeMessage uses to match a reply to the queued request.
	 */
	public static final byte MsgConnectCheck= (byte)0xa0;
	public static final byte MsgConnectCheckAck= (byte)0xb0;
	public static final byte MsgMaxInclineMaxSpeed= (byte)0xa1;
	public static final byte MsgMaxInclineMaxSpeedAck= (byte)0xb1;
	public static final byte MsgSportData= (byte)0xa2;
	public static final byte MsgSportDataAck= (byte)0xb2;
	public static final byte MsgSportMode= (byte)0xa3;
	public static final byte MsgSportModeAck= (byte)0xb3;
	public static final byte MsgSportTarget= (byte)0xa4;
	public static final byte MsgSportTargetAck= (byte)0xb4;
	public static final byte MsgKeyCmd= (byte)0xa5;
	public static final byte MsgKeyCmdAck= (byte)0xb5;
	public static final byte MsgProgramSpeedData1= (byte)0xa6;
	public static final byte MsgProgramSpeedData2= (byte)0xa7;
	public static final byte MsgProgramSpeedData1Ack= (byte)0xb6;
	public static final byte MsgProgramSpeedData2Ack= (byte)0xb7;
	public static final byte MsgProgramInclineData= (byte)0xa8;
	public static final byte MsgProgramInclineDataAck= (byte)0xb8;
	public static final byte MsgProgramTimeData1= (byte)0xa9;
	public static final byte MsgProgramTimeData2= (byte)0xaa;
	public static final byte MsgProgramTimeData1Ack= (byte)0xb9;
	public static final byte MsgProgramTimeData2Ack= (byte)0xba;
	public static final byte MsgMachineTypeCheck= (byte)0xab;
	public static final byte MsgMachineTypeCheckAck= (byte)0xbb;
	public static final byte MsgIRouteInfo= (byte)0xac;
	public static final byte MsgIRouteInfoAck= (byte)0xbc;
	public static final byte MsgSportDataLoadStatus= (byte)0xaf;
	public static final byte MsgSportDataLoadStatusAck= (byte)0xbf;
	public static final byte MsgErrorMessage= (byte)0xbd;

	public static final byte UserInfoSexMale= 0;
	public static final byte UserInfoSexFemale= 1;
	
	public static final byte CYUnitKm= 0;
	public static final byte CYUnitMi= 1;

	public static final byte CmdKeyCommandStart= 0x01;
	public static final byte CmdKeyCommandStop= 0x02;
	public static final byte CmdKeyCommandTotalReset= 0x03;
	public static final byte CmdKeyCommandPause= 0x04;

	public static final byte CYConnectionStatusNotOpen= 0;
	public static final byte CYConnectionStatusOpening= 1;
	public static final byte CYConnectionStatusOpen= 2;
	public static final byte CYConnectionStatusError= 3;
	public static final byte CYConnectionStatusIdError= 4;
	public static final byte CYConnectionStatusError2= 5;
	public static final byte CYConnectionStatusError5= 6;
	public static final byte CYConnectInitialize=0x01;
	public static final byte CYConnectInitialized=0x02;
	
	public static final byte CYSportModeUnknown= 15;
	public static final byte CYSportModeManual= 0;
	public static final byte CYSportModeProgram= 1;
	public static final byte CYSportModeCarido= 2;
	public static final byte CYSportModeIRoute= 3;

	public static final byte CYSportStatusNone= 0;
	public static final byte CYSportStatusStop= 1;
	public static final byte CYSportStatusStart= 2;
	public static final byte CYSportStatusPause= 3;
	
	public static final byte CYSportStatusActionCountdown= 1;
	public static final byte CYSportStatusActionWarmup= 2;
	public static final byte CYSportStatusActionGeneral= 3;
	
	public static final byte CYSportStatusRestNow= 1;
	public static final byte CYSportStatusRestNotReady= 2;
	
	public static final byte CYSportDataLoadStatusFinished= 1;
	public static final byte CYSportDataLoadStatusUnfinishe= 2;

	/**
	 * Crypt frames carry no client or meter bytes, and the reply is dispatched on this same type
	 * byte.
	 */
	public static final byte CryptMessage= (byte)0xe0;
	public static final byte ErrorCode=(byte)0xbe;
	public static final byte ErrorSafetyKey=(byte)0x07;
	
	public static final int InclineModeNone= 0;
	public static final int InclineModeHas= 1;
	public static final int InclineModeLeveless= 2;
	
	/**
	 * Static so startCheckSportData and stopCheckSportData see one polling timer across instances;
	 * null means polling is off.
	 */
	private static Timer mStartGetDataTimer;

	private static int mConnectionStatus;
	private static int mSportStatus;
	private static byte mSportMode;
	
	/**
	 * When true, every direct write and every queued send or resend also goes through writeBle, in
	 * addition to write.
	 */
	public static boolean openBLEflag=false;
	public static boolean openflag=true;
	
	/**
	 * Raw ids; frames carry them plus one, and a machine type reply replaces these defaults.
	 */
	public static byte mClientID= 3;
	public static byte mMeterID= 0;
	public static byte mMachineType= 0;
	/**
	 * Holds the last frame passed to GetrReadData after the call returns.
	 */
	public static byte[] GetBTRead=null;
	
	private static ADBluetoothService mBluetoothService;
	/**
	 * FIFO of outgoing requests whose head is the one on the wire while mProcessingMessage is
	 * true. It is guarded by locking the "ADFunction" literal, which, being interned, is one
	 * monitor for all code that locks it.
	 */
	private static LinkedList<ADMessage> mMessagePool= new LinkedList<ADMessage>();
	
	public static boolean gflag001=true;
	
	/**
	 * Profile values used by setSportMode(byte); the unit also goes into every sport target frame.
	 */
	private int mUserAge= 25;
	private byte mUserSex= UserInfoSexMale;
	private double mUserWeight= 50.;
	private double mUserHeight= 160.;
	private byte mUserUnit= CYUnitKm;
	
	private Timer mConnectTimer= null;
	private Timer mSportTimer= null;
	
	/**
	 * True from the moment processMessage sends the head until that head is consumed, timed out or
	 * cleared; while true, nothing else is sent from the pool.
	 */
	private boolean mProcessingMessage= false;
	/**
	 * Milliseconds the head may wait for its reply before checkMessageTimeout resends or drops it.
	 */
	private long mGlobalTimeout= 1500;
	
	private boolean bNeedsToCheckSportData= false;

	/**
	 * Covers indexes 0 to 17, which parseSportData reads, plus one more byte.
	 */
	private int iSportDataLength= 19;
	
	/**
	 * Counts consecutive sport data replies with zero pulse; a nonzero pulse or any key command
	 * reply resets it.
	 */
	public int iZeroPulseCounter= 0;
	/**
	 * From 6 consecutive zero readings a warning is broadcast on each further reply; from 60 a
	 * force-stop is broadcast instead.
	 */
	private int iZeroPulseWarning= 6;
	private int iZeroPulseForceStop= 60;

	int engineering_counter= 0;
	
	/**
	 * Starts the timeout checker at construction, so each instance runs its own 200 ms timer over
	 * the shared pool.
	 */
	public ADFunction() {
		startCheckMessageTimeout();
	}
	
	/**
	 * Removes the pool head when data, at least four bytes long, is its reply or when the head is
	 * flagged alwaysDrop, and clears the in-flight flag so the next send can go. Returns whether
	 * anything was removed.
	 */
	private boolean comsumeMessage(byte[] data) {
		boolean ret= false;
		synchronized ("ADFunction") {
			if (mMessagePool.size() != 0) {
				ADMessage sent_msg= mMessagePool.get(0);
				byte[] sent= sent_msg.message;
				if (data.length >= 4) {
					// Both sides are signed: sent 0xA2 is -94, and -94 + 16 = -78, which is reply
					// byte 0xB2.
					if (sent[1] + 0x10 == data[1] || sent_msg.alwaysDrop) {
						if (D) Log.i(TAG, "msg_comsumed:" + BytesToHexString(sent_msg.message));
						mMessagePool.removeFirst();
						mProcessingMessage= false;
						ret= true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Appends and tries to send at once; if another head is in flight, processMessage does nothing
	 * and this message waits its turn.
	 */
	private synchronized void addMessage(ADMessage msg) {
		synchronized ("ADFunction") {
			mMessagePool.add(msg);
			processMessage();
		}
	}
	
	/**
	 * Same as the ADMessage overload for a raw frame; getSportData uses the other overload so it
	 * can set alwaysDrop first.
	 */
	private void addMessage(byte[] data) {
		synchronized ("ADFunction") {
			mMessagePool.add(new ADMessage(data));
			processMessage();
		}	
	}
	
	/**
	 * Drops every queued request, including one in flight, so the next addMessage sends
	 * immediately.
	 */
	private void clearPool() {
		synchronized ("ADFunction") {
			mMessagePool.clear();
			mProcessingMessage= false;
		}
	}
	
	/**
	 * Sends the head only when nothing is in flight; the head stays in the pool until a reply,
	 * timeout or clear removes it.
	 */
	private void processMessage() {
		synchronized ("ADFunction") {
			if (mMessagePool.size() == 0 || mProcessingMessage) {				
				;		
			}
			else {
				ADMessage msg= mMessagePool.get(0);
				byte[] data= msg.message;
				mProcessingMessage= true;
				
				// 埋点
				Log.e(TAG, "processMessage:" + BytesToHexString(data));
				// checkMessageTimeout measures the wait from this stamp.
				msg.timestamp= System.currentTimeMillis();
				if(openBLEflag)
				mBluetoothService.writeBle(data);
				mBluetoothService.write(data);
			}
		}
	}
	
	/**
	 * Called from the 200 ms timer. Once the in-flight head has waited mGlobalTimeout, it is
	 * resent while needsResend holds and resendCounter is above zero; otherwise it is removed and
	 * the next request is sent.
	 */
	private void checkMessageTimeout() {
		synchronized ("ADFunction") {
			if (mMessagePool.size() == 0 || !mProcessingMessage) {
				;		
			}
			else {
				ADMessage msg= mMessagePool.get(0);
				long current_time= System.currentTimeMillis();
				if (current_time - msg.timestamp >= mGlobalTimeout) {
					// The timestamp is not refreshed on resend, so each later 200 ms tick resends
					// again until the counter reaches zero. With a counter of 3, resends come
					// roughly 1.5, 1.7 and 1.9 s after the send, and the drop about 2.1 s after
					// it.
					if (msg.needsResend && msg.resendCounter > 0) {
						msg.resendCounter--;
						if (D) Log.i(TAG, "resendMessage:" + BytesToHexString(msg.message) + " counter:" + msg.resendCounter);
						if(openBLEflag)
							mBluetoothService.writeBle(msg.message);
						mBluetoothService.write(msg.message);
					}
					else {
						if (D) {
							if (msg.needsResend) {
							}
						}
						if (D) Log.i(TAG, "msg_timeout:" + BytesToHexString(msg.message) + " counter:" + msg.resendCounter);
						mMessagePool.removeFirst();
						mProcessingMessage= false;
						processMessage();
					}	
				}
			}
		}
	}
	/**
	 * Entry point for each received frame. Frames of five bytes or more are dispatched on the type
	 * byte at index 1, with payload bytes decoded by subtracting one. The pool head is then
	 * offered the frame as its reply, and a one-shot timer sends the next request.
	 */
	public void GetrReadData(byte[] data, Context context) {
			GetBTRead=data;
		if (GetBTRead != null && GetBTRead.length >= 5) {

		switch (GetBTRead[1]) {
		// The first connect reply cancels the retry timer (the catch covers a timer never
		// created), empties the pool, and then queues the machine type check ahead of the crypt
		// test, so those two go out first and in that order.
		case MsgConnectCheckAck:
			setConnectionStatus(CYConnectionStatusOpening);
			try {
				mConnectTimer.cancel();
			}
			catch (Exception e) {				
			}
			clearPool();
			checkMachineType();
			cryptTest();
			break;

		 case MsgMaxInclineMaxSpeedAck:
		 {
		 // Bytes 4 to 8 are read, so this reply must be at least nine bytes long; listeners learn
		 // the machine is ready once the limits are stored.
		 int min_speed= cyPayloadToInt(GetBTRead[4]);
		 int max_speed= cyPayloadToInt(GetBTRead[5]);
		 int incline_mode= cyPayloadToInt(GetBTRead[6]);
		 int min_incline= cyPayloadToInt(GetBTRead[7]);
		 int max_incline= cyPayloadToInt(GetBTRead[8]);
		 ADSportData.InclineMode= incline_mode;
		 ADSportData.MinIncline= min_incline;
		 ADSportData.MinSpeed= min_speed;
		 ADSportData.MaxIncline= max_incline;
		 ADSportData.MaxSpeed= max_speed;
		
		 Intent bc3= new Intent("CYReadyForTrainingNotification");
		 context.sendBroadcast(bc3);
		 break;

		 }
		 case MsgSportDataAck:
		 // A short frame returns here and skips comsumeMessage and the follow-up send, so the
		 // pending poll stays at the head until a later reply or the timeout removes it.
		 if (GetBTRead.length < iSportDataLength) {
		 return;
		 }
		 parseSportData(GetBTRead, context);
		 // parseSportData only ever raises this flag; it is lowered here after one broadcast per
		 // change.
		 if (ADSportData.bStatusChanged) {
		 ADSportData.bStatusChanged= false;
		 Intent bc8= new Intent("CYSportStatusChangedNotification");
		 context.sendBroadcast(bc8);
		 }
		 break;
		 case MsgSportModeAck:
		 {
		 Intent bc9= new Intent("CYLoadingTickNotification");
		 context.sendBroadcast(bc9);
		 break;
		 }
		 case MsgKeyCmdAck:
		 {
		 // A key command reply restarts zero-pulse counting; a start reply also stamps StartTime
		 // with the current time.
		 iZeroPulseCounter= 0;
		 int cmd= cyPayloadToInt(GetBTRead[4]);
		 if (cmd == CmdKeyCommandStart) {
		 ADSportData.StartTime= new Date(System.currentTimeMillis());
		 }
		 break;
		 }
		 case MsgSportTargetAck:
		 {
		 Intent bc11= new Intent("CYLoadingTickNotification");
		 context.sendBroadcast(bc11);
		 break;
		 }
		 case MsgMachineTypeCheckAck:
		 {
		 // Ids come from bytes 2 and 3 minus one, and every later frame sends them shifted back
		 // up.
		 int client= cyPayloadToInt(GetBTRead[2]);
		 int meter= cyPayloadToInt(GetBTRead[3]);
		 int mt= cyPayloadToInt(GetBTRead[4]);
		 mClientID= intToByte(client);
		 mMeterID= intToByte(meter);
		 mMachineType= intToByte(mt);
		 break;
		 }
		 case MsgProgramSpeedData1Ack:
		 case MsgProgramSpeedData2Ack:
		 case MsgProgramInclineDataAck:
		 case MsgProgramTimeData1Ack:
		 case MsgProgramTimeData2Ack: {
		
		 Intent bc15= new Intent("CYLoadingTickNotification");
		 context.sendBroadcast(bc15);
		 break;
		 }
		 case MsgIRouteInfoAck: {
		 double course= (double)cyPayloadToInt(GetBTRead[4]);
		 double distance= cyPayloadToDouble(GetBTRead[5], GetBTRead[6])/100.;
		 break;
		 }
		 case MsgSportDataLoadStatusAck:
		 {
		 int finished= cyPayloadToInt(GetBTRead[4]);
		 synchronized (this) {
		
		 // If the head's payload byte equals the reply's, the reply answers it and its state picks
		 // the broadcast. Otherwise the same state query is queued again behind the head. With
		 // nothing queued, the reply's state decides the broadcast directly.
		 if (mMessagePool.size() > 0) {
		 ADMessage sent_msg= mMessagePool.get(0);
		 byte[] sent= sent_msg.message;
		 int sent_state= cyPayloadToInt(sent[4]);
		 if (GetBTRead[4] == sent[4]) {
		 if (finished == CYSportDataLoadStatusFinished) {
		 Intent bc17= new Intent("CYWaitingForStartBtnNotification");
		 context.sendBroadcast(bc17);
		 }
		 else {
		 Intent bc18= new Intent("CYReadyToStopNotification");
		 context.sendBroadcast(bc18);
		 }
		 }
		 else {
		 // sent_state is already decoded, so it is mapped back to a raw constant before
		 // checkSportDataLoadStatus shifts it again.
		 if (sent_state == CYSportDataLoadStatusFinished) {
		 checkSportDataLoadStatus(CYSportDataLoadStatusFinished);
		 }
		 else {
		 checkSportDataLoadStatus(CYSportDataLoadStatusUnfinishe);
		 }
		 }
		 }
		 else {
		 if (finished == CYSportDataLoadStatusFinished) {
		 Intent bc19= new Intent("CYWaitingForStartBtnNotification");
		 context.sendBroadcast(bc19);
		 }
		 else {
		 Intent bc20= new Intent("CYReadyToStopNotification");
		 context.sendBroadcast(bc20);
		 }
		 }
		 }
		
		 break;
		 }
		 case MsgErrorMessage:
		 {
		 int error_code= cyPayloadToInt(GetBTRead[4]);
		 // Only ErrorSafetyKey leads to a broadcast; other codes in this frame are ignored.
		 switch (error_code) {
		 case ErrorSafetyKey:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError");
		 context.sendBroadcast(bc);
		 }
		 }
		 break;
		 }
		 case ErrorCode:
		 {
			 Log.e("error_code", GetBTRead[4] + " "); 
		 int error_code= cyPayloadToInt(GetBTRead[4]);
			 Log.e("error_code", error_code + " "); 
		 // Codes 1 to 10 each map to a broadcast. Code 7 shares the name used for the 0xBD safety
		 // key error, and codes 8 to 10 use suffixes 7 to 9; other codes are only logged.
		 switch (error_code) {
		 case 0x01:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError1");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x02:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError2");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x03:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError3");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x04:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError4");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x05:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError5");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x06:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError6");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x07:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x08:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError7");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x09:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError8");
		 context.sendBroadcast(bc);
		 break;
		 }
		 case 0x0A:
		 {
		 Intent bc= new Intent("CYSpecialMessageSafeKeyError9");
		 context.sendBroadcast(bc);
		 break;
		 }
		
		 }
		 	 // After any code, polling stops and a frame of type 0xAE with the ids is written
		 	 // straight to the service, bypassing the pool so it does not wait behind the
		 	 // in-flight head.
		 	 Log.e("error_code", "R CE:" + BytesToHexString(data));
			 stopCheckSportData();
		 	byte client= payload(mClientID);
			byte meter= payload(mMeterID);
			// Addition binds tighter than &, so this is the byte sum masked to eight bits.
			byte checksum= (byte)(MsgStartByte + (byte)0xae + client + meter & 0xff);
			byte[] data01= new byte[]{MsgStartByte, (byte)0xae, client, meter, checksum};	
			Log.e("error_code", "Send AE:" + BytesToHexString(data01));
			if(openBLEflag)
				mBluetoothService.writeBle(data01);
			mBluetoothService.write(data01);
		 break;
		 }
		 case CryptMessage:
		 {
		 // The payload should be the remainder computed in cryptTest. A match with MaxIncline
		 // below 2 queues a zeroed target and a limits request, whose reply then fills
		 // ADSportData; a mismatch is reported as unsupported.
		 int value= cyPayloadToInt(GetBTRead[4]);
		 if (value == ADSportData.CryptValue) {
		 if (ADSportData.MaxIncline < 2) {
		 setSportTarget(0, 0, 0., 0., 0, 0., 0, mUserUnit);
		 getMaxInclineMaxSpeed();
		 }
		 }
		 else {
		
		 Intent bc22= new Intent("CYNotSupportedNotification");
		 context.sendBroadcast(bc22);
		 }
		 break;
		 }
		 default:
		 break;
		 }	
		}
		// Reached for every frame except a short sport data reply; comsumeMessage itself ignores
		// frames under four bytes.
		comsumeMessage(data);
		// A new Timer per frame sends the next queued request 100 ms after the reply rather than
		// at once.
		Timer tmr= new Timer();
		tmr.schedule(new TimerTask() {
		
		 @Override
		 public void run() {
		 processMessage();
		 }
		}, 100);
		}

	/**
	 * Must run before any send, since every write path dereferences mBluetoothService; it also
	 * resets the static connection status, sport status and mode.
	 */
	public void setBluetoothService(ADBluetoothService bluetoothService) {
		mBluetoothService= bluetoothService;
		mConnectionStatus= CYConnectionStatusNotOpen;
		mSportStatus= CYSportStatusStop;
		mSportMode= CYSportModeManual;
	}
	
	private synchronized void setConnectionStatus(int status) {
		if (D) Log.d(TAG, "setConnectionStatus() " + mConnectionStatus + " -> " + status);
		mConnectionStatus= status;
	}

	private synchronized void setSportStatus(int status) {
		if (D) Log.d(TAG, "setSportStatus() " + mSportStatus + " -> " + status);
		mSportStatus= status;
	}	
	
	public synchronized int getConnectionStatus() {
		return mConnectionStatus;
	}
	
	public synchronized int getSportStatus() {
		return mSportStatus;
	}
	
	public synchronized int getSportMode() {
		return mSportMode;
	}
	
	/**
	 * Sends a connect check 250 ms from now and then every second, until the first connect reply
	 * cancels this timer.
	 */
	public void connect() {
		gflag001=false;
		mConnectTimer= new Timer();
		mConnectTimer.schedule(new ConnectTimerTask(), 250, 1000);
	}
	
	/**
	 * Stops connect retries and zeroes the live metrics in ADSportData; Status 0x01 equals
	 * CYSportStatusStop.
	 */
	public void disconnect() {
		mConnectionStatus= CYConnectionStatusNotOpen;
		mSportStatus= CYSportStatusStop;
		mSportMode= CYSportModeUnknown;
		
		if (mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer.purge();
			mConnectTimer= null;
		}
		ADSportData.TimeMinute=0;
		ADSportData.TimeSecond=0;
		ADSportData.Status=0x01;
		ADSportData.Incline=0;
		ADSportData.Distance=0.0;
		ADSportData.Speed=0.0;
		ADSportData.Calories=0.0;
		ADSportData.Pulse=0;
		
	}
	
	public void setUserInfo(int age, byte sex, double height, double weight, byte unit) {
		mUserAge= age;
		mUserSex= sex;
		mUserWeight= weight;
		mUserHeight= height;
		mUserUnit= unit;
	}

	/**
	 * Any type other than CYUnitMi means km. A change resends a zeroed target carrying the new
	 * unit; an unchanged type sends nothing.
	 */
	public void setUnitType(int type) {
		if (type == mUserUnit) {
			;
		}
		else {
			if (type == CYUnitMi) {
				mUserUnit= CYUnitMi;
			}
			else {
				mUserUnit= CYUnitKm;
			}
			setSportTarget(0, 0, 0., 0., 0, 0., 0, mUserUnit);
		}
	}
	
	public void readyForStart() {
		sendKeyCommand(CmdKeyCommandStart);
	}
	
	public void shouldReset() {
		sendKeyCommand(CmdKeyCommandTotalReset);
	}
	
	/**
	 * Fires first after 100 ms and then every 200 ms; no reference to this timer is kept, so it is
	 * never cancelled.
	 */
	public void startCheckMessageTimeout() {
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				checkMessageTimeout();
			}
		}, 100, 200);
	}
	
	/**
	 * Only one static polling timer is created, and repeated calls just set the flag; it polls
	 * every 500 ms after a 100 ms delay.
	 */
	public void startCheckSportData() {
		bNeedsToCheckSportData= true;
		if (mStartGetDataTimer == null) {
			mStartGetDataTimer= new Timer();
			mStartGetDataTimer.schedule(new StartGetDataTimerTask(), 100, 500);
		}
	}
	
	/**
	 * Cancels and discards the timer so a later startCheckSportData builds a fresh one, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void stopCheckSportData() {
		bNeedsToCheckSportData= false;
		if (mStartGetDataTimer != null) {
			mStartGetDataTimer.cancel();
			mStartGetDataTimer.purge();
			mStartGetDataTimer= null;
		}
	}
	
	public void startManualMode() {
		mSportMode= CYSportModeManual;
		setSportMode(mSportMode);
	}

	/**
	 * Returns the id as 0 to 255 instead of a signed byte.
	 */
	public static int getClientIdType() {
		return unsignedByteToInt(mClientID);
	}
	
	public static int getMeterIDType() {
		return unsignedByteToInt(mMeterID);
	}

	/**
	 * Written straight to the service rather than queued, so the repeated checks from the connect
	 * timer never pile up in the pool.
	 */
	public void connectCheck(byte initial) {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		// With client 3 and meter 0 the bytes are F0 A0 04 01, which sum to 405, so the checksum
		// is 405 - 256 = 0x95.
		byte checksum= (byte)(MsgStartByte + MsgConnectCheck + client + meter & 0xff);
		byte[] data= new byte[] {MsgStartByte, MsgConnectCheck, client, meter, checksum};
		// 埋点
		Log.i(TAG, "Send ConnectCheck:" + BytesToHexString(data));
		if(openBLEflag)
		mBluetoothService.writeBle(data);
		mBluetoothService.write(data);
	}

	public void getMaxInclineMaxSpeed() {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		byte checksum= (byte)(MsgStartByte + MsgMaxInclineMaxSpeed + client + meter & 0xff);
		byte[] data= new byte[] {MsgStartByte, MsgMaxInclineMaxSpeed, client, meter, checksum};
		// 埋点
		Log.i(TAG, "Send MaxLoad:" + BytesToHexString(data));
		addMessage(data);
	}

	/**
	 * A sport data poll that does not wait in the pool for one specific reply.
	 */
	public void getSportData() {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		byte checksum= (byte)(MsgStartByte + MsgSportData + client + meter & 0xff);
		byte[] data= new byte[] {MsgStartByte, MsgSportData, client, meter, checksum};
		// 埋点
		Log.i(TAG, "Send SportData:" + BytesToHexString(data));
		ADMessage msg= new ADMessage(data);
		// Any next reply of four bytes or more removes this poll from the head, so the queue does
		// not stall on it.
		msg.alwaysDrop= true;
		addMessage(msg);
	}

	public void setSportMode(byte sportMode) {
		setSportMode(sportMode, mUserAge, mUserSex, mUserHeight, mUserWeight);
	}
	
	/**
	 * Builds a 12-byte frame with header and ids, then mode, age and sex as one byte each, then
	 * height and weight as two base-100 bytes each, then the checksum. Height 160 becomes 0x02
	 * 0x3D, weight 50 becomes 0x01 0x33, and age 25 becomes 0x1A; one-byte fields keep only value
	 * mod 100.
	 */
	public void setSportMode(byte sportMode, int age, byte sex, double height, double weight) {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		int he= (int)height;
		int we= (int)weight;
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgSportMode);
		bab.append(client);
		bab.append(meter);		
		bab.append(cyPayloadLow(sportMode));
		bab.append(cyPayloadLow(age));
		bab.append(cyPayloadLow(sex));
		bab.append(cyPayloadHigh(he));
		bab.append(cyPayloadLow(he));
		bab.append(cyPayloadHigh(we));
		bab.append(cyPayloadLow(we));
		// 计算校验和
		int checksum= 0;
		// Summing the signed bytes gives the same low eight bits as an unsigned sum, and intToByte
		// keeps those bits.
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data= bab.toByteArray();
		
		addMessage(data);
	}

	/**
	 * Sends the stored target time as minutes with zero seconds, and the machine's minimum speed
	 * and incline as the target speed and incline.
	 */
	public void setSportTargetFromGlobalSportData() {
		setSportTarget(
				0,
				ADSportData.TargetTime,
				ADSportData.TargetDistance,
				ADSportData.TargetCalories,
				ADSportData.TargetHr,
				ADSportData.MinSpeed,
				ADSportData.MinIncline,
				mUserUnit
		);
	}

	/**
	 * Builds a 16-byte frame with distance in hundredths and speed in tenths, each truncated and
	 * sent as two base-100 bytes. A distance of 3.45 becomes 345, sent as 0x04 0x2E, and a speed
	 * of 12.5 becomes 125, sent as 0x02 0x1A. Two-byte fields carry 0 to 9999, and one-byte fields
	 * carry value mod 100.
	 */
	public void setSportTarget(int timeSecond, int timeMinute, double distance, double calories, int pulse, double speed, int incline, byte unit) {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		int dis= (int)(100 * distance);
		int cal= (int)calories;
		int spd= (int)(10 * speed);
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgSportTarget);
		bab.append(client);
		bab.append(meter);
		bab.append(cyPayloadLow(timeMinute));
		bab.append(cyPayloadHigh(dis));
		bab.append(cyPayloadLow(dis));
		bab.append(cyPayloadHigh(cal));
		bab.append(cyPayloadLow(cal));
		bab.append(cyPayloadHigh(pulse));
		bab.append(cyPayloadLow(pulse));
		bab.append(cyPayloadHigh(spd));
		bab.append(cyPayloadLow(spd));
		bab.append(cyPayloadLow(incline));
		bab.append(cyPayloadLow(unit));
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data= bab.toByteArray();
		
		addMessage(data);
	}

	/**
	 * Six-byte frame: header, ids, the shifted command, checksum.
	 */
	public void sendKeyCommand(byte cmd){
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		byte checksum= (byte)(MsgStartByte + MsgKeyCmd + client + meter + cyPayloadLow(cmd) & 0xff);
		byte[] data= new byte[]{MsgStartByte, MsgKeyCmd, client, meter, cyPayloadLow(cmd), checksum};
		Log.e(TAG, "Send KeyCommand:" +  BytesToHexString(data));
		addMessage(data);
	}
	
	/**
	 * The 20 speeds go out as two queued 25-byte frames of ten speeds each, in tenths as two
	 * base-100 bytes. The second frame is sent only after the first is answered or dropped. Needs
	 * at least 20 entries.
	 */
	public void setProgramSpeedData(double[] speedData) {
		assert(speedData.length == 20);
		
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgProgramSpeedData1);
		bab.append(client);
		bab.append(meter);
		for (int i= 0; i < 10; i++) {
			int spd= (int)(speedData[i] * 10.);
			bab.append(cyPayloadHigh(spd));
			bab.append(cyPayloadLow(spd));
		}
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data1= bab.toByteArray();
		addMessage(data1);
		// A fresh buffer starts the second frame, and its checksum is computed from its own bytes
		// only.
		bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgProgramSpeedData2);
		bab.append(client);
		bab.append(meter);
		for (int i= 10; i < 20; i++) {
			int spd= (int)(speedData[i] * 10.);
			bab.append(cyPayloadHigh(spd));
			bab.append(cyPayloadLow(spd));
		}
		// 计算校验和
		checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data2= bab.toByteArray();
		
		addMessage(data2);
	}

	/**
	 * One 25-byte frame; each incline is a single byte holding value mod 100 plus one.
	 */
	public void setProgramInclineData(int[] inclines) {
		assert(inclines.length == 20);
		
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgProgramInclineData);
		bab.append(client);
		bab.append(meter);
		for (int i= 0; i < 20; i++) {			
			int incline= inclines[i];
			bab.append(cyPayloadLow(incline));
		}
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data= bab.toByteArray();
		
		addMessage(data);
	}

	/**
	 * Split the same way as setProgramSpeedData: minute and second bytes for steps 0 to 9 go in
	 * the first frame and steps 10 to 19 in the second.
	 */
	public void setProgramTimeData(List<ADMinSec> times) {
		assert(times.size() == 20);
		
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgProgramTimeData1);
		bab.append(client);
		bab.append(meter);
		for (int i= 0; i < 10; i++) {
			ADMinSec ms= times.get(i);
			bab.append(cyPayloadLow(ms.minute));
			bab.append(cyPayloadLow(ms.second));
		}
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data1= bab.toByteArray();
		addMessage(data1);
		bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgProgramTimeData2);
		bab.append(client);
		bab.append(meter);
		for (int i= 10; i < 20; i++) {
			ADMinSec ms= times.get(i);
			bab.append(cyPayloadLow(ms.minute));
			bab.append(cyPayloadLow(ms.second));
		}
		// 计算校验和
		checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data2= bab.toByteArray();
		
		addMessage(data2);
	}

	/**
	 * Queued rather than written directly; its reply sets the ids that later frames carry.
	 */
	public void checkMachineType() {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		byte checksum= (byte)(MsgStartByte + MsgMachineTypeCheck + client + meter & 0xff);
		byte[] data= new byte[]{MsgStartByte, MsgMachineTypeCheck, client, meter, checksum};
		addMessage(data);
	}

	/**
	 * Eight-byte frame: incline as one byte, distance in hundredths as two base-100 bytes.
	 */
	public void sendIRouteInfo(int current_incline, double total_distance) {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		int dis= (int)(100 * total_distance);
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(MsgIRouteInfo);
		bab.append(client);
		bab.append(meter);
		bab.append(cyPayloadLow(current_incline));
		bab.append(cyPayloadHigh(dis));
		bab.append(cyPayloadLow(dis));
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data= bab.toByteArray();
		
		addMessage(data);
	}

	/**
	 * state is a raw constant that is shifted up by one here; the reply handler compares this
	 * shifted byte with the reply's byte 4.
	 */
	public void checkSportDataLoadStatus(byte state) {
		byte client= payload(mClientID);
		byte meter= payload(mMeterID);
		byte payload= cyPayloadLow(state);
		byte checksum= (byte)(MsgStartByte + MsgSportDataLoadStatus + client + meter + payload & 0xff);
		byte[] data= new byte[]{MsgStartByte, MsgSportDataLoadStatus, client, meter, payload, checksum};
		addMessage(data);
	}

	/**
	 * Picks a and b from 0 to 9998 and c from 1 to 98, stores a*b mod c for checking the reply,
	 * and sends the three numbers as base-100 bytes in mixed order without ids. For a=1234, b=5678
	 * and c=50, the bytes after the header are 0x4F 0x0D 0x39 0x23 0x33.
	 */
	public void cryptTest() {
		Random random= new Random();
		int data_a= random.nextInt(9999);
		int data_b= random.nextInt(9999);
		// divisor must be non-zero
		int data_c= random.nextInt(98) + 1;
		// The largest product, 9998 squared, is 99960004, below the int limit; for 1234 and 5678
		// mod 50 the result is 7006652 mod 50 = 2.
		int data_m= (data_a * data_b) % data_c;
		ADSportData.CryptValue= data_m;
		ByteArrayBuffer bab= new ByteArrayBuffer(20);
		bab.append(MsgStartByte);
		bab.append(CryptMessage);
		bab.append(cyPayloadLow(data_b));
		bab.append(cyPayloadHigh(data_a));
		bab.append(cyPayloadHigh(data_b));
		bab.append(cyPayloadLow(data_a));
		bab.append(cyPayloadLow(data_c));
		// 计算校验和
		int checksum= 0;
		for (int i= 0; i < bab.length(); i++) {
			checksum= checksum + bab.byteAt(i);
		}
		byte cs= intToByte(checksum);
		bab.append(cs);
		
		byte[] data= bab.toByteArray();
		
		addMessage(data);
	}
	
	/**
	 * Reads status, action and rest from bytes 15 to 17 first; any change raises bStatusChanged
	 * for GetrReadData to broadcast. Bytes 4 to 14 then refresh time, distance, calories, pulse,
	 * speed and incline; speed bytes 0x02 0x1A give (1*100 + 25) / 10 = 12.5.
	 */
	private void parseSportData(byte[] read, Context context) {
		
			
		if (read.length < 19) {
			return;
		}
		int status= cyPayloadToInt(read[15]);
		int status_action= cyPayloadToInt(read[16]);
		int status_rest= cyPayloadToInt(read[17]);
		if (status != ADSportData.Status || status_action != ADSportData.StatusAction || status_rest != ADSportData.StatusRest) {
			ADSportData.bStatusChanged= true;
		}
		ADSportData.Status= status;
		ADSportData.StatusAction= status_action;
		ADSportData.StatusRest= status_rest;
		
		// When the change is into Stop, the metric fields keep their last values instead of being
		// overwritten.
		if (ADSportData.bStatusChanged && ADSportData.Status == CYSportStatusStop) {
			;
		}
		else {
			ADSportData.TimeSecond= cyPayloadToInt(read[4]);
			ADSportData.TimeMinute= cyPayloadToInt(read[5]);
			ADSportData.Distance= cyPayloadToDouble(read[6], read[7]) / 100.;
			ADSportData.Calories= cyPayloadToDouble(read[8], read[9]);
			ADSportData.Pulse= cyPayloadToInt(read[10], read[11]);			
			ADSportData.Speed= cyPayloadToDouble(read[12], read[13]) / 10.;
			ADSportData.Incline= cyPayloadToInt(read[14]);
			// With each 500 ms poll answered, six zero readings span about three seconds and sixty
			// span about thirty.
			if (ADSportData.Pulse == 0) {				
				iZeroPulseCounter= iZeroPulseCounter + 1;
			}
			else {
				// A nonzero pulse after a warning announces recovery before the count resets.
				if (iZeroPulseCounter >= iZeroPulseWarning) {
					Intent bc= new Intent("CYZeroPulseReturnToNormal");
					context.sendBroadcast(bc);
				}
				iZeroPulseCounter= 0;
			}
			if (iZeroPulseCounter >= iZeroPulseWarning) {
				if (iZeroPulseCounter >= iZeroPulseForceStop) {
					Intent bc= new Intent("CYZeroPulseForceStop");
					context.sendBroadcast(bc);
				}
				else {
					Intent bc= new Intent("CYZeroPulseWarining");
					context.sendBroadcast(bc);
				}
			}
		}
	}

	/**
	 * Masks off sign extension, so 0xF0 gives 240 rather than -16.
	 */
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}
	
	public static byte intToByte(int i) {
		return (byte)(i & 0xff);
	}
	
	/**
	 * Shifts a value up by one for the wire, and unpayload undoes it; both wrap within a byte, so
	 * 0xFF shifts to 0x00.
	 */
	private byte payload(byte b) {
		return (byte)(b + 1);
	}
	
	private byte unpayload(byte b) {
		return (byte)(b - 1);
	}
	
	/**
	 * Returns the signed byte minus one, so wire bytes 0x01 to 0x80 decode to 0 to 127 and higher
	 * bytes to negative values.
	 */
	private int cyPayloadToInt(byte b) {
		return unpayload(b);
	}
	
	/**
	 * Decodes two base-100 digits: wire bytes 0x04 and 0x2E give 3*100 + 45 = 345.
	 */
	private int cyPayloadToInt(byte high, byte low) {
		int h;
		int l;
		h= cyPayloadToInt(high); 
		l= cyPayloadToInt(low);
		return h * 100 + l;
	}
	
	private double cyPayloadToDouble(byte b) {
		return cyPayloadToInt(b);
	}
	
	private double cyPayloadToDouble(byte high, byte low) {
		return cyPayloadToInt(high, low);
	}
	
	/**
	 * Hundreds part of value, shifted; for 345 it is 3 + 1.
	 */
	private byte cyPayloadHigh(int value) {
		int tmp= (value / 100) & 0xff;
		return payload(intToByte(tmp));
	}
	
	/**
	 * Remainder mod 100, shifted; for 345 it is 45 + 1.
	 */
	private byte cyPayloadLow(int value) {
		int tmp= (value % 100) & 0xff;
		return payload(intToByte(tmp));
	}
	
	/**
	 * Two uppercase hex digits per byte with no separator, so {0xF0, 0x0A} gives "F00A".
	 */
	public static String BytesToHexString(byte[] b) {
		String ret= ""; 
		for (int i= 0; i < b.length; i++) { 
			String hex= Integer.toHexString(b[i] & 0xFF); 
			if (hex.length() == 1) { 
				hex= '0' + hex; 
			}
			ret+= hex.toUpperCase(); 
		}
		return ret; 
	}
	
	private static String ByteToHexString(byte b) {
		String ret= "";
		String hex= Integer.toHexString(b & 0xFF); 
		if (hex.length() == 1) { 
			hex= '0' + hex; 
		}
		ret+= hex.toUpperCase();
		return ret; 		
	}
	
	/**
	 * Each tick sends one connect check; mConnectTimer is how it gets cancelled.
	 */
	private class ConnectTimerTask extends TimerTask
	{
		@Override
		public void run() {
			connectCheck((byte)1);
		}
	}
	
	/**
	 * Each tick queues one sport data poll.
	 */
	private class StartGetDataTimerTask extends TimerTask
	{
		@Override
		public void run() {
			getSportData();
		}
	}
}
