/*
 * Holds the outcome of deleting one local recording: the save id it was built with, and a status
 * that stays null until setRequestStatus is called.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;

class Mmdk31_RecordResultDelete implements MmdkRecordResultDelete{
	private long mSaveId = 0;
	private RequestStatus mRequestStatus;
	
	public Mmdk31_RecordResultDelete(long id){
		mSaveId = id;
	}
	
	@Override
	public long getId() {
		return mSaveId;
	}

	@Override
	public RequestStatus getRequestStatus() {
		return mRequestStatus;
	}
	
	protected void setRequestStatus(RequestStatus requestStatus){
	    mRequestStatus = requestStatus;
	}
}
