package com.valnofen.lyt.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectionControl.EBleConnectionControlState;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectioncontrolCommand.BleConnectionGetStatusResponse;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.learningcontrol.BluetoothLearningControl.EBluetoothLearningControlState;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl.BluetoothGetStatusResponse;
import com.valnofen.lyt.utilities.BluetoothCharacteristic;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The phone starts the hub's Bluetooth learning and polls it while the hub scans; a BLE device, which
 * the test plays through Robolectric's Bluetooth shadows, advertises and is listed; the phone connects
 * the hub to it, reads its characteristics, saves it and finds it in the hub's device list, and a
 * later connection that the phone stops stays stopped. The
 * main looper, paused, runs the scan's timers only when the test advances it; once the learning is
 * done it stays still, so the hub's 12 s connection expiry timer never fires here.
 */
public class BleLearningTest extends HubTest {

	private static final String ADDRESS = "00:11:22:AA:BB:CC";
	private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

	@Test
	public void aLearntBleDeviceIsReadSavedAndListed() throws Exception {
		LytProtocolMobile phone = hub.login();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice advertiser = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice device = shadowOf(advertiser);
		device.setName("Sensor");
		device.setType(BluetoothDevice.DEVICE_TYPE_LE);
		assertTrue(phone.startBluetoothLearningMode());

		// the phone polls while the hub scans (10 s classic discovery, then 15 s LE scan); the device
		// advertises every 5 s, and only the LE scan hears it
		BluetoothGetStatusResponse learning = phone.getBluetoothLearningModeStatus();
		for (int i = 0; i < 10 && learning.eBleControl == EBluetoothLearningControlState.SEARCHING; i++) {
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks()))
				scan.onLeScan(advertiser, -60, new byte[0]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			learning = phone.getBluetoothLearningModeStatus();
		}
		assertEquals(EBluetoothLearningControlState.SEARCH_DONE, learning.eBleControl);
		assertEquals(1, learning.discoveryList.size());
		LYT_BluetoothObj learnt = learning.discoveryList.get(0);
		assertEquals(ADDRESS, learnt.getDeviceAddress());

		// the device accepts the hub's GATT connection, and answers its service discovery later
		// (the shadow would answer it at once, inside the hub's connect callback)
		assertTrue(phone.startBleConnection(new LYT_BleDeviceObj(learnt.getDescription(), learnt.getDeviceAddress(), -1, learnt.getBluetoothType())));
		for (long end = System.currentTimeMillis() + 5000; device.getBluetoothGatts().isEmpty(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				fail("the hub did not connect to the device");
		device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		await(phone, EBleConnectionControlState.CONNECTED);

		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		level.setValue(new byte[]{87});
		BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		battery.addCharacteristic(level);
		BluetoothGatt gatt = device.getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(battery);
		gatt.discoverServices();
		await(phone, EBleConnectionControlState.CONNECTING_END);

		ArrayList<BluetoothCharacteristic> read = BleConnectionGetStatusResponse.mlist;
		assertEquals(1, read.size());
		assertEquals("Battery Level", read.get(0).getUuid());
		assertEquals("87%", read.get(0).getValue());

		// saved as the learning lists it: type still unknown (0), Bluetooth type LE
		ArrayList<LYT_BluetoothObj> save = new ArrayList<LYT_BluetoothObj>();
		save.add(learnt);
		assertTrue(phone.saveBluetoothObj(save));

		LYT_BluetoothObj listed = null;
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_BLUETOOTH))
			if (ADDRESS.equals(((LYT_BluetoothObj) o).getDeviceAddress()))
				listed = (LYT_BluetoothObj) o;
		assertNotNull(listed);
		assertEquals("Sensor", listed.getDescription());
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV, listed.getLYTDeviceType());
		// the bluetooth command's device_delete_all (the readings of the device)
		assertTrue(phone.deleteAllBPData(listed));

		// a new run that the phone stops stays stopped: when the device then accepts the
		// connection, no thread of the stopped run goes on and moves the state from idle
		int gatts = device.getBluetoothGatts().size();
		assertTrue(phone.startBleConnection(new LYT_BleDeviceObj(learnt.getDescription(), ADDRESS, -1, learnt.getBluetoothType())));
		for (long end = System.currentTimeMillis() + 5000; device.getBluetoothGatts().size() == gatts; Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				fail("the hub did not connect to the device again");
		assertTrue(phone.stopBleConnection());
		device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		Thread.sleep(2000);
		assertEquals(EBleConnectionControlState.IDLE, phone.getBleConnectionStatus().eBleConenctionControl);
	}

	/** Polls the hub's BLE connection state, as the phone does, until it is the given one. */
	private static void await(LytProtocolMobile phone, EBleConnectionControlState state) throws Exception {
		BleConnectionGetStatusResponse status = null;
		for (long end = System.currentTimeMillis() + 5000; status == null || status.eBleConenctionControl != state; Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail("the BLE connection is not " + state + ": " + (status == null ? null : status.eBleConenctionControl));
			status = phone.getBleConnectionStatus();
		}
	}
}
