/*
 * Wraps one private SharedPreferences file that holds the email, password, user id, login key and
 * last pull date. Each setter commits synchronously before returning. Getters return "" when a key
 * is unset, except the pull date, which defaults to "2013-01-01 00:00:00", the same value
 * ADDeleteWorkout writes to restart pulling from that date.
 */
package com.cynovia.irunningplus.adapi;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
	SharedPreferences mSettings = null;
	
	public Preference(Context context){
		mSettings = context.getSharedPreferences("2131165226comappdeviceadapipreference", Context.MODE_PRIVATE);
	}
	
	public String getEmail(){
		return mSettings.getString("pref_email", "");
	}
	
	public void setEmali(String email){
		mSettings.edit().putString("pref_email", email).commit();
	}
	
	public String getPassword(){
		return mSettings.getString("pref_psw", "");
	}
	
	public void setPassword(String password){
		mSettings.edit().putString("pref_psw", password).commit();
	}
	
	public void setUserId(String uid){
		mSettings.edit().putString("pref_userid", uid).commit();
	}
	
	public String getUserId(){
		return mSettings.getString("pref_userid", "");
	}
	
	public void setLoginKey(String lk){
		mSettings.edit().putString("pref_loginkey", lk).commit();
	}
	
	public String getLoginKey(){
		return mSettings.getString("pref_loginkey", "");
	}
	
	/**
	 * The value must use the yyyy-MM-dd HH:mm:ss form; PullWorkoutFromIConsole parses it, and a
	 * value that fails to parse counts as now, so the pull is skipped.
	 */
	public void setPullDate(String date){
		mSettings.edit().putString("pref_pulldate", date).commit();
	}
	
	public String getPullDate(){
		return mSettings.getString("pref_pulldate", "2013-01-01 00:00:00");
	}
	
	
}
