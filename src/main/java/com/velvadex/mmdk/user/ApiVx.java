/*
 * Holds the vx user path constant; the private constructor blocks instantiation from outside.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.vx.Api;

public class ApiVx extends Api 
{
	public static final String URL_USER = "/vx/user/";

	private ApiVx()
	{
//		Nothing to do
	}
}
