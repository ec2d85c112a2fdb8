/*
 * Holds a username and password pair for a remote account and reports whether both are filled in.
 */
package com.valnofen.lytmobile.obj;

import android.text.TextUtils;

public class LYT_MobileRemotAccount 
{
	private String mUserName = "";
	private String mPwd = "";
	
	public LYT_MobileRemotAccount()
	{
		//nothing is required
	}
	
	public LYT_MobileRemotAccount(String username, String password)
	{
		mUserName = username;
		mPwd = password;
	}
	
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String UserName) {
		this.mUserName = UserName;
	}
	public String getPwd() {
		return mPwd;
	}
	public void setPwd(String Pwd) {
		this.mPwd = Pwd;
	}
	
	public boolean isAccountInfoComplete()
	{
		// TextUtils.isEmpty counts null as empty, so a null or zero-length value in either field
		// makes this false.
		return !(TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPwd));
	}
	
}
