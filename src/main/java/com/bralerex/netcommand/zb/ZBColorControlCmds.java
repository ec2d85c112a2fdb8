/*
 * Builds ZCL Color Control (cluster 0x0300) commands and decodes their attribute replies. The
 * setters convert caller units into the wire scale: hue in degrees and saturation as a 0–1
 * fraction map onto 0–254, CIE x/y fractions map onto 0–65535, and transition times in seconds map
 * onto tenths. Each setter passes the scaled bytes to setSpecificCommand. The request methods read
 * attributes, and parserReadRsp turns the replies back into degrees, fractions or raw x/y for the
 * getters. onCmdClick does nothing, so this cluster is driven only through its public methods.
 */
package com.bralerex.netcommand.zb;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ProtocolUtils;

public class ZBColorControlCmds extends ZBBaseCommand {

    /**
     * Values of the color mode attribute, which parserReadRsp stores in colorMode.
     */
    public static final byte COLOR_MODE_CURRENT_HUE_SATURATION = 0x00;
    public static final byte COLOR_MODE_CURRENT_X_Y = 0x01;
    public static final byte COLOR_MODE_COLOR_TEMPERATURE = 0x02;


    public static final byte COMMAND_LIGHTING_MOVE_TO_HUE = 0x00;
    public static final byte COMMAND_LIGHTING_MOVE_HUE = 0x01;
    public static final byte COMMAND_LIGHTING_STEP_HUE = 0x02;

    public static final byte COMMAND_LIGHTING_MOVE_TO_SATURATION = 0x03;
    public static final byte COMMAND_LIGHTING_MOVE_SATURATION = 0x04;
    public static final byte COMMAND_LIGHTING_STEP_SATURATION = 0x05;

    public static final byte COMMAND_LIGHTING_MOVE_TO_HUE_AND_SATURATION = 0x06;


    public static final byte COMMAND_LIGHTING_MOVE_TO_COLOR = 0x07;
    public static final byte COMMAND_LIGHTING_MOVE_COLOR = 0x08;
    public static final byte COMMAND_LIGHTING_STEP_COLOR = 0x09;

    public static final byte COMMAND_LIGHTING_MOVE_TO_COLOR_TEMPERATURE = 0x0a;


    /**
     * Mode bytes for the move and step hue/saturation commands: 0x00 stops, and 0x01 and 0x03
     * choose up and down.
     */
    public static final byte LIGHTING_MOVE_HUE_STOP = 0x00;
    public static final byte LIGHTING_MOVE_HUE_UP = 0x01;
    public static final byte LIGHTING_MOVE_HUE_DOWN = 0x03;

    public static final byte LIGHTING_STEP_HUE_UP = 0x01;
    public static final byte LIGHTING_STEP_HUE_DOWN = 0x03;

    public static final byte LIGHTING_MOVE_SATURATION_STOP = 0x00;
    public static final byte LIGHTING_MOVE_SATURATION_UP = 0x01;
    public static final byte LIGHTING_MOVE_SATURATION_DOWN = 0x03;

    public static final byte LIGHTING_STEP_SATURATION_UP = 0x01;
    public static final byte LIGHTING_STEP_SATURATION_DOWN = 0x03;


    /*direction*/
    public static final byte LIGHTING_MOVE_TO_HUE_DIRECTION_SHORTEST_DISTANCE = 0x00;
    public static final byte LIGHTING_MOVE_TO_HUE_DIRECTION_LONGEST_DISTANCE = 0x01;
    public static final byte LIGHTING_MOVE_TO_HUE_DIRECTION_UP = 0x02;
    public static final byte LIGHTING_MOVE_TO_HUE_DIRECTION_DOWN = 0x03;


