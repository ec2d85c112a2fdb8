/*
 * Callback that receives a rule when RuleEvents reports a change.
 */
package com.valnofen.lyt.rule;

import com.valnofen.lyt.objects.entities.LYT_RuleObj;

public interface RuleEventInterface {
	void onRuleChanged(LYT_RuleObj rule);
}
