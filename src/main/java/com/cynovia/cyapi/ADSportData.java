/*
 * Holds a single global copy of the current workout's readings, limits and targets in static
 * fields that any code can read or overwrite. The getters turn the readings into summary values.
 * When a target is set, time, distance and calories are reported as what remains of that target;
 * otherwise they are reported as totals so far.
 */
package com.cynovia.cyapi;

import com.dd.plist.NSDictionary;

import java.util.Date;

public class ADSportData {
	/**
	 * Live readings, overwritten on each update; none of them is reset by clear().
	 */
	public static int Pulse, StatusAction, StatusRest, Status;
	public static int TimeMinute, TimeSecond;
	public static double Distance, Calories, Speed;
	public static String DistanceType, Warning;

	public static int MinIncline = 0, InclineMode = 0, Incline = 0,MaxIncline = 0;
	public static double MinSpeed, MaxSpeed;
	/**
	 * clear() resets this to 1, not 0.
	 */
	public static double TotalDistance = 1;
	public static int CryptValue = 0;
	public static Date StartTime = null;
	public static NSDictionary ProgramDict = null;
	public static int TargetTime = 0;
	public static float TargetDistance = 0, TargetCalories = 0;
	public static int TargetHr = 0;
	public static boolean bStatusChanged;
	public static boolean bShowDebugWindow = false;
	public static Class<?> NextView = null;
	
	/**
	 * The training type codes run from 0 to 7; they are not final, so any code can reassign them.
	 */
	public static int TrainingType = 0;		
	public static int TrainingTypeQuickStart = 0;
	public static int TrainingTypeProgram = 1;
	public static int TrainingTypeManual = 2;
	public static int TrainingTypeUserProgram = 3;
	public static int TrainingTypeHrc = 4;
	public static int TrainingTypeIRoute = 5;
	public static int TrainingTypeIRouteFavorite = 6;
	public static int TrainingTypeIRouteMMF = 7;
	/**
	 * Resets the workout's targets, program and start time and sets the type to quick start; live
	 * readings and machine limits are left unchanged.
	 */
	public static void clear()
	{
		ProgramDict = null;
		TargetTime = 0;
		TargetDistance = 0;
		TargetCalories = 0;
		TargetHr = 0;
		TotalDistance = 1;
		NextView = null;
		StartTime = null;
		TrainingType = TrainingTypeQuickStart;
	}
	/**
	 * Resets only the machine's speed and incline limits.
	 */
	public static void clearForReconnect()
	{
		MinIncline = 0;
		MinSpeed = 0;
		InclineMode = 0;
		MaxIncline = 0;
		MaxSpeed = 0;			
	}
	/**
	 * With a TargetTime in minutes, ADMinSec.sub works from TargetTime minutes and the elapsed
	 * time to give the result; with no target, 12 min 15 s gives 12*60+15 = 735.
	 */
	public static int getFinalSeconds()
	{
		int second;
		if(TargetTime > 0)
		{
			ADMinSec  totalTime = new ADMinSec(TargetTime, 0);
			totalTime.sub(TimeMinute, TimeSecond);
			second = totalTime.toSeconds();
		}else{
			second = TimeMinute * 60 + TimeSecond;
		}
		return second;
	}
	public static String getFinalTime()
	{
		ADMinSec time = new ADMinSec(getFinalSeconds()); 
		return time.toString();
	}
	
	/**
	 * With a target of 5.0 and Distance 1.8 this returns 3.2, the distance still to go.
	 */
	public static float getFloatDistance()
	{
		float distance;
		if(TargetDistance > 0)
			distance = (float) (TargetDistance - Distance);
		else
			distance = (float) Distance;
		return distance;
	}
	public static String getFinalDistance()
	{
		String distance = String.format("%.2f", getFloatDistance());
		return distance;
	}
	
	public static float getFloatCalories()
	{
		float calres;
		if(TargetCalories > 0)
			calres = (float) (TargetCalories - Calories);
		else
			calres = (float) Calories;
		return calres;
	}
	
	/**
	 * The int cast drops the fraction, so 123.9 is shown as "123".
	 */
	public static String getFinalCalories()
	{
		String calories = String.format("%d", (int)getFloatCalories());
		return calories;
	}
	
	public static double getFloatAvgSpeed()
	{
		double spd;
		// Below 0.001 h (3.6 s) the speed is reported as 0, so a near-zero divisor is never used.
		// Otherwise, for example, Distance 2.0 over 1800 s gives 2.0 / 0.5 = 4.0.
		double hour = getFinalSeconds() / 3600.0;
		if(hour < 0.001)
			spd = 0;
		else
		{
			double dist = Distance;
			if(TargetDistance > 0)
				dist = TargetDistance - Distance;
			spd = dist / hour;
		}
		return spd;
	}
	
	public static String getAvgSpeed()
	{
		return String.format("%.1f", getFloatAvgSpeed());
	}
	
}
