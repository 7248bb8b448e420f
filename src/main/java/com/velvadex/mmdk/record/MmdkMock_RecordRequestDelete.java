/*
 * Mock delete retriever: retrieveData holds its thread for up to three seconds, then returns a
 * prebuilt successful result carrying the constructor's local id.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.Retriever;

public class MmdkMock_RecordRequestDelete extends Retriever<Long, MmdkRecordResultDelete, MmdkRecordManager.MmdkDeleteLocalCallback>
{
	private MmdkRecordResultDelete mDelete;
	
	public MmdkMock_RecordRequestDelete(long localId, int flags)
	{
		super(flags);
		mDelete = new MmdkMock_DeleteInfo(localId);
	}

	@Override
	protected MmdkRecordResultDelete retrieveData(Long key) 
	{
		try 
		{
			synchronized (this) 
			{
				// Waits on its own monitor, so a notify or an interrupt ends the delay early; an
				// interrupt is dropped.
				wait(3000);
			}
		} 
		catch (InterruptedException e) 
		{

		}
		return mDelete;
	}

}
