package com.valnofen.zigbeedemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host side of the CC2538 serial bootloader over SPI. All state is static, so only one update can
 * run at a time, and init must be called before any command.
 */
public class Cc2538FwUpdate {
	public final static String tag = "CC2538 Update";

	// DIE CONFIG Address used to get flash size
	private static final int CC2538_DIECFG0 = 0x400D3014;

	// CC2538 bootloader configurations
	public static final int CC2538_FLASH_START_ADDRESS = 0x00200000;
	private static final int CC2538_RAM_START_ADDRESS = 0x20000000;

	// CC2538 Flash backdoor settings
	public static final int CC2538_FLASH_128K_BACKDOOR_ADDRESS = 0x21FFD7;
	public static final int CC2538_FLASH_256K_BACKDOOR_ADDRESS = 0x23FFD7;
	public static final int CC2538_FLASH_512K_BACKDOOR_ADDRESS = 0x27FFD7;

	// CC2538 BSL Configuartion is placed on the top 2k of the Flash
	public static final int CC2538_PAGE_ERASE_SIZE = 2048;
	/**
	 * The bootloader config byte sits at this offset inside the last 2 KB page of flash.
	 */
	public static final int CC2538_BL_CONFIG_PAGE_OFFSET = 0x7D7;
	private static final int CC2538_BL_CONFIG_ENABLED_BM = 0x00000010; // Bit mask
																		// to check
																		// BSL
																		// enabled
																		// Bit

	private static final int CC2538_ACK = 0x00CC;
	private static final int CC2538_NACK = 0x0033;

	// BootLoader Commands sent from host to target
	private static final int CC2538_CMD_DOWNLOAD = 0x21;
	private static final int CC2538_CMD_SEND_DATA = 0x24;
	private static final int CC2538_CMD_RESET = 0x25;
	private static final int CC2538_CMD_GET_STATUS = 0x23;
	private static final int CC2538_CMD_CRC32 = 0x27;
	private static final int CC2538_CMD_MEMORY_READ = 0x2A;
	private static final int CC2538_CMD_MEMORY_WRITE = 0x2B;
	private static final int CC2538_CMD_ERASE = 0x26;
	private static final int CC2538_CMD_PING = 0x20;

	private static final int CC2538_CMD_GET_CHIP_ID = 0x28;
	private static final int CC2538_CMD_SET_XOSC = 0x29;

	private static final int CC2538_CMD_RUN = 0x22;

	// CC2538 Status Messages sent from target to host
	private static final int CC2538_CMD_RET_SUCCESS = 0x40;
	private static final int CC2538_CMD_RET_UNKNOWN_CMD = 0x41;
	private static final int CC2538_CMD_RET_INVALID_CMD = 0x42;
	private static final int CC2538_CMD_RET_INVALID_ADR = 0x43;
	private static final int CC2538_CMD_RET_FLASH_FAIL = 0x44;

	private static final int CC2538_ACCESS_WIDTH_4B = 4;
	private static final int CC2538_ACCESS_WIDTH_1B = 1;

	private static final int CC2538_PAGE_ERASE_TIME_MS = 20;

	/**
	 * A send-data frame adds 3 header bytes to the payload, and the length goes in one byte, so
	 * 252 + 3 = 255 is the largest frame.
	 */
	private static final int CC2538_MAX_BYTES_PER_TRANSFER = 252; // Maximum
																	// bytes
																	// per send
																	// data command

	private static final int SBL_SUCCESS = 0;
	private static final int SBL_ERROR = -1;

	/**
	 * The last response payload, replaced by every getResponseData call; callers read recData[0]
	 * right after cmdGetStatus.
	 */
	private static byte[] recData;
	private static int[] memory32Data;
	private static byte[] memory8Data;
	private static ArrayList<tTransfer> pvTransfer;
	private static int flashSize;
	/**
	 * Once set, this is never cleared, so later programFlash calls keep the split transfer.
	 */
	private static boolean blToBeDisabled = false;
	private static LytZigbeeHelper4G LZH;
	private static final int DEFAULT_READ_TIMEOUT = 100;

	private static int crc;

	static byte[] freqSettingFW;
	public static final int FREQPOS = 6;
	public static final int FREQ_SET_DIM = 1;

