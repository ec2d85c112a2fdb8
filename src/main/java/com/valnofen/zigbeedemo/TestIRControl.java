package com.valnofen.zigbeedemo;

public class TestIRControl {

	private static final String IR_FILEPATH = "/sys/class/sec/sec_ir/ir_send";

	/**
	 * Tries to send an IR sequence to IR led
	 * 
	 * @param message
	 *            IR sequence to be sent
	 */
	synchronized public static void sendIRCmd(String message) {
		if (message != null) {
			AlytJni.testfunction(IR_FILEPATH, message);
		}
	}
}
