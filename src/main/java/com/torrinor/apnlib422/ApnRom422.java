/*
 * Reads and writes rows of the Android telephony carriers content provider through a
 * ContentResolver, and points the preferred-APN entry at a chosen row. Writes go through
 * prepareContentValues, which walks the column enum by index 0 to 28 and copies each JSON value,
 * keyed by that index as a decimal string, into ContentValues under the column's name. Reads query
 * the provider with no projection and pull each field from the cursor by the same indexes, so the
 * enum's indexes must match the provider's column order. Name-based methods first resolve the name
 * to an ID with lookForApn, then call the ID-based overloads. One shared instance holds the
 * context, and most public methods synchronize on it.
 */
package com.torrinor.apnlib422;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, updates, deletes and looks up APN entries in the telephony carriers table.
 */
public class ApnRom422 {

    /**
     * Lazily created single instance; the context given to the first getInstance call is the one
     * every later call uses.
     */
    private static ApnRom422 instance = null;
    /**
     * Kept for the life of the singleton and used for every ContentResolver call below.
     */
    private Context mContext;

    /**
     * Constructor.
     * @param context an Android context.
     */
    private ApnRom422(Context context) {
        mContext = context;
    }

    /**
     * Initialize object.
     * @param context an Android context.
     * @return An instance of the object.
     */
    public static synchronized ApnRom422 getInstance(Context context) {
        // The method is synchronized on the class, so two threads racing here cannot both
        // construct an instance; a context passed on any later call is ignored.
        if (instance == null) {
            instance = new ApnRom422(context);
        }
        return instance;
    }

    /**
     * Sets the APN with the given name as the preferred one.
     * @param apnName name of the APN to be set as used.
     * @return True if set as used.
     */
    public synchronized boolean setUsedApn(String apnName) {
        boolean bRet = false;
        // A result of -1 means no row has this name or the scan failed; in that case the
        // preference is left untouched and false is returned.
        int id = this.lookForApn(apnName);
        if (id != -1) {
            bRet = setUsedApn(id);
        }
        return bRet;
    }

