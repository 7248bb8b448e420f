/*
 * Collects editable profile fields through setters and then yields a user info object from
 * build(); the manager returns a fresh UserEntityBuilder as the implementation.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.util.Date;

public interface MmdkUserInfoBuilder 
{
	public MmdkUserInfo build();
	
	public void setBirthdate(Date birthdate);
	public void setEmail(String email);
	public void setHeight(Double height);
	public void setSex(Sex sex);
	public void setUserFirstName(String firstName);
	public void setUserLastName(String lastName);
	public void setUserName(String userName);
	public void setWeight(Double weight);
}
