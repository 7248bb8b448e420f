/*
 * Gson-mapped vx statistics response holding aggregates over a period: pace, speed, activity
 * count, distance, duration, energy and the period bounds. Only the count, the duration as an
 * integer time, and the distance as a double are exposed, and each getter returns null when its
 * field is absent from the reply.
 */
package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.vx.Day;
import com.velvadex.mmdk.data.vx.Response;
import com.velvadex.mmdk.data.vx.UnitValue;

public class StatsVxTransferObject extends Response
{
	@SerializedName("avg_pace")
	private UnitValue mAvgPace;
	
	@SerializedName("avg_speed")
	private UnitValue mAvgSpeed;
	
	@SerializedName("activity_count")
	private Integer mCount;
	
	@SerializedName("distance")
	private UnitValue mDistance;
	
	@SerializedName("duration")
	private UnitValue mDuration;
	
	@SerializedName("energy")
	private UnitValue mEnergy;
	
	@SerializedName("aggregate_period")
	private Period mPeriod;
	
	public Integer getCount()
	{
		return mCount != null ? mCount.intValue() : null;
	}
	
	public Integer getTime()
	{
		return mDuration != null ? mDuration.getInteger() : null;
	}
	
	public Double getDistance()
	{
		return mDistance != null ? mDistance.getDouble() : null;
	}
	
	/**
	 * Holds the "start" and "end" days of the aggregate period; each getter builds a new Day from
	 * the stored value on every call.
	 */
	private static class Period
	{
		@SerializedName("end")
		private Day mEnd;
		
		@SerializedName("start")
		private Day mStart;
		
		public Day getStartDay()
		{
			return new Day(mStart);
		}
		
		public Day getEndDay()
		{
			return new Day(mEnd);
		}
	}
}
