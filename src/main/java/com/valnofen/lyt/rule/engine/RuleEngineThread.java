package com.valnofen.lyt.rule.engine;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.notifications.attachment.NotificationAttachmentHandler;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.rule.RuleEventInterface;
import com.valnofen.lyt.rule.RuleEvents;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.sound.AudioPlayer;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.RuleElement;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Motore delle regole, avviato da RuleEngineController. Ogni CHECK_PERIOD ms rilegge le regole
 * attive (RuleDBController.getActivatedRules) e per ognuna:
 * - fascia oraria: una regola ACTIVATED_TIME_BAND vale solo nelle ore accese del suo calendario
 *   (RuleTimeGrid; nei giorni speciali la riga 7), una ACTIVATED_ALWAYS vale sempre;
 * - regola a eventi (TAG_EVENT_BASED): le condizioni IF sono in OR; la regola scatta quando una
 *   condizione diventa vera (il dispositivo passa allo stato voluto) dentro la fascia oraria;
 * - regola senza IF: scatta quando si entra nella fascia oraria, o quando viene attivata
 *   (RuleEvents) dentro la fascia;
 * - ritardo d'ingresso: la condizione deve restare vera per tutto il periodo; silenzio
 *   (voiceless): dopo uno scatto la regola tace per il periodo; ritardo d'uscita: le azioni
 *   partono dopo il periodo (periodi in ms).
 * Allo scatto: evento RULE_ACTIVATION, azioni THEN al Dispatcher (al modulo esterno per il
 * protocollo 3), azioni "dopo" a RulesTimedActionController, notifica nei limiti di
 * NotificationLimiter (immagini tramite NotificationAttachmentHandler, suono sull'hub).
 * Una regola nuova o cambiata riparte dallo stato attuale dei suoi dispositivi: una condizione
 * gia' vera non la fa scattare.
 */
public class RuleEngineThread extends Thread implements RuleEventInterface {

	private static final int CHECK_PERIOD = 500; //ms

	private LYT_Log log = new LYT_Log(RuleEngineThread.class);

	/** per regola: l'oggetto visto l'ultima volta, per accorgersi di una regola cambiata */
	private HashMap<Integer, LYT_RuleObj> seenRules = new HashMap<Integer, LYT_RuleObj>();
	/** per regola: ultimo esito di ogni condizione IF */
	private HashMap<Integer, boolean[]> lastIf = new HashMap<Integer, boolean[]>();
	/** per regola: ultimo esito della fascia oraria */
	private HashMap<Integer, Boolean> lastBand = new HashMap<Integer, Boolean>();
	/** per regola: ora dell'ultimo scatto, per il silenzio (voiceless) */
	private HashMap<Integer, Long> lastFire = new HashMap<Integer, Long>();
	/** regole scattate che aspettano il ritardo d'uscita */
	private HashSet<Integer> pendingOutput = new HashSet<Integer>();
	/** regole attivate da RuleEvents, non ancora viste dal thread */
	private HashSet<Integer> activatedRules = new HashSet<Integer>();

	public RuleEngineThread() {
		super.setName("RuleEngineThread");
		RuleEvents.getInstance().registerListener(this);
	}

	@Override
	public void onRuleChanged(LYT_RuleObj rule) {
		if (rule != null) {
			synchronized (activatedRules) {
				activatedRules.add(rule.getID());
			}
		}
	}

	@Override
	public void run() {
		// addNotification interrompe il thread chiamante: l'interruzione accorcia solo l'attesa
		while (true) {
			try {
				Thread.sleep(CHECK_PERIOD);
			} catch (InterruptedException e) {
			}
			try {
				checkRules();
			} catch (Exception e) {
				log.print("rule engine error: " + e.toString());
			}
		}
	}

	private void checkRules() {
		ArrayList<LYT_RuleObj> rules = RuleDBController.getInstance().getActivatedRules();
		HashSet<Integer> activated;
		synchronized (activatedRules) {
			activated = new HashSet<Integer>(activatedRules);
			activatedRules.clear();
		}
		boolean changed = false;
		HashSet<Integer> ids = new HashSet<Integer>();

		for (LYT_RuleObj rule : rules) {
			int id = rule.getID();
			ids.add(id);
			boolean band = isInBand(rule);
			boolean[] ifs = checkIf(rule);

			// regola nuova o cambiata: riparte dallo stato attuale senza scattare
			if (seenRules.get(id) != rule) {
				seenRules.put(id, rule);
				lastIf.put(id, ifs);
				lastBand.put(id, band);
				pendingOutput.remove(id);
			}
			// regola attivata: una regola senza IF scatta se e' gia' nella sua fascia
			if (activated.contains(id)) {
				lastIf.put(id, ifs);
				lastBand.put(id, false);
			}

			boolean trigger;
			if (rule.isEventBased()) {
				trigger = band && rising(lastIf.get(id), ifs);
			} else {
				trigger = band && !lastBand.get(id);
			}
			lastIf.put(id, ifs);
			lastBand.put(id, band);

			long now = System.currentTimeMillis();
			boolean ruleChanged = false;
			if (rule.getInputDelayState()) {
				if (trigger) {
					// la condizione deve restare vera per tutto il ritardo d'ingresso
					rule.setInputDelayTimestamp(new Timestamp(now));
					rule.setInputDelayExecute(true);
					trigger = false;
					ruleChanged = true;
				} else if (rule.getInputDelayExecute()) {
					boolean holds = band && (rule.isEventBased() ? anyTrue(ifs) : true);
					Timestamp start = rule.getInputDelayTimestamp();
					if (!holds || start == null) {
						rule.setInputDelayExecute(false);
						ruleChanged = true;
					} else if (now - start.getTime() >= rule.getInputDelayPeriod()) {
						rule.setInputDelayExecute(false);
						trigger = true;
						ruleChanged = true;
					}
				}
			}

			if (trigger) {
				Long lastFireTime = lastFire.get(id);
				if (rule.getVoicelessState() && lastFireTime != null && now - lastFireTime < rule.getVoicelessPeriod()) {
					log.print("rule " + id + " voiceless");
				} else {
					lastFire.put(id, now);
					if (rule.getVoicelessState()) {
						rule.setVoicelessTimestamp(new Timestamp(now));
						ruleChanged = true;
					}
					if (rule.getOutputDelayState()) {
						rule.setOutputDelayTimestamp(new Timestamp(now));
						pendingOutput.add(id);
						ruleChanged = true;
					} else {
						fireRule(rule);
					}
				}
			}

			if (pendingOutput.contains(id)) {
				Timestamp start = rule.getOutputDelayTimestamp();
				if (start == null || now - start.getTime() >= rule.getOutputDelayPeriod()) {
					pendingOutput.remove(id);
					fireRule(rule);
				}
			}

			if (ruleChanged) {
				rule.setEngineChange(true);
				changed = true;
			}
		}

		// le regole disattivate o cancellate perdono il loro stato
		Iterator<Integer> it = seenRules.keySet().iterator();
		while (it.hasNext()) {
			Integer id = it.next();
			if (!ids.contains(id)) {
				it.remove();
				lastIf.remove(id);
				lastBand.remove(id);
				lastFire.remove(id);
				pendingOutput.remove(id);
			}
		}

		if (changed) {
			RuleDBController.getInstance().updateDb();
		}
	}

	/**
	 * ACTIVATED_ALWAYS vale sempre; ACTIVATED_TIME_BAND segue il calendario della regola.
	 */
	private boolean isInBand(LYT_RuleObj rule) {
		boolean bRet;
		if (rule.getActivated() == LYT_RuleObj.ACTIVATED_ALWAYS) {
			bRet = true;
		} else {
			bRet = rule.isInTimeRange(false);
		}
		return bRet;
	}

	private boolean[] checkIf(LYT_RuleObj rule) {
		int n = rule.isEventBased() ? rule.getIfNum() : 0;
		boolean[] rVal = new boolean[n];
		for (int i = 0; i < n; i++) {
			try {
				rVal[i] = verifyIf(rule.getIfDevice(i));
			} catch (Exception e) {
				rVal[i] = false;
			}
		}
		return rVal;
	}

	/**
	 * True quando una condizione e' diventata vera rispetto al controllo precedente.
	 */
	private boolean rising(boolean[] before, boolean[] now) {
		boolean bRet = false;
		for (int i = 0; i < now.length; i++) {
			boolean was = (before != null && i < before.length) ? before[i] : false;
			if (now[i] && !was) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	private boolean anyTrue(boolean[] values) {
		for (boolean b : values) {
			if (b)
				return true;
		}
		return false;
	}

	/**
	 * Confronta lo stato voluto (capability Input della condizione) con quello del dispositivo:
	 * uno stato semplice per nome (verifyState delle classi dei dispositivi), un valore complesso
	 * con l'operatore e la soglia scelti ([">", "21.5"]).
	 */
	private boolean verifyIf(RuleElement element) {
		boolean bRet = false;
		if (element == null || element.getState() == null)
			return false;
		LYT_CapabilityObj state = element.getState();
		int id = element.getId();
		String stateName = state.getDescription(LanguageUtilities.Languages.DEFAULT);
		boolean complex = LYT_CapabilityObj.COMPLEX.equals(state.getType());

		switch (element.getProtocolType()) {
		case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZW:
			if (complex)
				bRet = compare(state, zwValue(state, id));
			else
				bRet = LYT_ZWDeviceObj.verifyState(stateName, id);
			break;
		case LYT_DomoticaDevObj.PROTOCOL_TYPE_ZB:
			if (complex)
				bRet = compare(state, zbValue(state, id));
			else
				bRet = LYT_ZBDeviceObj.verifyState(stateName, id);
			break;
		case LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL:
			bRet = ExternalModulesIntegrator.getInstance().verifyState(state, id, state.getModuleInfo());
			break;
		case LYT_DomoticaDevObj.PROTOCOL_TYPE_OBD:
			bRet = LYT_OnBoardDeviceObj.verifyState(stateName, id);
			break;
		case LYT_DomoticaDevObj.PROTOCOL_TYPE_RS:
			bRet = LYT_RSDeviceObj.verifyState(stateName, id);
			break;
		default:
			if (element.getType() == ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD.type_code)
				bRet = LYT_OnBoardCamObj.verifyState(stateName, id);
			break;
		}
		return bRet;
	}

	private Double zwValue(LYT_CapabilityObj state, int id) {
		Double rVal = null;
		if (state.geteValueName() != null && ZWdbController.getInstance().isDeviceReachable(id)) {
			switch (state.geteValueName()) {
			case TEMPERATURE:
				rVal = (double) ZWdbController.getInstance().getLastTemperature(id);
				break;
			case HUMIDITY:
				rVal = (double) ZWdbController.getInstance().getLastHumidity(id);
				break;
			case LUMINANCE:
				rVal = (double) ZWdbController.getInstance().getLastLuminance(id);
				break;
			default:
				break;
			}
		}
		return rVal;
	}

	private Double zbValue(LYT_CapabilityObj state, int id) {
		Double rVal = null;
		if (state.geteValueName() != null && ZBdbController.getInstance().isDeviceReachable(id)) {
			switch (state.geteValueName()) {
			case TEMPERATURE:
				rVal = (double) ZBdbController.getInstance().getTemperature(id);
				break;
			case HUMIDITY:
				rVal = (double) ZBdbController.getInstance().getHumidity(id);
				break;
			case LUMINANCE:
				rVal = (double) ZBdbController.getInstance().getLastLuminance(id);
				break;
			case POLLUTION_VOC:
				rVal = (double) ZBdbController.getInstance().getVOC(id);
				break;
			case POLLUTION_CO2:
				rVal = (double) ZBdbController.getInstance().getCO2(id);
				break;
			default:
				break;
			}
		}
		return rVal;
	}

	/**
	 * values[0] e' l'operatore (">" o "<"), values[1] la soglia.
	 */
	private boolean compare(LYT_CapabilityObj state, Double value) {
		boolean bRet = false;
		JSONArray values = state.getCapabilityValues();
		if (value != null && values != null) {
			try {
				LYT_CapabilityObj.EComparisonOperator op = LYT_CapabilityObj.EComparisonOperator.getFromString(values.getString(0));
				double threshold = Double.valueOf(values.getString(1));
				if (op == LYT_CapabilityObj.EComparisonOperator.GREATER_THAN)
					bRet = value > threshold;
				else if (op == LYT_CapabilityObj.EComparisonOperator.LESSER_THAN)
					bRet = value < threshold;
			} catch (Exception e) {
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * Esegue le azioni THEN della regola e ne manda la notifica.
	 */
	private void fireRule(LYT_RuleObj rule) {
		log.print("rule " + rule.getID() + " fired");
		int id_evento = Event_V2_Generator.getInstance().generateEventForEngines(
				Event_V2_Generator.callerType.RULE, rule, LYT_EventObj_V2.TipoEvento.RULE_ACTIVATION);

		for (int i = 0; i < rule.getThenNum(); i++) {
			RuleElement rule_device = rule.getThenDevice(i);
			if (rule_device == null)
				continue;
			LYT_CapabilityObj rule_action = rule_device.getAction();
			if (rule_action != null) {
				if (rule_device.getProtocolType() == LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL) {
					ExternalModulesIntegrator.getInstance().Action(rule_action, rule_device.getId(), rule_action.getModuleInfo());
				} else {
					LYT_EntitySuperObj device = getEntity(rule_device);
					if (device != null)
						Dispatcher.getIstance().addAction(rule_action.toAction(device, id_evento));
				}
			}
			// l'azione "dopo" parte trascorso il tempo del dispositivo
			if (rule_device.getAfterAction() != null && rule_device.getTime() != -1)
				RulesTimedActionController.getInstance().addTimedAction(rule, rule_device);
		}

		sendNotification(rule);
	}

	/**
	 * Il dispositivo di un'azione THEN: regole e telecamere per tipo, poi per protocollo (1
	 * Z-Wave, 2 ZigBee con le lampade Lede oltre 10000).
	 */
	private LYT_EntitySuperObj getEntity(RuleElement e) {
		LYT_EntitySuperObj dev = null;
		int id = e.getId();
		int type = e.getType();
		if (type == ConstantValueLYT.LYT_ENTITY_TYPE.RULE.type_code) {
			dev = RuleDBController.getInstance().getRule(id);
		} else if (type == ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM.type_code) {
			dev = FoscamDBController.getInstance().getFoscam(id);
		} else if (type == ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD.type_code) {
			dev = OnboardCamDBController.getInstance().getOnboard();
		} else if (type == ConstantValueLYT.LYT_ENTITY_TYPE.DLINK.type_code) {
			dev = DLinkDBController.getInstance().getDlink(id);
		} else if (type == ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM.type_code) {
			dev = DropcamDBController.getInstance().getDropcam(id);
		} else if (e.getProtocolType() == LYT_DomoticaDevObj.PROTOCOL_TYPE_ZW) {
			dev = ZWdbController.getInstance().getZwDevInDb(id);
		} else if (e.getProtocolType() == LYT_DomoticaDevObj.PROTOCOL_TYPE_ZB) {
			if (LYT_ZBDeviceObj.isLede(id))
				dev = LYT_ZBDeviceObj.getDeviceLede(LedeDbController.getInstance().getFromId(id - LYT_ZBDeviceObj.LEDE_ID_OFFSET));
			else
				dev = ZBdbController.getInstance().getZbDevInDb(id);
		}
		return dev;
	}

	/**
	 * Notifica della regola, se la vuole e NotificationLimiter lo permette: nell'elenco locale
	 * (NotificationController), col suono sull'hub, e al cloud (push, e-mail, SMS); con telecamere
	 * tra le azioni l'e-mail parte piu' tardi con le immagini.
	 */
	private void sendNotification(LYT_RuleObj rule) {
		if (rule.sendNotificationProg()) {
			NotificationController.getInstance().addNotification(rule.getName());
			NotificationObjv3 n = rule.getnotificationv3();
			if (n != null) {
				if (n.isBySound()) {
					String text = n.isUseCustomMessage() ? n.getCustomMessage() : rule.getName();
					AudioPlayer.getInstance(LytApplication.getAppContext()).playAsync(
							n.getSoundStringResource(), n.getSoundVolume(), text, new Locale(n.getSoundLocale()));
				}
				if ((n.isByPush() || n.isByEmail() || n.isBySMS())
						&& !NotificationAttachmentHandler.getInstance().checkNotificationAttachments(rule)) {
					RuleEngineController.getInstance().addNotification(rule.getID(), rule.getName(), n);
				}
			}
		}
	}
}
