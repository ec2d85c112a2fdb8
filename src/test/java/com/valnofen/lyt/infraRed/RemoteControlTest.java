package com.valnofen.lyt.infraRed;

import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;

import java.util.ArrayList;

import org.junit.Test;

/** An infrared remote control saved from the phone is in the hub's device list. */
public class RemoteControlTest extends HubTest {

	@Test
	public void aSavedRemoteControlIsListed() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertTrue(phone.saveRemoteControl(new LYT_RemoteControlObj(0, LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION,
				LytCommandSendIR.ESendIrBrand.BRAND_SONY, LytCommandSendIR.ESendIrCodeSet.CODESET_3)));

		ArrayList<Object> list = phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_IR_REMOTE_CONTROL);
		boolean found = false;
		for (Object o : list) {
			LYT_RemoteControlObj rc = (LYT_RemoteControlObj) o;
			found |= rc.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION
					&& rc.getBrand() == LytCommandSendIR.ESendIrBrand.BRAND_SONY
					&& rc.getCodeset() == LytCommandSendIR.ESendIrCodeSet.CODESET_3;
		}
		assertTrue(found);
	}
}
