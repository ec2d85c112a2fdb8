package com.valnofen.lytmobile.rules;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.utilities.RuleElement;

/**
 * One row of the rule editor list: an IF condition, a THEN action, the "+" row that adds one, the
 * calendar row, a notification channel or a delay. The label (IF, THEN, alert, delay) is shown on
 * the first row of its section.
 */
public class RuleElementUI {

	/**
	 * The "+" rows of the notification and delay sections are given as negative markers: -4 (no
	 * notification yet) or -count for notifications, -5 (no delay yet) or -5-count for delays.
	 */
	private static final int ADD_NOTIFICATION_NONE = -4;
	private static final int ADD_DELAY_NONE = -5;

	private int position;
	private String choosenDev = "";
	private LYT_CapabilityObj choosenCap;
	private LYT_CapabilityObj defaultCap;
	private int time;
	private boolean isIF;
	private boolean isAdd;
	private boolean isNotification;
	private boolean isDelay;
	private boolean isWhen;
	private boolean isTimeBand;
	private boolean showLabel;
	private boolean showRemoveButton;
	private boolean email;
	private boolean isRegister;

	/**
	 * The time band row of a rule that is not event based, in place of its conditions.
	 */
	public RuleElementUI() {
		this.isIF = true;
		this.isTimeBand = true;
		this.showLabel = true;
	}

	/**
	 * A condition (state) or an action (action, time, after action) of the rule.
	 */
	public RuleElementUI(RuleElement elt) {
		this.position = elt.getPosition();
		this.choosenDev = elt.getDescription();
		this.isIF = !elt.isThen();
		if (isIF) {
			this.choosenCap = elt.getState();
		} else {
			this.choosenCap = elt.getAction();
			this.defaultCap = elt.getAfterAction();
			this.time = elt.getTime();
		}
		this.showLabel = (position == 0);
		this.showRemoveButton = true;
	}

	/**
	 * The "+" row: pos is the next free index of the IF or THEN section, or a negative marker of
	 * the notification or delay section.
	 */
	public RuleElementUI(int pos, boolean isIF) {
		this.isAdd = true;
		if (pos >= 0) {
			this.isIF = isIF;
			this.position = pos;
			this.showLabel = (pos == 0);
		} else if (pos > ADD_DELAY_NONE) {
			this.isNotification = true;
			this.position = (pos == ADD_NOTIFICATION_NONE) ? 0 : -pos;
			this.showLabel = (position == 0);
		} else {
			this.isDelay = true;
			this.position = ADD_DELAY_NONE - pos;
			this.showLabel = (position == 0);
		}
	}

	/**
	 * A notification channel row ("MAIL", "PUSH", "SOUND"), or with setWhen the calendar row.
	 */
	public RuleElementUI(String descr, int pos) {
		this.choosenDev = descr;
		this.position = pos;
		this.isNotification = true;
		this.showLabel = (pos == 0);
		this.showRemoveButton = true;
	}

	/**
	 * A delay row (voiceless, input or output delay with its period).
	 */
	public RuleElementUI(String delay, int pos, boolean isDelay) {
		this.choosenDev = delay;
		this.position = pos;
		this.isDelay = isDelay;
		this.showLabel = (pos == 0);
		this.showRemoveButton = true;
	}

	public LYT_CapabilityObj getChoosenCap() {
		return choosenCap;
	}

	public LYT_CapabilityObj getDeafaultCap() {
		return defaultCap;
	}

	public String getChoosenDev() {
		return choosenDev;
	}

	public int getPosition() {
		return position;
	}

	public int getTime() {
		return time;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public boolean isDelay() {
		return isDelay;
	}

	public boolean isIF() {
		return isIF;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public boolean isShowRemoveButton() {
		return showRemoveButton;
	}

	public boolean isTimeBand() {
		return isTimeBand;
	}

	public boolean isWhen() {
		return isWhen;
	}

	public void setWhen(boolean isWhen) {
		this.isWhen = isWhen;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}

	public void setIsRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}
}
