/*
 * Holds one queued frame and its retry bookkeeping in public fields that ADFunction reads and
 * updates directly.
 */
package com.cynovia.cyapi;

/**
 * One frame in ADFunction's send queue. timestamp is set when the frame goes out; a frame that
 * times out is sent again while resendCounter lasts, then dropped. An alwaysDrop frame (the sport
 * data poll) is freed by any reply.
 */
public class ADMessage {
	public byte[] message;
	public long timestamp= 0;
	public boolean needsResend= true;
	public int resendCounter= 1;
	public boolean alwaysDrop= false;

	public ADMessage(byte[] data) {
		message= data;
	}
}
