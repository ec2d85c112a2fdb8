package com.valnofen.local.device.zw.commands;

public class ZwSecurityCmdCtrlV1 extends ZwBaseCmdControl {
    /**
     * Security command class id
     */
    public static final byte COMMAND_ID = (byte) 0x98;

    /**
     * Version of the security command class implemented here
     */
    public static final byte SECURITY_VERSION = 1;

    /**
     * Transfers the Network Key to an Inclusion Node.
     */
    public static final byte NETWORK_KEY_SET = (byte) 0x06;

    /**
     * Confirms that the Network Key has been received.
     */
    public static final byte NETWORK_KEY_VERIFY = (byte) 0x07;

    /**
     * Requests the list of supported security schemes.
     */
    public static final byte SECURITY_SCHEME_GET = (byte) 0x04;

    /**
     * Selects the security scheme used for the Network Key transfer.
     */
    public static final byte SECURITY_SCHEME_INHERIT = (byte) 0x08;

    /**
     * Reports the supported security schemes.
     */
    public static final byte SECURITY_SCHEME_REPORT = (byte) 0x05;

    /**
     * Encapsulated secure message.
     */
    public static final byte SECURITY_MESSAGE_ENCAPSULATION = (byte) 0x81;

    /**
     * Encapsulated secure message that also requests a nonce.
     */
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET = (byte) 0xC1;

    /**
     * Requests a nonce.
     */
    public static final byte SECURITY_NONCE_GET = (byte) 0x40;

    /**
     * Reports a nonce.
     */
    public static final byte SECURITY_NONCE_REPORT = (byte) 0x80;

    /**
     * Requests the list of commands supported under security.
     */
    public static final byte SECURITY_COMMANDS_SUPPORTED_GET = (byte) 0x02;

    /**
     * Reports the list of commands supported under security.
     */
    public static final byte SECURITY_COMMANDS_SUPPORTED_REPORT = (byte) 0x03;

    /**
     * This byte separates the supported command classes from the controlled ones inside a
     * commands-supported report.
     */
    public static final byte SECURITY_COMMANDS_SUPPORTED_REPORT_COMMAND_CLASS_MARK = (byte) 0xEF;

    /**
     * The second-frame flag, sequenced flag and sequence counter share the first properties byte;
     * the top two bits are reserved.
     */
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SECOND_FRAME_BIT_MASK = (byte) 0x20;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SEQUENCED_BIT_MASK = (byte) 0x10;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_SEQUENCE_COUNTER_MASK = (byte) 0x0F;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_RESERVED_MASK = (byte) 0xC0;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_PROPERTIES1_RESERVED_SHIFT = 6;


    /**
     * These masks are the same values as the encapsulation ones and apply to the properties byte
     * of the nonce-get variant.
     */
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SECOND_FRAME_BIT_MASK = (byte) 0x20;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SEQUENCED_BIT_MASK = (byte) 0x10;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_SEQUENCE_COUNTER_MASK = (byte) 0x0F;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_RESERVED_MASK = (byte) 0xC0;
    public static final byte SECURITY_MESSAGE_ENCAPSULATION_NONCE_GET_PROPERTIES1_RESERVED_SHIFT = 6;


    /**
     * Both arrays stay null until something assigns them, and the getters return them without
     * copying.
     */
    private byte[] sptCmds;
    private byte[] ctrCmds;


    public ZwSecurityCmdCtrlV1() {
        super(COMMAND_ID);
    }

    public void requestSupported() {
        setPacket(SECURITY_COMMANDS_SUPPORTED_GET);
    }
    public byte[] getSpportCmds(){
        return sptCmds;
    }

    public byte[] getControlCmds(){
        return ctrCmds;
    }


    @Override
    protected boolean onParserCommand(int version, byte method, byte[] data) {

        switch (method) {

            // A commands-supported report is reported as handled, but its payload is not stored,
            // so both getters keep their earlier values.
            case SECURITY_COMMANDS_SUPPORTED_REPORT:
                return true;

            default:
                // Any other security command returns false, which leaves it unhandled by this
                // class.
                return false;
        }
    }
}
