/*
 * Sends a customer sign-up form to the server and classifies the JSON reply. The constructor
 * captures every field, and getPostObj turns them into a URL-encoded POST that also names the
 * configured customer from LytGlobalValues. checkCmd maps the server's error description to a
 * result whose string resource can be shown to the user.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import android.content.Context;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.flavors.LytGlobalValues;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileRegister 
{
	public static final String link_path = "/server/signin_customer";
	
	private static final String POST_CUSTOMER_TAG 	= "customer";
	private static final String POST_USERNAME_TAG 	= "username";
	private static final String POST_PASSWORD_TAG 	= "password";
	private static final String POST_FIRST_NAME_TAG = "first_name";
	private static final String POST_LAST_NAME_TAG 	= "last_name";
	private static final String POST_NATION_TAG 	= "nation";
	private static final String POST_CITY_TAG 		= "city";
	private static final String POST_ADDRESS_TAG 	= "address";
	private static final String POST_PHONE_TAG 		= "phone";
	private static final String POST_CAPTCHA_TAG 	= "captcha";
	private static final String POST_TAXCODE_TAG 	= "taxcode";
	
	private String mEmail;
	private String mPassword;
	private String mFirstName;
	private String mLastName;
	private String mCountry;
	private String mTown;
	private String mAddress;
	private String mPhoneNumber;
	private String mCaptcha;
	
	private String mTaxCode;
	
	private String error_msg;
	
	/**
	 * Each constant holds a short English description and a string resource id. getString(Context)
	 * returns only the resource text, so the description string is never what the user sees.
	 */
	public enum ERegisterResult
	{
		OK ("ok",R.string.ok), 
		NO("error",R.string.error), 
		ERROR_EMAIL_EXIST("email already exists",R.string.error_existing_email), 
		ERROR_CAPTCHAP ("captcha not valid",R.string.error_captcha),
		ERROR_MAIL_NOT_VALID ("email not valid",R.string.error_bad_email);

		private String str; 
		private int ID;
		
		ERegisterResult(String str,int ID)
		{
			this.str = str; 
			this.ID = ID;
		}
		
		public String getString(Context c)
		{
			return c.getResources().getString(ID);
		}
	};
	
	/**
	 * Parameters are positional. The tax code comes fifth, between last name and country, although
	 * it is sent last in the form.
	 */
	public MobileRegister (	String email, String password,
							String mFirstName, String mLastName, String taxCode,
							String country, String town, String address,
							String phone, String captcha)
	{
		this.mEmail 	  = email;
		this.mPassword 	  = password;
		this.mFirstName   = mFirstName;
		this.mLastName 	  = mLastName;
		this.mCountry 	  = country;
		this.mTown 		  = town;
		this.mAddress 	  = address;
		this.mPhoneNumber = phone;
		this.mCaptcha 	  = captcha;
		this.mTaxCode	  = taxCode;
	}
	
	public HttpPost getPostObj(String link)
	{
		HttpPost post = new HttpPost(link + link_path);

		// The capacity of 10 matches the fixed fields. The optional tax code makes eleven, and the
		// ArrayList grows to fit it.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
		
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_CUSTOMER_TAG,LytGlobalValues.Customer));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_USERNAME_TAG, mEmail));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_PASSWORD_TAG, mPassword));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_FIRST_NAME_TAG,mFirstName));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_LAST_NAME_TAG,mLastName));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_NATION_TAG, mCountry));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_CITY_TAG,mTown));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_ADDRESS_TAG, mAddress));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_PHONE_TAG, mPhoneNumber));
		nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_CAPTCHA_TAG, mCaptcha));
		// The tax code is sent only when the configured customer equals this one value. For any
		// other value it is dropped, even if it was supplied.
		if(LytGlobalValues.Customer.equals("Edison"))
			nameValuePairs.add(new BasicNameValuePair(MobileRegister.POST_TAXCODE_TAG, mTaxCode));
		
		try 
		{
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}
		catch (UnsupportedEncodingException e) 
		{
			// A null return tells the caller that the form couldn't be encoded.
			post = null;
		}

		return post;
	}
	
	public ERegisterResult checkCmd(JSONObject jsonCmdAnswer)
	{
		// Defaults to NO, which is returned when RESULT is present but not "success", or when the
		// JSON can't be read.
		ERegisterResult retVal = ERegisterResult.NO;
		String strDesc = null;
		
		try 
		{
			// A missing or null RESULT means failure, and the reason is read from
			// ERROR_DESCRIPTION. For example, {"ERROR_DESCRIPTION":"wrong_email"} gives
			// ERROR_MAIL_NOT_VALID, and an unknown description gives NO. If ERROR_DESCRIPTION is
			// also absent, getString throws and NO is kept.
			if(jsonCmdAnswer.isNull("RESULT"))
			{
				strDesc = jsonCmdAnswer.getString("ERROR_DESCRIPTION");
				
				if(strDesc.equals("wrong_captcha"))
					retVal = ERegisterResult.ERROR_CAPTCHAP;
				else if(strDesc.equals("email_already_used"))
					retVal = ERegisterResult.ERROR_EMAIL_EXIST;
				else if(strDesc.equals("wrong_email"))
					retVal = ERegisterResult.ERROR_MAIL_NOT_VALID;
				else
					retVal = ERegisterResult.NO;
				
				// The raw description is stored only on this failure path.
				error_msg = strDesc;
			}
			else
			{
				// compareTo returning 0 means an exact, case-sensitive match, so "Success" still
				// yields NO.
				if(jsonCmdAnswer.getString("RESULT").compareTo("success")==0)
				{
					retVal = ERegisterResult.OK;
				}
			}
		} 
		catch (JSONException e) 
		{
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return retVal;
	}
}
