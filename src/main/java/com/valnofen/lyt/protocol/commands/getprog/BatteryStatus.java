package com.valnofen.lyt.protocol.commands.getprog;

/**
 *
 * Holds the battery status
 */
public class BatteryStatus
{
    /**
     * The charge level
     */
    int level;
    /**
     * true if the battery is charging
     */
    boolean isCharging;
    /**
     * True - if battery charging by an AC source
     */
    boolean AcCharge;
    /**
     * True - if battery charging by a USB source
     */
    boolean UsbCharge;

    /**
     * C'TOR
     * @param level the current charge level
     * @param isCharging true if the battery is charging
     * @param AcCharge True - if battery charging by an AC source
     * @param UsbCharge True - if battery charging by a USB source
     */
    public BatteryStatus(int level, boolean isCharging,boolean AcCharge,boolean UsbCharge)
    {
        // Values are stored as given; no range check is made on level.
        this.level=level;
        this.isCharging=isCharging;
        // The two source flags are independent of isCharging and are not checked against it.
        this.AcCharge=AcCharge;
        this.UsbCharge=UsbCharge;

    }

    /**
     * <b>getLevel()</b>
     * method returns the current charge level
     * @return the current charge level
     */
    public int getLevel() {
        return level;
    }

    /**
     * <b>method isCharging()</b>
     * @return true if the battery is charging
     */
    public boolean isCharging() {
        return isCharging;
    }

    /**
     * <b>isAcCharge()</b>
     * @return True - if battery charging by an AC source
     */
    public boolean isAcCharge() {
        return AcCharge;
    }

    /**
     * <b>method isUsbCharge()</b>
     * @return True - if battery charging by a USB source
     */
    public boolean isUsbCharge() {
        return UsbCharge;
    }
}
