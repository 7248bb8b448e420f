/*
 * Holds a 3.1 users path constant and builds the HTTPS profile picture address for a given user
 * id; the private constructor blocks instantiation from outside.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.api31.Api;

public class Api31 extends Api 
{
	private static final String PICTURE_EXT = "profile_picture/";
	public static final String URL31_USERS = "/3.1/users/";
	
	private Api31()
	{
//		Nothing to do
	}
	
	static final String getProfilePictureUrl(long userId)
	{
		return Api.constructUri("https://", "api.trackerapp.example", "/user/0.1/users/" + userId + "/" + PICTURE_EXT); 
	}
}
