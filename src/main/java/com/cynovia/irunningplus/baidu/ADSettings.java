/*
 * Holds one app-wide user profile (account, name, birthday, photo, body measures, unit and machine
 * settings) mirrored in a private SharedPreferences file and kept in step with a remote session.
 * The single instance loads every persisted field from preferences when it is created, and setters
 * change only memory. save() stamps a whole-second update time, writes everything back, then
 * pushes the profile to the server. sync() fetches the server copy and compares its update time
 * with the local one to decide whether to overwrite local fields, push local fields, or just
 * finish. Callers learn the outcome only through ADSettingsSyncCallback.
 */
package com.cynovia.irunningplus.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cynovia.irunningplus.ADApplication;
import com.cynovia.irunningplus.adapi.SessionState;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSettings {
	
	/**
	 * Created lazily by getInstance and handed to every callOnFinish as the settings object.
	 */
	private static ADSettings mInstance = null;

    /**
     * Unit code for metric; any other value of mDistanceUnit makes the weight and height accessors
     * convert to and from imperial units.
     */
    public static int DistanceUnitKM = 0;
	
	/**
	 * Backing store for every persisted field; load reads from it and saveToLocalSpace writes to
	 * it.
	 */
	private SharedPreferences mSettings = null;
	
	//Base info.
	private String mAccount = null;
	private String mName = null;
	private Date mBirthday = null;
	private Bitmap mPhoto = null;
	private int mGender;
	private int mDistanceUnit;
	
	private int mMachineType;
	
	/**
	 * Kept in metric whatever the display unit: kilograms for weight and centimetres for height,
	 * as the setter factors show.
	 */
	private float mWeight;
	private float mHeight;
	
	private float mGearRatio;
	
	//IRoute setting member
	private int miRoute;

    /**
     * Loaded with a fallback of "no value yet"; written only by saveTwitterToken, never by
     * saveToLocalSpace.
     */
    private String mAccessToken = null;
    private String mAccessTokenSecret = null;
	
	//Login info.
	private String mUid = "";
	/**
	 * Uid and session key live only in memory: neither load nor saveToLocalSpace touches them, so
	 * a new instance starts with both empty.
	 */
	private String mSessionKey = "";
	
	//payload for updating
	private Date mLastUpdateTime = null;
	
	//Sync callback
	private boolean mTimeOut = false;
	
	/**
	 * Set by pushToServer; the anonymous response callbacks use the captured parameter, not this
	 * field.
	 */
	private ADSettingsSyncCallback mADSettingsSyncCallback = null;
	
	/**
	 * Reading preferences here means the first getInstance call already returns loaded values.
	 */
	private ADSettings () {
		mSettings = ADApplication.getAppContext().getSharedPreferences("com.cynovia.iconsoleplusforphone.preference", Context.MODE_PRIVATE);
		load();
	}
	
	public static ADSettings getInstance() {
		// The outer test skips locking once the instance exists; the inner test stops two threads
		// that both saw null from each creating an instance.
		if (null == mInstance) {
			synchronized(ADSettings.class) {
				if (null == mInstance) {
					mInstance = new ADSettings();
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Wipes every stored key, including the access tokens, then reloads so fields fall back to
	 * defaults (empty strings, zeros, gear ratio 1).
	 */
	public void resetData() {
		SharedPreferences.Editor settingEditor = mSettings.edit();
		settingEditor.clear();
		settingEditor.commit();
		
		load();
	}
	
	/**
	 * Rebuilds every persisted field from preferences, replacing any unsaved in-memory edits;
	 * absent keys give defaults, and a missing birthday or photo stays null.
	 */
	public void load() 
	{	
		this.mAccount = this.mSettings.getString("mAccount", "");
		this.mName = this.mSettings.getString("mName", "");
		
		this.mBirthday = null;
		String birthdayString = this.mSettings.getString("mBirthday", "");
		if (birthdayString != null && birthdayString.length() > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				this.mBirthday = formatter.parse(birthdayString);
			} catch (ParseException e) {
				// A malformed birthday string leaves mBirthday null instead of stopping the load.
				e.printStackTrace();
			}
		}
				
		this.mWeight = this.mSettings.getFloat("mWeight", 0f);
		this.mHeight = this.mSettings.getFloat("mHeight", 0f);
		this.mGender = this.mSettings.getInt("mGender", 0); 
		
		this.miRoute = this.mSettings.getInt("miRoute", 0);
		
		this.mDistanceUnit = this.mSettings.getInt("mDistanceUnit", 0);
		
		this.mGearRatio = this.mSettings.getFloat("mGearRatio", 1f);
		
		this.mPhoto = null;
		String photoBase64String = this.mSettings.getString("mPhoto", "");
		if (photoBase64String!= null && photoBase64String.length() > 0) {
			byte[] photoBytes = Base64.decode(photoBase64String, Base64.DEFAULT);
			// Only non-empty bytes reach BitmapFactory; decodeByteArray returns null for data it
			// cannot decode, which leaves the photo null.
			if (photoBytes.length > 0) {
				this.mPhoto = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			}
		}
		
		this.mMachineType = this.mSettings.getInt("mMachineType", 0); 
		
        this.mAccessToken = this.mSettings.getString("AccessToken", "no value yet");
        this.mAccessTokenSecret = this.mSettings.getString("AccessTokenSecret", "no value yet");


		// Zero marks "never updated" and maps to a null update time, which sync treats as empty
		// local data.
		long lastUpdateTimeMilliseconds = this.mSettings.getLong("mLastUpdateTimeMilliseconds", 0);
		if (lastUpdateTimeMilliseconds != 0) {
			//truncate to whole seconds
	        final Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	        // Example: 1234567 ms becomes 1234567 - 567 = 1234000, matching the whole-second
	        // stamps from save() and the seconds-only server string, so equal times compare equal
	        // in sync.
	        c.setTimeInMillis(lastUpdateTimeMilliseconds - lastUpdateTimeMilliseconds % 1000);
	        this.mLastUpdateTime = c.getTime();
		} else {
			this.mLastUpdateTime = null;
		}
	}
	
	/**
	 * The stamp is cut to whole seconds the same way before the local write; the push starts only
	 * after the local commit, so local data is kept even if the push fails.
	 */
	public void save(Context context, final ADSettingsSyncCallback settingsSyncCallback) {
		//save locally
		this.mLastUpdateTime = new Date(System.currentTimeMillis() / 1000 * 1000);
		saveToLocalSpace(this.mLastUpdateTime);
		
		//sync with server
		pushToServer(context, settingsSyncCallback);
	}
	
	/**
	 * Writes all profile fields and the update time in one commit; tokens, uid and session key are
	 * not written, and a null birthday or photo is stored as an empty string that load reads back
	 * as null.
	 */
	private void saveToLocalSpace(Date lastUpdateTime) {
		SharedPreferences.Editor settingsEditor = this.mSettings.edit();
		
		settingsEditor.putString("mAccount", this.mAccount);
		settingsEditor.putString("mName", this.mName);
		if (mBirthday != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(mBirthday);
			
			settingsEditor.putString("mBirthday", dateString);
		} else {
			settingsEditor.putString("mBirthday", "");
		}
		
		settingsEditor.putFloat("mWeight", this.mWeight);
		settingsEditor.putFloat("mHeight", this.mHeight);
		settingsEditor.putInt("mGender", this.mGender);
		settingsEditor.putInt("mDistanceUnit", this.mDistanceUnit);
		
		settingsEditor.putFloat("mGearRatio", this.mGearRatio);
		
		settingsEditor.putInt("miRoute", this.miRoute);
		
		if (mPhoto != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality argument, so reloading gives the same
			// pixels.
			this.mPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);
			String photoBase64String = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
			settingsEditor.putString("mPhoto", photoBase64String);
		} else {
			settingsEditor.putString("mPhoto", "");
		}

		settingsEditor.putInt("mMachineType", this.mMachineType);
		
        // A null time falls back to now, so the stored stamp is never the zero "never updated"
        // marker.
        Date theLastUpdateTime = lastUpdateTime != null ? lastUpdateTime : new Date();
        long timeStampMilliseconds = theLastUpdateTime.getTime();
        timeStampMilliseconds = timeStampMilliseconds - timeStampMilliseconds % 1000;
        settingsEditor.putLong("mLastUpdateTimeMilliseconds", timeStampMilliseconds);
		
		settingsEditor.commit();
	}

    /**
     * Writes only the two token keys in their own commit, leaving profile keys untouched.
     */
    public void saveTwitterToken(String AccessToken, String AccessSecret) {
        SharedPreferences.Editor settingsEditor = this.mSettings.edit();

        settingsEditor.putString("AccessToken",AccessToken);
        settingsEditor.putString("AccessTokenSecret",AccessSecret);

        settingsEditor.commit();

    }

    /**
     * Behaves like resetData: clears every key, tokens included, and reloads defaults.
     */
    public void restSharedPreferences(){
        SharedPreferences.Editor editor = mSettings.edit();
        editor.clear();
        editor.commit();
        load();
    }
    /**
     * Reads straight from preferences rather than the cached field, so a token saved after load is
     * still returned; "no value yet" comes back when none is stored.
     */
    public String getAccessToken() {
        return mSettings.getString("AccessToken","no value yet");
    }

    public String getAccessTokenSecret() {
        // Refreshes the cached field from preferences on every call before returning it.
        mAccessTokenSecret = mSettings.getString("AccessTokenSecret","no value yet");
        return mAccessTokenSecret;
    }

	public String getUid() { return this.mUid; }
	public void setUid(String uid)  { this.mUid = uid; }
	public String getSessionKey() { return this.mSessionKey; }
	public void setSessionKey(String key) { this.mSessionKey = key; }
	
	public String getAccount() { return this.mAccount; }
	public void setAccount(String account) { this.mAccount = account; }
	public String getName() { return this.mName; }
	public void setName(String name) { this.mName = name; }
	public Date getBirthday() { return this.mBirthday; }
	public void setBirthday(Date birthday) { this.mBirthday = birthday; }
	public int getMachineType() { return this.mMachineType; }
	public void setMachineType(int machine_type) { this.mMachineType = machine_type; }
	public Bitmap getPhoto() { return this.mPhoto; }
	public void setPhoto(Bitmap photo) { this.mPhoto = photo; }
	public int getGender() { return this.mGender; }
	public void setGender(int gender) { this.mGender = gender; }
	
	public int getDistanceUnit() { return this.mDistanceUnit; }
	public void setDistanceUnit(int unit) { this.mDistanceUnit = unit; }
	
	public float getGearRatio() { return this.mGearRatio; }
	public void setGearRatio(float ratio) { this.mGearRatio = ratio; }
	
	public void setiRoute(int iroute) { this.miRoute = iroute; }
	public int getiRoute() { return this.miRoute; }
	
	/**
	 * Empty string when no birthday is set, otherwise the whole years computed by age().
	 */
	public String getAgeString() {
		String age = "";

		if (null != this.mBirthday) {
			int year = age(this.mBirthday);
			age = String.valueOf(year);
		}
		
		return age;
	}
	
	/**
	 * Whole years from local-calendar fields: the plain year difference, less one when today's
	 * month is before the birth month, or the same month with an earlier day. Example: year
	 * difference 30, birthday 20 May, today 10 May gives 29; today 25 May gives 30.
	 */
	private int age(Date dateOfBirth){ 
	   Calendar today = Calendar.getInstance();
	   
	   Calendar dob = Calendar.getInstance(); 
	   dob.setTime(dateOfBirth);  
	   
	    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
	      return today.get(Calendar.YEAR) - dob.get(Calendar.YEAR) -1 ;
	    } else
	    if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) ) {
	      if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)){
	        return today.get(Calendar.YEAR) - dob.get(Calendar.YEAR) - 1 ;
	      }
	      else {
	        return today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
	      }
	    } else {
	      return today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
	    }
	}
	
	/**
	 * Non-metric example: stored 70 kg × 2.2046225 = 154.32, rounded to 154 pounds; in metric the
	 * stored value is returned unrounded.
	 */
	public float getWeight() { 
		float weight = 0;
		if (this.mDistanceUnit == DistanceUnitKM) {
			weight = this.mWeight;
		} else {
			weight = this.mWeight * 2.2046225f;
			weight = Math.round(weight);
		}
		
		return weight;
	}
	
	/**
	 * Takes a value in the current unit and stores kilograms: 154 lb × 0.45359236 ≈ 69.85 kg.
	 */
	public void setWeight(float weight) { 	
		if (this.mDistanceUnit == DistanceUnitKM) {
			this.mWeight = weight;
		} else {
			this.mWeight = weight * 0.45359236f;
		}
	}
	
	/**
	 * Non-metric returns feet, not rounded: stored 180 cm × 0.0328084 ≈ 5.91.
	 */
	public float getHeight() { 
		float height = 0;
		if (this.mDistanceUnit == DistanceUnitKM) {
			height = this.mHeight;
		} else {
			height = this.mHeight * 0.0328084f;
		}
		return height;
	}
	/**
	 * Non-metric input is feet: 6 × 30.48 = 182.88 cm stored.
	 */
	public void setHeight(float height) { 
		if (this.mDistanceUnit == DistanceUnitKM) {
			this.mHeight = height;
		} else {
			this.mHeight = height * 30.48f;
		}
	}
	
	/**
	 * Receives the outcome of save and sync; callOnFinish gets the singleton, callOnFail signals a
	 * rejected push or a session that is not open.
	 */
	public interface ADSettingsSyncCallback {
		public void callOnFinish(ADSettings settings);
		public void callOnFail();
	}
	
	/**
	 * Builds the upload body in stored metric units; name and birthday are left out when null, and
	 * the update time is formatted in GMT to whole seconds, the same pattern getDateFromGMTString
	 * parses. Returns null when a put throws JSONException.
	 */
	private JSONObject getProfileJsonObject() {
		JSONObject obj = new JSONObject();
		
		try {
			if (mName != null)
				obj.put("name", mName);
			if (mBirthday != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String date = formatter.format(this.mBirthday);
				obj.put("birth", date);
			}
			if (mLastUpdateTime != null) {
        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        		String latsUpdateTimeString = formatter.format(this.mLastUpdateTime);
				obj.put("lastUpdateTime", latsUpdateTimeString);
			}
			obj.put("weight", mWeight);
			obj.put("height", mHeight);
			obj.put("gender", mGender);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * Sends the profile plus an optional PNG of the photo; the session must be OPENED, otherwise
	 * callOnFail is called at once.
	 */
	private void pushToServer(Context context, final ADSettingsSyncCallback settingsSyncCallback) {
		ADSession session = ADSession.sharedSession(context);
		mADSettingsSyncCallback = settingsSyncCallback;
		if (session.getSessionState() == SessionState.OPENED) {
			JSONObject userjson = getProfileJsonObject();
			File file = null;
			if (mPhoto != null) {
				File cacheDir = context.getCacheDir();
				// A fixed cache file name is reused, so each push overwrites the previous photo
				// file.
				file = new File(cacheDir, "photo.dat");
				try {
					FileOutputStream fileStream = new FileOutputStream(file);
					this.mPhoto.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			session.updateUserData(userjson, file, 
				new ADSession.ResponseCallback() {	
					@Override
					public void call(ADSession session, JSONObject response) {
						ADSettings.this.mTimeOut = true;
						try {
							// The server's "success" flag picks finish or fail; a missing flag
							// raises JSONException and is treated as failure.
							boolean b_success = response.getBoolean("success");
							if (b_success) {
								if (settingsSyncCallback != null) {
									settingsSyncCallback.callOnFinish(ADSettings.mInstance);
								}
							} else {
								if (settingsSyncCallback != null) {
									settingsSyncCallback.callOnFail();
								}
							}
						} catch (JSONException e) {
							if (settingsSyncCallback != null) {
								settingsSyncCallback.callOnFail();
							}
						}
					}
				});
		} else {
			this.mTimeOut = true;
			if (settingsSyncCallback != null) {
				settingsSyncCallback.callOnFail();
			}
		}
		
		return;
	}
	
	/**
	 * Parses a GMT "yyyy-MM-dd HH:mm:ss" string; null input or a parse failure yields null, which
	 * sync treats as no server date.
	 */
	private Date getDateFromGMTString(String dateString) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		if (dateString != null) {
			try {
				date = formatter.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}

	public void sync(final Context context, final ADSettingsSyncCallback settingsSyncCallback) {
			
		// A null context skips the server and reports finish with the current local data.
		if (context == null) {
			if (settingsSyncCallback != null) {
				settingsSyncCallback.callOnFinish(ADSettings.mInstance);
			}
			
			return;
		}
		
		ADSession session = ADSession.sharedSession(context);
		if (session.getSessionState() == SessionState.OPENED ) {
			session.getUserData(new ADSession.ResponseCallback() {
       			@Override
				public void call(ADSession session, JSONObject response) {
					try {
						if (response != null) {
							// getJSONObject throws instead of returning null when "result" is
							// missing, so a malformed response ends in the catch and still reports
							// finish.
							JSONObject jsonResult = response.getJSONObject("result");
							if (jsonResult != null) {
								JSONArray elements = jsonResult.getJSONArray("elements");
								if (elements != null && elements.length() > 0) {
									JSONObject element = elements.getJSONObject(0);
									Date serverDate = null;
									//Check the date
									boolean replaceElementOrPush = false;
									if (element != null) {
										String serverDateString = element.getString("lastUpdateTime");
										serverDate = getDateFromGMTString(serverDateString);
									}
									
									if (ADSettings.this.mLastUpdateTime == null || ADSettings.this.mAccount == null || ADSettings.this.mAccount.length() == 0) {//local information is empty
										replaceElementOrPush = true;
									} else {
										if (serverDate != null) {
											if (serverDate.after(ADSettings.this.mLastUpdateTime)) {
												replaceElementOrPush = true;
											} else if (serverDate.before(ADSettings.this.mLastUpdateTime)) {//The local date is newer
												// The push reports its own result through the
												// callback, so this path returns before the finish
												// call below.
												pushToServer(context, settingsSyncCallback);
												
												return;
											}
										}
									}
									
									if (replaceElementOrPush) {
										ADSettings.this.replaceWithElement(element, serverDate, settingsSyncCallback);
										return;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (settingsSyncCallback != null) {
						settingsSyncCallback.callOnFinish(ADSettings.mInstance);
					}
				}
			});
		}
	}
	
	/**
	 * Overwrites every profile field from the server element, resetting absent ones to empty, null
	 * or zero, then saves with the server time and reloads. When the element has a photo URL the
	 * image is fetched asynchronously, and the callback fires from the download handler instead of
	 * at the end.
	 */
	private void replaceWithElement(JSONObject element, Date serverDate, final ADSettingsSyncCallback settingsSyncCallback) {
		boolean invokeCallback = true;
		if (element != null) {
			try {
				//Account info
				if (element.has("email"))
					this.mAccount = element.getString("email");
				else
					this.mAccount = "";
				
				if (element.has("name"))
					this.mName = element.getString("name");
				else
					this.mName = "";
				
				if (element.has("birth")) {
					String birthdayString = element.getString("birth");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					
					try {
						this.mBirthday = formatter.parse(birthdayString);
					} catch (ParseException e) {
						this.mBirthday = null;
						e.printStackTrace();
					}
				} else {
					this.mBirthday = null;
				}
				
				if (element.has("weight"))
					this.mWeight = (float)element.getDouble("weight");
				else
					this.mWeight = 0;
				
				if (element.has("gender"))
					this.mGender = element.getInt("gender");
				else
					this.mGender = 0;
				
				if (element.has("height"))
					this.mHeight = (float)element.getDouble("height");
				else
					this.mHeight = 0;
				
				//Photo
				mPhoto = null;
				if (element.has("photo")) {
					String photoUrl = element.getString("photo");
					if (photoUrl != null && photoUrl.length() > 0) {
						// Moves callback duty to the download handler so the caller hears back
						// only after the photo is stored or the download fails.
						invokeCallback = false;
						String typeWeb[] = {"text/plain"};
						AsyncHttpClient asynHttpClient = new AsyncHttpClient();
						asynHttpClient.get(photoUrl, new ADBinaryHttpResponseHandler(typeWeb) {    
							@Override
							public void onSuccess(byte[] fileData)
							{    
								// The decoded photo is saved under the key load reads; an
								// undecodable body stores an empty string so the photo stays null.
								ADSettings.this.mPhoto = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
								
								SharedPreferences.Editor settingsEditor = ADSettings.this.mSettings.edit();
								if (ADSettings.this.mPhoto != null) {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									ADSettings.this.mPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);
									byte[] photoBytes = stream.toByteArray();
									String photoBase64String = Base64.encodeToString(photoBytes, Base64.DEFAULT);
									settingsEditor.putString("mPhoto", photoBase64String);
								} else {
									settingsEditor.putString("mPhoto", "");
								}
								
								settingsEditor.commit();
								
								if (settingsSyncCallback != null) {
									settingsSyncCallback.callOnFinish(ADSettings.mInstance);
								}
							}
							@Override
							public void onFailure(Throwable e, byte[] imageData)
							{
								// A failed download still reports finish, since the profile
								// without the photo is already saved.
								if (settingsSyncCallback != null) {
									settingsSyncCallback.callOnFinish(ADSettings.mInstance);
								}
							}
						});
					}
				}
				 
				// With no usable server time, saveToLocalSpace stamps now instead; load then
				// re-reads, so fields come back in stored form (birthday to the day, time to whole
				// seconds). The photo is null here, so an empty photo is saved until a download
				// succeeds.
				this.mLastUpdateTime = serverDate;
				saveToLocalSpace(this.mLastUpdateTime);
				load();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Skipped when a photo download owns the callback.
			if (invokeCallback && settingsSyncCallback != null) {
				settingsSyncCallback.callOnFinish(ADSettings.mInstance);
			}
		}
	}
}
