package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Response;

/**
 * Fetches a user profile through get_user. With a null id it loads the current user and copies the
 * total time and distance from user_summary into it; with an id it loads that user without totals.
 * It returns null when get_user yields no data, and a failed summary just leaves the totals unset.
 */
class User31GetRetriever extends MmdkUserInfoManager.AbstractUserGetRetriever
{
	private static final String GET_PATH = "/3.1/users/get_user";
	private static final String SUMMARY_PATH = "/3.1/users/user_summary";
	
	private MmdkSignature mSignature;
	
	public User31GetRetriever(MmdkSignature signature, int flags) 
	{
		super(flags);
		mSignature = signature;
	}

	@Override
	protected MmdkUserInfo retrieveData(Long userId) 
	{
		UserEntity user = null;
		
		// Without a user id the current user is fetched, together with the totals from the summary
		if (userId == null)
		{
			user = getUser(null);
			
			if (user != null)
			{
				UserEntity summary = userSummary();
				
				if (summary != null)
				{
					user.setTotalTime(summary.getTotalTime());
					user.setTotalDistance(summary.getTotalDistance());
				}
			}
		}
		else
			user = getUser(userId);
		
		return user;
	}
	
	protected UserEntity getUser(Long userId)
	{
		UserEntity mmdkUserInfo = null;
		MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.trackerapp.example", GET_PATH);
		
		// The user_id parameter is added only for an explicit id; a null id sends the request
		// without it.
		if (userId != null)
			request.addParam("user_id", userId.longValue());
		
		UserGetResponse resp = Api31.doRequestJson(this, mSignature, request, UserGetResponse.class);
		
		if (resp != null)
		{
			UserGetData data = resp.getData();
			
			if (data != null)
				mmdkUserInfo = User31TransferObject.toEntity(data.mTransferObject);
		}
		
		return mmdkUserInfo;
	}
	
	protected UserEntity userSummary()
	{
		UserEntity mmdkUserInfo = null;
		MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.trackerapp.example", SUMMARY_PATH);
		UserSummaryResponse resp = Api31.doRequestJson(this, mSignature, request, UserSummaryResponse.class);
		
		if (resp != null)
		{
			User31TransferObject to = resp.getData();
			
			if (to != null)
				mmdkUserInfo = User31TransferObject.toEntity(to);
		}
		
		return mmdkUserInfo;
	}
	
	private static class UserGetData
	{
		@SerializedName("user")
		public User31TransferObject mTransferObject;		
	}
	
	private static class UserGetResponse extends Response<UserGetData>
	{	
	}
	
	private static class UserSummaryResponse extends Response<User31TransferObject>
	{
	}
}