    /**
     * Sets the APN with the given ID as the preferred one.
     * @param apnid ID of the APN to be set as used.
     * @return True if set as used.
     */
    private synchronized boolean setUsedApn(int apnid) {
        boolean bRet = false;
        // The preferapn entry is selected by writing the row ID under "apn_id", not by writing a
        // name.
        ContentValues v = new ContentValues(1);
        v.put("apn_id", apnid);
        // No selection is passed because the preferapn URI addresses a single preference rather
        // than rows of the carriers table.
        if (mContext.getContentResolver().update(APN_PREFER_URI, v, null, null) > -1) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Update existing APN.
     * @param apnid ID of the APN to be updated.
     * @param jApn JSON object describing the APN.
     * @return True on success.
     */
    public synchronized boolean updateApn(int apnid, JSONObject jApn) {
        boolean bRet = false;
        if (jApn != null) {
            // Any exception, whether from building the values or from the provider, is swallowed,
            // and the result stays false.
            try {
                Uri APN_URI = Uri.parse("content://telephony/carriers");
                ContentResolver resolver = mContext.getContentResolver();
                // Only keys present in the JSON become values, so a partial object changes only
                // those columns, except sourcetype, which is written as 1 when its key is missing.
                ContentValues values = prepareContentValues(jApn);
                // The selection is built by concatenating the integer ID, so apnid 7 gives "_id =
                // 7"; an int cannot inject extra SQL.
                int row = resolver.update(APN_URI, values, "_id = " + String.valueOf(apnid), null);
                if (row != -1) {
                    bRet = true;
                }
            } catch (Exception e) {
            }
        }
        return bRet;
    }

    /**
     * Delete an APN.
     * @param apnName name of the APN to be deleted.
     * @return True on success.
     */
    public synchronized boolean deleteApn(String apnName) {
        boolean bRet = false;
        // Only the first row with this name is resolved, so other rows sharing the name stay in
        // the table.
        int id = this.lookForApn(apnName);
        if (id != -1) {
            bRet = deleteApn(id);
        }
        return bRet;
    }

    /**
     * Delete an APN.
     * @param apnid ID of the APN to be deleted.
     * @return True on success.
     */
    public synchronized boolean deleteApn(int apnid) {
        boolean bRet = false;
        try {
            Uri APN_URI = Uri.parse("content://telephony/carriers");
            ContentResolver resolver = mContext.getContentResolver();
            // The integer ID is concatenated into the selection exactly as in updateApn;
            // exceptions from the provider are caught and leave the result false.
            int row = resolver.delete(APN_URI, "_id = " + String.valueOf(apnid), null);
            if (row != -1) {
                bRet = true;
            }
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * Converts a JSON representation of an APN into a ContentValues.
     * @param jApn JSON object in apn format.
     * @return ContentValues with all information.
     * @throws Exception
     */
    private static ContentValues prepareContentValues(JSONObject jApn) throws Exception{
        // Each column is handled in its own try block, so one missing or badly typed key drops
        // only that column instead of aborting the whole conversion.
        ContentValues values = new ContentValues();
        // The JSON key for a column is its index as a string, so the "apn" column (index 5) is
        // read from key "5" and stored under "apn"; index 0 maps to _id when that key is present.
        for (int i=0; i < EApnTableColumnsRom422.getAPNTABLE_COLUMNS(); i++) {
            EApnTableColumnsRom422 col = EApnTableColumnsRom422.getFromId(i);
            // getFromId returns null for an index with no constant; such an index is skipped.
            if (col != null) {
                try {
                    switch (col.getType()) {
                        case INTEGER: {
                            // JSONObject.getInt throws JSONException when the key is missing or
                            // the value cannot be read as a number, which lands in the catch
                            // below.
                            int val = jApn.getInt(""+col.getColumn());
                            values.put(col.getColumnName(), val);
                            break;
                        }
                        case NULL:
                        case TEXT: {
                            String val = jApn.getString(""+col.getColumn());
                            // Empty or whitespace-only text is stored as SQL NULL rather than an
                            // empty string, so "  " becomes null.
                            if (!val.trim().equals("")) {
                                values.put(col.getColumnName(), val);
                            } else {
                                // The value is typed as a String so that put resolves to its
                                // String overload when passing null.
                                String n = null;
                                values.put(col.getColumnName(), n);
                            }
                            break;
                        }
                        case INTEGER_BOOLEAN: {
                            int val = jApn.getInt(""+col.getColumn());
                            values.put(col.getColumnName(), val);
                            break;
                        }
                        case UNKNOWN_INT_ONE: {
                            int val = jApn.getInt(""+col.getColumn());
                            values.put(col.getColumnName(), val);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A missing sourcetype defaults to 1
                    switch (col.getType()) {
                        // Only sourcetype gets a fallback; a missing key of any other type is
                        // simply left out of the values.
                        case UNKNOWN_INT_ONE: {
                            values.put(col.getColumnName(), 1);
                            break;
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * Scans every carriers row in cursor order and returns the ID of the first row whose name
     * equals apnName, or -1 when nothing matches or the query throws; a null apnName matches
     * nothing.
     */
    public synchronized int lookForApn(String apnName) {
        Cursor cursor = null;
        int rVal = -1;
        Uri contentUri = Uri.parse("content://telephony/carriers/");
        try {
            cursor = mContext.getContentResolver().query(contentUri,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = this.getAPNName(cursor);
                    if (name.equals(apnName)) {
                        // The ID is read from column 0, which relies on the unprojected query
                        // returning _id first.
                        rVal = cursor.getShort(APN_COLUMN_ID);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on a match, on no match and on an
                // exception.
                cursor.close();
            }
        }
        return rVal;
    }

    /**
     * Returns the IDs of every row whose mcc and mnc both equal the arguments exactly, in cursor
     * order; for mcc "310" and mnc "260" each row with those two strings is added. Null or blank
     * arguments return an empty list without querying.
     */
    public synchronized ArrayList<Integer> lookForApn(String mcc, String mnc) {
        Cursor cursor = null;
        ArrayList<Integer> rVal = new ArrayList<Integer>();
        if (mcc != null && mnc != null && mcc.trim().length() != 0 && mnc.trim().length() != 0) {
            Uri contentUri = Uri.parse("content://telephony/carriers/");
            try {
                cursor = mContext.getContentResolver().query(contentUri,
                        null,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mccString = this.getMcc(cursor);
                        // Rows whose mcc or mnc is null are skipped rather than compared.
                        if (mccString != null) {
                            String mncString = this.getMnc(cursor);
                            if (mncString != null && mccString.equals(mcc) && mncString.equals(mnc)) {
                                // An exception partway through the scan keeps the IDs already
                                // collected, so the list can be partial.
                                rVal.add(Integer.valueOf(cursor.getShort(APN_COLUMN_ID)));
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();

                }
            }
        }
        return rVal;
    }

    /**
     * Loads one row by ID into an ApnObj, or returns null when no row has that ID or any step
     * throws; unlike the lookups above it is not synchronized.
     */
    public ApnObj getApn(int id) {
        ApnObj rVal = null;
        Cursor cursor = null;
        String WHERE = "_id = " + String.valueOf(id);
        Uri contentUri = Uri.parse("content://telephony/carriers/");
        try {
            cursor = mContext.getContentResolver().query(contentUri,
                    null,
                    WHERE,
                    null,
                    null);
            // moveToFirst returning false means the selection matched no row, which leaves the
            // result null.
            if (cursor != null && cursor.moveToFirst() == true) {
                rVal = new ApnObj(this.getAPNName(cursor), this.getApn(cursor));
                rVal.setId(id);
                rVal.setMcc(this.getMcc(cursor));
                rVal.setMnc(this.getMnc(cursor));
                rVal.setUser(this.getUser(cursor));
                rVal.setServer(this.getServer(cursor));
                rVal.setPassword(this.getPassword(cursor));
                rVal.setProxy(this.getProxy(cursor));
                rVal.setPort(this.getPort(cursor));
                rVal.setMmsproxy(this.getMmsProxy(cursor));
                rVal.setMmsport(getMmsPort(cursor));
                rVal.setMmsc(this.getMmsc(cursor));
                // Integer and text columns for auth type, type, protocols and bearer are handed to
                // ApnObj's own converters rather than stored raw.
                rVal.setAuthtype(ApnObj.EAUTHTYPE.fromValue(this.getAuthType(cursor)));
                rVal.setType(ApnObj.APNType.fromString(this.getType(cursor)));
                rVal.setCurrent(this.getCurrent(cursor));
                rVal.setSourcetype(getSourceType(cursor));
                rVal.setCsdnum(this.getCsdNum(cursor));
                rVal.setProtocol(ApnObj.EAPNPROTOCOL.fromString(this.getProtocol(cursor)));
                rVal.setRoaming_protocol(ApnObj.EAPNPROTOCOL.fromString(this.getRoamingProtocol(cursor)));
                rVal.setOmacpid(this.getOmacpid(cursor));
                rVal.setNapid(this.getNapid(cursor));
                rVal.setProxyid(this.getProxyId(cursor));
                rVal.setCarrier_enabled(this.getCarrierEnabled(cursor));
                rVal.setBearer(ApnObj.EBEARER.fromValue(this.getBearer(cursor)));
                rVal.setSpn(this.getSpn(cursor));
                rVal.setImsi(this.getImsi(cursor));
                rVal.setPnn(this.getPnn(cursor));
            }
        } catch (Exception e) {
            // The exception is discarded, so a failure partway through filling the object still
            // returns null.
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rVal;
    }

    /**
     * Reads the _id of the first row the preferapn URI returns, or -1 when there is none or the
     * query throws.
     */
    public int getDefaultApnId() {
        int id = -1;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(APN_PREFER_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The column is located by name here, not by the fixed index the row getters use.
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Each getter reads a fixed enum index, so it is only correct on cursors from unprojected
     * queries where the provider's columns are in table order.
     */
    private String getAPNName(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_01_NAME.getColumn());
    }


    private String getNumeric(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_02_NUMERIC.getColumn());
    }

    private String getMcc(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_03_MCC.getColumn());
    }

    private String getMnc(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_04_MNC.getColumn());
    }

    private String getApn(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_05_APN.getColumn());
    }

    private String getUser(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_06_USER.getColumn());
    }

    private String getServer(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_07_SERVER.getColumn());
    }

    private String getPassword(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_08_PASSWORD.getColumn());
    }

    private String getProxy(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_09_PROXY.getColumn());
    }

    private String getPort(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_10_PORT.getColumn());
    }

    private String getMmsProxy(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_11_MMSPROXY.getColumn());
    }

    private String getMmsPort(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_12_MMSPORT.getColumn());
    }

    private String getMmsc(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_13_MMSC.getColumn());
    }

    /**
     * Auth type, current, sourcetype, carrier_enabled and bearer are read as ints; the rest are
     * read as strings.
     */
    private int getAuthType(Cursor cursor) {
        return cursor.getInt(EApnTableColumnsRom422.COLUMN_14_AUTHTYPE.getColumn());
    }

    private String getType(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_15_TYPE.getColumn());
    }

    private int getCurrent(Cursor cursor) {
        return cursor.getInt(EApnTableColumnsRom422.COLUMN_16_CURRENT.getColumn());
    }

    private int getSourceType(Cursor cursor) {
        return cursor.getInt(EApnTableColumnsRom422.COLUMN_17_SOURCETYPE.getColumn());
    }

    private String getCsdNum(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_18_CSDNUM.getColumn());
    }

    private String getProtocol(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_19_PROTOCOL.getColumn());
    }

    private String getRoamingProtocol(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_20_ROAMINGPROTOCOL.getColumn());
    }

