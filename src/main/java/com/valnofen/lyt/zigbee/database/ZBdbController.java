/*
 * Keeps Zigbee device records and their last readings (on/off state, color, temperature, humidity,
 * remote programs, and VOC and CO2 values) in hash maps in front of a database singleton. Most
 * getters read the database only when their map has no entry, and setters write to both. A lazily
 * created singleton registers a local broadcast receiver while it is built. That receiver turns
 * temperature, humidity, CO2 and VOC broadcasts into cache and database writes, history reports
 * and sensor-communication notices, after finding the device by its network address. Public
 * methods are synchronized on the one instance, so the receiver and other callers share the maps
 * under one lock.
 */
package com.valnofen.lyt.zigbee.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valnofen.lyt.Device_History.codev2.DeviceHistoryReporter;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.idunique.UIDObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.zigbeedemo.ZigbeeLocalMessagesController;
import com.valnofen.zigbeedemo.ZigbeeSharedPrefs;

import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class ZBdbController
{
    /**
     * When true, the luminance, humidity and temperature getters return fixed sample values
     * instead of reading the cache or database.
     */
    private final static boolean DEBUG = false;

    /**
     * Returned by getHumidity and getTemperature when neither the map nor the database has a value
     * for the node.
     */
    public static final float NOVALUE = -100f;

    /**
     * Holds on/off state per node ID. getStatus turns true into 1 and false into 0.
     */
    private HashMap<Integer, Boolean> stateHM = new HashMap<>();
    /**
     * Holds devices keyed by their ID. Every put in this class checks for null first, so a null
     * value never enters the map through this code.
     */
    private HashMap<Integer, LYT_ZBDeviceObj> devicesHM = new HashMap<>();
    /**
     * Holds the array loaded from or saved as the last color. It also holds the VOC and CO2 values
     * at VOC_POS and CO2_POS, and setVOC and setCO2 modify the cached array in place.
     */
    private HashMap<Integer, int[]> Color = new HashMap<>();
    private HashMap<Integer, Float> Humidity = new HashMap<>();
    private HashMap<Integer, Float> Temperature = new HashMap<>();
    /**
     * Holds remote programs per node. A null from the database is cached too, so a missing program
     * is not read again.
     */
    private HashMap<Integer, JSONArray> Prog = new HashMap<>();

    private static database db = null;
    private static ZBdbController mZbDbController = null;

    /**
     * Registered by the constructor for four actions. Each action reads a JSON array in which
     * index 1 is the network address and index 2 is the reading, so arrays with fewer than 3
     * elements are ignored.
     */
    private final UiUsageBroadcastReceiver mIntentReceiver = new UiUsageBroadcastReceiver("zb_mIntentReceiver")
    {
        @Override
        public void onReceiveUiCheck(Context context, Intent intent)
        {
            {
                // Any exception, such as a wrong JSON element type or a failed unique-ID lookup,
                // is caught and dropped. The rest of that broadcast's steps are skipped, and the
                // receiver stays registered.
                try
                {
                    if (intent.getAction().equals("alyt.zigbee.received.temperature"))
                    {
                        JSONArray jextra = ZigbeeLocalMessagesController.getInstance().getExtraInfo(intent);
                        if (jextra != null && jextra.length() >= 3)
                        {
                            int zb_network_address = jextra.getInt(1);
                            // Returns null for an address with no known device, so readings from
                            // unknown devices are not stored.
                            LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(zb_network_address);
                            if (zbDev != null)
                            {
                                int zigbeeid = zbDev.getID();
                                // The reading is read with getInt and stored as a float, with the
                                // unit fixed to "C".
                                ZBdbController.this.setTemperature(zigbeeid, jextra.getInt(2), "C");
                                // History is reported under the unique ID kept by UIDDBController
                                // rather than under the Zigbee device ID.
                                UIDObj UID = UIDDBController.getInstance().getUniqueId(zigbeeid, 2);
                                DeviceHistoryReporter.getInstance().reportTemperatureValue(UID.mUID, jextra.getInt(2));
                                // Each accepted reading is passed to SensorDisconnectionHandler as
                                // communication from this device.
                                SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
                            }
                        }
                    }
                    if (intent.getAction().equals("alyt.zigbee.received.humidity"))
                    {
                        JSONArray jextra = ZigbeeLocalMessagesController.getInstance().getExtraInfo(intent);
                        if (jextra != null && jextra.length() >= 3)
                        {
                            int zb_network_address = jextra.getInt(1);
                            LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(zb_network_address);
                            if (zbDev != null)
                            {
                                int zigbeeid = zbDev.getID();
                                ZBdbController.this.setHumidity(zigbeeid, jextra.getInt(2));
                                UIDObj UID = UIDDBController.getInstance().getUniqueId(zigbeeid, 2);
                                DeviceHistoryReporter.getInstance().reportHumidityValue(UID.mUID, jextra.getInt(2));
                                SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
                            }
                        }
                    }

                    if (intent.getAction().equals("alyt.zigbee.received.co2"))
                    {
                        JSONArray jextra = ZigbeeLocalMessagesController.getInstance().getExtraInfo(intent);
                        if (jextra != null && jextra.length() >= 3)
                        {
                            int zb_network_address = jextra.getInt(1);
                            LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(zb_network_address);
                            if (zbDev != null)
                            {
                                int zigbeeid = zbDev.getID();
                                // CO2 is not kept in its own map. setCO2 writes it into slot 1 of
                                // the color array.
                                ZBdbController.this.setCO2(zigbeeid, jextra.getInt(2));
                                UIDObj UID = UIDDBController.getInstance().getUniqueId(zigbeeid, 2);
                                DeviceHistoryReporter.getInstance().reportCO2Value(UID.mUID, jextra.getInt(2));
                                SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
                            }
                        }
                    }

                    if (intent.getAction().equals("alyt.zigbee.received.voc"))
                    {
                        JSONArray jextra = ZigbeeLocalMessagesController.getInstance().getExtraInfo(intent);
                        if (jextra != null && jextra.length() >= 3)
                        {
                            int zb_network_address = jextra.getInt(1);
                            LYT_ZBDeviceObj zbDev = ZBdbController.getInstance().getZbDevInDbFromNetworkAddress(zb_network_address);
                            if (zbDev != null)
                            {
                                int zigbeeid = zbDev.getID();
                                // VOC goes into slot 0 of the color array through setVOC.
                                ZBdbController.this.setVOC(zigbeeid, jextra.getInt(2));
                                UIDObj UID = UIDDBController.getInstance().getUniqueId(zigbeeid, 2);
                                DeviceHistoryReporter.getInstance().reportVOCValue(UID.mUID, jextra.getInt(2));
                                SensorDisconnectionHandler.getInstance().sensorCommunication(zbDev, Event_V2_Generator.callerType.ZIGBEE, zbDev.getLYTDeviceType());
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    };

    /**
     * Private, so instances are made only through createInstance. The receiver is registered on
     * the application context, which keeps it registered for the lifetime of that context.
     */
    private ZBdbController()
    {
        db = database.getInstance();
        final IntentFilter filterLocal = new IntentFilter();
        filterLocal.addAction("alyt.zigbee.received.temperature");
        filterLocal.addAction("alyt.zigbee.received.humidity");
        filterLocal.addAction("alyt.zigbee.received.co2");
        filterLocal.addAction("alyt.zigbee.received.voc");
        LocalBroadcastManager.getInstance(LytApplication.getAppContext()).registerReceiver(mIntentReceiver, filterLocal);
    }

    /**
     * On the first call this builds the singleton and fills devicesHM from the database through
     * getAllZbDevInDb. Later calls return the same instance.
     */
    public static final synchronized ZBdbController createInstance()
    {
        if (mZbDbController == null)
        {
            mZbDbController = new ZBdbController();
            mZbDbController.getAllZbDevInDb();

        }
        return mZbDbController;
    }

    /**
     * Same as createInstance, so any first call to getInstance also builds the controller and
     * registers the receiver.
     */
    public static final synchronized ZBdbController getInstance()
    {
        return createInstance();
    }

    /**
     * Deletes the Zigbee database file and sets the init flag in ZigbeeSharedPrefs. It does not
     * touch the maps of an existing instance, and any exception from the prefs step is ignored.
     */
    public static synchronized void initData()
    {
        LytApplication.getAppContext().deleteDatabase("DB_lyt_Zigbee.db");
        try
        {
            ZigbeeSharedPrefs.setContext(LytApplication.getAppContext());
            ZigbeeSharedPrefs.getInstance().setInitFlag(true);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * ************************* LUMINANCE ******************************************
     */

    public synchronized float getLastLuminance(int nodeID)
    {
        // nodeID is not used. Outside debug mode this always returns -1.
        if (DEBUG)
        {
            return 14.3f;
        }
        else
        {
            return -1;
        }
    }

    /**
     * If the map is empty, this loads every device from the database, caches the non-null ones,
     * and returns the database list as is, without calling updateStatus. Otherwise it copies the
     * cached values, drops nulls and refreshes each device's status. While the database has no
     * devices, the map stays empty and every call queries the database again.
     */
    public synchronized ArrayList<LYT_ZBDeviceObj> getAllZbDevInDb()
    {
        if (devicesHM.isEmpty())
        {
            ArrayList<LYT_ZBDeviceObj> devs = db.getAllZbDevInDb();
            for (int ii = 0; ii < devs.size(); ii++)
            {
                LYT_ZBDeviceObj zb = devs.get(ii);
                if(zb != null)
                    devicesHM.put(zb.getID(), zb);
            }
            return devs;
        }
        else
        {
            java.util.ArrayList<LYT_ZBDeviceObj> devs = new java.util.ArrayList<LYT_ZBDeviceObj>(devicesHM.values());
            java.util.Iterator<LYT_ZBDeviceObj> it = devs.iterator();
            while (it.hasNext())
            {
                LYT_ZBDeviceObj temp = it.next();
                if(temp == null) {
                    it.remove();
                    continue;
                }
                temp.updateStatus();
            }
            return devs;
        }
    }

    /**
     * A cache hit refreshes the status before returning. A miss looks up the stored type and then
     * loads the device. A null result is not cached, so a later call for the same ID queries the
     * database again.
     */
    public synchronized LYT_ZBDeviceObj getZbDevInDb(int id)
    {
        if (devicesHM.containsKey(id))
        {
            LYT_ZBDeviceObj dev = devicesHM.get(id);
            if(dev != null)
                dev.updateStatus();
            return dev;
        }
        else
        {
            int type = db.getZBDeviceType(id);
            LYT_ZBDeviceObj dev = null;
            dev = db.getZBDevInDb(type, id);
            if(dev != null)
                devicesHM.put(id, dev);
            return dev;
        }
    }

    /**
     * Does a linear scan over all devices and returns the first one whose network address matches,
     * or null if none matches.
     */
    public synchronized LYT_ZBDeviceObj getZbDevInDbFromNetworkAddress(int network_address)
    {
        LYT_ZBDeviceObj dev = null;
        ArrayList<LYT_ZBDeviceObj> al = getAllZbDevInDb();
        if (al != null)
        {
            Iterator<LYT_ZBDeviceObj> iterator = al.iterator();
            while (iterator.hasNext())
            {
                LYT_ZBDeviceObj temp = iterator.next();
                if (temp.getNetworkAddress() == network_address)
                {
                    dev = temp;
                    break;
                }
            }
        }
        return dev;
    }

    /**
     * Always queries the database by entity type and bypasses devicesHM.
     */
    public synchronized ArrayList<LYT_ZBDeviceObj> getGroupZbDevInDb(int DevType)
    {
        ConstantValueLYT.LYT_ENTITY_TYPE TargetdevType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(DevType);
        return db.getTargetZBDevTypeListInDb(TargetdevType);
    }

    //ZigBee Specific
    public synchronized long addNewZBDeviceToDB(int zbnetwork_address, int ZbType, long IEEEaddress)
    {
        // Types that isZBDevice rejects return -1 with no database write. Otherwise the device is
        // inserted, read back by row ID, cached, and reported to SensorDisconnectionHandler. A
        // unique ID is added only when the read-back succeeds. If it fails, the result is -1.
        ConstantValueLYT.LYT_ENTITY_TYPE devType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(ZbType);

        if (ConstantValueLYT.LYT_ENTITY_TYPE.isZBDevice(devType.type_code))
        {
            long rowid = db.addNewZigBeeDeviceToDB(zbnetwork_address, devType.type_code, true, IEEEaddress);
            LYT_ZBDeviceObj zb = db.getZBDevInDb(ZbType, rowid);

            if(zb != null){
                SensorDisconnectionHandler.getInstance().sensorCommunication(zb, Event_V2_Generator.callerType.ZIGBEE, devType);
                devicesHM.put(zb.getID(), zb);
            }
            else
                rowid = -1;

            if(rowid != -1) {
                UIDDBController UUID = UIDDBController.getInstance();
                UUID.addNewDeviceUniqueIdToDB((int) rowid, 2);
            }

            return rowid;
        }
        return -1;
    }

    /**
     * Adds the device through the overload, stores the program, then reads the device again to
     * cache it. It returns the device ID widened to long, or -1 if either step fails.
     */
    public synchronized long addNewZBDeviceToDB(int zbnetwork_address, int ZbType, org.json.JSONArray prog, long IEEEaddress)
    {
        long rowid = addNewZBDeviceToDB(zbnetwork_address, ZbType, IEEEaddress);
        if(rowid != -1)
        {
            setProg((int)rowid, prog);
            LYT_ZBDeviceObj zb = db.getZBDevInDb(ZbType, rowid);
            if(zb != null){
                devicesHM.put(zb.getID(), zb);
                Prog.put(zb.getID(), prog);
                return zb.getID();
            }
        }
        return -1;
    }

    //ZigBee Specific
    public synchronized boolean removeZbaveDeviceFromDB(int zigBeeDeviceID)
    {
        // The removal event is generated first, while the device can still be loaded, and only
        // then are the cache entry, the unique ID and the database row removed.
        LYT_ZBDeviceObj zb = getZbDevInDb(zigBeeDeviceID);
        Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zb, LYT_EventObj_V2.TipoEvento.REMOVING_DEVICE);
        devicesHM.remove(zigBeeDeviceID);
        UIDDBController.getInstance().removeUniqueId(zigBeeDeviceID, 2);
        return db.removeZigBeeDeviceFromDB(zigBeeDeviceID);
    }

    /**
     * *************************** STATE *********************************************
     */

    public synchronized int getStatus(int nodeID)
    {
        // A cached Boolean comes back as 1 or 0. On a miss, only a stored value of 1 is cached as
        // true. For example, a stored -1 is returned as -1 the first time but as 0 on every later
        // call.
        int state;
        if (stateHM.containsKey(nodeID))
        {
            state = stateHM.get(nodeID) ? 1 : 0;
        }
        else
        {
            state = db.get_Last_Saved_ON_OFF_state(nodeID);
            stateHM.put(nodeID, state == 1 ? true : false);
        }
        return state;
    }

    public synchronized void set_Last_Saved_ON_OFF_state(int nodeID, boolean b)
    {
        int value = b ? 1 : 0;
        // Writes to the database only when the state is unknown or has changed, so repeated
        // identical updates cost no database access.
        if (!stateHM.containsKey(nodeID) || stateHM.get(nodeID) != b)
        {
            stateHM.put(nodeID, b);

            db.open();
            db.set_Last_Saved_ON_OFF_state(nodeID, value);
            db.close();
        }
    }

    /**
     * Caches whatever the database returns for the node, including null, so the database is asked
     * at most once per node.
     */
    public synchronized int[] getLastColor(int nodeID)
    {
        int[] temp;
        if (Color.containsKey(nodeID))
        {
            temp = Color.get(nodeID);
        }
        else
        {
            temp = db.get_Last_Saved_Color(nodeID);
            Color.put(nodeID, temp);
        }
        return temp;
    }

    /**
     * The cache is updated before the database write and is kept even if the write returns false.
     * The return value is the database result.
     */
    public synchronized boolean setColor(int nodeID, int[] color)
    {
        Color.put(nodeID, color);
        return db.set_Last_Saved_Color(nodeID, color);
    }

    /**
     * ********************* CNTRL PANEL ************************************
     */

    public synchronized void updateZbDevice(LYT_ZBDeviceObj dev)
    {
        // Saves the description, and for BITRON_REMOTE_902010_23 devices also the remote program
        // when one is set. It then reloads the record from the database so devicesHM holds the
        // stored version instead of the caller's object.
        int nodeID = dev.getID();
        String newDescription = dev.getDescription();
        ConstantValueLYT.LYT_ENTITY_TYPE type = dev.getLYTDeviceType();

        db.open();
        db.updateZbDevDescription(nodeID, newDescription);

        switch (type)
        {
            case BITRON_REMOTE_902010_23:
                if (dev.getRemoteProg() != null)
                    db.setProg(nodeID, dev.getRemoteProg().toJson());
                break;
            default:
                // Nothing to do.
        }
        int itype = db.getZBDeviceType(nodeID);
        LYT_ZBDeviceObj zbDevInDb = db.getZBDevInDb(itype, nodeID);

        if(zbDevInDb != null)
            devicesHM.put(nodeID, zbDevInDb);

        db.close();
    }

    //temperature

    public synchronized void setTemperature(int nodeID, float tempVal, String tempType)
    {
        // Only the value is cached. The unit string is passed to the database alone.
        Temperature.put(nodeID, tempVal);
        db.open();
        db.setTemperature(nodeID, tempVal, tempType);
        db.close();
    }

    public synchronized void setHumidity(int nodeID, float humidityVal)
    {
        Humidity.put(nodeID, humidityVal);
        db.open();
        db.setHumidity(nodeID, humidityVal);
        db.close();
    }

    public synchronized float getHumidity(int nodeID)
    {
        if (DEBUG)
        {
            return 21.5f;
        }
        else
        {
            // The database returns the value as text, which Float.valueOf parses. A null leaves
            // NOVALUE and caches nothing, so the next call queries the database again.
            float humidity = NOVALUE;
            if (Humidity.containsKey(nodeID))
            {
                humidity = Humidity.get(nodeID);
            }
            else
            {
                String hum = db.getHumidity(nodeID);
                if (hum != null)
                {
                    humidity = Float.valueOf(hum);
                    Humidity.put(nodeID, humidity);
                }
            }
            return humidity;
        }
    }

    public synchronized float getTemperature(int nodeID)
    {
        if (DEBUG)
        {
            return 21.5f;
        }
        else
        {
            // Works like getHumidity. -100 means no stored value, and a parsed value is cached for
            // later calls.
            float temperature = NOVALUE;
            if (Temperature.containsKey(nodeID))
            {
                temperature = Temperature.get(nodeID);
            }
            else
            {
                String temp = db.getTemperature(nodeID);
                if (temp != null)
                {
                    temperature = Float.valueOf(temp);
                    Temperature.put(nodeID, temperature);
                }
            }
            return temperature;
        }
    }

    //Remote Specific

    public synchronized JSONArray getProg(int nodeID)
    {
        // On a miss, the database result is cached even when it is null.
        JSONArray rVal;
        if (Prog.containsKey(nodeID))
        {
            rVal = Prog.get(nodeID);
        }
        else
        {
            rVal = db.getProg(nodeID);
            Prog.put(nodeID, rVal);
        }
        return rVal;
    }

    private synchronized boolean setProg(int nodeID, JSONArray prog)
    {
        // Always returns false, whatever the database call does.
        boolean bRet = false;
        Prog.put(nodeID, prog);

        db.open();
        db.setProg(nodeID, prog);
        db.close();
        return bRet;
    }

    /**
     * Counts whatever getAllZbDevInDb returns. On the load-from-database path, that list can
     * include entries that were skipped when the cache was filled.
     */
    public synchronized int getCount()
    {
        return getAllZbDevInDb().size();
    }

    /**
     * Unknown IDs give false, and LED_LIGHT_BULBS devices are always reported reachable. Every
     * other type is reachable unless SensorDisconnectionHandler marks it disconnected.
     */
    public synchronized boolean isDeviceReachable(int id)
    {
        boolean bRet = false;
        LYT_ZBDeviceObj zbdev = getZbDevInDb(id);
        if (zbdev != null)
        {
            if (zbdev.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS)
            {
                bRet = true;
            }
            else
            {
                if (SensorDisconnectionHandler.getInstance().isDisconnected(zbdev.getLYTDeviceType(), zbdev, Event_V2_Generator.callerType.ZIGBEE))
                {
                    bRet = false;
                }
                else
                {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    // Air quality values are stored in the slots of the color array
    private static final int VOC_POS = 0;

    /**
     * Reads slot 0 of the node's color array, loading that array from the database if it is not
     * cached.
     */
    public synchronized int getVOC(int id)
    {
        return getLastColor(id)[VOC_POS];
    }

    public synchronized void setVOC(int id, int voc)
    {
        // Read-modify-write on the shared color array keeps the other slots. For example, [0, 400,
        // 0] with voc 120 becomes [120, 400, 0], and setColor then saves the whole array.
        int[] data = getLastColor(id);
        data[VOC_POS] = voc;
        setColor(id, data);
    }

    /**
     * Slot in the color array that holds the CO2 value.
     */
    private static final int CO2_POS = 1;

    public synchronized int getCO2(int id)
    {
        return getLastColor(id)[CO2_POS];
    }

    public synchronized void setCO2(int id, int co2)
    {
        // Same read-modify-write as setVOC, changing only slot 1, so a stored VOC value survives a
        // CO2 update.
        int[] data = getLastColor(id);
        data[CO2_POS] = co2;
        setColor(id, data);
    }
}
