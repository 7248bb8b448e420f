/*
 * Entry point for user account operations. Each public method asks the factory for a retriever by
 * a numeric key, casts it to the abstract type for that operation, sets its extra inputs and
 * callback, and then calls execute with the main input. It returns a request handle only while the
 * retriever is still running after execute, and null otherwise. The nested abstract retrievers fix
 * the input, result and callback types of each operation, and the callback interfaces bind
 * MmdkCallback to each result type.
 */
package com.velvadex.mmdk.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;

public class MmdkUserInfoManager implements MmdkManager
{
	/**
	 * Built once in the constructor and shared by every call; each key passed to getRetriever must
	 * yield the subclass that the caller casts to.
	 */
	protected UserRetrieverFactory mUserInfoFactory;
	
	public MmdkUserInfoManager(Context appContext, MmdkSignature signature, int flags)
	{
		mUserInfoFactory = new UserRetrieverFactory(appContext, signature, flags);
	}
	
	public MmdkRequest createUser(String password, MmdkUserInfo userInfo, MmdkUserInfoCallback callback)
	{
		// If key 1 maps to another type, the cast throws ClassCastException. The password and
		// callback must be set before execute so that the run sees them.
		AbstractUserCreateRetriever retriever = (AbstractUserCreateRetriever) mUserInfoFactory.getRetriever(1L);
		retriever.setPassword(password);
		retriever.setCallback(callback);
		retriever.execute(userInfo);
		// Null means isRunning was already false when execute returned, so the caller gets no
		// handle to track or cancel.
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}
	
	public MmdkRequest getProfilePicture(Long userId, MmdkProfilePictureCallback callback)
	{
		AbstractProfilePictureGetRetriever retriever = (AbstractProfilePictureGetRetriever) mUserInfoFactory.getRetriever(6L);
		retriever.setCallback(callback);
		retriever.execute(userId);
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}

	public MmdkRequest getUserInfo(MmdkUserInfoCallback callback)
	{
		// A null id selects the current user, and User31GetRetriever then also merges the summary
		// totals.
		return getUserInfo(null, callback);
	}

	private MmdkRequest getUserInfo(Long userId, MmdkUserInfoCallback callback)
	{
		AbstractUserGetRetriever retriever = (AbstractUserGetRetriever) mUserInfoFactory.getRetriever(3L);
		retriever.setCallback(callback);
		retriever.execute(userId);
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}

	public MmdkUserInfoBuilder getUserInfoBuilder()
	{
		// Each call gives a new, independent builder.
		return new UserEntityBuilder();
	}
	
	public MmdkRequest updateProfilePicture(Long userId, Bitmap photo, MmdkUserUpdateCallback callback)
	{
		ProfilePictureUpdateRetreiver retriever = (ProfilePictureUpdateRetreiver) mUserInfoFactory.getRetriever(7L);
		// The id goes in through a setter before execute because the update retriever reads
		// mUserId and takes only the bitmap as its input.
		retriever.setUserId(userId);
		retriever.setCallback(callback);
		retriever.execute(photo);
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}

	public MmdkRequest updateUserInfo(MmdkUserInfo userInfo, MmdkUserUpdateCallback callback)
	{
		AbstractUserUpdateRetriever retriever = (AbstractUserUpdateRetriever) mUserInfoFactory.getRetriever(5L);
		retriever.setCallback(callback);
		retriever.execute(userInfo);
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}

	public static abstract class AbstractUserUpdateRetriever extends Retriever<MmdkUserInfo, Boolean, MmdkUserUpdateCallback>
	{
		public AbstractUserUpdateRetriever(int flags) 
		{
			super(flags);
		}		
	}
	
	public static abstract class ProfilePictureUpdateRetreiver extends Retriever<Bitmap, Boolean, MmdkUserUpdateCallback>
	{
		protected Long mUserId;
		
		public ProfilePictureUpdateRetreiver(int flags)
		{
			super(flags);
		}
		
		public void setUserId(Long userId)
		{
			// A null id stays null; otherwise the same value is stored again as a Long.
			mUserId = userId != null ? userId.longValue() : null;
		}
	}
	
	public static abstract class AbstractProfilePictureGetRetriever extends Retriever<Long, Bitmap, MmdkProfilePictureCallback>
	{
		public AbstractProfilePictureGetRetriever(int flags) 
		{
			super(flags);
		}
	}
	
	public static abstract class AbstractUserGetRetriever extends Retriever<Long, MmdkUserInfo, MmdkUserInfoCallback>
	{
		public AbstractUserGetRetriever(int flags) 
		{
			super(flags);
		}
	}
	
	public static abstract class AbstractUserCreateRetriever extends Retriever<MmdkUserInfo, MmdkUserInfo, MmdkUserInfoCallback>
	{
		public AbstractUserCreateRetriever(int flags) 
		{
			super(flags);
		}
		
		/**
		 * Must be called before execute, since the create run validates and sends this password.
		 */
		public abstract void setPassword(String password);
	}
	
	public static interface MmdkUserInfoCallback extends MmdkCallback<MmdkUserInfo>
	{
	}
	
	public static interface MmdkProfilePictureCallback extends MmdkCallback<Bitmap>
	{
	}
	
	public static interface MmdkUserUpdateCallback extends MmdkCallback<Boolean>
	{
	}
}
