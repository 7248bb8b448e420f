package com.velvadex.mmdk.record;

/**
* Notifies the initiator of a delete complete.
*
*/
public interface MmdkDeleteInfo
{
	/**
	 * Gets the local id of the saved data that was deleted.
	 * @return
	 */
	public long getId();
}
