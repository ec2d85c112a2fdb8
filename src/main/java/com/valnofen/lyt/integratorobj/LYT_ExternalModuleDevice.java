/*
 * Builds an external-module entity from a raw JSON object. Each optional field is read in its own
 * try block, so a missing or mistyped key leaves that field at its default instead of stopping
 * construction. The protocol version is read first, because it selects the tag set used to find
 * the ID. The static helpers read and write the standard status keys, icon, module info and
 * description on plain JSON objects, and a later constructor call reads those values back. The
 * icon enum resolves its description text through the application context when the enum is first
 * used, so that context must already exist.
 */
package com.valnofen.lyt.integratorobj;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.JsonPublicTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LYT_ExternalModuleDevice extends LYT_EntitySuperObj
{

    /**タグ*/
    protected static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    /**タグ*/
    protected static final String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
    /**タグ*/
    protected static final String TAG_DATA = "TAG_DATA";
    /**タグ*/
    protected static final String TAG_REACHABLE ="TAG_REACHABLE";
    /**タグ*/
    protected static final String TAG_VISIBLE ="TAG_VISIBLE";
    /**タグ*/
    protected static final String TAG_MODULE_DESCRIPTION ="MODULE_DESCRIPTION";
    /**タグ*/
    protected static final String TAG_STATUS="TAG_STATUS";
    /**タグ*/
    protected static final String TAG_STANDARD_ICON="STANDARD_ICON";


    /**
     * Key read by the constructor into moduleInfo and written by setModuleInfo.
     */
    public static final String TAG_MODULE_INFO ="TAG_MODULE_INFO";

    /**
     * Key of the integer protocol version; a missing or non-integer value makes the constructor
     * fall back to V0.
     */
    public static String IS_VERSION="Protocol_Version";


    /**
     * 生成時に渡された元のJSONオブジェクトを返すメソッド <br>
     * @return　JSONタイプ
     */
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver)
    {
        // Returns the very object given to the constructor and ignores ver, so changes made
        // through the returned reference show up in every later call.
        return jObj;
    }
    private JSONObject jObj;
    /**
     * Set from the version key, or V0 when the key is absent or not an integer.
     */
    public LytProtocol.EProtocolVersion exVersion;
    /**
     * Holds the TAG_STATUS array; it is null when the key is absent, so callers must check for
     * null before iterating.
     */
    private JSONArray jArrayStatus;

    public JSONArray getjArrayStatus() {
        return jArrayStatus;
    }

    public void setjArrayStatus(JSONArray jArrayStatus) {
        this.jArrayStatus = jArrayStatus;
    }

    /**
     * rawObj must not be null, because its version is read before any other step. Every other
     * field is optional and keeps its default when its key fails to read.
     */
    public  LYT_ExternalModuleDevice(JSONObject rawObj)
    {
        // The entity type starts as EXTERNAL_MODULE_DEV and is replaced below when TAG_DEV_TYPE
        // holds an integer.
        super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_DEV);
        jObj = rawObj;
        int version;
        try {
            version = rawObj.getInt(IS_VERSION);
            exVersion = LytProtocol.EProtocolVersion.getEnumFromInt(version);
        } catch (JSONException e) {
            exVersion = LytProtocol.EProtocolVersion.V0;
        }
        // The versioned tag set is used only for the ID key, so the same ID can sit under
        // different keys depending on the protocol version.
        JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(exVersion);

        try {
            int devType  =rawObj.getInt(TAG_DEV_TYPE);
            this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(devType));
        } catch (JSONException e1) {
            // The fallback keeps a device type set even when the raw object has no type key.
            this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_DEV);
        }

        //標準アイコン名のjson文字列
        String iconString=null;

        if(rawObj!=null)
        {
            try
            {
                this.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(rawObj.getInt(TAG_DEV_TYPE)));
            }catch (JSONException e)
            {

            }

            try
            {
                // This key is a literal rather than a constant. If it is absent, the description
                // inherited from the base entity is left unchanged.
                this.setDescription(rawObj.getString("TAG_DESCRIPTION"));
            }catch (JSONException e)
            {

            }
            try
            {
                // If TAG_REACHABLE is absent, reachable stays false.
                this.setReachable(rawObj.getBoolean(TAG_REACHABLE));
            }
            catch (JSONException e)
            {

            }
            try
            {
                this.setVisible(rawObj.getBoolean(TAG_VISIBLE));
            }
            catch (JSONException e)
            {

            }
            try
            {
                // If TAG_PROTOCOL_TYPE is absent, protocolType keeps its initial -1.
                this.setProtocolType(rawObj.getInt(TAG_PROTOCOL_TYPE));
            }
            catch (JSONException e)
            {

            }
            try
            {
                jArrayStatus = rawObj.getJSONArray(TAG_STATUS);
            }
            catch (JSONException e)
            {
                jArrayStatus = null;
            }
            try
            {
                // iconString stays null when the key is absent, which later resolves to NODEVICE.
                iconString=rawObj.getString(TAG_STANDARD_ICON);
            }
            catch (JSONException e)
            {

            }

            try
            {
                // A fresh list is created before any read, so a missing capability section still
                // leaves an empty list, not the previous one.
                this.capabilities = new LYT_CapabilitiesList();

                // All three arrays are fetched before any loop runs. If any of the four lookups
                // fails, no capability at all is added.
                JSONObject jcapabilitylist = rawObj.getJSONObject("TAG_CAPABILITY_LIST");
                JSONArray jinput = jcapabilitylist.getJSONArray("TAG_INPUT");
                JSONArray joutput = jcapabilitylist.getJSONArray("TAG_OUTPUT");
                JSONArray jproto = jcapabilitylist.getJSONArray("TAG_PROTOCOL");

                // create lists of capabilities
                int i;
                // Input entries get a second chance through createFromJSON when the constructor
                // throws.
                for(i = 0; i < jinput.length(); i++)
                {
                    JSONObject jcap = jinput.getJSONObject(i);
                    LYT_CapabilityObj c = null;
                    try
                    {
                        c = new LYT_CapabilityObj(jcap);
                    }
                    catch (JSONException e)
                    {

                    }
                    if(c== null)
                    {
                        c = LYT_CapabilityObj.createFromJSON(jcap);
                    }
                    this.capabilities.addCapability(c);
                }
                // Output and protocol entries have no fallback. A failing entry jumps to the outer
                // catch, so the entries already added stay and all later ones are dropped. For
                // example, with three outputs where the second fails, every input and the first
                // output remain, and no protocol entry is read.
                for(i = 0; i < joutput.length(); i++)
                    {
                        JSONObject jcap = joutput.getJSONObject(i);
                        LYT_CapabilityObj c = new LYT_CapabilityObj(jcap);
                        this.capabilities.addCapability(c);
                    }
                for(i = 0; i < jproto.length(); i++)
                    {
                        JSONObject jcap = jproto.getJSONObject(i);
                        LYT_CapabilityObj c = new LYT_CapabilityObj(jcap);
                        this.capabilities.addCapability(c);
                    }

            }
            catch (JSONException e)
            {

            }
            try
            {
                // The ID key comes from the versioned tags chosen at the top. If it is absent, the
                // ID set by the base class is kept.
                setID(rawObj.getInt(vpt.TAG_ID));
            }
            catch (JSONException e)
            {

            }

            try
            {
                // If the key is absent, moduleInfo stays null and getModuleInfo returns null.
                this.moduleInfo = rawObj.getString(TAG_MODULE_INFO);
            }
            catch (JSONException e)
            {

            }
            try
            {
                // If the key is absent, moduleDescr keeps its empty-string default, so
                // getModuleDescription never sees null from this path.
                this.moduleDescr = rawObj.getString(TAG_MODULE_DESCRIPTION);
            }
            catch (JSONException e)
            {

            }
        }
        //テキスト文字列からアイコンを判別
        this.icon = EStandardIcon.getIcon(iconString);
    }

    /**
     *プロトコールタイプが格納されています
     */
    private int protocolType=-1;
    /**
     * Returns -1 until a protocol type has been read or set.
     */
    @Override
    public int getProtocolType() {
        return protocolType;
    }

    /**
     * プロトコールタイプをセットするメソッド
     */
    public  void setProtocolType(int protocolType)
    {
        this.protocolType=protocolType;
    }


    /**
     * 標準アイコンの詳細を設定する関数
     * @param jprog ENTITYのJSonObject
     * @param icon アイコンの名前
     */
    public static void setStandardIcon(JSONObject jprog,EStandardIcon icon)
    {
        // Writes into a JSON object, not into this instance. The icon only takes effect when an
        // entity is built from that object. For example, passing SWITCH stores "switch", which
        // getIcon maps back to SWITCH. A null argument makes this a no-op.
        if(jprog== null || icon == null)
            return;
        try
        {
            jprog.put(TAG_STANDARD_ICON,icon.getValue());
        }
        catch (JSONException e)
        {

        }
    }

    /**
     * モジュール情報を設定する関数
     */
    public static void setModuleInfo(JSONObject jprog,String moduleInfo)
    {
        // Like setStandardIcon, this changes only the JSON object; moduleInfo of an existing
        // instance is untouched.
        if(jprog== null || moduleInfo == null)
            return;
        try
        {
            jprog.put(TAG_MODULE_INFO, moduleInfo);
        }
        catch (JSONException e)
        {

        }
    }

    //標準的な機器アイコンの定義

    public static enum EStandardIcon
    {

        /**標準アイコンタイプ*/
        NODEVICE("unknown",R.string.unknown_dev,R.drawable.unknown_dev	),
        /**標準アイコンタイプ*/
        SWITCH("switch",R.string.z_switch,R.drawable.generic_switch_x	),
        /**標準アイコンタイプ*/
        MOTION_SENSOR("motion",R.string.motion_detector,R.drawable.motion_detector_x),
        /**標準アイコンタイプ*/
        SMOKE_DETECTOR("smoke",R.string.smoke_detector,R.drawable.smoke_detector_x),
        /**標準アイコンタイプ*/
        CO_DETECTOR("co",R.string.co_detector,R.drawable.smoke_co2),
        /**標準アイコンタイプ*/
        THERMOSTAT("temperature",R.string.temperature_sensor,R.drawable.temperature_sensor),
        NEST("nest",R.string.nest_green,R.drawable.nest_icon),;

        /**
         * The text stored under TAG_STANDARD_ICON. getIcon matches it exactly and
         * case-sensitively, and the first equal constant wins.
         */
        String value;
        /**
         * Drawable resource id shown for this icon.
         */
        int gres;
        /**アイコンの説明文*/
        String description;

        public String getValue()
        {
            return value;
        }
        public String getDescription()
        {
            return description;
        }
        public int getGres()
        {
            return gres;
        }
        EStandardIcon(String value,int description,int drawableResource)
        {
            this.value = value;
            gres = drawableResource;
            // The string is resolved once per constant at enum initialisation, so the text follows
            // the locale active at first use and requires LytApplication's context to be available
            // then.
            this.description =LytApplication.getAppContext().getString( description);
        }
        /**
         * A null or unmatched value yields NODEVICE, so a miss is never reported as an error. For
         * example, "Switch" with a capital letter returns NODEVICE, because equals is
         * case-sensitive.
         */
        static EStandardIcon getIcon(String value)
        {
            EStandardIcon rVal = NODEVICE;
            if(value== null)
                return rVal;
            for(EStandardIcon temp : EStandardIcon.values())
                if(temp.value.equals(value))
                    return temp;
            return rVal;
        }
    }
    /**
     * getter
     */
    public EStandardIcon getIcon()
    {
        return icon;
    }
    String moduleInfo;
    EStandardIcon icon;
    public String getModuleInfo()
    {
        // Returns a new String object, or null when no module info was read.
        return moduleInfo == null ? null : new String(moduleInfo);
    }

    /**
     * 外部モジュールの標準ステータス。
     * ステータスはJSONのセクションで表現されます：status : JSONObject with sections
     *
     */
    public static enum ESTANDARD_STATUS
    {

        /**スタンダードスタータス*/
        ALARMED("ALARMED"),
        /**スタンダードスタータス*/
        IS_ON("IS_ON"),
        /**スタンダードスタータス*/
        THREE_STATES("3_STATES"),
        /**スタンダードスタータス*/
        COLOR_STATE("COLOR_STATE"),
        /**スタンダードスタータス*/
        MEASURES("MEASURES"),
        /**スタンダードスタータス*/
        BOOLEAN_STATUS("BOOLEAN_STATUS");

        /**
         * The JSON key for this status. It can differ from the constant name; THREE_STATES uses
         * "3_STATES".
         */
        String protocol_tag;
        ESTANDARD_STATUS(String protocol_tag)
        {
            this.protocol_tag= protocol_tag;
        }
        String getTag()
        {
            return new String(protocol_tag);
        }
    }

    /**
     * JSONオブジェクト内に指定されたステータス情報が存在する場合、trueを返します。 <br>
     */
    public static boolean hasStatusInfo(ESTANDARD_STATUS es,JSONObject jStatus)
    {
        // Tests only whether the key is present, not its type or value. It is the way to tell an
        // absent flag from a stored false, since the boolean getters return false in both cases.
        boolean bRet = false;
        if(jStatus== null || es== null)
            return bRet;
        bRet = jStatus.has(es.getTag());
        return bRet;
    }
    /**
     * ステータスの「ALARMED」の値を返します。取得できない場合はfalse。
     */
    public static boolean isAlarmed(JSONObject jStatus)
    {
        boolean bRet = false;
        if(jStatus== null)
            return bRet;
        try
        {
            bRet = jStatus.getBoolean(ESTANDARD_STATUS.ALARMED.getTag());
        }
        catch (JSONException e)
        {

        }
        return bRet;
    }
    /**
     * ステータスの「MEASURES」配列を返します。<br>
     * jStatusがnullの場合は空の配列、配列が取得できない場合はnull。
     */
    public static JSONArray getMeasures(JSONObject jStatus)
    {
        // Null and missing are handled differently: a null jStatus gives an empty array, while a
        // missing or non-array MEASURES key gives null.
        JSONArray rVal = new JSONArray();
        if(jStatus== null)
            return rVal;
        rVal =null;
        try
        {
            rVal =jStatus.getJSONArray(ESTANDARD_STATUS.MEASURES.getTag());
        }
        catch (JSONException e)
        {

        }
        return rVal;
    }
    /**
     * getMeasures（）関数で取得した測定値のJSONObjectを分解します。<br>
     * 取得できない場合はnull。<br>
     * string [0] // label<br>
     * string [1] // value<br>
     * string [2] // unit<br>
     */
    public static String[] getMeasure(JSONObject jObj)
    {
        // jObj must not be null. All three keys are required, and any one missing turns the whole
        // result into null rather than a partial array.
        String [] values = new String[3];
        try
        {
            values[0] = jObj.getString("label");
            values[1] = jObj.getString("value");
            values[2] = jObj.getString("unit");
        }
        catch (JSONException e)
        {
            values = null;
        }
        return values;
    }
    /**
     * 測定値を配列に追加します。<br>
     */
    public static JSONArray addMeasure(JSONArray ja, String label, String value,String unit)
    {

        // The entry is appended to the caller's array in place, or to a new array when the caller
        // has none; the array that holds it is returned.
        JSONArray array =ja;
        if(array== null)
            array =new JSONArray();
        try
        {
            JSONObject jvalue = new JSONObject();
            jvalue.put("label",label);
            jvalue.put("value",value);
            jvalue.put("unit",unit);
            // For example, addMeasure(null, "Temp", "21.5", "C") returns a new one-element array
            // holding {label: Temp, value: 21.5, unit: C}. With org.json, a null label, value or
            // unit leaves that key out, so getMeasure later returns null for the entry.
            array.put(jvalue);
        }
        catch (JSONException e)
        {

        }
        return array;
    }


    /**
     * Replaces any existing MEASURES entry. With org.json, a null ja removes the key instead.
     */
    public static void setMeasures(JSONObject jobj ,JSONArray ja)
    {
        if(jobj!= null)
            try
            {
                jobj.put(ESTANDARD_STATUS.MEASURES.getTag(),ja);
            }
            catch (JSONException e)
            {

            }
    }
    /**
     * ステータスの「COLOR_STATE」の値を返します。取得できない場合は空文字列。
     */
    public static String getColorState(JSONObject jStatus)
    {
        // Returns the empty string both when jStatus is null and when the key is missing.
        String rVal = "";
        if(jStatus== null)
            return rVal;
        try
        {
            rVal = jStatus.getString(ESTANDARD_STATUS.COLOR_STATE.getTag());
        }
        catch (JSONException e)
        {

        }
        return rVal;
    }
    /**
     * With org.json, a null color removes the COLOR_STATE key.
     */
    public static void setColorState(JSONObject jStatus,String color)
    {
        if(jStatus== null)
            return;
        try
        {
            jStatus.put(ESTANDARD_STATUS.COLOR_STATE.getTag(),color);
        }
        catch (JSONException e)
        {

        }
    }

    /**
     * ステータスの「3_STATES」の値を返します。
     * @return 見つかっていない場合は空文字列
     */
    public static String getCurrentFrom3State(JSONObject jStatus)
    {
        // The empty string stands for both a missing key and a null status object; hasStatusInfo
        // separates the two cases.
        String rVal = "";
        if(jStatus== null)
            return rVal;
        try
        {
            rVal = jStatus.getString(ESTANDARD_STATUS.THREE_STATES.getTag());
        }
        catch (JSONException e)
        {

        }
        return rVal;
    }
    /**
     * ステータスに「3_STATES」の値を設定します。
     */
    public static void setCurrent3State(JSONObject jStatus,String value)
    {
        if(jStatus== null)
            return;
        try
        {
            jStatus.put(ESTANDARD_STATUS.THREE_STATES.getTag(),value);
        }
        catch (JSONException e)
        {

        }
    }
    /**
     * ステータスの「IS_ON」の値を返します。取得できない場合はfalse。
     */
    public static boolean isOn(JSONObject jStatus)
    {
        // Returns false for a missing or non-boolean IS_ON, the same as for a stored false.
        boolean bRet = false;
        if(jStatus== null)
            return bRet;
        try
        {
            bRet = jStatus.getBoolean(ESTANDARD_STATUS.IS_ON.getTag());
        }
        catch (JSONException e)
        {

        }
        return bRet;
    }
    /**
     * ステータスの「BOOLEAN_STATUS」の値を返します。取得できない場合はfalse。
     */
    public static boolean getBooleanStatus(JSONObject jStatus)
    {
        boolean bRet = false;
        if(jStatus== null)
            return bRet;
        try
        {
            bRet = jStatus.getBoolean(ESTANDARD_STATUS.BOOLEAN_STATUS.getTag());
        }
        catch (JSONException e)
        {

        }
        return bRet;
    }
    /**
     * ステータスに「ALARMED」の値を設定します。
     */
    public static void setAlarmed(JSONObject jStatus,boolean value)
    {
        // Overwrites any earlier ALARMED value. isAlarmed reads the same key.
        if(jStatus== null)
            return;
        try
        {
            jStatus.put(ESTANDARD_STATUS.ALARMED.getTag(),value);
        }
        catch (JSONException e)
        {

        }
    }
    /**
     * ステータスに「IS_ON」の値を設定します。
     */
    public static void setIsOn(JSONObject jStatus,boolean value)
    {
        if(jStatus== null)
            return;
        try
        {
            jStatus.put(ESTANDARD_STATUS.IS_ON.getTag(),value);
        }
        catch (JSONException e)
        {

        }
    }
    /**
     * ステータスに「BOOLEAN_STATUS」の値を設定します。
     */
    public static void setBooleanStatus(JSONObject jStatus,boolean value)
    {
        if(jStatus== null)
            return;
        try
        {
            jStatus.put(ESTANDARD_STATUS.BOOLEAN_STATUS.getTag(),value);
        }
        catch (JSONException e)
        {

        }
    }





