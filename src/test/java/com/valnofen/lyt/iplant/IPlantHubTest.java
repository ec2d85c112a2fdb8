package com.valnofen.lyt.iplant;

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

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.ble.AlytBleController;
import com.valnofen.lyt.iplant.IPlantController_v2.IPlantControllerThread_v2;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.BleDeviceList;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The phone starts learning, the hub's LE scan finds an "MCLH-09" plant sensor and adds it; the
 * hub's plant thread then reads the sensor over GATT and lists the plant with its readings. The
 * sensor is played through Robolectric's Bluetooth shadows.
 */
public class IPlantHubTest extends HubTest {

	private static final String MAC = "C4:7C:8D:6A:0B:1C";

	@Test
	public void aLearntPlantSensorIsReadAndListed() throws Exception {
		// the adapter the hub scans on (its controller outlives the test's application)
		Field f = AlytBleController.class.getDeclaredField("mBluetoothAdapter");
		f.setAccessible(true);
		BluetoothAdapter adapter = (BluetoothAdapter) f.get(AlytBleController.getInstance());
		BluetoothDevice sensor = adapter.getRemoteDevice(MAC);
		ShadowBluetoothDevice shadowSensor = shadowOf(sensor);
		shadowSensor.setName("MCLH-09");
		// the sensor's GATT: raw temperature 668, moisture 1104, light 706 (little-endian at bytes
		// 0, 4, 6), points of the hub's calibration tables for 24.3 °C, 22 % and 20300; battery 87
		final BluetoothGattService plant = service(IPlantControllerThread_v2.SERVICE_PLANT_ID);
		plant.addCharacteristic(characteristic(IPlantControllerThread_v2.UUID_ALLDATA, BluetoothGattCharacteristic.PROPERTY_READ,
				(byte) 668, (byte) (668 >> 8), 0, 0, (byte) 1104, (byte) (1104 >> 8), (byte) 706, (byte) (706 >> 8)));
		plant.addCharacteristic(characteristic(IPlantControllerThread_v2.CHARA_WRITE_ALERT, BluetoothGattCharacteristic.PROPERTY_WRITE));
		final BluetoothGattService battery = service(IPlantControllerThread_v2.SERVICE_BATTERY_ID);
		battery.addCharacteristic(characteristic(IPlantControllerThread_v2.CHARA_READ_BATTERY, BluetoothGattCharacteristic.PROPERTY_READ, 87));
		shadowSensor.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt gatt) {
				ShadowBluetoothGatt g = shadowOf(gatt);
				g.addDiscoverableService(plant);
				g.addDiscoverableService(battery);
				g.notifyConnection(MAC);
			}
		});

		LytProtocolMobile phone = hub.login();
		assertTrue(phone.startZWaveLearningAddMode());
		// the hub's scan starts once learning is on (after its own 3 s + 3 s adapter restart)
		ArrayList<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>();
		for (long end = System.currentTimeMillis() + 15000; scans.isEmpty(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail("the hub did not scan");
			scans.addAll(shadowOf(adapter).getLeScanCallbacks());
		}
		scans.get(0).onLeScan(sensor, -60, new byte[0]);
		assertNotNull(IPlantDbController.getInstance().getFromMac(MAC));

		// the plant thread reads a sensor not heard for an hour at its next 30 s round
		for (long end = System.currentTimeMillis() + 60000;
				IPlantDbController.getInstance().getFromMac(MAC).getBattery() == IPlantDbController.IPlantObj.NO_VALUE; Thread.sleep(200))
			if (System.currentTimeMillis() > end)
				fail("the hub did not read the sensor");

		ArrayList<Object> listed = phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY);
		// the phone gets the plant's entry, but reads a "ble" entry as a LYT_BluetoothObj, which the
		// plant's JSON does not fit: its readings are checked in the entry as the hub lists it
		assertEquals(1, listed.size());
		JSONObject data = ((JSONObject) new BleDeviceList(LytProtocol.EProtocolVersion.getRecentVersion())
				.getDeviceList(LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY).get(0)).getJSONObject("TAG_DATA");
		assertEquals(24.3, data.getDouble("TAG_TEMPERATURE"), 0.001);
		assertEquals(22.0, data.getDouble("TAG_HUMIDITY"), 0.001);
		assertEquals(20300.0, data.getDouble("TAG_LUMINANCE"), 0.001);
		assertEquals(87, data.getInt("BATTERY_LEVEL"));
	}

	private static BluetoothGattService service(UUID uuid) {
		return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, int property, int... value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property, 0);
		byte[] bytes = new byte[value.length];
		for (int i = 0; i < value.length; i++)
			bytes[i] = (byte) value[i];
		c.setValue(bytes);
		return c;
	}
}
