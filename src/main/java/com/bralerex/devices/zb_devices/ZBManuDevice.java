/*
 * Base class for manufacturer-specific ZigBee device wrappers, each attached to one
 * ZB_RemoteDevice parent and listening to it. The nested enum pairs a numeric manufacturer type
 * with a model-id string and a factory. createZBManueDevice looks up a type, builds the matching
 * wrapper, and turns any failure into null. The constructor stores the parent once and registers
 * the wrapper as its listener, and the other instance methods delegate to that parent. Listener
 * callbacks default to doing nothing.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.bralerex.netcommand.zb.ZBBaseCommand;

import java.lang.reflect.InvocationTargetException;

public abstract class ZBManuDevice implements ZB_RemoteDevice.ZBRemoteDeviceListener {

    public static boolean isFullAdded = false;

    private ZB_RemoteDevice mParent;

    /**
     * Base value of the type numbering. UNKNOWN_DEV equals it (0x20000000 is 536870912), and each
     * device constant below is this base plus a small offset; for example NETVOX_Z809A is
     * 536870913, base + 1.
     */
    public final static int MANU_DEVICE_TYPE_ZB = 0x20000000;

    public final static int UNKNOWN_DEV = 536870912;

    // Yifang Device.
    public final static int YIFANG_GAS_DETECTOR = 536870937;
    public final static int YIFANG_SH320 = 536870932;
    public final static int YIFANG_SH360 = 536870933;
    public final static int YIFANG_SH650 = 536870934;
    public final static int YIFANG_SH665 = 536870935;
    public final static int YIFANG_WATERSENSOR = 536870936;

    //RicisungElectronic Device.
    public final static int RICISUNG_PLUG = 536870953;

    //Netvox Device.
    public final static int NETVOX_Z809A = 536870913;
    public final static int NETVOX_Z800F = 536870914;
    public final static int NETVOX_Z716A = 536870915;
    public final static int NETVOX_Z302E = 536870916;
    public final static int NETVOX_Z01C = 536870917;
    public final static int NETVOX_Z02C = 536870918;

    // Philips Device.
    public final static int PHILIPS_LIGHT_STRIPS = 536870919;
    public final static int PHILIPS_HUE = 536870919;
    public final static int PHILIPS_HUE_NEW = 536870919;
    public final static int PHILIPS_HUE_V3 = 536870919;
    public final static int PHILIPS_LIGHT_STRIPS_NEW = 536870919;

    //Lede
    public final static int LEDE_LAMP = 536870954;

    // LOCO Device.
    public final static int IR_858ZB = 536870921;
    public final static int SK_200ZB = 536870922;
    public final static int RL804RZB = 536870923;

    //OR Device
    public final static int OR_SHS_5230ZB = 536870924;
    
    public final static int BITRONHOME_90201021 = 536870943;
    public final static int BITRONHOME_90201022 = 536870944;
    public final static int BITRONHOME_90201023 = 536870945;
    public final static int BITRONHOME_90201024 = 536870946;
    public final static int BITRONHOME_90201025 = 536870947;
    public final static int BITRONHOME_90201026 = 536870948;
    public final static int BITRONHOME_90201027 = 536870949;
    public final static int BITRONHOME_90201028 = 536870950;
    public final static int BITRONHOME_90201029 = 536870951;

    /**
     * Returns the wrapper built for manutype with parent as its owner. It returns null when no
     * entry matches, when the matching entry has no factory, or when building throws. Exceptions
     * are swallowed here, so callers must check for null rather than catch.
     */
    static ZBManuDevice createZBManueDevice(int manutype, ZB_RemoteDevice parent) {
        ZBManuDevice manuDevice = null;
        try {
            manuDevice = ZBManuDeviceInfo.createDevice(manutype, parent);
        } catch (Exception e) {
            manuDevice = null;
        }
        return manuDevice;
    }


    /**
     * Subclass hook that initialises the wrapper's controls. The subclasses in this package ignore
     * hasEndPoint and run the same setup that onEndpointAdded runs.
     */
    protected abstract void prepare(boolean hasEndPoint);

    /**
     * Binds the parent only once; any later call is ignored while mParent is set. The field must
     * be assigned before registZBRemoteDeviceListener runs, because that method reaches the parent
     * through mParent. A null parent leaves the field null, and the registration then throws
     * NullPointerException.
     */
    public void setParent(ZB_RemoteDevice parent){
        if(mParent == null){
            mParent = parent;
            registZBRemoteDeviceListener(this);
        }
    }

    /**
     * Subclass constructors run their own setup only after this returns, so the wrapper is already
     * registered with its parent before its controls exist.
     */
    protected ZBManuDevice(ZB_RemoteDevice parent){
        setParent(parent);
    }

    /**
     * Asks the parent for the endpoint with this id on every call; nothing is cached in the
     * wrapper.
     */
    public final ZBEndpoint findEndpoint(byte epID){
        return mParent.getEndpoint(epID);
    }

    /**
     * Registry mapping manufacturer type numbers to a model id and a factory. Both lookups scan
     * values() in declaration order and stop at the first match. Where several entries share a
     * type, as the Bitronhome 90201021 pair and the Philips group do, only the earliest declared
     * entry is used.
     */
    public enum ZBManuDeviceInfo{
        /**
         * Fallback entry whose type getManuType returns when nothing matches. Its null factory
         * makes createDevice return null for UNKNOWN_DEV.
         */
        ZB_UNKNOW_DEV( UNKNOWN_DEV, null, null),
        ZB_YIFANG_GAS_DETECTOR(YIFANG_GAS_DETECTOR,new byte[]{},new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifangGasDetector(parent);
            }
        }),
        ZB_LEDE_LAMP( LEDE_LAMP, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbLedeLamp(parent);
            }
        }),
        
        RICISUNG_PLUG_7AB9( RICISUNG_PLUG, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbRicisung7AB9_plug(parent);
            }
        }),
        
        ZB_BITRONHOME_90201021( BITRONHOME_90201021, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201021(parent);
            }
        }),
        ZB_BITRONHOME_90201021A( BITRONHOME_90201021, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201021(parent);
            }
        }),
        ZB_BITRONHOME_90201022( BITRONHOME_90201022, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201022(parent);
            }
        }),
        ZB_BITRONHOME_90201023( BITRONHOME_90201023, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201023(parent);
            }
        }),
        ZB_BITRONHOME_90201024( BITRONHOME_90201024, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201024(parent);
            }
        }),
        ZB_BITRONHOME_90201025( BITRONHOME_90201025, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201025(parent);
            }
        }),
        ZB_BITRONHOME_90201026( BITRONHOME_90201026, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201026(parent);
            }
        }),
        ZB_BITRONHOME_90201027( BITRONHOME_90201027, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201027(parent);
            }
        }),
        ZB_BITRONHOME_90201028( BITRONHOME_90201028, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201028(parent);
            }
        }),
        ZB_BITRONHOME_90201029( BITRONHOME_90201029, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbBitronhome90201029(parent);
            }
        }),
        
        ZB_YIFANG_SH320(YIFANG_SH320,new byte[]{},new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifangSH320(parent);
            }
        }),
        ZB_YIFANG_SH360(YIFANG_SH360,new byte[]{},new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifangSH360(parent);
            }
        }),
        ZB_YIFANG_SH650(YIFANG_SH650,new byte[]{},new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifangSH650(parent);
            }
        }),
        ZB_YiFang_PIR(YIFANG_SH665,new byte[]{},new INewCreater() {
            @Override
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifang_PIR_SH665(parent);
            }
        }),
        ZB_YiFang_WATERSENSOR(YIFANG_WATERSENSOR,new byte[]{},new INewCreater() {
            @Override
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbYifangWaterSensor(parent);
            }
        }),
        ZB_NETVOX_809A( NETVOX_Z809A, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZ809A(parent);
            }
        }),
        ZB_NETVOX_800F( NETVOX_Z800F, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZ800F(parent);
            }
        }),
        ZB_NETVOX_716A( NETVOX_Z716A, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZ716A(parent);
            }
        }),
        ZB_NETVOX_Z302E(NETVOX_Z302E, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZ302E(parent);
            }
        }),
        ZB_NETVOX_Z01C(NETVOX_Z01C, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZB01C(parent);
            }
        }),
        ZB_NETVOX_Z02C(NETVOX_Z02C, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZB02C(parent);
            }
        }),

        ZB_PHILIPS_HUE( PHILIPS_HUE, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdPhilipsHue(parent);
            }
        }),
        ZB_PHILIPS_LIGHT_STRIPS( PHILIPS_LIGHT_STRIPS, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdPhilipsHue(parent);
            }
        }),
        ZB_PHILIPS_HUE_NEW( PHILIPS_HUE_NEW, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdPhilipsHue(parent);
            }
        }),

        ZB_PHILIPS_HUE_V3( PHILIPS_HUE_V3, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdPhilipsHue(parent);
            }
        }),
        ZB_PHILIPS_LIGHT_STRIPS_NEW( PHILIPS_LIGHT_STRIPS_NEW, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdPhilipsHue(parent);
            }
        }),

        ZB_IR_858ZB( IR_858ZB, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdIR858ZB(parent);
            }
        }),

        /**
         * Maps SK_200ZB to the ZbNetvoxZ809A wrapper, so these two types build the same class.
         */
        ZB_SK_200ZB( SK_200ZB, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbNetvoxZ809A(parent);
            }
        }),

        ZB_RL804RZB( RL804RZB, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdRL804RZB(parent);
            }
        }),
        
        ZB_OR_SHS_5230ZB( OR_SHS_5230ZB, new byte[]{}, new INewCreater() {
            public ZBManuDevice createDevice(ZB_RemoteDevice parent) {
                return new ZbMdZbOrshs5230ZB(parent);
            }
        }),
       
        ;

        /**
         * Builds the wrapper for this entry; it is null only for ZB_UNKNOW_DEV.
         */
        private INewCreater creater;
        /**
         * Model id decoded from the constructor's byte array, or the placeholder "unknow" when
         * that array is null or empty. Every entry declared above passes null or an empty array.
         */
        private String modelId;
        public int mType;

        /**
         * manutype:the type of device which can not give out itself's modelid or devid;
         * modelid:the byte array which is ZB device's manufactory parm;
         */
        private ZBManuDeviceInfo(int manutype, byte[] modelid, INewCreater creater){
            mType = manutype;
            this.creater = creater;
            if(modelid != null && modelid.length>0)
                modelId = new String(modelid);
            else
                modelId = "unknow";
        }

        /**
         * Reverse lookup from a raw model id. It decodes the bytes with the platform default
         * charset and returns the type of the first entry whose modelId equals the result, or
         * UNKNOWN_DEV's type if none does. A null id throws NullPointerException from the String
         * constructor.
         */
        public static int getManuType(byte[] id){
            Log.v("", "ZBManuDevice getManuType");
            String strId = new String(id);
            Log.v("","manutype stiring is "+strId);
            for(ZBManuDeviceInfo value:ZBManuDeviceInfo.values()){
                if(value.modelId.equals(strId)){
                    return value.mType;
                }
            }
            return ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType;
        }

        /**
         * Finds the first entry whose mType equals manutype and runs its factory with obs[0] cast
         * to ZB_RemoteDevice. An empty obs throws ArrayIndexOutOfBoundsException, and a first
         * argument that is not a device throws ClassCastException. createZBManueDevice catches
         * both.
         */
        public static ZBManuDevice createDevice(int manutype,Object ... obs) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {

            for(ZBManuDeviceInfo value:ZBManuDeviceInfo.values()){
                if(value.mType == manutype){
                	Log.v("", "ZBManuDevice createDevice");
                    if(value.creater != null){
                        return value.creater.createDevice((ZB_RemoteDevice) obs[0]);
                    }
                    // A matched entry without a factory ends the search here instead of trying
                    // later entries with the same type.
                    return null;
                }
            }
            return null;
        }

        /**
         * Per-entry factory, implemented by the anonymous classes in the constants above.
         */
        private static interface INewCreater{
            public ZBManuDevice createDevice(ZB_RemoteDevice parent);
        }
    }

    /**
     * The empty listener callbacks let subclasses override only the events they handle.
     */
    @Override
    public void onConnected() {

    }

    /**
     * Delegates to the parent; the wrapper stores no type of its own.
     */
    public int getManuType(){
        return mParent.getManuType();
    }

    public ZB_RemoteDevice getParent(){
        return mParent;
    }

    /**
     * These four methods forward listener registration and removal to the parent. They need
     * mParent set, which the constructor guarantees for a non-null parent.
     */
    public void registZBRemoteDeviceListener(ZB_RemoteDevice.ZBRemoteDeviceListener listener){
        mParent.registRemoteDeviceListener(listener);
    }
    public void removeZBRemoteDeviceListener(ZB_RemoteDevice.ZBRemoteDeviceListener listener){
        mParent.removeRemoteDeviceListener(listener);
    }
    public void registZBRemoteDeviceReadRspListener(ZB_RemoteDevice.ZBRemoteDeviceReadRspListener listener){
        mParent.registRemoteDeviceReadRspListener(listener);
    }
    public void removeZBRemoteDeviceReadRspListener(ZB_RemoteDevice.ZBRemoteDeviceReadRspListener listener){
        mParent.removeRemoteDeviceReadRspListener(listener);
    }

    @Override
    public void onBindStart(ZBEndpoint ep, int bindId) {

    }

    public void onBindStop(ZBEndpoint ep, int bindId,boolean issucess) {

    }

    /**
     * Only logs the event; a subclass that needs incoming commands must override this.
     */
    @Override
    public void onReceivedData(ZBEndpoint ep, ZBBaseCommand command, int status) {
    	Log.v("", "onReceivedData");
    }

    /**
     * Empty by default; the Bitronhome subclasses override it to rerun their control setup.
     */
    public void onEndpointAdded(ZBEndpoint ep){

    }
}