    public static final int ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_HUE = 0x0000;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_SATURATION = 0x0001;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_REMAINING_TIME = 0x0002;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_X = 0x0003;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_Y = 0x0004;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_DRIFT_COMPENSATION = 0x0005;
    /**
     * Values of the drift compensation attribute 0x0005.
     */
    public static final byte DRIFT_COMP_NONE = 0x00;
    public static final byte DRIFT_COMP_OTHER_UNKNOWN = 0x01;
    public static final byte DRIFT_COMP_TEMPERATURE_MONITOR = 0x02;
    public static final byte DRIFT_COMP_OPTICAL_LUMINANCE_MONITOR_FEEDBACK = 0x03;
    public static final byte DRIFT_COMP_OPTICAL_COLOR_MONITOR_FEEDBACK = 0x04;


    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COMPENSATION_TEXT = 0x0006;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_TEMPERATURE = 0x0007;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_MODE = 0x0008;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_NUM_PRIMARIES = 0x0010;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_1_X = 0x0011;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_1_Y = 0x0012;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_1_INTENSITY = 0x0013;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_2_X = 0x0015;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_2_Y = 0x0016;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_2_INTENSITY = 0x0017;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_3_X = 0x0019;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_3_Y = 0x001a;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_3_INTENSITY = 0x001b;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_4_X = 0x0020;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_4_Y = 0x0021;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_4_INTENSITY = 0x0022;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_5_X = 0x0024;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_5_Y = 0x0025;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_5_INTENSITY = 0x0026;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_6_X = 0x0028;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_6_Y = 0x0029;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_PRIMARY_6_INTENSITY = 0x002a;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_WHITE_POINT_X = 0x0030;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_WHITE_POINT_Y = 0x0031;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_R_X = 0x0032;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_R_Y = 0x0033;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_R_INTENSITY = 0x0034;


    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_G_X = 0x0036;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_G_Y = 0x0037;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_G_INTENSITY = 0x0038;

    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_B_X = 0x003a;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_B_Y = 0x003b;
    public static final int ATTRID_LIGHTING_COLOR_CONTROL_COLOR_POINT_B_INTENSITY = 0x003c;


    public static final int COMMAND_ID = 0x0300;
    /**
     * Decoded attribute values: hue in degrees, saturation as a 0–1 fraction, and x/y as raw
     * integers. They stay 0 until a reply arrives.
     */
    private float hue;
    private float saturation;
    private int currentCX;
    private int currentCY;
    private byte colorMode;

    public ZBColorControlCmds() {
        super(COMMAND_ID);
    }

    /**
     * Reads the hue and saturation attributes in one readCommand call.
     */
    public void requestCurrentHue(){
        readCommand(ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_HUE, ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_SATURATION);
    }

    public void requestCurrentColorMode(){
        readCommand(ATTRID_LIGHTING_COLOR_CONTROL_COLOR_MODE);
    }

    public void reqeustCurrentColor(){
        readCommand(ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_X,ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_Y);
    }

    /**
     * Hue degrees scale as h*254/360 and saturation as s*254+0.5. Unlike setHue, the hue here is
     * truncated without rounding: h=90 gives 63.5, sent as 63, while setHue sends 64. Transition
     * seconds become tenths, e.g. 1.5 s gives 15.
     */
    public void setHueAndSaturation(float h, float s, float transitionTime){
        byte[] tt = getIntegerBytesFromFloat(transitionTime*10);
        setSpecificCommand(COMMAND_LIGHTING_MOVE_TO_HUE_AND_SATURATION,
                ByteUtils.getByte((int)((h * 0xfe)/360.0f)),
                ByteUtils.getByte((int)((s * 0xfe)+0.5f)),
                tt[0], tt[1]);
    }

    /**
     * Rounds degrees onto the 0–254 scale: h=180 gives 127.0+0.5, sent as 127, and h=360 gives
     * 254. The direction is always UP, so the move to the target goes upward rather than taking
     * the shortest distance.
     */
    public void setHue(float h,float transitionTime){
        byte[] tt = getIntegerBytesFromFloat(transitionTime*10);
        int dh = ((int)((h *0xfe)/360.0f + 0.5f));
        ProtocolUtils.DEBUG("ZBColorControlCmds","Hue send :"+dh);
        setSpecificCommand(COMMAND_LIGHTING_MOVE_TO_HUE,
                ByteUtils.getByte(dh),
                LIGHTING_MOVE_TO_HUE_DIRECTION_UP,
                tt[0], tt[1]);
    }

