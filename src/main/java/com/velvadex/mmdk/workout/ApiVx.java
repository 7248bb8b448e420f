package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.vx.Api;

/**
 * For the vX Api
 * 
 */
final class ApiVx extends Api
{	
	/*
	 * WORKOUT
	 */
	protected static final String PATH_WORKOUT = "/vx/activity/";

	/**
	 * Private so this class only holds path constants.
	 */
	private ApiVx()
	{
	}
}