	public static void init() {

		// The SPI and SRDY lines are opened, and after a 500 ms pause CS and MRDY are driven high
		// so the bus starts out idle.
		LZH = LytZigbeeHelper4G.getInstance();
		LytZigbee.openSpi();
		LytZigbee.openSrdy();
		LZH.msleep(500);
		LZH.setSpiCs(LZH.high);
		LZH.setSpiMrdy(LZH.high);

	}

	public static void PowerOn() {
		LytZigbee.zigbeePowerOn();
		LytZigbee.setSpiResetHigh();
	}

	public static void PowerOff() {
		LytZigbee.setSpiResetLow();
		LytZigbee.zigbeePowerOff();
	}

	/**
	 * Erase Flash in Blocks of 2k
	 * 
	 * @param startAddress
	 * @param byteCount
	 * @return SBL_SUCCESS if erase is successful else SBL_ERROR
	 */
	public static int eraseFlash(int startAddress, int byteCount) {
		// Pages are rounded up. For example, 5000 bytes needs 2 full pages plus a remainder, so 3
		// pages are erased, giving eraseTimeOut = 3*20/100 + 1 = 1.
		int bRet = SBL_ERROR;
		byte dataBuf[] = new byte[8];
		int totalPageToBeDeleted = byteCount / CC2538_PAGE_ERASE_SIZE;
		if ((byteCount % CC2538_PAGE_ERASE_SIZE) != 0) {
			// Complete (byteCount - (totalPageToBeDeleted * 2048) )
			totalPageToBeDeleted++;
		}
		int eraseTimeOut = (totalPageToBeDeleted * CC2538_PAGE_ERASE_TIME_MS) / 100;
		eraseTimeOut++;

		// Set start address
		byte[] data = ByteBuffer.allocate(4).putInt(startAddress).array();
		System.arraycopy(data, 0, dataBuf, 0, 4);

		// Set Length
		data = ByteBuffer.allocate(4).putInt(byteCount).array();
		System.arraycopy(data, 0, dataBuf, 4, 4);
		// send Erase command
		int retVal = sendCmd(CC2538_CMD_ERASE, dataBuf, 8);
		// A command that fails or is NACKed passes its code through unchanged. A bad status byte
		// is only logged, and SBL_ERROR is returned.
		if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
			retVal = cmdGetStatus();
			if (retVal != SBL_SUCCESS) {
				bRet = retVal;
			} else if (recData[0] != (byte) CC2538_CMD_RET_SUCCESS) {
				parseError(recData[0]);
			} else {
				bRet = retVal;
			}
		} else {
			bRet = retVal;
		}
		return bRet;
	}

	/**
	 * ProgramFlash
	 * 
	 * @param startAddress
	 * @param byteCount
	 * @return SBL_SUCCESS if Programming is successful else SBL_ERROR
	 */
	public static int programFlash(int startAddress, int byteCount, byte[] data) {
		// The bootloader config address depends on flashSize, so readFlashSize must have succeeded
		// first; otherwise flashSize is 0.
		int retVal = SBL_SUCCESS;
		// Disable BL at the end of transfer
		int blcfgAddr = getFlashStart() + getFlashSize()
				- CC2538_PAGE_ERASE_SIZE + CC2538_BL_CONFIG_PAGE_OFFSET;
		int blCfgOffset = blcfgAddr - startAddress;

		// The config byte can only be checked when it falls inside the image. An offset of exactly
		// byteCount would read one byte past the data.
		if (blCfgOffset <= byteCount && blCfgOffset > 0) {
			// Check if BL should be disabled at the end of the transfer.
			if ((data[blCfgOffset] & CC2538_BL_CONFIG_ENABLED_BM) == 0) {
				blToBeDisabled = true;
			}
		}
		// Divide the transfer into two parts. Initially transfer all except
		// bytes after BL Config
		// Std Transfer with ack
		pvTransfer = new ArrayList<tTransfer>();
		if (blToBeDisabled) {
			// The first part runs up to the config address, rounded down to a multiple of 4. The
			// second part starts at the word that holds the config byte, sends the rest of the
			// image, and expects no status after each chunk.
			pvTransfer.add(new tTransfer(startAddress, (blcfgAddr - startAddress) & 0xFFFFFFFC, 0x0, true));

			// Last Transfer of BSL Config bytes without ack
			pvTransfer.add(new tTransfer(blcfgAddr - (blcfgAddr % 4), byteCount
					- pvTransfer.get(0).byteCount,
					blCfgOffset - (blCfgOffset % 4), false));
		} else {
			// std file transfer.
			pvTransfer.add(new tTransfer(startAddress, byteCount, 0x0, true));
		}

		int transferNo = 0;
		// Start Sending all te bytes
		while (transferNo < pvTransfer.size()) {

			// Transfers of zero length are skipped, so no download command is sent for them.
			if (pvTransfer.get(transferNo).byteCount != 0) {
				retVal = cmdDownload(pvTransfer.get(transferNo).startAddr,
						pvTransfer.get(transferNo).byteCount);
				if (retVal != SBL_SUCCESS) {
					return retVal;
				}

				retVal = cmdGetStatus();
				if (retVal != SBL_SUCCESS) {
					return retVal;
				}

				if (recData[0] != (byte) CC2538_CMD_RET_SUCCESS) {
					parseError(recData[0]);
					return SBL_ERROR;
				}

				int dataLen = pvTransfer.get(transferNo).byteCount;
				int dataOffset = pvTransfer.get(transferNo).startOffset;
				int bytesTransfered;
				// Copy original data in pData
				byte[] pData = new byte[dataLen];
				// dataLen and dataOffset always advance together, so each chunk starts at the right
				// offset in the source image.
				System.arraycopy(data, dataOffset, pData, 0, dataLen);

				// Dataset Tranfer
				while (dataLen > 0) {
					bytesTransfered = Math.min(
							dataLen,
							CC2538_MAX_BYTES_PER_TRANSFER);
					// Each chunk takes the first bytesTransfered bytes of pData, which is rebuilt
					// from the remaining data after every send.
					retVal = cmdSendData(pData, bytesTransfered);
					if (retVal != SBL_SUCCESS)
						return retVal;

					if (pvTransfer.get(transferNo).bExpectAck) {
						retVal = cmdGetStatus();
						if (retVal != SBL_SUCCESS)
							return retVal;

						if (recData[0] != (byte) CC2538_CMD_RET_SUCCESS) {
							return SBL_ERROR;
						}
					}
					dataLen = dataLen - bytesTransfered;
					dataOffset = dataOffset + bytesTransfered;
					pData = new byte[dataLen];
					System.arraycopy(data, dataOffset, pData, 0, dataLen);
				}
			}
			transferNo++;
		}

		return retVal;
	}

	/**
	 * verifyFlash
	 * 
	 * @param startAddress
	 * @param byteCount
	 * @return SBL_SUCCESS if the CRC was received correctly (stored via
	 *         setCrc) else an error code
	 */
	public static int verifyFlash(int startAddress, int byteCount) {
		int retVal = SBL_ERROR;
		// Verify Flash only when it address is in flash or ram
		byte dataBuf[] = new byte[8];

		// The range check uses flashSize for both flash and RAM, so readFlashSize must have run
		// first.
		if (addressInFlash(startAddress, byteCount)
				|| addressInRam(startAddress, byteCount)) {
			// Set startAddress
			byte[] data = ByteBuffer.allocate(4).putInt(startAddress).array();
			System.arraycopy(data, 0, dataBuf, 0, 4);

			// Set Length
			data = ByteBuffer.allocate(4).putInt(byteCount).array();
			System.arraycopy(data, 0, dataBuf, 4, 4);

			// send crc command
			retVal = sendCmd(CC2538_CMD_CRC32, dataBuf, 8);
			if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
				// The CRC comes back as a 4-byte response read big-endian. It is stored with
				// setCrc and not compared here.
				retVal = getResponseData(4);
				if (retVal != SBL_SUCCESS) {
					// Send NACK to stop reception
					sendCmdResponse(CC2538_NACK);
				} else {
					// received crc
					ByteBuffer bytebuffer = ByteBuffer.wrap(recData);
					int prevCrc = bytebuffer.getInt();
					setCrc(prevCrc);
					// Send ACK if CRC transfer is correct
					sendCmdResponse(CC2538_ACK);

				}

			}
		}

		return retVal;
	}

	/**
	 * cmdDownload
	 * 
	 * @param startAddress
	 * @param size
	 * @return SBL_SUCCESS if MCU has acknowledged else SBL_ERROR
	 */
	public static int cmdDownload(int startAddress, int size) {
		int bRet = SBL_ERROR;
		byte dataBuf[] = new byte[8];
		// If the range is outside flash, -1 is returned and no command is sent.
		if (addressInFlash(startAddress, size)) {
			// Set Length should be a multiple of 4
			if ((size % 4) != 0) {
				return SBL_ERROR;
			}
			// configure start address
			byte[] data = ByteBuffer.allocate(4).putInt(startAddress).array();
			System.arraycopy(data, 0, dataBuf, 0, 4);

			// configure length
			data = ByteBuffer.allocate(4).putInt(size).array();
			System.arraycopy(data, 0, dataBuf, 4, 4);

			// send Download command
			int retVal = sendCmd(CC2538_CMD_DOWNLOAD, dataBuf, 8);
			if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
				bRet = SBL_SUCCESS;
			} else {
				bRet = retVal;
			}
		}
		return bRet;
	}

	/**
	 * cmdSendData
	 * 
	 * @param DataToBeSent
	 * @param byteCount
	 *            ,should be at most 252
	 * @return SBL_SUCCESS if MCU has acknowledged else SBL_ERROR
	 */
	public static int cmdSendData(byte[] DataToBeSent, int byteCount) {
		int bRet = SBL_ERROR;

		// If byteCount is more than 252, nothing is sent and -1 is returned.
		if (byteCount <= CC2538_MAX_BYTES_PER_TRANSFER) {
			int retVal = sendCmd(CC2538_CMD_SEND_DATA, DataToBeSent, byteCount);
			if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
				bRet = SBL_SUCCESS;
			} else {
				bRet = retVal;
			}
		}

		return bRet;
	}

	/**
	 * cmdPing
	 * 
	 * @return SBL_SUCCESS if MCU has acknowledged else SBL_ERROR
	 */
	public static int cmdPing() {
		int bRet = SBL_ERROR;

		int retVal = sendCmd(CC2538_CMD_PING, null, 0);
		if (retVal == SBL_ERROR || retVal == CC2538_NACK) {
			bRet = retVal;
		} else {
			bRet = SBL_SUCCESS;
		}

		return bRet;
	}

	/**
	 * cmdGetStatus
	 * 
	 * @return SBL_SUCCESS and resp status in RecvData Buffer
	 */
	public static int cmdGetStatus() {
		int bRet = SBL_ERROR;

		int retVal = sendCmd(CC2538_CMD_GET_STATUS, null, 0);
		if (retVal == SBL_ERROR || retVal == CC2538_NACK) {
			bRet = retVal;
		} else {
			retVal = getResponseData(1);
			if (retVal != SBL_SUCCESS) {
				// Rec data is not correct send NACK to MCU
				sendCmdResponse(CC2538_NACK);
				bRet = retVal;
			} else {
				// Send ACK if status transfer is correct
				sendCmdResponse(CC2538_ACK);
				bRet = SBL_SUCCESS;
			}
		}
		return bRet;
	}

	/**
	 * sendCmd
	 * 
	 * @param length
	 *            ,should be less than 253
	 * @return CC2538_ACK or CC2538_NACK as answered by the MCU, else SBL_ERROR
	 */
	public static int sendCmd(int cmd, byte[] data, int length) {

		int rep;
		// The frame is [total length, checksum, cmd, payload], so it is length + 3 bytes. That
		// must fit in one byte, which keeps length at 252 or less.
		byte[] spiWBuf = new byte[length + 3];
		byte[] spiRBuf = new byte[length + 3];

		spiWBuf[0] = (byte) (length + 3);
		byte csum = generateCheckSum(cmd, data, length);
		spiWBuf[1] = csum;
		spiWBuf[2] = (byte) cmd;
		if (length > 0) {
			System.arraycopy(data, 0, spiWBuf, 3, length);
		}
		// Erase and CRC take time on the target, so the ACK poll sleeps 10 ms between reads; a
		// full timeout then takes about 10 s.
		if (cmd == CC2538_CMD_ERASE || cmd == CC2538_CMD_CRC32) {
			spiRBuf = sendSreqCommandNoSrdy(spiWBuf, true, 10);
		} else {
			spiRBuf = sendSreqCommandNoSrdy(spiWBuf, true, 0);
		}
		rep = getCmdResponse(spiRBuf);
		return rep;
	}

	public static int getCmdResponse(byte[] spiRBuf) {
		int rep = SBL_ERROR;
		if (spiRBuf.length >= 2) {
			// The ACK byte 0xCC is negative as a signed byte, so both the raw value and value+256
			// are checked.
			if (spiRBuf[0] == (byte) 0
					&& (spiRBuf[1] == CC2538_ACK ||
					spiRBuf[1] + 256 == CC2538_ACK))
				rep = CC2538_ACK;
			else if (spiRBuf[0] == (byte) 0
					&& spiRBuf[1] == (byte) CC2538_NACK)
				rep = CC2538_NACK;

		}

		return rep;
	}

	/**
	 * getResponseData
	 * 
	 * @param maxLen
	 *            , has to be greater than response data
	 * @return SBL_SUCCESS if we have received response correctly else SBL_ERROR
	 */
	public static int getResponseData(int maxLen) {
		int bRet = SBL_ERROR;
		int CC2538Timeout = 1024;

		// MRDY stays low after the read, unlike sendSreqCommandNoSrdy, which releases it high.
		LZH.setSpiMrdy(LZH.low);
		// write: assert cs
		LZH.setSpiCs(LZH.low);

		Arrays.fill(LZH.readBuf, (byte) 0);
		// wait response
		do {
			byte wb[] = new byte[maxLen + 2];
			LytZigbee.spiWriteRead(wb, LZH.readBuf, maxLen + 2);
			CC2538Timeout--;
		} while (LZH.readBuf[0] == (byte) 0x0 && CC2538Timeout > 0);

		// read: deassert cs
		LZH.setSpiCs(LZH.high);

		byte spiRBuf[] = LZH.readBuf;
		LZH.setSpiMrdy(LZH.low);
		// The first byte counts the whole frame, including the length and checksum bytes, so the
		// payload is that value minus 2, corrected for the signed byte. For example, 0x06 gives 4
		// data bytes.
		int datalen = (int) spiRBuf[0] - 2;
		byte oldcsum = spiRBuf[1];
		datalen = (datalen < 0) ? (datalen + 256) : datalen;

		recData = new byte[datalen];

		// An oversized length or a bad checksum leaves bRet at -1. recData is still replaced,
		// either with the copied data or with zeros.
		if (datalen <= maxLen) {
			System.arraycopy(spiRBuf, 2, recData, 0, datalen);
			byte csum = generateCheckSum(0x00, recData, datalen);
			if (csum == oldcsum) {
				bRet = SBL_SUCCESS;
			}
		}
		return bRet;
	}

	/**
	 * sendCmdResponse
	 * 
	 * @param rsp
	 *            , sends ACK/NACK
	 */
	public static void sendCmdResponse(int rsp) {
		byte cmdRet[] = new byte[2];
		cmdRet[0] = (byte) 0x00;
		cmdRet[1] = (byte) rsp;
		sendSreqCommandNoSrdy(cmdRet, false, 0);
	}

	/**
	 * generateCheckSum - sums the command and the byte array.
	 * 
	 * @param cmd
	 *            The command, used as initial value
	 * @param data
	 *            The input data
	 * @param length
	 *            Length of the input data.
	 * @return 8 bit sum of the command and the input data
	 * 
	 */
	static byte generateCheckSum(int cmd, byte[] data, int length) {

		// This is a modular 8-bit sum that starts from the command byte. For cmd 0x20 with no
		// data, the checksum is 0x20.
		byte checkSum = (byte) cmd;

		for (int i = 0; i < length; i++) {
			checkSum = (byte) (data[i] + checkSum);
		}

		return checkSum;

	}

	private static int getFlashSize() {
		return flashSize;
	}

	public static int readFlashSize() {
		int bRet = SBL_ERROR;
		// read DIE CFG0 REGISTER
		int retVal = readMemory32(CC2538_DIECFG0, 1);

		if (retVal == SBL_SUCCESS) {
			int FlashSize = 0;
			// Bits 4 to 6 of DIECFG0 select the flash size. For example, an index of 2 gives 256
			// KB, and 0 or any unknown index gives 64 KB.
			int FlashSizeIdx = (memory32Data[0] >> 4) & 0x7;
			// convert into bytes
			switch (FlashSizeIdx) {
			case 4:
				FlashSize = (512 * 1024);
				break;
			case 3:
				FlashSize = (384 * 1024);
				break;
			case 2:
				FlashSize = (256 * 1024);
				break;
			case 1:
				FlashSize = (128 * 1024);
				break;
			case 0:
			default:
				FlashSize = (64 * 1024);
				break;
			}
			Cc2538FwUpdate.flashSize = FlashSize;
		}
		bRet = retVal;
		return bRet;
	}

	/**
	 * addressInFlash
	 * 
	 * @param startAddress
	 * @param byteSize
	 * @return true if address is in FLash else false
	 */
	public static boolean addressInFlash(int startAddress, int byteSize) {
		boolean bRet = false;
		// The end address is exclusive, so a range ending exactly at the end of flash is accepted.
		int addressEndAddr = startAddress + byteSize;

		if ((startAddress >= CC2538_FLASH_START_ADDRESS)
				&& (addressEndAddr <= (CC2538_FLASH_START_ADDRESS + getFlashSize()))) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * addressInRam
	 * 
	 * @param startAddress
	 * @param byteSize
	 * @return true if address is in RAM else false
	 */
	public static boolean addressInRam(int startAddress, int byteSize) {
		boolean bRet = false;
		int addressEndAddr = startAddress + byteSize;

		if ((startAddress >= CC2538_RAM_START_ADDRESS)
				&& (addressEndAddr <= (CC2538_RAM_START_ADDRESS + getFlashSize()))) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Read Memory Sequentially in 32 bit steps
	 * 
	 * @param startAddress
	 * @param count
	 * @return SBL_SUCCESS if we have received response correctly else SBL_ERROR
	 */
	public static int readMemory32(int startAddress, int count) {
		int bRet = SBL_ERROR;

		memory32Data = new int[count];
		// An unaligned start returns -1 without sending a read.
		if ((startAddress % 4) == 0) {
			bRet = SBL_SUCCESS;
			// Setup Memory Read Command
			byte[] rdBytes = new byte[5];
			for (int i = 0; i < count; i++) {
				byte[] data = ByteBuffer.allocate(4)
						.putInt((startAddress + (i * 4))).array();
				System.arraycopy(data, 0, rdBytes, 0, 4);

				// configure Number of access
				rdBytes[4] = CC2538_ACCESS_WIDTH_4B;

				int retVal = sendCmd(CC2538_CMD_MEMORY_READ, rdBytes, 5);
				if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
					retVal = getResponseData(4);
					if (retVal != SBL_SUCCESS) {
						sendCmdResponse(CC2538_NACK);
						bRet = retVal;
						break;
					} else {
						ByteBuffer bb = ByteBuffer.wrap(recData)
								.order(ByteOrder.BIG_ENDIAN);
						int value = bb.getInt();
						memory32Data[i] = value;
						sendCmdResponse(CC2538_ACK);
						bRet = SBL_SUCCESS;
					}
				} else {
					bRet = retVal;
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * Read Memory sequentially in 8 bit steps
	 * 
	 * @param startAddress
	 * @param count
	 * @return SBL_SUCCESS if we have received response correctly else SBL_ERROR
	 */
	public static int readMemory8(int startAddress, int count) {
		int bRet = SBL_SUCCESS;

		memory8Data = new byte[count];

		// The range is widened to whole 4-byte words. For example, start 0x...02 with count 3
		// gives interByteCnt 2, EndByteCnt 3, and 8 bytes over 2 reads.
		int interByteCnt = startAddress % 4;
		int EndByteCnt = (startAddress + count) % 4;
		if (EndByteCnt != 0)
			EndByteCnt = 4 - EndByteCnt;

		int totByteCnt = interByteCnt + count + EndByteCnt;
		startAddress = startAddress - interByteCnt; // decrese start address
													// based on number of prev
													// bytes to be read
		byte[] dataByte = new byte[totByteCnt];

		// Read data in 4 byte chunks to be in line to the protocol
		// Setup Memory Read Command
		byte[] rdBytes = new byte[5];
		for (int i = 0; i < (totByteCnt / 4); i++) {
			byte[] data = ByteBuffer.allocate(4)
					.putInt(startAddress + (i * 4)).array();
			System.arraycopy(data, 0, rdBytes, 0, 4);

			// configure Number of access
			rdBytes[4] = CC2538_ACCESS_WIDTH_4B;

			int retVal = sendCmd(CC2538_CMD_MEMORY_READ, rdBytes, 5);
			if (retVal != SBL_ERROR && retVal != CC2538_NACK) {
				retVal = getResponseData(4);
				if (retVal != SBL_SUCCESS) {
					sendCmdResponse(CC2538_NACK);
					bRet = retVal;
					break;
				} else {
					for (int j = 0; j < 4; j++) {
						dataByte[(i * 4) + j] = recData[3 - j];
					}
					sendCmdResponse(CC2538_ACK);
					bRet = SBL_SUCCESS;
				}
			} else {
				bRet = retVal;
				break;
			}

		}
		System.arraycopy(dataByte, interByteCnt, memory8Data, 0, count);
		return bRet;
	}

	/**
	 * parse cc2538 Error Reponse
	 * 
	 * @param error
	 */
	public static void parseError(int error) {
		switch (error) {
		case CC2538_CMD_RET_UNKNOWN_CMD:
			Log.d(tag, "Unknown Command!");
			break;
		case CC2538_CMD_RET_INVALID_CMD:
			Log.d(tag, "Invalid Command!");
			break;
		case CC2538_CMD_RET_INVALID_ADR:
			Log.d(tag, "Invalid Address!");
			break;
		case CC2538_CMD_RET_FLASH_FAIL:
			Log.d(tag, "Flash Fail!");
			break;
		default:
			Log.d(tag, "Unknown error!");
			break;
		}
	}

	public static int getFlashStart() {
		return CC2538_FLASH_START_ADDRESS;
	}

	public static int getCrc() {
		return crc;
	}

	public static void setCrc(int crc) {
		Cc2538FwUpdate.crc = crc;
	}

	/*
	 * write the information in spiWBuf to slave; if nsrdy is set, poll until a
	 * non-zero byte is read back. Returns a two byte array: 0 followed by the
	 * first byte read from the slave
	 */
	protected static byte[] sendSreqCommandNoSrdy(byte[] spiWBuf,
			boolean nsrdy, int delay_ms) {

		// Byte 0 is always 0; byte 1 is the first byte read back, which is the form getCmdResponse
		// expects.
		byte[] spiRBuf = new byte[2];
		int CC2538Timeout = 1024;

		// send request
		// assert m, signal other side my availability
		LZH.setSpiMrdy(LZH.low);
		// write: assert cs
		LZH.setSpiCs(LZH.low);

		Arrays.fill(LZH.readBuf, (byte) 0x0);
		LytZigbee.spiWriteRead(spiWBuf, LZH.readBuf, spiWBuf.length);

		// wait READY
		if (nsrdy) {
			// wait response
			Arrays.fill(LZH.readBuf, (byte) 0x0);

			// Each poll clocks one dummy byte until the target answers with non-zero, for up to
			// 1024 tries.
			do {
				byte wb[] = new byte[1];
				LytZigbee.spiWriteRead(wb, LZH.readBuf, 1);
				CC2538Timeout--;
				try {
					Thread.sleep(delay_ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (LZH.readBuf[0] == (byte) 0x0 && CC2538Timeout > 0);
		}
		// read: deassert cs
		LZH.setSpiCs(LZH.high);

		System.arraycopy(LZH.readBuf, 0, spiRBuf, 1, 1);
		// release request
		LZH.setSpiMrdy(LZH.high);

		return spiRBuf;
	}

	public static String getVersionFromFW() {
		String sRet = new String("");
		// The radio is power-cycled with 1 ms gaps before asking for the version, and is left
		// powered off afterwards.
		LytZigbee.zigbeePowerOff();
		try {
			Thread.sleep(1); /* in ms */
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LytZigbee.zigbeePowerOn();
		try {
			Thread.sleep(1); /* in ms */
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		LZH = LytZigbeeHelper4G.getInstance();

		byte[] ver = LZH.getVersionCmd();
		// The version bytes are joined as signed decimals, so a byte of 128 or more prints as
		// negative.
		sRet = ver[0] + "." + ver[1] + "." + ver[2];
		LytZigbee.zigbeePowerOff();
		return sRet;
	}

	private final static String freqSettingsCloud = "CC2538FrequencySettings.bin";

	/**
	 * This reads from a local file on external storage and fills freqSettingFW in place; that
	 * array must already be allocated.
	 */
	public static boolean getFreqSettingsFromCloud() {
		boolean bRet = false;
		File storageRoot = Environment.getExternalStorageDirectory();
		File myFile = new File(storageRoot, freqSettingsCloud);
		InputStream in;
		try {
			in = new FileInputStream(myFile);
			in.read(freqSettingFW);
			in.close();
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	public static void sendFreqSettingsToCloud() {

		File storageRoot = Environment.getExternalStorageDirectory();
		File myfile = new File(storageRoot, freqSettingsCloud);

		try {
			OutputStream out = new FileOutputStream(myfile);
			out.write(freqSettingFW);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isFreqSettingsOnCloud() {
		boolean bRet = false;
		File storageRoot = Environment.getExternalStorageDirectory();
		File myFile = new File(storageRoot, freqSettingsCloud);

		// The file only counts as present when its length equals FREQ_SET_DIM (1 byte).
		if (myFile.isFile() && myFile.length() == FREQ_SET_DIM) {
			bRet = true;
		}
		return bRet;
	}

	private final static String PROPERTIES_FILENAME = "CC2538FrequecySettings";
	private final static String PROPERTIES_FILE_KEY = "JDATA";
	private final static String TAG_FREQ = "frequencies";
	private final static String TAG_CRC = "CRC";

	/**
	 * Reads the frequency settings from JSON
	 * 
	 * @param jdata
	 * @return true if the settings were read
	 */
	private static boolean fromJson(JSONObject jdata) {
		boolean bRet = false;
		try {
			if (jdata != null) {
				JSONArray arr = jdata.getJSONArray(TAG_FREQ);
				// The JSON array must hold at least freqSettingFW.length entries; a shorter array
				// throws JSONException and false is returned.
				for (int i = 0; i < freqSettingFW.length; i++) {
					freqSettingFW[i] = (byte) (arr.getInt(i) & 0xFF);
				}
				bRet = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return bRet;
	}

	private static void save(Context cont) {
		SharedPreferences settings = cont.getSharedPreferences(
				PROPERTIES_FILENAME, 0);

		SharedPreferences.Editor editor = settings.edit();

		// commit writes synchronously and the result is ignored.
		editor.putString(PROPERTIES_FILE_KEY, toJson(false, null).toString());
		editor.commit();
	}

	/**
	 * This function is used to wrap the configuration into JSON, also the
	 * checksum of the configuration is computed and wrapped
	 * 
	 * @param toProtocol
	 *            not used
	 * @param callerIp
	 *            not used
	 * 
	 * @return the configuration wrapped in a JSONObject
	 */
	private static JSONObject toJson(boolean toProtocol, String callerIp) {
		JSONObject rVal = new JSONObject();
		JSONArray arr = new JSONArray();

		for (int i = 0; i < freqSettingFW.length; i++) {
			arr.put(freqSettingFW[i]);
		}
		try {

			rVal.put(TAG_FREQ, arr);
			rVal.put(TAG_CRC, calculateCrc(freqSettingFW));
		} catch (JSONException e) {
		}
		return rVal;
	}

	/**
	 * Compute the CRC value for array of bytes
	 * 
	 * @param input
	 *            the array of bytes
	 * @return the CRC in an 8bit format
	 */
	private static byte calculateCrc(byte[] input) {
		// The sum starts at 0xFF, and the result is its two's complement. For the input {0x01},
		// the sum is 0x100, which gives 0x00.
		int crc = 0xFF;
		for (int i = 0; i < input.length; i++) {
			crc += input[i] & 0xFF;
		}
		crc = ((~crc) + 1) & 0xFF;

		return (byte) crc;
	}
}