    /**
     * Saturation is a fraction: s=0.5 gives 127.5, truncated to 127, and s=1 gives 254.
     */
    public void setSaturation(float s,float transitionTime){
        byte[] tt = getIntegerBytesFromFloat(transitionTime*10);
        setSpecificCommand(COMMAND_LIGHTING_MOVE_TO_SATURATION,
                ByteUtils.getByte((int)((s * 0xfe)+0.5f)),
                tt[0], tt[1]);
    }

    /**
     * Rounds half up by adding 0.5 and truncating, e.g. 14.6 becomes 15. ByteUtils.getBytes then
     * splits the int, and callers send only the first two bytes, so values must fit in 16 bits.
     */
    private byte[] getIntegerBytesFromFloat(float transitionTime) {
        return ByteUtils.getBytes((int)(transitionTime+0.5f));
    }

    /**
     * Full scale for CIE x and y: a fraction of 1.0 maps to 0xFFFF.
     */
    public  static final int COLOR_CIExy_MAX = 0XFFFF;

    /**
     * x and y are fractions from 0 to 1 scaled to 0–65535: x=0.5 gives 32767.5+0.5, sent as 32768.
     * The payload order is x, then y, then transition time, two bytes each.
     */
    public void setColorXY(float x, float y, float transitionTime){
        byte[] tt = getIntegerBytesFromFloat(transitionTime*10);
        byte[] cx = getIntegerBytesFromFloat(x*COLOR_CIExy_MAX);
        byte[] cy = getIntegerBytesFromFloat(y*COLOR_CIExy_MAX);
        setSpecificCommand(COMMAND_LIGHTING_MOVE_TO_COLOR,
                cx[0],
                cx[1],
                cy[0],
                cy[1],
                tt[0],
                tt[1]);
    }

    /**
     * The temperature is sent unscaled and only rounded, so the caller must pass it in the
     * device's units. The transition is fixed at 10, which is one second in the tenths the other
     * setters use.
     */
    public void setColorTemperature(float temperature){
        byte[] t = getIntegerBytesFromFloat(temperature);
        byte[] time = getIntegerBytesFromFloat(10);
        setSpecificCommand(COMMAND_LIGHTING_MOVE_TO_COLOR_TEMPERATURE,
                t[0], t[1],
                time[0], time[1]);
    }

    @Override
    protected boolean parserReadRsp(int attrId, byte[] data, int deviceId) {
        // Every attribute ID returns true, including unlisted ones, and nothing is delegated to
        // the base class. Hue reverses the send scale: raw 127 gives 127*360/254 = 180.0 degrees,
        // and the value 64 sent by setHue(90) reads back as about 90.7.
        switch (attrId){
            case ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_HUE:
                ProtocolUtils.DEBUG("ZBColorControlCmds","Hue rsp :"+(ByteUtils.getInteger(data) & 0xff));
                hue = (ByteUtils.getInteger(data) * 360)/ 254.0f;
                break;
            case ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_SATURATION:
                // Raw 254 reads back as 1.0 and raw 127 as 0.5.
                saturation= (ByteUtils.getInteger(data)) /254.0f ;
                break;
            case  ATTRID_LIGHTING_COLOR_CONTROL_COLOR_MODE:
                colorMode = data[0];
                ProtocolUtils.DEBUG("ZBColorControlCmds","colorMode"+ByteUtils.getHexString(colorMode));
                break;
            case ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_X:
                currentCX = ByteUtils.getInteger(data);
                break;
            // Falls through into default, which only breaks.
            case ATTRID_LIGHTING_COLOR_CONTROL_CURRENT_Y:
                currentCY = ByteUtils.getInteger(data);
            default:
                break;
        }
        return true;
    }

    public int getCurrentCX() {
        return currentCX;
    }

    public int getCurrentCY() {
        return currentCY;
    }

    public float getCurrentHue() {
        return hue;
    }

    public float getCurrentSaturation() {
        return saturation;
    }

    /**
     * Left empty: a command click triggers no attribute request for this cluster.
     */
    @Override
    public void onCmdClick(int cmd) {

    }

    @Override
    public String getCmdName() {
        return "Color Control Cmds";
    }
}
