/*
 * Singleton that carries out rule activation and deactivation actions. feedAction reads the
 * action's type and rule entity, changes the rule's activation status, and persists the rule as
 * recent-version JSON through RuleDBController. It then marks the action DONE_OK or DONE_FAIL and
 * hands it to the listener. Only ACTIVATION publishes a RuleEvents notification.
 */
package com.valnofen.lyt.rule;

import com.valnofen.lyt.central.dispatcher.ResultListener;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.actions.LYT_RuleActionObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;

public class LYT_RuleModule {

	private static LYT_RuleModule mIstance;
	private ResultListener actionListner;

	private LYT_Log log = new LYT_Log(LYT_RuleModule.class);

	private LYT_RuleModule() {
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public synchronized static LYT_RuleModule getIstance() {
		if (mIstance == null) {
			mIstance = new LYT_RuleModule();
		}
		return mIstance;
	}

	public void destroy() {
	}

	public boolean feedAction(LYT_RuleActionObj actionToSend,
			ResultListener lis) {
		boolean res = false;
		// Kept in a field and overwritten on every call.
		actionListner = lis;

		// Throws ClassCastException if the action's type or entity is not of these classes.
		LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE type = (LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE) actionToSend
				.getType();

		LYT_RuleObj temp = (LYT_RuleObj) actionToSend.getEntity();

		switch (type) {

		case ACTIVATION:
			// Activation restores the rule's previously stored activation value rather than
			// setting a fixed one.
			int previousActivate = temp.getPreviousActivated();
			try {
				temp.setActivationStatus(previousActivate);
				res = RuleDBController.getInstance().modifyRule(
						temp.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));

				// Fires whenever modifyRule returns without an exception, even if it returned
				// false.
				RuleEvents.getInstance().event(
						RuleEvents.ERuleEventType.RULE_ACTIVATION, temp);

			} catch (JSONException e) {
				res = false;
			}
			break;
		case DEACTIVATION:
			try {
				// Deactivation publishes no RuleEvents notification.
				temp.setActivationStatus(LYT_RuleObj.ACTIVATED_NEVER);
				res = RuleDBController.getInstance().modifyRule(
						temp.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
			} catch (JSONException e) {

			}
			break;
		// Any other type leaves res false, so the action ends as DONE_FAIL.
		default:
			break;
		}

		// the final verification of the action is done here
		if (res) {
			actionToSend.setResult(LYT_ActionSuperObj.ACTION_RESULT.DONE_OK, "");
		} else {
			actionToSend
					.setResult(LYT_ActionSuperObj.ACTION_RESULT.DONE_FAIL, "");
		}
		// Called on every path, including failure, so lis must be non-null.
		actionListner.verifyAction(actionToSend);

		return res;
	}

}
