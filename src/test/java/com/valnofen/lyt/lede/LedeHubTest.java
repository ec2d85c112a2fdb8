package com.valnofen.lyt.lede;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A LEDE lamp is given a colour from the phone: the hub writes the lamp's frames over GATT and
 * lists the lamp as on with that colour. The lamp is played through Robolectric's Bluetooth shadows.
 */
public class LedeHubTest extends HubTest {

	private static final String MAC = "C4:BE:84:00:1E:DE";

	@Test
	public void theLampIsSwitchedOnWithAColourFromThePhone() throws Exception {
		// no LEDE advertising name is in the code, so the lamp goes in as the learning does it
		int ledeId = LedeDbController.getInstance().addNewLede("LEDE_lamp", MAC);
		assertTrue(ledeId > 0);
		LytProtocolMobile phone = hub.login();
		LYT_ZBDeviceObj lamp = listed(phone, ledeId);
		assertEquals(0, lamp.getState());

		// the lamp's own colour capability, as the phone's action picker takes it
		LYT_CapabilityObj colour = null;
		for (LYT_CapabilityObj cap : lamp.getCapabilities().getOutputCapabilities())
			if (cap.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB)
				colour = cap;
		colour.setCapabilityValues(RGBCapability.getRGBJsonArray(255, 0, 128));
		assertTrue(phone.setRGBColor(lamp, colour));

		// the lamp: answers the hub's connection with its service and takes the writes
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		final ShadowBluetoothDevice shadowDevice = shadowOf(device);
		HubTestSupport.waitFor("the hub to connect", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowDevice.getBluetoothGatts().isEmpty()
						&& shadowOf(shadowDevice.getBluetoothGatts().get(0)).getGattCallback() != null;
			}
		});
		final ShadowBluetoothGatt gatt = shadowOf(shadowDevice.getBluetoothGatts().get(0));
		BluetoothGattService service = new BluetoothGattService(LedeController.LedeControllerThread.SERVICE_ID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(LedeController.LedeControllerThread.WRITE_CHARACTER_ID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(LedeController.LedeControllerThread.READ_CHARACTER_ID,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ));
		gatt.addDiscoverableService(service);
		final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
		final BluetoothGattCallback hubCallback = gatt.getGattCallback();
		gatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				hubCallback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				hubCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(gatt.getLatestWrittenBytes());
				hubCallback.onCharacteristicWrite(g, c, status);
			}
		});
		shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		HubTestSupport.waitFor("the hub's three frames", new Callable<Boolean>() {
			public Boolean call() {
				return written.size() >= 3;
			}
		});
		shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

		assertEquals(3, written.size());
		assertFrame(LEDECommand.getOnOrOff(true), written.get(0));
		assertFrame(LEDECommand.getBright(11), written.get(1));
		assertFrame(LEDECommand.getRgb((byte) 255, (byte) 0, (byte) 128), written.get(2));

		lamp = listed(phone, ledeId);
		assertEquals(1, lamp.getState());
		assertArrayEquals(new int[] { 255, 0, 128 }, lamp.getColor());
		// a rule's condition on the lamp sees it on
		assertTrue(LYT_ZBDeviceObj.verifyState("on", lamp.getID()));
	}

	/** A lamp removed from the phone leaves a removal event that names it. */
	@Test
	public void aRemovedLampLeavesARemovalEvent() throws Exception {
		final int ledeId = LedeDbController.getInstance().addNewLede("LEDE_lamp", "C4:BE:84:00:1E:DF");
		final LytProtocolMobile phone = hub.login();
		assertTrue(phone.deleteEntity(listed(phone, ledeId)));
		HubTestSupport.waitFor("the lamp's removal event", new Callable<Boolean>() {
			public Boolean call() {
				for (LYT_EventObj_V2 e : phone.getEventList(500))
					if (e.getTipo() == LYT_EventObj_V2.TipoEvento.REMOVING_DEVICE.GetCode()
							&& e.getIdDevice() == ledeId + LYT_ZBDeviceObj.LEDE_ID_OFFSET)
						return true;
				return false;
			}
		});
	}

	/**
	 * LEDECommand stamps a running sequence number into each frame, and so into its checksum: the
	 * frame must equal the expected one but for that number.
	 */
	private static void assertFrame(byte[] expected, byte[] actual) {
		int seq = expected.length - 3;
		expected[seq + 1] += actual[seq] - expected[seq];
		expected[seq] = actual[seq];
		assertArrayEquals(expected, actual);
	}

	/** the LEDE lamp with the given LEDE id in the phone's device list */
	private static LYT_ZBDeviceObj listed(LytProtocolMobile phone, int ledeId) {
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList())
			if (o instanceof LYT_ZBDeviceObj && ((LYT_ZBDeviceObj) o).getID() == ledeId + LYT_ZBDeviceObj.LEDE_ID_OFFSET)
				return (LYT_ZBDeviceObj) o;
		fail("lamp " + ledeId + " not listed");
		return null;
	}
}
