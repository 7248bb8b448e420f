/*
 * Fixed delete result for the mocks: it returns the local id it was built with and always reports
 * SUCCESS.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;

/**
 * Notifies the initiator of a delete complete.
 *
 */
class MmdkMock_DeleteInfo implements MmdkRecordResultDelete 
{
	private long mId;

	public MmdkMock_DeleteInfo(long id) 
	{
		mId = id;
	}

	@Override
	public long getId() 
	{
		return mId;
	}
	
	@Override
	public RequestStatus getRequestStatus() 
	{
		return RequestStatus.SUCCESS;
	}
}
