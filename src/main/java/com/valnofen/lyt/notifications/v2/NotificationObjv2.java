/*
 * Holds one notification's delivery settings for three channels (push, email and SMS), each with
 * its own message and guest-user list, and converts them to and from JSON. Email also carries a
 * subject and addresses, and SMS carries phone numbers. toJson writes the three flags at the top
 * level plus one nested object per channel, built by the get...SpecificJObj helpers. fromJSon
 * reads the same layout back through the set...Specific helpers. Fields start with placeholder
 * values, so an object built only through the constructor still serializes every key.
 */
package com.valnofen.lyt.notifications.v2;

import com.valnofen.lyt.protocolserver.commands.central.GuestList;
import com.valnofen.lyt.protocolserver.commands.central.GuestList.GuestUser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationObjv2 {
	
	
	/**
	 * Key names shared by toJson and fromJSon; changing one changes the JSON format in both
	 * directions.
	 */
	private static final String BY_PUSH_TAG = "BY_PUSH";	
	private static final String BY_EMAIL_TAG = "BY_EMAIL";
	private static final String BY_SMS_TAG = "BY_SMS";
	private static final String EMAIL_SPECIFIC_TAG = "EMAIL_SPECIFIC";
	private static final String PUSH_SPECIFIC_TAG = "PUSH_SPECIFIC";
	private static final String SMS_SPECIFIC_TAG = "SMS_SPECIFIC";
	private static final String SMS_SPECIFIC_PHONE_NUMBERS_TAG = "PHONE_NUMBERS_LIST";
	private static final String EMAIL_SPECIFIC_ADDRESSES_TAG = "EMAIL_LIST";
	/**
	 * The email subject is written and read under this key.
	 */
	private static final String EMAIL_SPECIFIC_OBJECT_TAG = "OBJECT";	
	private static final String GUEST_USERS_LIST_TAG = "GUEST_USERS_LIST";
	private static final String MESSAGE_TAG = "MESSAGE";
	
	
	/**
	 * Channel switches; checkSendNotification reports whether at least one of them is set.
	 */
	private boolean byPush = false;
	private boolean byEmail = false;
	private boolean bySMS = false;
		
	/**
	 * EMAIL
	 */
	private ArrayList<GuestList.GuestUser> guestListEmail = new ArrayList<>();
	private String messageEmail = "email default message";
	private String subject = "email default subject";
	private ArrayList<String> addresses = new ArrayList<>();
	
	/**
	 * PUSH
	 */
	private ArrayList<GuestList.GuestUser> guestListPush = new ArrayList<>();
	private String messagePush = "push default message";
	
	
	/**
	 * SMS
	 */
	private ArrayList<GuestList.GuestUser> guestListSms = new ArrayList<>();
	private String messageSms = "sms default address";
	private ArrayList<String> phoneNumbers = new ArrayList<>();
	
	
	public NotificationObjv2(boolean byPush, boolean byEmail, boolean bySMS){
		this.byPush = byPush;
		this.byEmail = byEmail;
		this.bySMS = bySMS;
	}
	
	
	/**
	 * Example: (false, true, false) gives true, while all three false gives false, meaning there
	 * is no channel to deliver on.
	 */
	public boolean checkSendNotification(){
		return (byPush || byEmail || bySMS);
	}
	
	
	/**
	 * Produces the keys BY_PUSH, BY_EMAIL, BY_SMS, EMAIL_SPECIFIC, SMS_SPECIFIC and PUSH_SPECIFIC.
	 * A JSONException is swallowed, so the returned object lacks any key after the put that
	 * failed.
	 */
	public JSONObject toJson(){
		JSONObject rVal = new JSONObject();
		
		try {
			rVal.put(BY_PUSH_TAG, this.byPush);
			rVal.put(BY_EMAIL_TAG, this.byEmail);
			rVal.put(BY_SMS_TAG, this.bySMS);
			
			rVal.put(EMAIL_SPECIFIC_TAG, this.getEmailSpecificJObj());
			rVal.put(SMS_SPECIFIC_TAG, this.getSmsSpecificJObj());
			rVal.put(PUSH_SPECIFIC_TAG, this.getPushSpecificJObj());
			
		} catch (JSONException e) {}
		
		return rVal;
	}
	
	
	/**
	 * Every key of the toJson layout is required. A missing or mistyped value makes getBoolean,
	 * getJSONObject, getString or getJSONArray throw JSONException, and that turns the whole
	 * result into null rather than a partly filled object. Null input also gives null.
	 */
	public static NotificationObjv2 fromJSon(JSONObject jnotificationv2){
		NotificationObjv2 rVal = null;
		
		if(jnotificationv2 != null){
			try {
					boolean push = jnotificationv2.getBoolean(BY_PUSH_TAG);
					boolean email = jnotificationv2.getBoolean(BY_EMAIL_TAG);
					boolean sms = jnotificationv2.getBoolean(BY_SMS_TAG);
					
					rVal = new NotificationObjv2(push, email, sms);
					
					JSONObject jemail_specific = jnotificationv2.getJSONObject(EMAIL_SPECIFIC_TAG);
					setEmailSpecific(rVal, jemail_specific);
					
					JSONObject jsms_specific = jnotificationv2.getJSONObject(SMS_SPECIFIC_TAG);	
					setSmsSpecific(rVal, jsms_specific);			

					JSONObject jpush_specific = jnotificationv2.getJSONObject(PUSH_SPECIFIC_TAG);
					setPushSpecific(rVal, jpush_specific);

			} catch (JSONException e) {
				rVal = null;
			}
			
		}
		
		
		return rVal;
	}
	
	
	/**
	 * Each list is built fresh from the JSON array and replaces the one already in rVal; a
	 * non-string entry in EMAIL_LIST throws and fails the whole parse.
	 */
	private static void setEmailSpecific(NotificationObjv2 rVal, JSONObject jemail_specific) throws JSONException{		
		rVal.setSubject(jemail_specific.getString(EMAIL_SPECIFIC_OBJECT_TAG));		
		JSONArray jemail_list = jemail_specific.getJSONArray(EMAIL_SPECIFIC_ADDRESSES_TAG);
		
		ArrayList<String> email_list = new ArrayList<String>();
		for(int i = 0; i < jemail_list.length(); i++){
			email_list.add(jemail_list.getString(i));
		}		
		rVal.setAddresses(email_list);
		
		rVal.setMessageEmail(jemail_specific.getString(MESSAGE_TAG));
		rVal.setGuestListEmail(GuestUser.fromJSONArray(jemail_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}
	
	
	/**
	 * Mirrors the email reader without a subject, taking the numbers from PHONE_NUMBERS_LIST.
	 */
	private static void setSmsSpecific(NotificationObjv2 rVal, JSONObject jsms_specific) throws JSONException{
		JSONArray jsms_list = jsms_specific.getJSONArray(SMS_SPECIFIC_PHONE_NUMBERS_TAG);
		
		ArrayList<String> sms_list = new ArrayList<String>();
		for(int i = 0; i < jsms_list.length(); i++){
			sms_list.add(jsms_list.getString(i));
		}		
		rVal.setPhoneNumbers(sms_list);
		
		rVal.setMessageSms(jsms_specific.getString(MESSAGE_TAG));							
		rVal.setGuestListSms(GuestUser.fromJSONArray(jsms_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}
	
	
	/**
	 * The push object carries only a message and a guest list.
	 */
	private static void setPushSpecific(NotificationObjv2 rVal, JSONObject jpush_specific) throws JSONException{
		rVal.setMessagePush(jpush_specific.getString(MESSAGE_TAG));
		rVal.setGuestListPush(GuestUser.fromJSONArray(jpush_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}
	
	
	/**
	 * A null guest list yields an empty array, and null entries are skipped, so the array can be
	 * shorter than the list. The push and SMS versions below follow the same rule.
	 */
	private JSONArray getGuestUserEmailJArray(){
		JSONArray rVal = new JSONArray();
		
		if(this.guestListEmail != null){
			Iterator<GuestUser> it = this.guestListEmail.iterator();
			
			while(it.hasNext()){
				GuestUser temp = it.next();
				if(temp != null){
					rVal.put(temp.toJson());
				}
			}
		}
		
		return rVal;
	}
	
	
	private JSONArray getGuestUserPushJArray(){
		JSONArray rVal = new JSONArray();
		
		if(this.guestListPush != null){
			Iterator<GuestUser> it = this.guestListPush.iterator();
			
			while(it.hasNext()){
				GuestUser temp = it.next();
				if(temp != null){
					rVal.put(temp.toJson());
				}
			}
		}
		
		return rVal;
	}
	
	
	private JSONArray getGuestUserSmsJArray(){
		JSONArray rVal = new JSONArray();
		
		if(this.guestListSms != null){
			Iterator<GuestUser> it = this.guestListSms.iterator();
			
			while(it.hasNext()){
				GuestUser temp = it.next();
				if(temp != null){
					rVal.put(temp.toJson());
				}
			}
		}
		
		return rVal;
	}
	
	
	/**
	 * Null addresses are skipped the same way: addresses [a, null, b] produce EMAIL_LIST [a, b].
	 */
	private JSONObject getEmailSpecificJObj(){
		JSONObject rVal = new JSONObject();
		
		JSONArray addlist = new JSONArray();
		if(this.addresses != null){
			Iterator<String> it = this.addresses.iterator();
			while(it.hasNext()){
				String temp = it.next();
				if(temp != null){
					addlist.put(temp);
				}
			}
		}
		
		
		try {
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserEmailJArray());
			rVal.put(MESSAGE_TAG, this.messageEmail);
			rVal.put(EMAIL_SPECIFIC_OBJECT_TAG, this.subject);
			rVal.put(EMAIL_SPECIFIC_ADDRESSES_TAG, addlist);
		} catch (JSONException e) {}
		
		return rVal;
	}
	
	
	/**
	 * Same shape as the email object but without a subject, with the numbers under
	 * PHONE_NUMBERS_LIST.
	 */
	private JSONObject getSmsSpecificJObj(){
		JSONObject rVal = new JSONObject();
		
		JSONArray smslist = new JSONArray();
		if(this.phoneNumbers != null){
			Iterator<String> it = this.phoneNumbers.iterator();
			while(it.hasNext()){
				String temp = it.next();
				if(temp != null){
					smslist.put(temp);
				}
			}
		}
		
		try {
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserSmsJArray());
			rVal.put(MESSAGE_TAG, this.messageSms);
			rVal.put(SMS_SPECIFIC_PHONE_NUMBERS_TAG, smslist);
		} catch (JSONException e) {}
		
		return rVal;
	}
	
	
	private JSONObject getPushSpecificJObj(){
		JSONObject rVal = new JSONObject();
		try {
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserPushJArray());
			rVal.put(MESSAGE_TAG, this.messagePush);
		} catch (JSONException e) {}
		
		return rVal;
	}
	
	
	public boolean isByPush(){
		return byPush;
	}
	
	
	public void setByPush(boolean byPush) {
		this.byPush = byPush;
	}
	
	
	public boolean isByEmail() {
		return byEmail;
	}
	
	
	public void setByEmail(boolean byEmail) {
		this.byEmail = byEmail;
	}
	
	
	/**
	 * Returns the stored list itself, so a caller's edits show up in the next toJson.
	 */
	public ArrayList<String> getAddresses() {
		return addresses;
	}
	
	
	/**
	 * Null is ignored and the current list is kept; a non-null list is stored as the same
	 * reference, not copied.
	 */
	public void setAddresses(ArrayList<String> addresses) {
		if(addresses != null){
			this.addresses = addresses;
		}
	}
	
	
	public String getSubject() {
		return subject;
	}
	
	
	/**
	 * Null is ignored, so the subject keeps its previous or placeholder value.
	 */
	public void setSubject(String subject) {
		if(subject != null){
			this.subject = subject;
		}
	}
	
	
	public boolean isBySMS() {
		return bySMS;
	}
	
	
	public void setBySMS(boolean bySMS) {
		this.bySMS = bySMS;
	}
	
	
	public ArrayList<String> getPhoneNumbers() {
		return phoneNumbers;
	}


	/**
	 * Same null rule as setAddresses: a null list leaves the current numbers in place.
	 */
	public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
		if(phoneNumbers != null){
			this.phoneNumbers = phoneNumbers;
		}
	}
	
	
	public ArrayList<GuestUser> getGuestListEmail() {
		return guestListEmail;
	}
	
	
	/**
	 * Unlike setAddresses, this accepts null; the guest array helper then writes an empty list for
	 * this channel.
	 */
	public void setGuestListEmail(ArrayList<GuestUser> mGuestListEmail) {
		this.guestListEmail = mGuestListEmail;
	}
	
	
	public String getMessageEmail() {
		return messageEmail;
	}
	
	
	/**
	 * Null is stored as given, without the check that setSubject applies.
	 */
	public void setMessageEmail(String mMessageEmail) {
		this.messageEmail = mMessageEmail;
	}
	
	
	public ArrayList<GuestUser> getGuestListPush() {
		return guestListPush;
	}
	
	
	public void setGuestListPush(ArrayList<GuestUser> mGuestListPush) {
		this.guestListPush = mGuestListPush;
	}
	
	
	public String getMessagePush() {
		return messagePush;
	}
	
	
	public void setMessagePush(String mMessagePush) {
		this.messagePush = mMessagePush;
	}
	
	
	public ArrayList<GuestUser> getGuestListSms() {
		return guestListSms;
	}
	
	
	public void setGuestListSms(ArrayList<GuestUser> mGuestListSms) {
		this.guestListSms = mGuestListSms;
	}
	
	
	public String getMessageSms() {
		return messageSms;
	}
	
	
	public void setMessageSms(String mMessageSms) {
		this.messageSms = mMessageSms;
	}
	
}
