/*
 * Stand-in for an 868 MHz radio-security device heard by the hub's CC1110 (Cc1110Chip): a PIR
 * sensor (type 0x31), a magnetic contact (0x32), a keyfob (0x33) or a siren (0x45), with its
 * 3-byte radio address. Its learn button sends the learn telegram; a sensor sends its state on
 * detection (status bits active low: bit 2 alarm, bit 4 temperature, bit 6 tamper), a keyfob the
 * key pressed (bits 0..3 active low); a siren sounds while the chip's output for it is on.
 */
package com.valnofen.stubs.radiosecurity;

public class Cc1110RadioDevice {

	public static final int TYPE_PIR = 0x31;
	public static final int TYPE_MAGNETIC = 0x32;
	public static final int TYPE_REMOTE = 0x33;
	public static final int TYPE_SIREN = 0x45;

	private final byte[] address;
	private final int type;

	public Cc1110RadioDevice(int address, int type) {
		this.address = new byte[] { (byte) (address >> 16), (byte) (address >> 8), (byte) address };
		this.type = type;
	}

	public void pressLearnButton() {
		Cc1110Chip.getInstance().learnTelegram(this);
	}

	/** A sensor detects (alarm) or is back at rest. */
	public void setAlarm(boolean alarm) {
		Cc1110Chip.getInstance().statusTelegram(this, alarm ? 0xFF & ~0x04 : 0xFF);
	}

	/** A keyfob key (0..3) is pressed. */
	public void pressKey(int key) {
		Cc1110Chip.getInstance().statusTelegram(this, 0xFF & ~(1 << key));
	}

	public boolean isSounding() {
		return Cc1110Chip.getInstance().sirenOutput(this);
	}

	byte[] getAddress() {
		return address.clone();
	}

	int getType() {
		return type;
	}

	int getFamily() {
		switch (type) {
		case TYPE_SIREN:
			return Cc1110Chip.FAMILY_SIR;
		case TYPE_REMOTE:
			return Cc1110Chip.FAMILY_RMT;
		default:
			return Cc1110Chip.FAMILY_PIR;
		}
	}
}
