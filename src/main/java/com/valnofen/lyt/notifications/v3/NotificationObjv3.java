/*
 * Describes which channels (push, email, SMS, sound) a notification goes out on, with each
 * channel's message, recipients and settings, and converts it to and from a nested org.json
 * object. toJson writes the four flags at top level and one sub-object per channel, built by the
 * private get...JObj helpers. fromJSon and fromNormalJSon read the flags, build an instance
 * through the three-flag constructor, and then fill it through the static set...Specific helpers.
 * The sound sub-object is written only when the sound flag is true and is read only by fromJSon.
 * Whether its resource is an int or a string is kept in a mode flag that the writer, the reader
 * and setSoundStringResource all share.
 */
package com.valnofen.lyt.notifications.v3;

import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocolserver.commands.central.GuestList.GuestUser;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationObjv3 
{
	// tag used in the json obj for the event
	public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE"; 
	
	// TAGs JSON obj notification v2
	private static final String BY_PUSH_TAG = "BY_PUSH";
	
	private static final String BY_EMAIL_TAG = "BY_EMAIL";
	
	private static final String BY_SMS_TAG = "BY_SMS";

	private static final String BY_SOUND = "BY_SOUND";
	
	private static final String PUSH_SPECIFIC_TAG = "PUSH_SPECIFIC";
	
	private static final String EMAIL_SPECIFIC_TAG = "EMAIL_SPECIFIC";
	
	private static final String SMS_SPECIFIC_TAG = "SMS_SPECIFIC";
	
	private static final String SOUND_SPECIFIC_TAG = "SOUND_SPECIFIC";

	private static final String CAMERA_TAG = "CAMERA";
	
	//	TAGs for JSONObj
	private static final String GUEST_USERS_LIST_TAG="GUEST_USERS_LIST";
	
	private static final String MESSAGE_TAG="MESSAGE";
	
	// TAGs for email
	private static final String EMAIL_SPECIFIC_ADDRESSES_TAG="EMAIL_LIST";
	
	private static final String EMAIL_SPECIFIC_OBJECT_TAG="OBJECT";
	
	private static final String EMAIL_ATTACHMENT_TAG="ATTACHMENTS";
	
	// TAGs for sms
	private static final String SMS_SPECIFIC_PHONE_NUMBERS_TAG="PHONE_NUMBERS_LIST";

	private static final String SOUND_RESOURCE_TAG = "SOUND_NAME";
	
	/**
	 * Default for the string-resource mode; setSoundSpecific replaces it when the incoming sound
	 * object carries SOUND_STRING_NAME.
	 */
	private static final String DEFAULT_STRING_RESOURCE = "text_to_speech";
	private static final String SOUND_STRING_RESOURCE_TAG = "SOUND_STRING_NAME";
	/**
	 * Set when this instance reads or sets a string sound resource. From then on toJson writes
	 * SOUND_STRING_NAME instead of SOUND_NAME. Nothing here sets it back to false.
	 */
	private boolean soundResourceStringMode=false;
	
	private static final int DEFAULT_VOLUME=50;
	
	private static final boolean DEFAULT_BY_SOUND=false;
	
	private static final int DEFAULT_RESOURCE = 0;

	private static final String SOUND_VOLUME_TAG = "SOUND_VOLUME";
	
	private static final String SOUND_LOCALE_TAG = "SOUND_LOCALE_TAG";
	
	private static final String DEFAULT_LOCALE="en";
	
	/**
	 * Set only by the four-argument constructor, and only when its message is non-null; no setter
	 * changes it afterwards.
	 */
	private boolean useCustomMessage;
	
	private String customMessage;
	
	private boolean sdCardProblems=false;
	
	// Email data
	private boolean byEmail=false;
	
	/**
	 * Starts empty, but setGuestListEmail accepts null, so the guest-array helpers check for null
	 * before iterating; the push and SMS lists work the same way.
	 */
	private ArrayList<GuestUser> guestListEmail=new ArrayList<GuestUser>();

	private String messageEmail="email default message";
	
	private String subject="email default subject";
	
	private ArrayList<String> addresses=new ArrayList<String>();
	
	

    private ArrayList<LYT_AttachmentObj> attachmentList=new ArrayList<LYT_AttachmentObj>();


	// Push data
	private boolean byPush=false;
	
	private ArrayList<GuestUser> guestListPush=new ArrayList<GuestUser>();
	
	private String messagePush="push default message";
	
	// SMS data
	private boolean bySMS=false;
	
	private ArrayList<GuestUser> guestListSms=new ArrayList<GuestUser>();
	
	private String messageSms="sms default address";
	
	private ArrayList<String> phoneNumbers= new ArrayList<String>();

	// Sound data
	private boolean bySound=DEFAULT_BY_SOUND;
	
	private int soundResource=DEFAULT_RESOURCE;

	private String soundStringResource=DEFAULT_STRING_RESOURCE;
	
	private int soundVolume=DEFAULT_VOLUME;
	
	private String soundLocale=DEFAULT_LOCALE;
	
	
	
	
	
		
	public NotificationObjv3(boolean byPush, boolean byEmail, boolean bySMS)
	{
		// Sound starts off with the default resource, volume and locale; a caller turns it on
		// through setBySound.
		this.useCustomMessage=false;
		
		this.byPush= byPush;
		
		this.byEmail= byEmail;
		
		this.bySMS= bySMS;
	}
	
	public NotificationObjv3(boolean byPush, boolean byEmail, boolean bySMS, String customMessage)
	{
		
		this.byPush= byPush;
		
		this.byEmail= byEmail;
		
		this.bySMS= bySMS;
		
		// A null message leaves customMessage null and useCustomMessage false, which is the same
		// state the three-flag constructor gives.
		if(customMessage!=null)
		{
			this.customMessage=customMessage;
			
			this.useCustomMessage=true;
		}
	}
	
	/**
	 * True when at least one channel flag is set; for example push false, email true, SMS false
	 * and sound false gives true, while all four false gives false.
	 */
	public boolean checkSendNotification()
	{
		return byPush||byEmail||bySMS||bySound;
	}
	
	/**
	 * The four flags and the email, SMS and push sub-objects are written for disabled channels
	 * too, so fromJSon, which requires all three sub-objects, can read the result back. The sound
	 * sub-object is added only when sound is on, which matches fromJSon reading it only in that
	 * case.
	 */
	public JSONObject toJson(EProtocolVersion version) 
	{
		JSONObject rVal = new JSONObject();
		
		try 
		{
			rVal.put(BY_PUSH_TAG, byPush);
			
			rVal.put(BY_EMAIL_TAG, byEmail);

	        rVal.put(BY_SMS_TAG, bySMS);
	        
	        rVal.put(BY_SOUND, bySound);
	        
	        if(this.isBySound())
	        {
	        	rVal.put(SOUND_SPECIFIC_TAG, this.getSoundSpecificJObj());
	        }
	        
	        rVal.put(EMAIL_SPECIFIC_TAG, getEmailSpecificJObj(version));
	        
	        rVal.put(SMS_SPECIFIC_TAG, getSmsSpecificJObj());
	        
	        rVal.put(PUSH_SPECIFIC_TAG, getPushSpecificJObj());
	        
		} 
		
		catch (JSONException e) 
		{
			
		}
		
		// When a put throws, the object keeps only the keys written before it and is returned
		// without any log.
		return rVal;
	}
	
	/**
	 * Returns null for a null input, or when any of the three flags or the email, SMS or push
	 * sub-objects is missing or unreadable. Sound is handled in a second stage so that a problem
	 * there does not discard the rest. Attachments are not read back, so the returned instance
	 * keeps an empty attachment list.
	 */
	public static NotificationObjv3 fromJSon(JSONObject jnotificationv2)
	{
		NotificationObjv3 rVal=null;
		
		if(jnotificationv2!=null)
		{
			try 
			{
				boolean push= jnotificationv2.getBoolean(BY_PUSH_TAG);
				
				boolean email= jnotificationv2.getBoolean(BY_EMAIL_TAG);

				boolean sms= jnotificationv2.getBoolean(BY_SMS_TAG);
				
				rVal= new NotificationObjv3(push, email, sms);

		        
				JSONObject jemail_specific= jnotificationv2.getJSONObject(EMAIL_SPECIFIC_TAG);

				setEmailSpecific(rVal, jemail_specific);
				
				JSONObject jsms_specific= jnotificationv2.getJSONObject(SMS_SPECIFIC_TAG);
		        
				setSmsSpecific(rVal, jsms_specific);
				
				JSONObject jpush_specific= jnotificationv2.getJSONObject(PUSH_SPECIFIC_TAG);
				
				setPushSpecific(rVal, jpush_specific);
			} 
			
			catch (JSONException e) 
			{
				rVal=null;
			}
			
			if(rVal!=null)
			{
				try 
				{
					boolean sound= jnotificationv2.getBoolean(BY_SOUND);
					 
					rVal.setBySound(sound);
					
					if(sound)
					{
						try
						{
							JSONObject jsound_specific= jnotificationv2.getJSONObject(SOUND_SPECIFIC_TAG);
							
							setSoundSpecific(rVal, jsound_specific);
						}
						
						catch(JSONException e)
						{
							// setSoundSpecific may have stored some values before it threw. These
							// defaults overwrite the resource, volume and locale. The string or
							// int resource is chosen by this instance's mode, which may have been
							// switched just before the failure.
							if(rVal.soundResourceStringMode)
							{
								rVal.setSoundStringResource(DEFAULT_STRING_RESOURCE);
							}
							
							else
							{
								rVal.setSoundResource(DEFAULT_RESOURCE);
							}
							rVal.setSoundVolume(DEFAULT_VOLUME);
							rVal.setSoundLocale(DEFAULT_LOCALE);
						}
					}
				} 
				
				catch (JSONException e) 
				{
					// Reached when BY_SOUND is missing or unreadable; the instance is kept, with
					// sound turned off.
					rVal.setBySound(false);
					MyLog.e("sound", e.getMessage());
				}
			}
		}

		return rVal;
	}

	/**
	 * Reads the same layout as fromJSon, but BY_SOUND is optional: isNull is true for an absent
	 * key or a JSON null, and then sound stays off. The sound sub-object is never read, so the
	 * resource, volume and locale keep their defaults even when sound is on. Any other failure
	 * returns null.
	 */
	public static NotificationObjv3 fromNormalJSon(JSONObject jnotificationv2)
	{
		NotificationObjv3 rVal=null;
		
		if(jnotificationv2!=null)
		{
			try 
			{
				boolean push= jnotificationv2.getBoolean(BY_PUSH_TAG);
				
				boolean email= jnotificationv2.getBoolean(BY_EMAIL_TAG);

				boolean sms= jnotificationv2.getBoolean(BY_SMS_TAG);
				
				rVal= new NotificationObjv3(push, email, sms);

				if(!jnotificationv2.isNull(BY_SOUND))
				{
					boolean sound= jnotificationv2.getBoolean(BY_SOUND);
					 
					rVal.setBySound(sound);
				}
				
				JSONObject jemail_specific= jnotificationv2.getJSONObject(EMAIL_SPECIFIC_TAG);
				
				setEmailSpecific(rVal, jemail_specific);
				
				JSONObject jsms_specific= jnotificationv2.getJSONObject(SMS_SPECIFIC_TAG);
		        
				setSmsSpecific(rVal, jsms_specific);
				
				JSONObject jpush_specific= jnotificationv2.getJSONObject(PUSH_SPECIFIC_TAG);
				
				setPushSpecific(rVal, jpush_specific);
			} 
			
			catch (JSONException e) 
			{
				rVal=null;
			}
		}

		return rVal;
	}
	
	/**
	 * A string resource takes precedence when its key is present, and it also switches the
	 * instance's mode. Volume and locale are required, so a missing one throws to the caller.
	 */
	private static void setSoundSpecific(NotificationObjv3 rVal,	JSONObject jsound_specific) throws JSONException 
	{
		
		if(jsound_specific.has(SOUND_STRING_RESOURCE_TAG))
		{
			rVal.soundResourceStringMode=true;
			
			rVal.setSoundStringResource(jsound_specific.getString(SOUND_STRING_RESOURCE_TAG));
		}
		
		else
		{
			// Without SOUND_STRING_NAME the int SOUND_NAME is required; for example
			// {"SOUND_NAME":3,"SOUND_VOLUME":70,"SOUND_LOCALE_TAG":"it"} stores 3, 70 and "it" and
			// leaves the mode as it was.
			rVal.setSoundResource(jsound_specific.getInt(SOUND_RESOURCE_TAG));
		}
		
		rVal.setSoundVolume(jsound_specific.getInt(SOUND_VOLUME_TAG));
		
		rVal.setSoundLocale(jsound_specific.getString(SOUND_LOCALE_TAG));
	}

	/**
	 * Subject, addresses, message and guest list are all required. Each value is stored as soon as
	 * it is read, so when a later key is missing the earlier ones are already on the instance, but
	 * the JSONException makes the calling parser return null.
	 */
	private static void setEmailSpecific(NotificationObjv3 rVal, JSONObject jemail_specific) throws JSONException 
	{
		rVal.setSubject(jemail_specific.getString(EMAIL_SPECIFIC_OBJECT_TAG));
		
		JSONArray jemail_list=jemail_specific.getJSONArray(EMAIL_SPECIFIC_ADDRESSES_TAG);
		
		ArrayList<String> email_list= new ArrayList<String>();
		
		for(int i=0; i<jemail_list.length(); i++)
		{
			email_list.add(jemail_list.getString(i));
		}
		
		rVal.setAddresses(email_list);
		
		rVal.setMessageEmail(jemail_specific.getString(MESSAGE_TAG));

		rVal.setGuestListEmail(GuestUser.fromJSONArray(jemail_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}
	
	/**
	 * Follows the same pattern as setEmailSpecific: phone numbers, message and guest list are all
	 * required.
	 */
	private static void setSmsSpecific(NotificationObjv3 rVal, JSONObject jsms_specific) throws JSONException
	{
		JSONArray jsms_list=jsms_specific.getJSONArray(SMS_SPECIFIC_PHONE_NUMBERS_TAG);
		
		ArrayList<String> sms_list= new ArrayList<String>();
		
		for(int i=0; i<jsms_list.length(); i++)
		{
			sms_list.add(jsms_list.getString(i));
		}
		
		rVal.setPhoneNumbers(sms_list);
		
		rVal.setMessageSms(jsms_specific.getString(MESSAGE_TAG));

		rVal.setGuestListSms(GuestUser.fromJSONArray(jsms_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}
	
	private static void setPushSpecific(NotificationObjv3 rVal, JSONObject jpush_specific) throws JSONException
	{
		rVal.setMessagePush(jpush_specific.getString(MESSAGE_TAG));
		
		rVal.setGuestListPush(GuestUser.fromJSONArray(jpush_specific.getJSONArray(GUEST_USERS_LIST_TAG)));
	}

	/**
	 * Null guests are skipped and a null list gives an empty array, so the output never holds null
	 * entries; the push and SMS versions below do the same with their own lists.
	 */
	private JSONArray getGuestUserEmailJArray() 
	{
		JSONArray rVal= new JSONArray();
		
		if(this.guestListEmail!=null)
		{
			Iterator<GuestUser> it= guestListEmail.iterator();
			
			while(it.hasNext())
			{
				GuestUser temp= it.next();
				
				if(temp!=null)
				{
					rVal.put(temp.toJson());
				}
			}
		}
		
		else
		{
			// no guests saved
		}
		
		return rVal;
	}

    /**
     * Returns the field itself, so changes the caller makes to the list appear in the next toJson.
     */
    public ArrayList<LYT_AttachmentObj> getAttachmentList() {
        return attachmentList;
    }

    /**
     * Null is accepted; getEmailSpecificJObj then leaves out the ATTACHMENTS key.
     */
    public void setAttachmentList(ArrayList<LYT_AttachmentObj> attachmentList) {
        this.attachmentList = attachmentList;
    }

    private JSONArray getGuestUserPushJArray()
	{
		JSONArray rVal= new JSONArray();
		
		if(this.guestListPush!=null)
		{
			Iterator<GuestUser> it= guestListPush.iterator();
			
			while(it.hasNext())
			{
				GuestUser temp= it.next();
				
				if(temp!=null)
				{
					rVal.put(temp.toJson());
				}
			}
		}
		
		else
		{
			// no guests saved
		}
		
		return rVal;
	}
	
	private JSONArray getGuestUserSmsJArray() 
	{
		JSONArray rVal= new JSONArray();
		
		if(this.guestListSms!=null)
		{
			Iterator<GuestUser> it= guestListSms.iterator();
			
			while(it.hasNext())
			{
				GuestUser temp= it.next();
				
				if(temp!=null)
				{
					rVal.put(temp.toJson());
				}
			}
		}
		
		else
		{
			// no guests saved
		}
		
		return rVal;
	}
	
	private JSONObject getEmailSpecificJObj(EProtocolVersion version) 
	{
		JSONObject rVal= new JSONObject();
		
		JSONArray addlist= new JSONArray();
		
		// Null addresses are dropped, so EMAIL_LIST holds only the non-null entries, in list
		// order.
		if(this.addresses!=null)
		{
			Iterator<String> it= this.addresses.iterator();
			
			while(it.hasNext())
			{
				String temp= it.next();
				
				if(temp!=null)
				{
					addlist.put(temp);
				}
			}
		}
		
		try 
		{
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserEmailJArray());

			rVal.put(MESSAGE_TAG, this.messageEmail);

			rVal.put(EMAIL_SPECIFIC_OBJECT_TAG, this.subject);
			
			rVal.put(EMAIL_SPECIFIC_ADDRESSES_TAG, addlist);

            // A null attachment list leaves out ATTACHMENTS, while an empty list writes an empty
            // array.
            if(this.attachmentList != null)
            {
                    JSONArray attJsonArray = new JSONArray();

                    for (LYT_AttachmentObj attachmentObj : this.attachmentList)
                    {
                        // An attachment whose conversion throws is logged and left out, so the
                        // other attachments are still written.
                        try
                        {
                            attJsonArray.put(attachmentObj.toNormalJSONObject());
                        } catch (JSONException e)
                        {
                            MyLog.d("notificationv3", e.getMessage());
                        }
                    }

                    rVal.put(EMAIL_ATTACHMENT_TAG, attJsonArray);
            }
        }
		
		catch (JSONException e)
		{

		}
		
		// When a put throws, the keys written before it are kept and the partial object is
		// returned.
		return rVal;
	}
	
	/**
	 * Same layout as the email object but without subject or attachments; null phone numbers are
	 * dropped.
	 */
	private JSONObject getSmsSpecificJObj()
	{
		JSONObject rVal= new JSONObject();
		
		JSONArray smslist= new JSONArray();
		
		if(this.phoneNumbers!=null)
		{
			Iterator<String> it= this.phoneNumbers.iterator();
			
			while(it.hasNext())
			{
				String temp= it.next();
				
				if(temp!=null)
				{
					smslist.put(temp);
				}
			}
		}
		
		try 
		{
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserSmsJArray());

			rVal.put(MESSAGE_TAG, this.messageSms);
			
			rVal.put(SMS_SPECIFIC_PHONE_NUMBERS_TAG, smslist);
			
		} 
		
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return rVal;
	}
	
	/**
	 * Writes either SOUND_STRING_NAME or SOUND_NAME, chosen by this instance's mode.
	 */
	private JSONObject getSoundSpecificJObj()
	{
		JSONObject rVal= new JSONObject();
		
		
		
		try 
		{			
			if(soundResourceStringMode)
			{
				rVal.put(SOUND_STRING_RESOURCE_TAG, soundStringResource);
			}
			
			else
			{
				rVal.put(SOUND_RESOURCE_TAG, soundResource);
			}
			
			rVal.put(SOUND_VOLUME_TAG, soundVolume);
			
			rVal.put(SOUND_LOCALE_TAG, soundLocale);
			
		} 
		
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return rVal;
	}
	
	/**
	 * Holds only the push guest list and message; push has no address list of its own.
	 */
	private JSONObject getPushSpecificJObj()
	{
		JSONObject rVal= new JSONObject();
		
		try
		{
			rVal.put(GUEST_USERS_LIST_TAG, this.getGuestUserPushJArray());

			rVal.put(MESSAGE_TAG, this.messagePush);
		}
		
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return rVal;
	}

	
	/* ( non javadoc )
	 * Getters and setters
	 */
	
	public boolean isByPush() 
	{
		return byPush;
	}
	
	public void setByPush(boolean byPush) 
	{
		this.byPush = byPush;
	}
	
	public boolean isByEmail() 
	{
		return byEmail;
	}
	
	public void setByEmail(boolean byEmail) 
	{
		this.byEmail = byEmail;
	}
	
	public ArrayList<String> getAddresses() 
	{
		return addresses;
	}
	
	public void setAddresses(ArrayList<String> addresses) 
	{
		// A null argument is ignored and the current list is kept, unlike setGuestListEmail, which
		// stores null.
		if(addresses!=null)
		{
			this.addresses = addresses;
		}
	}
	
	public String getSubject() 
	{
		return subject;
	}
	
	public void setSubject(String subject) 
	{
		// Null is ignored, so the subject keeps its previous value; setEmailSpecific relies on
		// this only when getString returns a value.
		if(subject!=null)
		{
			this.subject = subject;
		}
	}
	
	public boolean isBySMS() 
	{
		return bySMS;
	}
	
	public void setBySMS(boolean bySMS) 
	{
		this.bySMS = bySMS;
	}
	
	public ArrayList<String> getPhoneNumbers() 
	{
		return phoneNumbers;
	}
	
	public void setPhoneNumbers(ArrayList<String> phoneNumbers) 
	{
		if(phoneNumbers!=null)
		{
			this.phoneNumbers = phoneNumbers;
		}
	}
	
	public ArrayList<GuestUser> getGuestListEmail() 
	{
		return guestListEmail;
	}
	
	/**
	 * Accepts null; getGuestUserEmailJArray then writes an empty array.
	 */
	public void setGuestListEmail(ArrayList<GuestUser> guestListEmail) 
	{
		this.guestListEmail = guestListEmail;
	}
	
	public String getMessageEmail() 
	{
		return messageEmail;
	}
	
	public void setMessageEmail(String messageEmail) 
	{
		this.messageEmail = messageEmail;
	}
	
	public ArrayList<GuestUser> getGuestListPush() 
	{
		return guestListPush;
	}
	
	public void setGuestListPush(ArrayList<GuestUser> guestListPush) 
	{
		this.guestListPush = guestListPush;
	}
	
	public String getMessagePush() 
	{
		return messagePush;
	}
	
	public void setMessagePush(String messagePush) 
	{
		this.messagePush = messagePush;
	}
	
	public ArrayList<GuestUser> getGuestListSms() 
	{
		return guestListSms;
	}
	
	public void setGuestListSms(ArrayList<GuestUser> guestListSms) 
	{
		this.guestListSms = guestListSms;
	}
	
	public String getMessageSms() 
	{
		return messageSms;
	}
	
	public void setMessageSms(String messageSms) 
	{
		this.messageSms = messageSms;
	}
	
	/**
	 * Not part of the JSON that toJson writes or that either parser reads, so the value exists
	 * only on this instance.
	 */
	public void setSDCardProblems(boolean problems) 
	{
		this.sdCardProblems=problems;
	}
	
	public boolean getSDCardProblems() 
	{
		return sdCardProblems;
	}

	public boolean isUseCustomMessage() 
	{
		return useCustomMessage;
	}

	public String getCustomMessage() 
	{
		return customMessage;
	}

	public boolean isBySound() 
	{
		return bySound;
	}

	public void setBySound(boolean bySound) 
	{
		this.bySound = bySound;
	}

	public int getSoundResource() 
	{
		return soundResource;
	}

	/**
	 * Does not switch the mode back, so once string mode is on, this value is stored but toJson
	 * does not write it.
	 */
	public void setSoundResource(int soundIndex) 
	{
		
		soundResource= soundIndex;
	}
	
	public String getSoundStringResource() 
	{
		return soundStringResource;
	}

	/**
	 * Also switches this instance's mode, so getSoundSpecificJObj writes the string
	 * key from then on.
	 */
	public void setSoundStringResource(String soundString) 
	{
		soundResourceStringMode=true;
		
		this.soundStringResource = soundString;
	}

	public int getSoundVolume() 
	{
		return soundVolume;
	}

	/**
	 * No range is enforced; toJson writes the value as given.
	 */
	public void setSoundVolume(int soundVolume) 
	{
		this.soundVolume = soundVolume;
	}

	public String getSoundLocale() 
	{
		return soundLocale;
	}

	/**
	 * toJson writes the locale under SOUND_LOCALE_TAG only while sound is on.
	 */
	public void setSoundLocale(String soundLocale) 
	{
		this.soundLocale = soundLocale;
	}
}
