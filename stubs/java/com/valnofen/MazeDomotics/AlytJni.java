/*
 * Stand-in for the native bridge of the 4G hub board (libalytjni): its serial ports and GPIO lines.
 * openSerial("") opens the board MCU's port, which carries the Z-Wave controller chip
 * (com.valnofen.stubs.zwave.ZwaveControllerChip); "/dev/ttyMT2" opens the UART of the CC1110
 * radio-security chip (com.valnofen.stubs.radiosecurity.Cc1110Chip); setGPIO drives the CC1110's
 * power, reset and ICP lines. Other paths have no device here: the open fails with -1, and so do
 * reads and writes on a descriptor that is not open.
 */
package com.valnofen.MazeDomotics;

import com.valnofen.stubs.radiosecurity.Cc1110Chip;
import com.valnofen.stubs.zwave.ZwaveControllerChip;

import java.util.concurrent.ConcurrentHashMap;

public class AlytJni {

	private static final String PATH_MCU = "";
	private static final String PATH_CC1110 = "/dev/ttyMT2";

	private static final ConcurrentHashMap<Integer, String> open = new ConcurrentHashMap<Integer, String>();
	private static int nextFd = 3;

	public static int openSerial(String path) {
		if (!PATH_MCU.equals(path) && !PATH_CC1110.equals(path)) {
			return -1;
		}
		int fd;
		synchronized (open) {
			fd = nextFd++;
			open.put(fd, path);
		}
		if (PATH_CC1110.equals(path)) {
			Cc1110Chip.getInstance().uartOpen();
		}
		return fd;
	}

	public static int closeSerial(int fd) {
		String path = open.remove(fd);
		if (path == null) {
			return -1;
		}
		if (PATH_CC1110.equals(path) && !open.containsValue(PATH_CC1110)) {
			Cc1110Chip.getInstance().uartClose();
		}
		return 0;
	}

	public static int serialReceiveData(int fd, byte[] data, int size) {
		String path = open.get(fd);
		if (path == null) {
			return -1;
		}
		return PATH_MCU.equals(path) ? ZwaveControllerChip.getInstance().read(data, size)
				: Cc1110Chip.getInstance().uartRead(data, size);
	}

	public static int serialSendData(int fd, byte[] data, int size) {
		String path = open.get(fd);
		if (path == null) {
			return -1;
		}
		return PATH_MCU.equals(path) ? ZwaveControllerChip.getInstance().write(data, size)
				: Cc1110Chip.getInstance().uartWrite(data, size);
	}

	public static int setGPIO(int code) {
		Cc1110Chip.getInstance().setGpio(code);
		return 0;
	}
}
