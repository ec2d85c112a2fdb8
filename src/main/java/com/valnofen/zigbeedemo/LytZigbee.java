/*
 * Wraps native calls that drive a Zigbee radio over SPI and GPIO, with behavior chosen by the hub
 * hardware version in AlytHardware.hwVersion. openSpi and openSrdy store descriptors in static
 * fields that spiWriteRead, closeSpi and readSrdy later reuse, so the matching open call must run
 * first. Every pin operation passes one numeric code to AlytJni.setGPIO. Power and chip select act
 * on HUB_3G and HUB_4G, while MRDY, reset and programming-pin codes act only on HUB_4G. On any
 * other version, methods with a result return -1 and the rest do nothing.
 */
package com.valnofen.zigbeedemo;

import it.torrinor.hardware.AlytHardware;

public class LytZigbee {
    
    /**
     * Descriptor from AlytJni.openSpi, shared by spiWriteRead and closeSpi; it holds Java's
     * default 0 until openSpi runs on a supported version.
     */
    static int fd;
    
    /**
     * Descriptor from AlytJni.openSpiSrdy; readSrdy reads through it, so it holds 0 until openSrdy
     * has run on a supported version.
     */
    static int srdyFd;
    
    /**
     * In every on/off and high/low pair below, the on or high code is one more than its partner,
     * for example 49 and 48 here.
     */
    static int ZIGBEE_IO_POWER_ON = 49;
    
    static int ZIGBEE_IO_POWER_OFF = 48;
    
    static int ZIGBEE_IO_SPI_CS_HIGH = 81;
    
    static int ZIGBEE_IO_SPI_CS_LOW = 80;
    
    static int ZIGBEE_IO_SPI_MRDY_HIGH = 87;
    
    static int ZIGBEE_IO_SPI_MRDY_LOW = 86;
    
    static int ZIGBEE_IO_RESET_HIGH = 97;
    
    static int ZIGBEE_IO_RESET_LOW = 96;
    
    static int ZIGBEE_IO_PROG_CLK_PIN_LOW = 82;
    
    static int ZIGBEE_IO_PROG_CLK_PIN_HIGH = 83;
    
    static int ZIGBEE_IO_PROG_DATA_PIN_LOW = 84;
    
    static int ZIGBEE_IO_PROG_DATA_PIN_HIGH = 85;
    
    /**
     * On an unsupported version this returns -1 and leaves fd as it was; otherwise fd and the
     * result are whatever the native open returns.
     */
    static int openSpi() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                fd = AlytJni.openSpi();
                return fd;
            case HUB_4G:
                fd = AlytJni.openSpi();
                return fd;
            default:
                return -1;
        }
    }
    
    /**
     * fd keeps its value after closing; only openSpi reassigns it.
     */
    static void closeSpi() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                AlytJni.closeSpi(fd);
                break;
            case HUB_4G:
                AlytJni.closeSpi(fd);
                break;
            default:
                break;
        }
    }
    
    /**
     * Both buffers must hold at least len bytes, because this method checks neither length before
     * the native call. On an unsupported version, readBuf is left untouched.
     */
    static void spiWriteRead(byte[] writeBuf, byte[] readBuf, int len) {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                AlytJni.spiWriteRead(fd, writeBuf, readBuf, len);
                break;
            case HUB_4G:
                AlytJni.spiWriteRead(fd, writeBuf, readBuf, len);
                break;
            default:
                break;
        }
    }
    
    static int openSrdy() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                srdyFd = AlytJni.openSpiSrdy();
                return srdyFd;
            case HUB_4G:
                srdyFd = AlytJni.openSpiSrdy();
                return srdyFd;
            default:
                return -1;
        }
    }
    
    /**
     * Returns the native SRDY reading for srdyFd, or -1 on an unsupported version. Call openSrdy
     * first, or the default descriptor 0 is passed.
     */
    static int readSrdy() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                return AlytJni.readSpiSrdy(srdyFd);
            case HUB_4G:
                return AlytJni.readSpiSrdy(srdyFd);
            default:
                return -1;
        }
    }
    
    /**
     * Returns setGPIO's result so callers can check the switch; -1 here means the hardware version
     * is unsupported.
     */
    public static int zigbeePowerOff() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                return AlytJni.setGPIO(ZIGBEE_IO_POWER_OFF);
            case HUB_4G:
                return AlytJni.setGPIO(ZIGBEE_IO_POWER_OFF);
            default:
                return -1;
        }
    }
    
    public static int zigbeePowerOn() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                return AlytJni.setGPIO(ZIGBEE_IO_POWER_ON);
            case HUB_4G:
                return AlytJni.setGPIO(ZIGBEE_IO_POWER_ON);
            default:
                return -1;
        }
    }
    
    static void setSpiCsHigh() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_CS_HIGH);
                break;
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_CS_HIGH);
                break;
            default:
                break;
        }
    }
    
    static void setSpiCsLow() {
        switch (AlytHardware.hwVersion) {
            case HUB_3G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_CS_LOW);
                break;
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_CS_LOW);
                break;
            default:
                break;
        }
    }
    
    /**
     * MRDY is only driven on HUB_4G, so on HUB_3G this and setSpiMrdyLow are no-ops.
     */
    static void setSpiMrdyHigh() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_MRDY_HIGH);
                break;
            default:
                break;
        }
    }
    
    static void setSpiMrdyLow() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_SPI_MRDY_LOW);
                break;
            default:
                break;
        }
    }
    
    /**
     * Public, unlike the other pin helpers, so code outside the package can toggle reset; like
     * setSpiResetLow it acts only on HUB_4G.
     */
    public static void setSpiResetHigh() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_RESET_HIGH);
                break;
            default:
                break;
        }
    }
    
    public static void setSpiResetLow() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_RESET_LOW);
                break;
            default:
                break;
        }
    }
    
    /**
     * The programming clock and data helpers act only on HUB_4G; their low codes are 82 and 84,
     * and the high codes are one above each.
     */
    static void setSpiProgClkHigh() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_PROG_CLK_PIN_HIGH);
                break;
            default:
                break;
        }
    }
    
    static void setSpiProgClkLow() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_PROG_CLK_PIN_LOW);
                break;
            default:
                break;
        }
    }
    
    static void setSpiProgDataHigh() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_PROG_DATA_PIN_HIGH);
                break;
            default:
                break;
        }
    }
    
    static void setSpiProgDataLow() {
        switch (AlytHardware.hwVersion) {
            case HUB_4G:
                AlytJni.setGPIO(ZIGBEE_IO_PROG_DATA_PIN_LOW);
                break;
            default:
                break;
        }
    }
    
}
