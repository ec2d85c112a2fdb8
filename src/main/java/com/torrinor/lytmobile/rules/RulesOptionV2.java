/*
 * Rule editor that gives RuleOptionAbsV3 the application-wide protocol object
 * ApplicationContext.pManagerMobile and always reports notification ability as enabled; onCreate
 * only delegates to the parent.
 */
package com.torrinor.lytmobile.rules;

import android.os.Bundle;

import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.rules.RuleOptionAbsV3;

public class RulesOptionV2 extends RuleOptionAbsV3 {

	@Override
	public LytProtocolMobile getpManagerMobile() {
		return ApplicationContext.pManagerMobile;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean getNotificationAbilitation() {
		return true;
	}
}