    private String getOmacpid(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_21_OMACPID.getColumn());
    }

    private String getNapid(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_22_NAPID.getColumn());
    }

    private String getProxyId(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_23_PROXYID.getColumn());
    }

    private int getCarrierEnabled(Cursor cursor) {
        return cursor.getInt(EApnTableColumnsRom422.COLUMN_24_CARRIER_ENABLED.getColumn());
    }

    private int getBearer(Cursor cursor) {
        return cursor.getInt(EApnTableColumnsRom422.COLUMN_25_BEARER.getColumn());
    }

    private String getSpn(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_26_SPN.getColumn());
    }

    private String getImsi(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_27_IMSI.getColumn());
    }

    private String getPnn(Cursor cursor) {
        return cursor.getString(EApnTableColumnsRom422.COLUMN_28_PNN.getColumn());
    }

    /**
     * Type of data field for each APN table item.
     */
    enum FIELD_TYPE {
        /**
         * INTEGER, INTEGER_BOOLEAN and UNKNOWN_INT_ONE are read from JSON with getInt, and TEXT
         * and NULL with getString, where blank text becomes null; UNKNOWN_INT_ONE additionally
         * falls back to 1 when its key is missing.
         */
        INTEGER, INTEGER_BOOLEAN, TEXT, UNKNOWN_INT_ONE, NULL
    }

    /**
     * \enum EApnTableColumnsRom422
     * \brief Enums for the APN table columns (with defalt ROM 4.2.2)
     */
    public enum EApnTableColumnsRom422 {
        /**
         * Constants are grouped by field type, not by index; getFromId matches on the column
         * field, so declaration order does not affect lookups.
         */
        COLUMN_00_ID(0, BaseColumns._ID, FIELD_TYPE.INTEGER),
        COLUMN_14_AUTHTYPE(14, "authtype", FIELD_TYPE.INTEGER),
        COLUMN_25_BEARER(25, "bearer", FIELD_TYPE.INTEGER),
        COLUMN_16_CURRENT(16, "current", FIELD_TYPE.INTEGER_BOOLEAN),
        COLUMN_24_CARRIER_ENABLED(24, "carrier_enabled", FIELD_TYPE.INTEGER_BOOLEAN),
        COLUMN_01_NAME(1, "name", FIELD_TYPE.TEXT),
        COLUMN_02_NUMERIC(2, "numeric", FIELD_TYPE.TEXT),
        COLUMN_03_MCC(3, "mcc", FIELD_TYPE.TEXT),
        COLUMN_04_MNC(4, "mnc", FIELD_TYPE.TEXT),
        COLUMN_05_APN(5, "apn", FIELD_TYPE.TEXT),
        COLUMN_06_USER(6, "user", FIELD_TYPE.TEXT),
        COLUMN_07_SERVER(7, "server", FIELD_TYPE.TEXT),
        COLUMN_08_PASSWORD(8, "password", FIELD_TYPE.TEXT),
        COLUMN_09_PROXY(9, "proxy", FIELD_TYPE.TEXT),
        COLUMN_10_PORT(10, "port", FIELD_TYPE.TEXT),
        COLUMN_11_MMSPROXY(11, "mmsproxy", FIELD_TYPE.TEXT),
        COLUMN_12_MMSPORT(12, "mmsport", FIELD_TYPE.TEXT),
        COLUMN_13_MMSC(13, "mmsc", FIELD_TYPE.TEXT),
        COLUMN_15_TYPE(15, "type", FIELD_TYPE.TEXT),
        COLUMN_19_PROTOCOL(19, "protocol", FIELD_TYPE.TEXT),
        COLUMN_20_ROAMINGPROTOCOL(20, "roaming_protocol", FIELD_TYPE.TEXT),

        COLUMN_17_SOURCETYPE(17, "sourcetype", FIELD_TYPE.UNKNOWN_INT_ONE),
        COLUMN_18_CSDNUM(18, "csdnum", FIELD_TYPE.NULL),
        COLUMN_21_OMACPID(21, "omacpid", FIELD_TYPE.NULL),
        COLUMN_22_NAPID(22, "napid", FIELD_TYPE.NULL),
        COLUMN_23_PROXYID(23, "proxyid", FIELD_TYPE.NULL),
        COLUMN_26_SPN(26, "spn", FIELD_TYPE.NULL),
        COLUMN_27_IMSI(27, "imsi", FIELD_TYPE.NULL),
        COLUMN_28_PNN(28, "pnn", FIELD_TYPE.NULL);

        /**
         * 29 covers indexes 0 to 28; prepareContentValues loops up to this count, so a constant
         * with index 29 or higher would be ignored unless this grows.
         */
        static final int APNTABLE_COLUMNS = 29;

        final int column;
        final String columnName;
        final FIELD_TYPE type;

        EApnTableColumnsRom422(int column, String columnName, FIELD_TYPE type) {
            this.column = column;
            this.columnName = columnName;
            this.type = type;
        }

        public static int getAPNTABLE_COLUMNS() {
            return APNTABLE_COLUMNS;
        }

        public int getColumn() {
            return column;
        }

        public String getColumnName() {
            return columnName;
        }

        public FIELD_TYPE getType() {
            return type;
        }

        /**
         * Get the column with the given index.
         *
         * @param id The column index.
         * @return The column, or null if none matches.
         */
        static EApnTableColumnsRom422 getFromId(int id) {
            EApnTableColumnsRom422 rVal = null;
            // Indexes of 29 or more return null without scanning; a negative index scans and finds
            // nothing, so it also returns null.
            if (id < APNTABLE_COLUMNS) {
                for (EApnTableColumnsRom422 temp : values()) {
                    if (temp.getColumn() == id) {
                        rVal = temp;
                        break;
                    }
                }
            }

            return rVal;
        }
    }
    ;

    /**
     * Shared by setUsedApn, getDefaultApnId and createNewApn; it addresses the preferred-APN
     * setting rather than carrier rows.
     */
    private static final Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * ID column in the table.
     */
    private static final short APN_COLUMN_ID = 0;

    /**
     * Creates new APN from the JSON object and store to database the new APN.
     * @param jApn JSON object describing the APN.
     * @param setAsDefaultAPN If True sets this as the default APN.
     * @return The new ID, -1 on error.
     */
    public synchronized int createNewApn(JSONObject jApn, boolean setAsDefaultAPN) {
        // Returns -1 when jApn is null, the insert yields no URI, or anything throws; otherwise it
        // returns the new row's ID, read back from the URI returned by the insert.
        int apnid = -1;
        if (jApn != null) {
            try {
                Uri APN_URI = Uri.parse("content://telephony/carriers");
                ContentResolver resolver = mContext.getContentResolver();
                ContentValues values = prepareContentValues(jApn);
                Uri NEW = resolver.insert(APN_URI, values);
                Cursor c = null;
                if (NEW != null) {
                    // The returned URI addresses just the inserted row, so its first row carries
                    // the new _id.
                    c = resolver.query(NEW,
                            null,
                            null,
                            null,
                            null);
                    int _ID = c.getColumnIndex(BaseColumns._ID);
                    c.moveToFirst();
                    // The cursor is positioned with moveToFirst before reading, because a fresh
                    // cursor sits before the first row.
                    apnid = c.getShort(_ID);
                }
                if (c != null) {
                    c.close();
                }

                // The preference is written only after an ID was obtained, using the same "apn_id"
                // update that setUsedApn performs.
                if (apnid > -1 && setAsDefaultAPN) {
                    ContentValues v = new ContentValues(1);
                    v.put("apn_id", apnid);
                    mContext.getContentResolver().update(APN_PREFER_URI, v, null, null);
                }
            } catch (Exception e) {
                // The exception is discarded; apnid keeps whatever value it had, so a failure
                // after the insert still returns the new ID.
                e.toString();
            }
        }
        return apnid;
    }

}
