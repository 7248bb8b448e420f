package com.velvadex.mmdk.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Api;

/**
 * Downloads a user's profile picture. It builds the picture address from the user id, performs the
 * request through the signature, and decodes the response stream into a Bitmap only when
 * Api.setErrors reports no error. It returns null on any error, or when BitmapFactory cannot
 * decode the bytes.
 */
public class ProfilePicture31GetRetriever extends MmdkUserInfoManager.AbstractProfilePictureGetRetriever
{
	private MmdkSignature mSignature;

	public ProfilePicture31GetRetriever(MmdkSignature signature, int flags) 
	{
		super(flags);
		mSignature = signature;
	}

	@Override
	protected Bitmap retrieveData(Long userId) 
	{
		String uri = Api31.getProfilePictureUrl(userId);
		MmdkSignature.Request request = new MmdkSignature.Request(uri);
		MmdkSignature.ResponseData resp = mSignature.performRequest(request);
		Bitmap bitmap = null;
		
		if (!Api.setErrors(this, request, resp))
			bitmap = BitmapFactory.decodeStream(resp.getInputStream());
		
		return bitmap;
	}
}
