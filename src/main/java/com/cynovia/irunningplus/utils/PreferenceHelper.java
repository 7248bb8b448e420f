/*
 * Reads and writes the app's private settings file, which holds user profile values, login, unit
 * and sex flags, and per-product purchase flags. Each getter returns a fixed default when its key
 * is absent, and each setter writes one key with a synchronous commit. getInstance builds a fresh
 * helper on the application context each call, so all shared state lives in the preferences file.
 * The unit helpers switch labels and convert distances with the kilometre-per-mile factor
 * according to the stored unit flag.
 */
package com.cynovia.irunningplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.irunningplus.ADApplication;

public class PreferenceHelper 
{
	/**
	 * getMaxHr subtracts the stored age from this, so the default age of 20 gives 200.
	 */
	public final static int MAX_HR = 220;

	Context mContext = null;
	SharedPreferences mSettings = null;

	public PreferenceHelper(Context context)
	{
		mContext = context;
		mSettings = mContext.getSharedPreferences("iRunningPlusSettings", Context.MODE_PRIVATE);
	}
	
	/**
	 * A new helper on every call; it needs ADApplication's context to be available already.
	 */
	public static PreferenceHelper getInstance()
	{
		return new PreferenceHelper(ADApplication.getAppContext());
	}
	
	public String getName()
	{
		return mSettings.getString("pref_name", "AppDevice"); 
	}
	
	public void setName(String name)
	{
		// commit() writes synchronously, blocking the caller until the file is saved; its boolean
		// result is dropped.
		mSettings.edit().putString("pref_name", name).commit();		
	}
	
	public String getBirthday()
	{
		return mSettings.getString("pref_birthday", "1980/01/01"); 
	}
	
	public void setBirthday(String date)
	{
		mSettings.edit().putString("pref_birthday", date).commit();		
	}
	
	public int getAge()
	{
		return mSettings.getInt("pref_age", 20); 
	}
	
	public int getMaxHr()
	{
		return MAX_HR - getAge();
	}
	
	public void setAge(int age)
	{
		mSettings.edit().putInt("pref_age", age).commit();		
	}
	
	public float getHeight()
	{
		return mSettings.getFloat("pref_height", 100.0f); 
	}
	
	public void setHeight(float height)
	{
		mSettings.edit().putFloat("pref_height", height).commit();		
	}
	
	public float getWeight()
	{
		return mSettings.getFloat("pref_weight", 20.0f); 
	}
	
	public void setWeight(float weight)
	{
		mSettings.edit().putFloat("pref_weight", weight).commit();		
	}
	
	public boolean getlogin()
	{
		return mSettings.getBoolean("pref_login", false);
	}

	public void setlogin(boolean b)
	{
		mSettings.edit().putBoolean("pref_login", b).commit();
	}

	public boolean isMetric()
	{
		// A missing key means metric.
		return mSettings.getBoolean("pref_unit", true);
	}
	
	public void setIsMetric(boolean b)
	{
		mSettings.edit().putBoolean("pref_unit", b).commit();
	}
	
	public boolean isMale()
	{
		return mSettings.getBoolean("pref_sex", true);
	}
	
	public void setIsMale(boolean b)
	{
		mSettings.edit().putBoolean("pref_sex", b).commit();
	}
	
	public String getDistanceUnit()
	{
		return isMetric()?"KM":"MI";
	}

	public String getSpeedUnit()
	{
		return isMetric()?"KM/H":"MPH";
	}
	
	public double getMetricDistance(double dis)
	{
		// Converts from the user's unit to kilometres: in imperial, 5 becomes 8.04672.
		return isMetric()?dis:dis*1.609344;
	}

	public double getImperialDistance(double dis)
	{
		// Converts to miles: in metric, 10 becomes about 6.21.
		return isMetric()?dis/1.609344:dis;
	}
	
	public double getDistance(double dis)
	{
		return isMetric()?getMetricDistance(dis):getImperialDistance(dis);
	}
	
	/**
	 * Judging the status of the specified product.
	 * @param key The key of the product; line separators are ignored.
	 * @return 'true' for purchased, otherwise, 'false'.
	 */
	public boolean isPurchased(String key)
	{
		// replace removes every occurrence of the platform line separator; a null key throws.
		String k = key.replace(System.getProperty("line.separator"), "");
		
		return mSettings.getBoolean(k, false);
	}
	
	/**
	 * Marking the specified product as purchased.
	 * @param key The key of the product; line separators are ignored.
	 */
	public void setPurchased(String key)
	{
		String k = key.replace(System.getProperty("line.separator"), "");
		// Only ever stores true; nothing here resets a product to false.
		mSettings.edit().putBoolean(k, true).commit();
	}
}
