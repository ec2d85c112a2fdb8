/*
 * Decodes version 3 meter reports and builds meter get and supported-get requests on top of
 * ZwMeterCmdCtrlV2. requestMeterInfoV2 sends a get for one scale and remembers it in
 * mSetScaleType, which equals compares. onParserCommand turns each report into a MeterNode holding
 * value, delta time and previous value, keeps it as the current node and hands it to
 * storeMeterNode. A supported report only updates meterSptType, which getMeterSupportType reads
 * back. The scale is three bits taken from two header bytes, so it ranges from 0 to 7.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public  class ZwMeterCmdCtrlV3 extends ZwMeterCmdCtrlV2 {
    /**
     * Scale codes as returned by getScale; only meter type 1 maps them to unit labels in
     * getScaleString.
     */
    public static final int SCALE_kWh = 0x00;
    public static final int SCALE_kVAh = 0x01;
    public static final int SCALE_WATT = 0x02;
    public static final int SCALE_PULSE = 0x03;
    public static final int SCALE_VOLT = 0x04;
    public static final int SCALE_AMPERE = 0x05;
    public static final int SCALE_POWER_FACTOR = 0x06;
    /**
     * Scale last asked for by requestMeterInfoV2; equals compares it, so two controls that differ
     * only in requested scale are not equal.
     */
    protected int   mSetScaleType;
    /**
     * Supported-types byte from the last supported report with bit 0x10 cleared; it stays 0 until
     * such a report arrives.
     */
    protected int  meterSptType;

    /**
     * Meter reading for this version; it keeps its own copies of delta time, previous value and
     * scale in addition to passing them to the parent node.
     */
    public  class MeterNode extends ZwMeterCmdCtrlV2.MeterNode {

        private int deltaTime;
        private float preValue;
        private int scale;
        /**
         * Empty node used as the current node before any report is parsed; its own fields stay
         * zero.
         */
        protected MeterNode(){
        	super();
        }
        protected MeterNode(byte meterType, int precision,int scale,int size,
                         float value,int deltaTime,float preValue){
            super(meterType, precision, scale,size, value,deltaTime, preValue);
            this.deltaTime = deltaTime;
            this.preValue = preValue;
            this.scale = scale;

        }
        @Override
        public int getRateType() {
            // The stored type-and-rate byte is passed to the enclosing control's getRateType; as
            // an inner class, a node exists only alongside a control instance.
            return ZwMeterCmdCtrlV3.this.getRateType(meterType);
        }

        @Override
        public int getDeltaTime() {
            return deltaTime;
        }

        @Override
        public float getPreValue() {
            return preValue;
        }

        @Override
        public byte getMeterType() {
            // meterType holds the meter type plus rate bits (masked to 0x7F on parse); the outer
            // class splits them, getMeterAndRateType returns the raw byte.
            return ZwMeterCmdCtrlV3.this.getMeterType(meterType);
        }

        @Override
        public byte getMeterAndRateType() {
            return meterType;
        }
        /**
         * Maps meter type and scale to a unit label: type 1 knows scales 0 to 6, types 2 and 3
         * share cubic meters and cubic feet, and type 3 adds US gallons. Any other pair, including
         * scale 7 from getScale, gives an empty string.
         */
        @Override
        public String getScaleString() {
            switch(getMeterType()){
            case 0x01:
                switch(scale){
                case SCALE_kWh:
                    return "kWh";
                case SCALE_kVAh:
                    return "kVAh";
                case SCALE_WATT:
                    return "W";
                case SCALE_PULSE:
                    return "Pulse count";
                case SCALE_VOLT:
                    return "V";
                case SCALE_AMPERE:
                    return  "A";
                case SCALE_POWER_FACTOR:
                    return "Power Factor";
                default:
                    break;
                }
                break;
            case 0x02:
                switch (scale) {
                case 0x00:
                    return "Cubic meters";
                case 0x01:
                    return "Cubic feet";
                default:
                    break;
                }
                break;
            // Case 3 has no break of its own but falls into default, which only breaks, so
            // unmatched scales still end at the empty string.
            case 0x03:
                switch(scale){
                case 0x00:
                    return "Cubic meters";
                case 0x01:
                    return "Cubic feet";
                case 0x02:
                    return "US gallons";
                default:
                    break;
                }
            default:
                break;
            }
            return "";
        }
    }

    /**
     * Starts as an empty node so findCurrentMeterNode returns a node, not null, before the first
     * report; each parsed report replaces it.
     */
    private MeterNode mCurrentNode = new MeterNode();
    /**
     * The scale goes into bits 3 to 5 of the single payload byte: SCALE_WATT (2) shifted by 3
     * gives 0x10.
     */
    public void requestMeterInfoV2(int scaleType){
    	this.mSetScaleType = scaleType; 
        this.setPacket(METER_GET_V3, ByteUtils.getByte(scaleType << 3));
    }

    public void requestMeterSupportType(){
        this.setPacket(METER_SUPPORTED_GET_V3);
    }

    public int getMeterSupportType(){
        return this.meterSptType;
    }

    @Override
    public ZwMeterCmdCtrlV3.MeterNode findCurrentMeterNode() {
        return mCurrentNode;
    }
    /**
     * Nodes stored by onParserCommand here are this class's MeterNode, which the cast relies on.
     */
    public  ZwMeterCmdCtrlV3.MeterNode findMeterNode(int meterScale){
        return ( ZwMeterCmdCtrlV3.MeterNode)super.findMeterNode(meterScale);
    }

    /**
     * The low two bits come from bits 3 and 4 of data[1], and bit 2 comes from bit 7 of data[0];
     * masking after the shift undoes sign extension. Example: data[0] 0x81 and data[1] 0x0A give 1
     * | 4 = 5, SCALE_AMPERE.
     */
    protected int getScale(byte[] data){
        return (data[1] >> 3 & 0x3) | ((data[0] >> 7) & 0x01) << 2;
    }

    /**
     * Returns true for a meter report that passes the length checks or for a non-empty supported
     * report; every other frame returns false without changing state.
     */
    protected boolean onParserCommand(int version, byte method, byte[] data) {
        boolean ret = false;
        if(METER_REPORT_V3 == method){
            if(data.length < 2){
                return false;
            }
            final  int precision = getPrecision(data[1]);
            final int scale = getScale(data);
            // Only sizes 1, 2 and 4 are length-checked and decoded below; any other size skips
            // both the check and the switch, so the stored node has level, delta time and previous
            // value all zero.
            final  int size = getSize(data[1]);
            // header (2 bytes) + value (size bytes) + delta time (2 bytes)
            if((size == 1 || size == 2 || size == 4) && data.length < 4 + size){
                return false;
            }
            // Raw integers are divided by 10 to the power of the precision: raw 1234 with
            // precision 2 gives 12.34.
            float c = (float)Math.pow(10,precision);
            // fields are read from the end: previous value (optional), delta time, value
            int index = data.length;
            float level = 0;
            float pre_level = 0;
            int deltaTime = 0;
            switch(size){
              case 1: {
              	// Length 6 is the full frame with a previous value (2 + 1 + 2 + 1); any other
              	// length is read as having none.
              	if(6 == index){
                      pre_level = ((float) ByteUtils.getInteger(data[--index])) / c;
          		}
              	else
              		pre_level = 0;
                  // Array elements are evaluated left to right, so each array holds the bytes in
                  // reverse wire order, here data[4] then data[3] for a 5-byte frame.
                  byte[] bytes1 = new byte[]{data[--index],data[--index]};
                  deltaTime = ByteUtils.getInteger(bytes1);
                  level = ((float) ByteUtils.getInteger(data[--index])) / c;
                  break;
              }
              case 2: {
              	// Length 8 is 2 + 2 + 2 + 2; without the previous value the frame is 6 bytes, with
              	// delta time at data[4..5] and the value at data[2..3].
              	if(8 == index){
                      byte[] bytes = new byte[]{data[--index],data[--index]};
                      pre_level = ((float) ByteUtils.getInteger(bytes)) / c;
          		}
              	else
              		pre_level = 0;
                  byte[] bytes1 = new byte[]{data[--index],data[--index]};
                  deltaTime = ByteUtils.getInteger(bytes1);
                  byte[] bytes2 = new byte[]{data[--index],data[--index]};
                  level = ByteUtils.getInteger(bytes2)/c;
                  break;
              }
              case 4: {
              	// Length 12 holds a 4-byte previous value at data[8..11]; otherwise delta time is
              	// at data[6..7] and the value at data[2..5].
              	if(12 == index){
                      byte[] bytes = new byte[]{data[--index],data[--index],data[--index],data[--index]};
                      pre_level = ((float) ByteUtils.getInteger(bytes)) / c;
          		}
              	else
              		pre_level = 0;
                  byte[] bytes2 = new byte[]{data[--index],data[--index]};
                  deltaTime = ByteUtils.getInteger(bytes2);
                  byte[] bytes1 = new byte[]{data[--index],data[--index],data[--index],data[--index]};
                  level = ByteUtils.getInteger(bytes1)/c;
                  break;
              }
            }
            // Bit 7 of data[0] is already used as scale bit 2 by getScale, so it is masked out of
            // the type byte.
            mCurrentNode = new MeterNode((byte)(data[0] & 0x7F), precision,scale, size,level,deltaTime,pre_level);
            this.storeMeterNode(mCurrentNode);
            ret = true;
        }
        else if(METER_SUPPORTED_REPORT_V3 == method && data.length > 0){
            // Bit 0x10 of the supported byte is cleared; a zero-length report fails the condition
            // and returns false.
            this.meterSptType =  data[0] & 0xef;
            ret = true;
        }
        return ret;
    }

    public void create() {
        // The version is set before the parent's create runs, so it is already 3 during that call.
        this.setVersion(3);
        super.create();
    }
    public boolean equals(Object o){
    	if(!(o instanceof ZwMeterCmdCtrlV3)) return false;
    	return (((ZwMeterCmdCtrlV3)o).mSetScaleType == mSetScaleType ) && super.equals(o);
    }
}
