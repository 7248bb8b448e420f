/*
 * Reports a record id together with the status of its delete request.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.request.RequestStatus;

public interface MmdkRecordResultDelete
{
   public long getId();

   public RequestStatus getRequestStatus();
}
