/*
 * Registers a new account. It checks the password, email, birth date and a minimum age of 13, then
 * maps the input to a transfer object and generates a username when none is given. It POSTs the
 * fields unsigned, sending height converted from meters to inches and weight from kilograms to
 * pounds. On a positive result status it stores the returned user id, logs in synchronously with
 * the same credentials and returns the entity; otherwise it returns null.
 */
package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.request.oauth.MmfXAuthTask;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.utils.Validate;

import java.util.Calendar;
import java.util.Date;

public class User31CreateRetriever extends MmdkUserInfoManager.AbstractUserCreateRetriever
{
	private static final String PATH = "/3.1/users/create_user";
	private static final String USERNAME_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789"; 
	private static final int USER_NAME_LENGTH = 30;
	
	private String mPassword;
	private MmdkSignature mSignature;
	
	public User31CreateRetriever(MmdkSignature signature, int flags) 
	{
		super(flags);
		mSignature = signature;
	}

	@Override
	protected MmdkUserInfo retrieveData(MmdkUserInfo userInfo) 
	{
		MmdkUserInfo mmdkUserInfo = null;
		
		try
		{
			// Any exception in this block, including a NullPointerException from a null userInfo,
			// becomes a REQUEST_ERROR, and the method returns null.
			Validate.notNullOrEmpty(mPassword, "password");
			Validate.notNullOrEmpty(userInfo.getEmail(), "email");
			Validate.notNull(userInfo.getBirthdate(), "birth date");
			
			if (getAge(userInfo.getBirthdate()) < 13)
				throw new IllegalArgumentException("User must be 13 years of age or older");
		}
		catch (Exception e)
		{
			setError(MmdkErrorType.REQUEST_ERROR, e);
			return mmdkUserInfo;
		}
		
		User31TransferObject to = User31TransferObject.forCreate(userInfo);
		
		// A username supplied by the caller is kept as is; only an empty one is replaced.
		if (Utility.isEmpty(to.getUserName()))
		{
			String username = generateUserName(to);
			to.setUserName(username);
		}
		
		MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.trackerapp.example", PATH);
		request.setShouldSign(false);
		request.setVerb(HttpVerb.POST);
		
		request.addParam("password", mPassword);
		request.addParam("username", to.getUserName());
		request.addParam("email", to.getEmail());
		request.addParam("birthdate", to.getBirthday());

		// Optional fields are sent only when set, so absent values are left out of the request
		// entirely.
		if (to.getUserFirstName() != null)
			request.addParam("first_name", to.getUserFirstName());
		
		if (to.getUserLastName() != null)
			request.addParam("last_name", to.getUserLastName());

		if (to.getSex() != null)
			request.addParam("sex", to.getSex());
		
		if (to.getHeight() != null)
			request.addParam("height", Convert.meterToInch(to.getHeight()));
		
		if (to.getWeight() != null)
			request.addParam("weight", Convert.kgToLbs(to.getWeight()));
		
		UpdateResponse resp = Api.doRequestJson(this, mSignature, request, UpdateResponse.class);
		
		// Only a status above zero counts as success; a null response or a status of zero or below
		// returns null.
		if (resp != null && resp.getResultStatus() > 0)
		{
			UpdateData data = resp.getData();
			to.setUserId(data.getUserId());
			// A failed login only records an error; the created entity is still returned.
			loginUser(to.getUserName(), mPassword);
			mmdkUserInfo = User31TransferObject.toEntity(to);
		}
		
		return mmdkUserInfo;
	}
	
	@Override
	public void setPassword(String password) 
	{
		mPassword = password;
	}

	/**
	 * Works in whole calendar years in the default time zone and subtracts one when this year's
	 * birthday has not come yet. For example, a birth on day 15 of a month, checked on day 14 of
	 * the same month thirteen years later, gives 13 - 1 = 12.
	 */
	protected int getAge(Date birthdate)
	{
		Calendar dob = Calendar.getInstance();
        dob.setTime(birthdate);
        
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        
        if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
          age--; 
        else if(today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
          age--; 

        return age;
	}
	
	/**
	 * Pads with random lowercase letters and digits to USER_NAME_LENGTH characters in total, so
	 * "Ann" gives "Ann-" plus 26 characters, and a missing first name gives "user-" plus 25.
	 */
	protected String generateUserName(User31TransferObject to)
	{
		String fName = to.getUserFirstName();
		
		if (Utility.isEmpty(fName))
			fName = "user";
		
		StringBuilder sb = new StringBuilder();
		sb.append(fName).append("-");
		
		String chars = Utility.randomString(USERNAME_CHARACTERS, USER_NAME_LENGTH - sb.length());
		sb.append(chars);
		
		return sb.toString();
	}
	
	/**
	 * Runs the login on the current thread. A null result records the task's own error type and
	 * exception, and false records USER_NOT_LOGGED_IN.
	 */
	protected void loginUser(String username, String password)
	{
		MmfXAuthTask task = new MmfXAuthTask(username, password, mFlags);
		Boolean auth = task.executeSync();
		
		if (auth == null)
			setError(task.getMmdkErrorType(), task.getException());
		else if (!auth.booleanValue())
			setError(MmdkErrorType.USER_NOT_LOGGED_IN, null);
	}
	
	protected final static class UpdateResponse extends Response<UpdateData>
	{
	}
	
	/**
	 * Gson reads only "user_id" from the create reply's data.
	 */
	private final static class UpdateData
	{
		@SerializedName("user_id")
		private Long mUserId;
		
		public Long getUserId()
		{
			return mUserId;
		}
	}
}
