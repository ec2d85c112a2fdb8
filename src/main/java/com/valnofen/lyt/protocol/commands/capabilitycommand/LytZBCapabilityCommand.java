/*
 * Runs a capability command on a Zigbee device and writes the outcome into the JSON object it was
 * given. An id that LYT_ZBDeviceObj.isLede accepts is reduced by LEDE_ID_OFFSET and handled by
 * LedeController. Any other id is looked up in the Zigbee database and checked for disconnection.
 * It is then matched by network address to a live remote device and sent on/off, colour, level or
 * siren calls, chosen by the class of its manufacturer device. An event follows for every matched
 * remote device, and RESULT is set to OK, or to NO with an ERROR_MSG.
 */
package com.valnofen.lyt.protocol.commands.capabilitycommand;

import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.devices.zb_devices.ZbBitronhome90201025;
import com.bralerex.devices.zb_devices.ZbBitronhome90201026;
import com.bralerex.devices.zb_devices.ZbBitronhome90201029;
import com.bralerex.devices.zb_devices.ZbLedeLamp;
import com.bralerex.devices.zb_devices.ZbMdPhilipsHue;
import com.bralerex.devices.zb_devices.ZbRicisung7AB9_plug;
import com.bralerex.devices.zb_devices.ZbYifangSH320;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.event.database.Event_V2_Generator.callerType;
import com.valnofen.lyt.lede.LedeController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytZBCapabilityCommand {

	/**
	 * Key set on jsonCmd for the outcome: the value is OK on success, or NO together with an
	 * ERROR_MSG entry holding one of the two messages below.
	 */
	static final String ESITO_TAG="RESULT";
	
	static final String ESITO_VAL_OK="OK";
	private static final String ESITO_VAL_ERROR="NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG="ERROR_MSG";
	private static final String ESITO_VAL_ERROR_GENERIC="Device not found";
	private static final String ESITO_VAL_ERROR_DISCONNECTED="Device is unreachable";
	
	/**
	 * Mutates and returns the same jsonCmd it receives. Several branches block in Thread.sleep for
	 * 100 or 500 ms, so the call can take that long. A JSONException raised while reading
	 * capability values propagates to the caller, except in the dimmer SET_VALUE branch, which
	 * swallows every exception.
	 */
	public JSONObject createResponseCentral(JSONObject jsonCmd,LYT_CapabilityObj cap,int devID) throws JSONException{
		
		
		//first check if you have an lede device		
		if(LYT_ZBDeviceObj.isLede(devID))
		{
			// Subtracting the offset gives the id that LedeDbController and LedeController are
			// keyed by in this branch.
			final int ledeID=devID-LYT_ZBDeviceObj.LEDE_ID_OFFSET;
			
			if(LedeDbController.getInstance().getFromId(ledeID)!=null)
			{
				
				if (cap.getCapabilityType()==ECapabilityName.SET_COLOR_RGB) {
					JSONArray ja=cap.getCapabilityValues();
					// Values 0, 1 and 2 are passed as red, green and blue. An array with fewer
					// than three entries makes getInt throw JSONException before any call is made.
					LedeController.getInstance().ledeSetRgb(ledeID, ja.getInt(0), ja.getInt(1), ja.getInt(2));
				}	
				else
				if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {
					// Compares the raw action id with the ACTION_TYPE codes. Any other id sends
					// nothing, yet RESULT is still set to OK below.
					if(cap.getActionID()==LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION.action_code)
						LedeController.getInstance().ledeOn(ledeID);
					else
					if(cap.getActionID()==LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION.action_code)
						LedeController.getInstance().ledeOff(ledeID);
				}
				
				// OK is written whenever the lede record exists, including when the capability
				// type matched neither branch.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			}
			else{
			jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
			jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_GENERIC);
			}
		}
		else
		{
			
		LYT_ZBDeviceObj Entity=ZBdbController.getInstance().getZbDevInDb(devID);
		if(Entity!=null)
		{
			// Entities of the LEDE_ZIGBEE and LED_LIGHT_BULBS types skip the disconnection check,
			// so they are never refused as unreachable.
			if(Entity.getLYTDeviceType()!=LYT_ENTITY_TYPE.LEDE_ZIGBEE&& Entity.getLYTDeviceType()!=LYT_ENTITY_TYPE.LED_LIGHT_BULBS && SensorDisconnectionHandler.getInstance().isDisconnected(Entity.getLYTDeviceType(), Entity, callerType.ZIGBEE))
			{
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_DISCONNECTED);
			}
			else
			{	
				//find remote device
				ZB_RemoteDevice device=LocalDevice.getInstance().findZBRemoteDevice(Entity.getNetworkAddress());
				// With no remote device for this network address, no command is sent and no event
				// is generated, but RESULT still becomes OK at the end.
				if(device!=null)
				{

					//gets manufacturer device
					ZBManuDevice mDev=device.getZBManuDevice();

					// Dispatches on the concrete manufacturer class. A device of none of the
					// listed classes gets no command, but still produces the event and OK.
					if(mDev instanceof ZbMdPhilipsHue)
					{	
						ZbMdPhilipsHue hue=(ZbMdPhilipsHue)mDev;

						if (cap.getCapabilityType()==ECapabilityName.SET_COLOR_RGB) {

							JSONArray ja=cap.getCapabilityValues();


							// Sends the on command only when the lamp reports that it is off, so
							// the colour request also lights a lamp that was off.
							if(!hue.getGenOnOffControl().isTrunOn()){hue.getGenOnOffControl().trunOn();}

							// The same three values are then stored with ZBdbController.setColor
							// under the Zigbee devID, not a lede id.
							hue.setColor(ja.getInt(0), ja.getInt(1), ja.getInt(2));
							//set color in db
							ZBdbController.getInstance().setColor(devID, new int[]{ja.getInt(0),ja.getInt(1),ja.getInt(2)});

							//we request current state
							try { Thread.sleep(100); } catch (InterruptedException e) {}
							// The 100 ms pause separates the command from the state query. An
							// interrupt is swallowed, and the interrupt flag is not restored.
							hue.getGenOnOffControl().requestCurrentState();

						}
						else
							if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

								// toAction(Entity, -1) is built again for each comparison and once
								// more for the event, so it must give the same type on each call.
								if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

									hue.getGenOnOffControl().trunOn();
									//we request current state
									try { Thread.sleep(100); } catch (InterruptedException e) {}
									hue.getGenOnOffControl().requestCurrentState();

								}
								else
									if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

										hue.getGenOnOffControl().trunOff();

										//we request current state
										try { Thread.sleep(100); } catch (InterruptedException e) {}
										hue.getGenOnOffControl().requestCurrentState();
									}
							}
					}
					else
						if(mDev instanceof ZbLedeLamp)
						{	
							ZbLedeLamp lede=(ZbLedeLamp)mDev;

							if (cap.getCapabilityType()==ECapabilityName.SET_COLOR_RGB) {

								JSONArray ja=cap.getCapabilityValues();


								if(!lede.getGenOnOffControl().isTrunOn()){lede.getGenOnOffControl().trunOn();}

								// Unlike the Hue branch, this branch also records the lamp as on
								// in the database after the colour is set.
								lede.setColor(ja.getInt(0), ja.getInt(1), ja.getInt(2));
								//set color in db
								ZBdbController.getInstance().setColor(devID, new int[]{ja.getInt(0),ja.getInt(1),ja.getInt(2)});
								
								//setting lampadina on
								ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, true);

								//we request current state
								try { Thread.sleep(100); } catch (InterruptedException e) {}
								lede.getGenOnOffControl().requestCurrentState();

							}
							else
								if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

									if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

										//get last saved colour for the device
										int[] color=ZBdbController.getInstance().getLastColor(devID);
																				
										// Restores the last saved colour when at least three
										// components exist. For example, {255, 0, 0} turns the
										// lamp on if needed and sets red; a null or shorter array
										// sends only the on command.
										if(color!=null && color.length>=3)
										{
										 if(!lede.getGenOnOffControl().isTrunOn()){lede.getGenOnOffControl().trunOn();}
										 lede.setColor(color[0],color[1],color[2]);
										}
										else
										{
											lede.getGenOnOffControl().trunOn();
										}
										
										//setting lampadina on
										ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, true);
										
										//we request current state
										try { Thread.sleep(100); } catch (InterruptedException e) {}
										lede.getGenOnOffControl().requestCurrentState();

									}
									else
										if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

											// The saved off state is stored together with the off
											// command, just as activation stores on.
											lede.getGenOnOffControl().trunOff();

											//setting lampadina off
											ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(devID, false);
											
											//we request current state
											try { Thread.sleep(100); } catch (InterruptedException e) {}
											lede.getGenOnOffControl().requestCurrentState();
										}
								}
						}
						else
							if(mDev instanceof ZbYifangSH320)
							{
								ZbYifangSH320 yfplug=(ZbYifangSH320)mDev;
								if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

									if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

										// This plug and both Bitron devices query their state
										// right after the command, with no pause.
										yfplug.getGenOnOffControl().trunOn();
										yfplug.getGenOnOffControl().requestCurrentState();
									}
									else
										if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

											yfplug.getGenOnOffControl().trunOff();
											yfplug.getGenOnOffControl().requestCurrentState();
										}
								}
							}
							else
								if(mDev instanceof ZbRicisung7AB9_plug)
								{
									ZbRicisung7AB9_plug rcplug=(ZbRicisung7AB9_plug)mDev;
									if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

										if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

											// This plug waits 500 ms before its state query, five
											// times the lamps' delay.
											rcplug.getGenOnOffControl().trunOn();

											//we request current state
											try { Thread.sleep(500); } catch (InterruptedException e) {}
											rcplug.getGenOnOffControl().requestCurrentState();
										}
										else
											if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

												rcplug.getGenOnOffControl().trunOff();

												//we request current state
												try { Thread.sleep(500); } catch (InterruptedException e) {}
												rcplug.getGenOnOffControl().requestCurrentState();
											}
									}
								}//Bitron plug
								else
									if(mDev instanceof ZbBitronhome90201025)
									{
										ZbBitronhome90201025 bhplug=(ZbBitronhome90201025)mDev;
										if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

											if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

												bhplug.getGenOnOffControl().trunOn();
												bhplug.getGenOnOffControl().requestCurrentState();
											}
											else
												if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

													bhplug.getGenOnOffControl().trunOff();

													bhplug.getGenOnOffControl().requestCurrentState();
												}
										}
									}
									//Bitron dimmer
									else
										if(mDev instanceof ZbBitronhome90201026)
										{
											ZbBitronhome90201026 bhdimmer=(ZbBitronhome90201026)mDev;
											if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

												if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

													bhdimmer.getGenOnOffControl().trunOn();
													bhdimmer.getGenOnOffControl().requestCurrentState();
												}
												else
													if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

														bhdimmer.getGenOnOffControl().trunOff();
														bhdimmer.getGenOnOffControl().requestCurrentState();
													}
											}
											else
												if (cap.getCapabilityType()==ECapabilityName.SET_VALUE) {

													JSONArray dimmerval=cap.getCapabilityValues();
													if(dimmerval!=null)
													{	try
													{
														// The first value is read as a double and truncated
														// toward zero, so 42.9 becomes level 42. It is saved
														// with setTemperature and a single-space string. A
														// missing or non-numeric value is swallowed, and
														// RESULT stays OK.
														int val=(int)dimmerval.getDouble(0);
														bhdimmer.setLevel(val);
														ZBdbController.getInstance().setTemperature(devID, val, " ");
													}
													catch(Exception e){}
													}

												}
										}
										else
											if(mDev instanceof ZbBitronhome90201029)
											{
												ZbBitronhome90201029 bhsiren=(ZbBitronhome90201029)mDev;
												// The siren maps activation to startWarning and
												// deactivation to stopWarning, and no state query
												// follows.
												if (cap.getCapabilityType()==ECapabilityName.SIMPLE) {

													if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.ACTIVATION){

														bhsiren.startWarning();

													}
													else
														if((LYT_ZB_ACTION_TYPE)cap.toAction(Entity,-1).getType()==LYT_ZB_ACTION_TYPE.DEACTIVATION){

															bhsiren.stopWarning();

														}
												}
											}

					// Runs for every matched remote device whatever branch ran, with a freshly
					// built action.
					Event_V2_Generator.getInstance().generateEventForDeviceEntity(callerType.ZIGBEE, Entity, cap.toAction(Entity, -1));
				}

				// Reached for any entity that passed the disconnection check, whether or not a
				// command was sent.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);

			}
		}
		else
		{
			// Reached when devID has no Zigbee record in the database.
			jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
			jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_GENERIC);
		}
	}
		return jsonCmd;

	}	
}