////////////////////////////////////////////////////////////
    //reachable
    private boolean reachable;

    /**
     * Getter
     */
    public boolean isReachable() {
        // Defaults to false when TAG_REACHABLE was missing at construction.
        return reachable;
    }


    /**
     * Setter
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }


    //////////////////////////////////////////////////////////
    //visible
    private boolean visible = false;

    /**
     * Getter
     */
    public boolean isVisible() {
        // Defaults to false when TAG_VISIBLE was missing at construction.
        return visible;
    }

    /**
     * Setter
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    //////////////////////////////////////////////////////////
    //description
    String moduleDescr ="";

    /**
     * Getter
     */
    public String getModuleDescription() {
        // Returns a new String each call. The field starts as "" and is only replaced by a
        // successful getString, which does not return null.
        return new String(moduleDescr);
    }

    /**
     * Setter
     */
    public static void setModuleDescription(JSONObject jprog, String moduleDescr)
    {
        // Despite its name, this writes into a JSON object, not into this instance. The
        // constructor reads the value back from TAG_MODULE_DESCRIPTION. A null argument makes it a
        // no-op.
        if(jprog== null || moduleDescr== null)
            return;
        try
        {
            jprog.put(TAG_MODULE_DESCRIPTION, moduleDescr);
        }
        catch (JSONException e)
        {

        }
    }

}//class end
