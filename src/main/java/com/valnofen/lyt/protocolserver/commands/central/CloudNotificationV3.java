/*
 * Builds the HTTP form request that reports a triggered rule's notification to a cloud endpoint.
 * The constructor stores the rule id, name, timestamp, time zone and notification object, and
 * getPostObj turns them into URL-encoded form fields. When LytGlobalValues.basic_notification is
 * set, getPostObj first writes the subject and the push, SMS and email texts into the notification
 * object and only then serializes it to JSON. Otherwise it adds the device name and type found
 * from the rule's first condition device. setNotification changes the same notification object, so
 * its guest lists reach the request only if it runs before getPostObj.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class CloudNotificationV3 extends ServerCommand {
	public String currentDateTimeString;
	public String currentTimeZoneString;
	public int ruleid;
	public String rulename;
	public NotificationObjv3 notificationv3;
	/**
	 * Path appended to the base address passed to getPostObj to form the request target.
	 */
	private final String NOTIFICATION_V2_LINK = "/ServerLYT/LYT_Server/LYT_Notifications.php";
	private final String POST_RULE_NAME = "POST_RULE_NAME";
	private final String POST_RULE_ID = "POST_RULE_ID";
	private final String POST_TIMESTAMP = "POST_TIMESTAMP";
	private final String POST_TIMEZONE = "POST_TIMEZONE";
	private final String POST_NOTIFICATIONS = "POST_NOTIFICATIONS";

	private final String POST_DEVICENAME = "POST_DEVICENAME";
	private final String POST_DEVICETYPE = "POST_DEVICETYPE";

	/**
	 * Notification identifier from the constructor; getId returns it, but it is not sent in the
	 * form.
	 */
	public int id;

	public CloudNotificationV3(String currentDateTimeString, String currentTimeZoneString, int ruleid, String rulename, NotificationObjv3 n, int notificationId){
		super();

		this.currentDateTimeString = currentDateTimeString;
		this.currentTimeZoneString = currentTimeZoneString;
		this.ruleid = ruleid;
		this.rulename = rulename;
		this.notificationv3 = n;
		id = notificationId;
	}
	
	@Override
	public HttpPost getPostObj(String link) {
		HttpPost post = new HttpPost(link+NOTIFICATION_V2_LINK);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);			
		nameValuePairs.add(new BasicNameValuePair(POST_RULE_ID, ""+ruleid));
		nameValuePairs.add(new BasicNameValuePair(POST_RULE_NAME, rulename));
		nameValuePairs.add(new BasicNameValuePair(POST_TIMESTAMP, currentDateTimeString));
		nameValuePairs.add(new BasicNameValuePair(POST_TIMEZONE, currentTimeZoneString));

		// In basic mode the texts are rebuilt on every call, overwriting whatever subject and
		// messages the notification object already held.
		if (LytGlobalValues.basic_notification){
			String alyt_name = ServerDatadbController.getInstance().GetLYT_Name();
			String notifica = "Notifica da "+alyt_name; //Default: qualunque sia il tipo delle notifiche, c'è sempre l'intestazione
			
			notificationv3.setSubject(notifica); 

			// With a custom message, push, SMS and email all receive the header plus the custom
			// text, because the same string is reused at the email step below.
			if (notificationv3.isUseCustomMessage()) {

				notifica += ":\n"+notificationv3.getCustomMessage();
				notificationv3.setMessagePush(notifica);
				notificationv3.setMessageSms(notifica);
			} else {
				// Push gets the rule text before the SD-card line is appended, so only the email
				// carries that warning; SMS is left unchanged in this branch.
				notifica += ":\nRegola ["+rulename+"] attivata";
				notificationv3.setMessagePush(notifica);

				if (notificationv3.getSDCardProblems()){
					notifica += "\nRilevati problemi con l'SDCard, non e' stato possibile registrare le immagini.";	
				}
			}

			notificationv3.setMessageEmail(notifica);				
		}

		// Serialization happens after the basic-mode texts are set, so moving this line earlier
		// would send the old messages.
		nameValuePairs.add(new BasicNameValuePair(POST_NOTIFICATIONS, notificationv3.toJson(LytProtocol.EProtocolVersion.getRecentVersion()).toString()));

		if (!LytGlobalValues.basic_notification){

			String devicename = "unknown";
			String devicetype = "unknown";
			LYT_ENTITY_TYPE etype = null;

			// Only the rule's condition device at index 0 is examined; a missing rule, element or
			// device leaves both fields as "unknown".
			LYT_RuleObj r = RuleDBController.getInstance().getRule(ruleid);
			if (r != null) {
				RuleElement re = r.getIfDevice(0);
				if (re != null){
					int pt = re.getProtocolType();
					switch(pt){
					// The element id is looked up in the Z-Wave or ZigBee store according to its
					// protocol type; any other type keeps "unknown".
					case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZW : // Z-Wave
						LYT_ZWDeviceObj zwdev = ZWdbController.getInstance().getZwDevInDb(re.getId());
						if (zwdev != null){
							devicename = zwdev.getDescription();
							etype = zwdev.getLYTDeviceType();
						} 
						break;
					case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZB: // ZigBee
						LYT_ZBDeviceObj zbdev = ZBdbController.getInstance().getZbDevInDb(re.getId());
						if (zbdev != null){
							devicename = zbdev.getDescription();
							etype = zbdev.getLYTDeviceType();
						}
						break;
					default: break;	
					}
				} 

				// For example, a ZigBee device of type RS_PIR gives etype RS_PIR, which maps to
				// MOTION and sends "motion".
				if (etype != null)
					devicetype = getCloudDeviceTypeEleps(etype).name;
			}

			nameValuePairs.add(new BasicNameValuePair(POST_DEVICENAME, devicename));
			nameValuePairs.add(new BasicNameValuePair(POST_DEVICETYPE, devicetype));
		}

		// If UTF-8 is rejected the stack trace is printed and the request is returned without a
		// form body.
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return post;
	}

	/**
	 * Converte il device type nel formato accettato da eLeps se possibile altrimenti lascia unknown
	 */
	private EElepsDeviceTypes getCloudDeviceTypeEleps(LYT_ENTITY_TYPE etype) {
		EElepsDeviceTypes rVal = EElepsDeviceTypes.UNKNOWN;

		if (etype != null) {
			switch(etype){
			case DOOR_WINDOW_DETECTOR:
			case NIE_DOOR_WINDOWS_SENSOR:
			case BITRON_MAGNETIC_902010_21:
			case BITRON_MAGNETIC2_902010_21A:
			case YIFANG_SH650_MAGNETIC:			
			case RS_MAGNET: 
			case RS_MTV:
				rVal = EElepsDeviceTypes.DOOR; 
				break;
			case FLOOD_DETECTOR: 
			case YIFANG_FLOOD:
				rVal = EElepsDeviceTypes.FLOOD; 
				break;
			case MOTION_DETECTOR: 
			case NIE_UE_PIR: 
			case BITRON_PIR_902010_22:
			case YIFANG_SH665_PIR: 
			case RS_PIR: 
				rVal = EElepsDeviceTypes.MOTION; 
				break;
			case SMOKE_DETECTOR: 
			case BITRON_SMOKE_902010_24:
				rVal = EElepsDeviceTypes.SMOKE; 
				break;
			// Temperature, humidity and air-quality types all map to TEMP, so HUM, AIR and PLANT
			// are never produced by this method.
			case TEMPERATURE_HUMIDITY:
			case TEMPERATURE_SENSOR:
			case BITRON_TEMP_HUM_902010_27:
			case YIFANG_AIR_QUALITY:
				rVal = EElepsDeviceTypes.TEMP;
				break;
			default: 
				rVal = EElepsDeviceTypes.UNKNOWN;
			}	
		}	

		return rVal;
	}

	public int getId() {

		return id;
	}

	/**
	 * Sets the email, push and SMS guest lists to one shared list holding only the remote user
	 * read from the server data store.
	 */
	public void setNotification() {

		ArrayList<GuestList.GuestUser> guestList = new ArrayList<GuestList.GuestUser>();
		GuestList.GuestUser user = new GuestList.GuestUser( ServerDatadbController.getInstance().GetUserRemote());
		guestList.add(user);

		notificationv3.setGuestListEmail(guestList);
		notificationv3.setGuestListPush(guestList);
		notificationv3.setGuestListSms(guestList);
	}

	/**
	 * Each constant carries the lowercase string sent as POST_DEVICETYPE, for example SMOKE sends
	 * "smoke".
	 */
	enum EElepsDeviceTypes { 
		UNKNOWN ("unknown"), 
		SMOKE ("smoke"),
		FLOOD ("flood"),
		DOOR ("door"), 
		MOTION ("motion"), 
		TEMP ("temp"),
		HUM ("hum"),
		AIR ("air"),
		PLANT ("plant"); 

		final String name;

		EElepsDeviceTypes(String s) { name = s; } 
	}
}
