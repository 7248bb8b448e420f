/*
 * Defines string keys for notification events about training state, workout data, Bluetooth
 * traffic, zero-pulse handling and safety-key error codes. Every value is the same text as its
 * constant's name, so code can use either the constant or the literal string and get the same key.
 */
package com.cynovia.cyapi;

public class ADNotification {
	/**
	 * Keys for the training lifecycle and for updates to live workout data.
	 */
	public static final String CYNotSupportedNotification = "CYNotSupportedNotification";
	public static final String CYWaitingForStartBtnNotification = "CYWaitingForStartBtnNotification";
	public static final String CYReadyForTrainingNotification = "CYReadyForTrainingNotification";
	public static final String CYStartBtnPressedNotification = "CYStartBtnPressedNotification";
	public static final String CYReadyToStopNotification = "CYReadyToStopNotification";
	public static final String CYSportStatusChangedNotification = "CYSportStatusChangedNotification";
	public static final String CYSportDataChangedNotification = "CYSportDataChangedNotification";
	public static final String CYLoadingTickNotification = "CYLoadingTickNotification";

	/**
	 * Keys for the send and receive directions of Bluetooth traffic.
	 */
	public static final String CYBluetoothDidSendDataNotification = "CYBluetoothDidSendDataNotification";
	public static final String CYBluetoothDidReceiveDataNotification = "CYBluetoothDidReceiveDataNotification";

	/**
	 * Keys for zero-pulse handling: a warning, a forced stop and a return to normal; names are
	 * kept exactly as spelled because each value repeats its name.
	 */
	public static final String CYZeroPulseWarining = "CYZeroPulseWarining";
	public static final String CYZeroPulseForceStop = "CYZeroPulseForceStop";
	public static final String CYZeroPulseReturnToNormal = "CYZeroPulseReturnToNormal";

	/**
	 * Safety-key error codes numbered 1 to 9 and A, plus one key with no suffix.
	 */
	public static final String CYSpecialMessageSafeKeyError1 = "CYSpecialMessageSafeKeyError1";
	public static final String CYSpecialMessageSafeKeyError2 = "CYSpecialMessageSafeKeyError2";
	public static final String CYSpecialMessageSafeKeyError3 = "CYSpecialMessageSafeKeyError3";
	public static final String CYSpecialMessageSafeKeyError4 = "CYSpecialMessageSafeKeyError4";
	public static final String CYSpecialMessageSafeKeyError5 = "CYSpecialMessageSafeKeyError5";
	public static final String CYSpecialMessageSafeKeyError6 = "CYSpecialMessageSafeKeyError6";
	public static final String CYSpecialMessageSafeKeyError7 = "CYSpecialMessageSafeKeyError7";
	public static final String CYSpecialMessageSafeKeyError8 = "CYSpecialMessageSafeKeyError8";
	public static final String CYSpecialMessageSafeKeyError9 = "CYSpecialMessageSafeKeyError9";
	public static final String CYSpecialMessageSafeKeyErrorA = "CYSpecialMessageSafeKeyErrorA";
	public static final String CYSpecialMessageSafeKeyError = "CYSpecialMessageSafeKeyError";

}
