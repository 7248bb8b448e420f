/*
 * Defines the serializable user profile contract. Identity, contact, body and picture values can
 * be read, but only the editable profile fields have setters, so user id, image URL and the totals
 * are read-only through this interface.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.io.Serializable;
import java.util.Date;

public interface MmdkUserInfo extends Serializable
{
	Date getBirthdate();
	String getEmail();
	Double getHeight();
	String getImageUrl();
	Sex getSex();
	/**
	 * The totals are only filled by User31GetRetriever when it fetches the current user; otherwise
	 * they stay as the entity left them.
	 */
	@Deprecated
	Double getTotalDistance();
	@Deprecated
	Integer getTotalTime();
	String getUserFirstName();
	Long getUserId();
	String getUserLastName();
	String getUserName();
	Double getWeight();

	public void setBirthdate(Date birthdate);
	public void setEmail(String email);
	public void setHeight(Double height);
	public void setSex(Sex sex);
	public void setUserFirstName(String fName);
	public void setUserLastName(String name);
	public void setUserName(String userName);
	public void setWeight(Double weight);
}
