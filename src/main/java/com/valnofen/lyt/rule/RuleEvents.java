/*
 * Singleton listener registry that fans rule events out to RuleEventInterface listeners.
 * Registration and dispatch are both synchronized on the instance, so callbacks run while its lock
 * is held. Only activation, add and change events reach listeners; deactivation is dropped.
 */
package com.valnofen.lyt.rule;

import com.valnofen.lyt.objects.entities.LYT_RuleObj;

import java.util.ArrayList;

public class RuleEvents {
	private static RuleEvents instance;
	private static String ACTIVATION = "ACTIVATION";
	private static String DEACTIVATION = "DEACTIVATION";
	private static String ADDED = "ADDED";
	private static String CHANGE = "CHANGE";

	public enum ERuleEventType {
		RULE_ACTIVATION(ACTIVATION), RULE_DEACTIVATION(DEACTIVATION), RULE_ADD(
				ADDED), RULE_CHANGE(CHANGE);

		private String value;

		private ERuleEventType(String value) {
			this.value = value;
		}

		public String getString() {
			// Returns a copy of the stored string.
			return new String(value);
		}

		/**
		 * Exact, case-sensitive match against the strings above; null or an unknown name gives
		 * null.
		 */
		public static ERuleEventType getERuleEventTypeFromString(String name) {
			ERuleEventType rVal = null;
			if (name != null) {
				for (ERuleEventType ie : ERuleEventType.values()) {
					if (ie.getString().compareTo(name) == 0) {
						rVal = ie;
						break;
					}
				}
			}
			return (rVal);
		}
	}

	/**
	 * Duplicates are allowed, so a listener registered twice is notified twice.
	 */
	private ArrayList<RuleEventInterface> listeners = new ArrayList<RuleEventInterface>();

	private RuleEvents() {
	}

	public static synchronized RuleEvents getInstance() {
		if (instance == null) {
			instance = new RuleEvents();
		}
		return instance;
	}

	/**
	 * A null listener is silently ignored.
	 */
	public synchronized void registerListener(RuleEventInterface listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * For example, RULE_DEACTIVATION with three listeners makes no calls; a callback must not
	 * register listeners, because the list is being iterated.
	 */
	public synchronized void event(ERuleEventType typeEvent, LYT_RuleObj rule) {
		for (RuleEventInterface temp : listeners) {
			switch (typeEvent) {
			case RULE_ACTIVATION:
			case RULE_ADD:
			case RULE_CHANGE:
				temp.onRuleChanged(rule);
				break;
			case RULE_DEACTIVATION:
			default:
				break;
			}
		}
	}
}
