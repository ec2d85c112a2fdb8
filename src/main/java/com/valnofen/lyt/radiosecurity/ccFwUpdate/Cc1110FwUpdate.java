package com.valnofen.lyt.radiosecurity.ccFwUpdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.valnofen.MazeDomotics.LytCc1110;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.radiosecurity.commands.RSCmdWriteFrequencies;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cc1110FwUpdate implements LytHttpConnection.HttpConnectionErrorListener{

	/**
	 * Flash geometry of the target: 32768 / 1024 gives PAGE_NUM = 32 pages, and the last page
	 * starts at 31744 (0x7C00).
	 */
	private static final int FLASH_SIZE = 32768;//32k
	private static final int FLASH_PAGE_SIZE = 1024;//1k
	private static final int WORD_SIZE = 2;
	private static final int WORD_X_PAGE = 64;
	private static final int PAGE_NUM = (FLASH_SIZE/FLASH_PAGE_SIZE);
	private static final String PROPERTIES_FILENAME = "CC1110FrequencySettings";
	private static final String PROPERTIES_FILE_KEY = "JDATA";
	private static final String TAG_FREQ = "frequencies";
	private static final String TAG_CRC = "CRC";
	/**
	 * The frequency settings sit 4 bytes into the last page. 31748 is 0x7C04, the address that
	 * getFreqSettingFromFW points to directly.
	 */
	public static final int FREQPOS = (FLASH_SIZE - FLASH_PAGE_SIZE + 4);// 31744 + 4 = 31748
	public static final int FREQ_SET_DIM = 8;
	/**
	 * The version bytes sit 16 bytes into the last page, after the 8 settings bytes that end at
	 * 31756.
	 */
	public static final int VERPOS = (FLASH_SIZE - FLASH_PAGE_SIZE + 16);// 31744 + 16 = 31760
	public static final int VER_DIM = 6;
	public final String tag = "cc1110_Update";
	private static boolean debug = false;

	//Byte array page written in flash 
	byte[] FW;

	/**
	 * Holds the FREQ_SET_DIM settings bytes. It is filled from the chip, from storage, from shared
	 * preferences or from the cloud, and programPage injects it into every image it writes.
	 */
	byte[] freqSettingFW;

	private static String centralCodeID = null;

	private Cc1110GpioControl controller;

	private static final int FLASH_PAGE_BASE = 0; // Flash page to be loaded
	private static final byte ERROR = -1;

	static long total_Byte_read_time = 0L;
	static long total_Byte_write_time = 0L;
	static int readIndex = 0;
	static int writeIndex = 0;

	private static final String freqSettingsCloud = "CC1110FrequencySettings.bin";

	/**
	 * Runs verifyFreqSettings off the caller's thread. That method can retry the cloud forever.
	 */
	Thread freqSettings;
	private boolean update;

	/**
	 * Reads the settings from the chip before the background check starts. This lets
	 * verifyFreqSettings fall back to them and send them to the cloud. getUpdate returns false
	 * until that check finishes.
	 */
	public Cc1110FwUpdate() {

		freqSettings = new Thread(new Runnable(){
			public void run() {
				update = verifyFreqSettings();
			}
		});

		FW = new byte[FLASH_PAGE_SIZE];
		freqSettingFW = new byte[FREQ_SET_DIM];
		controller = new Cc1110GpioControl();
		// get the Central Code ID
		centralCodeID = ServerDatadbController.getInstance().GetCodeID();
		MyLog.d(tag, "centralCodeID: " + centralCodeID);

		// result of the frequency settings verification
		update = false;

		// read the frequency settings from the actual firmware
		getFreqSettingFromFW();

		// Started only after getFreqSettingFromFW has filled freqSettingFW, so the thread never
		// sees the empty array.
		freqSettings.start();
	}

	/**
	 * Update and Verify all flash (32k).
	 *
	 * 
	 * @param fw the Cc1110Firmware object to flash.
	 * @return 1 if verification failed, 0 if is fine.
	 * @throws IOException 
	 */
	public int updateAndVerifyAll(Cc1110Firmware fw) throws IOException{
		int FwBlockPoint = 0;
		int ret;

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		long startTime = System.currentTimeMillis();

		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);
		// clock initialization
		clockInit();

		eraseFlash();
		MyLog.d(tag, "Chip erased");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// FwBlockPoint steps 0, 1024, ..., 31744. The firmware array must hold at least FLASH_SIZE
		// bytes, or arraycopy throws.
		do {
			// load the page
			System.arraycopy(fw.getFwBytesArray(), FwBlockPoint, FW, FLASH_PAGE_BASE, FLASH_PAGE_SIZE);
			// program the page
			programPage(FwBlockPoint);
			// update the flash pointer
			FwBlockPoint += FLASH_PAGE_SIZE;
			MyLog.d(tag, "Written FwBlockPoint = " + FwBlockPoint);
		} while (FwBlockPoint != FLASH_SIZE);	
		MyLog.d(tag, "Flash Writing end");

		// verifies the map of flash
		ret = fastVerifyFlash(fw,  FLASH_SIZE);
		long endTime = System.currentTimeMillis();
		MyLog.d(tag, "Verifying end - Time = " + (endTime - startTime)/1000);
		return ret;
	}

	/**
	 * Update and Verify entire flash each page.
	 * 
	 * @param fw the Cc1110Firmware object to flash.
	 * @return 1 if verification failed, 0 if is fine.
	 * @throws IOException 
	 */
	public int updateAndVerifyPage(Cc1110Firmware fw) throws IOException{
		int FwBlockPoint = FLASH_PAGE_BASE;
		int ret = 0;

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);
		// clock initialization
		clockInit();

		eraseFlash();
		MyLog.d(tag, "Chip erased");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		do {
			// load the page
			System.arraycopy(fw.getFwBytesArray(), FwBlockPoint, FW, FLASH_PAGE_BASE, FLASH_PAGE_SIZE);
			// program the page
			programPage(FwBlockPoint);
			MyLog.d(tag,"Page "+(FwBlockPoint/FLASH_PAGE_SIZE) + " written");
			// verifies the page
			if (verifyPage(FwBlockPoint) == 0) {
				// update the flash pointer
				FwBlockPoint += FLASH_PAGE_SIZE;
				if (FwBlockPoint == FLASH_SIZE)
					break;
			}
			else {
				ret=1;
				break;
			}
			// These averages divide by the byte and bit counters. They are static and are never
			// reset, so they cover every transfer since the class was loaded.
			MyLog.d(tag, "Mean bit read time: "+ (float)controller.total_Bit_read_time/controller.readIndex + " milliseconds");
			MyLog.d(tag, "Mean bit write time: "+ (float)controller.total_Bit_write_time/controller.writeIndex + " milliseconds");
			MyLog.d(tag, "Mean byte read time: "+ (float)total_Byte_read_time/readIndex + " milliseconds");
			MyLog.d(tag, "Mean byte write time: "+ (float)total_Byte_write_time/writeIndex + " milliseconds");
		} while (FwBlockPoint != FLASH_SIZE);	

		// Leaves the debug lines driven high as outputs once programming ends.
		controller.setAllGpioDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setClkDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
		controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);
		MyLog.d(tag, "Mean bit read time: "+ (float)controller.total_Bit_read_time/controller.readIndex + " milliseconds");
		MyLog.d(tag, "Mean bit write time: "+ (float)controller.total_Bit_write_time/controller.writeIndex + " milliseconds");
		MyLog.d(tag, "Mean byte read time: "+ (float)total_Byte_read_time/readIndex + " milliseconds");
		MyLog.d(tag, "Mean byte write time: "+ (float)total_Byte_write_time/writeIndex + " milliseconds");
		return ret;
	}

	/**
	 * Erase entire DUT's flash memory
	 */
	public void eraseFlash() {	

		byte[] cmdChipErase = new byte[2];

		// chip erase
		cmdChipErase[0] = 0x55;
		// Two bytes go out here, but only the first is set. The second is still 0 from allocation.
		ccCommunication(cmdChipErase, cmdChipErase.length);
		MyLog.d(tag, "erasing");

		// Set the ERASE instruction
		cmdChipErase[0] = 0x14;
		ccCommunication(cmdChipErase, 1);

		do {
			// Read chip status
			cmdChipErase[0] = 0x34;
			cmdChipErase[0] = ccCommunication(cmdChipErase, 1);
			// With debug set, the status is forced so the loop ends without hardware.
			if (debug)
				cmdChipErase[0] = (byte) 0x80;
			// Wait until bit 7 of the status is set
		} while ((cmdChipErase[0] & 0x80) == 0);

	}

	/**
	 * Programs a page in the taget Flash.
	 * 
	 * 
	 * @param pageOffset offset of the page in the flash
	 * @throws IOException 
	 */
	public void programPage(int pageOffset) throws IOException {

		int k = 0;
		int count;

		byte[] setPC = new byte[4];
		setPC[0] = (byte) 0x57;
		setPC[1] = (byte) 0x75;
		setPC[2] = (byte) 0xC7;
		setPC[3] = (byte) 0x51;

		// flash write routine executed from the DUT's RAM
		byte[] prog_page = new byte[34];
		prog_page[0] = (byte) 0x75;
		prog_page[1] = (byte) 0xAD;
		prog_page[2] = (byte) 0x00;
		prog_page[3] = (byte) 0x75;
		prog_page[4] = (byte) 0xAC;
		prog_page[5] = (byte) 0x00;
		prog_page[6] = (byte) 0x90;
		prog_page[7] = (byte) 0xF0;
		prog_page[8] = (byte) 0x00;
		prog_page[9] = (byte) 0x7F;
		prog_page[10] = (byte) 0x02;
		prog_page[11] = (byte) 0x7E;
		prog_page[12] = (byte) 0x00;
		prog_page[13] = (byte) 0x75;
		prog_page[14] = (byte) 0xAE;
		prog_page[15] = (byte) 0x02;
		prog_page[16] = (byte) 0x7D;
		prog_page[17] = (byte) 0x02;
		prog_page[18] = (byte) 0xE0;
		prog_page[19] = (byte) 0xA3;
		prog_page[20] = (byte) 0xF5;
		prog_page[21] = (byte) 0xAF;
		prog_page[22] = (byte) 0xDD;
		prog_page[23] = (byte) 0xFA;
		prog_page[24] = (byte) 0xE5;
		prog_page[25] = (byte) 0xAE;
		prog_page[26] = (byte) 0x20;
		prog_page[27] = (byte) 0xE6;
		prog_page[28] = (byte) 0xFB;
		prog_page[29] = (byte) 0xDE;
		prog_page[30] = (byte) 0xF1;
		prog_page[31] = (byte) 0xDF;
		prog_page[32] = (byte) 0xEF;
		prog_page[33] = (byte) 0xA5;

		//set Hex Addr Hi

		byte[] set_HiAddr = new byte[4];
		set_HiAddr[0] = (byte) 0x57;
		set_HiAddr[1] = (byte) 0x90;
		set_HiAddr[2] = (byte) 0xF0;
		set_HiAddr[3] = (byte) 0x00;
		ccCommunication(set_HiAddr, set_HiAddr.length);

		// Write data to the DUT's buffer

		byte[] pgmStFlash = new byte[3];
		byte[] wrBuffer = new byte[3];

		byte[] setHexAddrLo = new byte[4];
		setHexAddrLo[0] = (byte) 0x57;
		setHexAddrLo[1] = (byte) 0x90;
		setHexAddrLo[3] = (byte) 0x00;

		for (count = 0; count < FLASH_PAGE_SIZE; count++) {

			//load the byte in the accumulator
			pgmStFlash[0] = (byte) 0x56;
			pgmStFlash[1] = (byte) 0x74;
			// Only true in the last page: counts 4..11 when pageOffset is 31744.
			if (((pageOffset + count) >= FREQPOS) && ((pageOffset + count) < (FREQPOS + (freqSettingFW.length)))){
				pgmStFlash[2] = freqSettingFW[k++];
				// The injected byte is copied back into FW so that verifyPage compares against
				// what was actually written, not the image bytes.
				FW[count] = freqSettingFW[k - 1];
			}
			else
				pgmStFlash[2] = FW[count];
			ccCommunication(pgmStFlash, pgmStFlash.length);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xF0;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xA3;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

		}

		setHexAddrLo[2] = (byte) 0xF4;
		ccCommunication(setHexAddrLo, setHexAddrLo.length);

		// flash page address used by the routine
		prog_page[2] = (byte) (((pageOffset >> 8) / 2) & 0x7E);

		// Loading program
		for(count = 0; count < prog_page.length; count++){

			pgmStFlash[0] = (byte) 0x56;
			pgmStFlash[1] = (byte) 0x74;

			pgmStFlash[2] = prog_page[count];
			ccCommunication(pgmStFlash, pgmStFlash.length);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xF0;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xA3;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

		}

		ccCommunication(setPC, setPC.length);

		// Point the DUT's PC to the routine loaded into RAM
		byte[] initBuffer = new byte[4];
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x02;
		initBuffer[2] = (byte) 0xF4;
		initBuffer[3] = (byte) 0x00;
		ccCommunication(initBuffer, initBuffer.length);

		// Execute the routine loaded into RAM so that data is written
		// to the target Flash
		initBuffer[0] = (byte) 0x4C;
		ccCommunication(initBuffer, 1);

		// Waits for bit 5 of the status byte. With no such reply the loop never ends, and debug
		// forces the bit.
		do {
			// Read chip status
			initBuffer[0] = (byte) 0x34;
			initBuffer[0] = ccCommunication(initBuffer, 1);

			if (debug)
				initBuffer[0] = (byte) 0x20;

		} while ((initBuffer[0] & 0x20) != 0x20);

	}

	/**
	 * Programs a page in the taget Flash, last page version.
	 * 
	 * 
	 * @param verVet version bytes to write in the last page
	 * @throws IOException 
	 */
	public void programLastPage(byte[] verVet) throws IOException {

		int k = 0;
		int j = 0;
		int count;
		int pageOffset = FLASH_SIZE - FLASH_PAGE_SIZE;

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);
		// clock initialization
		clockInit();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		byte[] setPC = new byte[4];
		setPC[0] = (byte) 0x57;
		setPC[1] = (byte) 0x75;
		setPC[2] = (byte) 0xC7;
		setPC[3] = (byte) 0x51;

		// flash write routine executed from the DUT's RAM
		byte[] prog_page = new byte[42];
		prog_page[0] = (byte) 0x75;
		prog_page[1] = (byte) 0xAD;
		prog_page[2] = (byte) 0x00;
		prog_page[3] = (byte) 0x75;
		prog_page[4] = (byte) 0xAC;
		prog_page[5] = (byte) 0x00;
		prog_page[6] = (byte) 0x75;
		prog_page[7] = (byte) 0xAE;
		prog_page[8] = (byte) 0x01;
		prog_page[9] = (byte) 0xE5;
		prog_page[10] = (byte) 0xAE;
		prog_page[11] = (byte) 0x20;
		prog_page[12] = (byte) 0xE7;
		prog_page[13] = (byte) 0xFB;
		prog_page[14] = (byte) 0x90;
		prog_page[15] = (byte) 0xF0;
		prog_page[16] = (byte) 0x00;
		prog_page[17] = (byte) 0x7F;
		prog_page[18] = (byte) 0x02;
		prog_page[19] = (byte) 0x7E;
		prog_page[20] = (byte) 0x00;
		prog_page[21] = (byte) 0x75;
		prog_page[22] = (byte) 0xAE;
		prog_page[23] = (byte) 0x02;
		prog_page[24] = (byte) 0x7D;
		prog_page[25] = (byte) 0x02;
		prog_page[26] = (byte) 0xE0;
		prog_page[27] = (byte) 0xA3;
		prog_page[28] = (byte) 0xF5;
		prog_page[29] = (byte) 0xAF;
		prog_page[30] = (byte) 0xDD;
		prog_page[31] = (byte) 0xFA;
		prog_page[32] = (byte) 0xE5;
		prog_page[33] = (byte) 0xAE;
		prog_page[34] = (byte) 0x20;
		prog_page[35] = (byte) 0xE6;
		prog_page[36] = (byte) 0xFB;
		prog_page[37] = (byte) 0xDE;
		prog_page[38] = (byte) 0xF1;
		prog_page[39] = (byte) 0xDF;
		prog_page[40] = (byte) 0xEF;
		prog_page[41] = (byte) 0xA5;

		//set Hex Addr Hi

		byte[] set_HiAddr = new byte[4];
		set_HiAddr[0] = (byte) 0x57;
		set_HiAddr[1] = (byte) 0x90;
		set_HiAddr[2] = (byte) 0xF0;
		set_HiAddr[3] = (byte) 0x00;
		ccCommunication(set_HiAddr, set_HiAddr.length);

		// Write data to the DUT's buffer
		// the data command shares the address buffer; bytes outside the
		// settings and the version are written as erased (0xFF)
		byte[] pgmStFlash = set_HiAddr;
		byte[] wrBuffer = new byte[3];

		byte[] setHexAddrLo = new byte[4];
		setHexAddrLo[0] = (byte) 0x57;
		setHexAddrLo[1] = (byte) 0x90;
		setHexAddrLo[3] = (byte) 0x00;
		MyLog.d(tag,  "writing  " + freqSettingFW[0] + " " + freqSettingFW[1] + " " + freqSettingFW[2] + " " + freqSettingFW[3] + " " + freqSettingFW[4] + " " + freqSettingFW[5] + " " + freqSettingFW[6] + " " + freqSettingFW[7] + " ");
		for (count = 0; count < FLASH_PAGE_SIZE; count++) {

			//load the byte in the accumulator
			pgmStFlash[0] = (byte) 0x56;
			pgmStFlash[1] = (byte) 0x74;
			// Counts 4..11 take freqSettingFW. Counts 16..21 take verVet through j.
			if (((pageOffset + count) >= FREQPOS) && ((pageOffset + count) < (FREQPOS + (freqSettingFW.length)))){
				pgmStFlash[2] = freqSettingFW[k++];
			}
			else if (((pageOffset + count) >= VERPOS) && ((pageOffset + count) < (VERPOS + VER_DIM))){
				pgmStFlash[2] = verVet[j++];
			}
			else
				pgmStFlash[2] = (byte) 0xFF;
			// Three bytes go out here, the same length programPage uses for pgmStFlash.
			ccCommunication(pgmStFlash, pgmStFlash.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xF0;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xA3;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

		}

		setHexAddrLo[2] = (byte) 0xF4;
		ccCommunication(setHexAddrLo, setHexAddrLo.length);

		// flash page address of the last page
		prog_page[2] = (byte) 0x3E;

		// Loading program
		for(count = 0; count < prog_page.length; count++){

			pgmStFlash[0] = (byte) 0x56;
			pgmStFlash[1] = (byte) 0x74;


			pgmStFlash[2] = prog_page[count];
			ccCommunication(pgmStFlash, pgmStFlash.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xF0;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

			wrBuffer[0] = (byte) 0x55;
			wrBuffer[1] = (byte) 0xA3;
			ccCommunication(wrBuffer, wrBuffer.length - 1);

		}

		ccCommunication(setPC, setPC.length);

		// Point the DUT's PC to the routine loaded into RAM
		byte[] initBuffer = new byte[4];
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x02;
		initBuffer[2] = (byte) 0xF4;
		initBuffer[3] = (byte) 0x00;
		ccCommunication(initBuffer, initBuffer.length);

		// Execute the routine loaded into RAM so that data is written
		// to the target Flash
		initBuffer[0] = (byte) 0x4C;
		ccCommunication(initBuffer, 1);

		do {
			// Read chip status
			initBuffer[0] = (byte) 0x34;
			initBuffer[0] = ccCommunication(initBuffer, 1);

			if (debug)
				initBuffer[0] = (byte) 0x20;

		} while ((initBuffer[0] & 0x20) != 0x20);

		controller.setAllGpioDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setClkDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
		controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);
	}

	/**
	 * Verifies that image in the DUT flash memory is correct. This function is
	 * used to perform a post-programming verification.
	 * 
	 * 
	 * @param fw the Cc1110Firmware object to compare with the flash
	 * @param limit not used
	 * @return always 1
	 * @throws IOException 
	 */
	public byte verifyFlash(Cc1110Firmware fw, int limit)  throws IOException{

		int count;

		byte[] initBuffer = new byte[4];

		byte[] firmware = fw.getFwBytesArray();

		// Set SOURCE_PAGE register
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x75;
		initBuffer[2] = (byte) 0xC7;
		initBuffer[3] = (byte) 0x01;
		ccCommunication(initBuffer, initBuffer.length);

		// Point to address 0 in target Flash
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x90;
		initBuffer[2] = (byte) FLASH_PAGE_BASE;
		initBuffer[3] = (byte) FLASH_PAGE_BASE;
		ccCommunication(initBuffer, initBuffer.length);

		int FWcounter = 0;

		for (count = 0; count < FLASH_PAGE_SIZE; count++) {

			byte dataByte;
			byte dataFile;

			// Load flash data in accumulator
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xE4;
			ccCommunication(initBuffer, initBuffer.length - 2);

			// Read the FW data from DUT in the ACC
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0x93;
			dataByte = ccCommunication(initBuffer, initBuffer.length - 2);		


			dataFile = firmware[FWcounter++];

			if (dataByte != dataFile){
				// count is a byte index here, not a page number.
				MyLog.d(tag, "Page " + (count + 1) + " error");
				break;
			}
			// Increment data pointer
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xA3;
			ccCommunication(initBuffer, initBuffer.length - 2);
			MyLog.d(tag, "Page " + (count + 1) + " verified");

		}

		return 1;
	}

	/**
	 * Verifies that image in the DUT flash memory is correct. This function is
	 * used to perform a post-programming verification. It's quick cause read
	 * more bytes insted of verifies one by one.
	 * 
	 * 
	 * @param fw the Cc1110Firmware object to compare with the flash
	 * @param limit flash size to verify
	 * @return 1 if verification failed, 0 if is fine.
	 * @throws IOException 
	 */
	public byte fastVerifyFlash(Cc1110Firmware fw, int limit)  throws IOException{

		int i;
		int pageOffset = 0;

		byte[] initBuffer = new byte[4];

		byte ret = 0;

		byte[] firmware = fw.getFwBytesArray();

		// Set SOURCE_PAGE register
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x75;
		initBuffer[2] = (byte) 0xC7;
		initBuffer[3] = (byte) 0x01;
		ccCommunication(initBuffer, initBuffer.length);

		// only the first and the last 16 bytes of each page are checked
		int FWcounter = 0;

		MyLog.d(tag, "fast Verify start");
		for (int p = 0; p < PAGE_NUM; p++) {
			initBuffer[0] = (byte) 0x57;
			initBuffer[1] = (byte) 0x90;
			initBuffer[2] = (byte) ((pageOffset & 0xFF00) >> 8);
			initBuffer[3] = (byte) ((pageOffset & 0x00FF));
			ccCommunication(initBuffer, initBuffer.length);
			// pageOffset now sits at P+16. Adding 992 below lands on P+1008, and adding the last
			// 16 moves it to the next page.
			pageOffset += 16;

			byte dataByte;
			byte dataFile;

			for (i = 0; i < 16; i++){
				// Load flash data in accumulator
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0xE4;
				ccCommunication(initBuffer, initBuffer.length - 2);

				// Read the FW data from DUT in the ACC
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0x93;
				dataByte = ccCommunication(initBuffer, initBuffer.length - 2);		

				dataFile = (FWcounter >= FREQPOS && FWcounter < FREQPOS + freqSettingFW.length) ? freqSettingFW[FWcounter - FREQPOS] : firmware[FWcounter];

				if (dataByte != dataFile){
					ret = 1;
					MyLog.d(tag, "Page " + (p + 1) + " error");
					// Forcing pageOffset to limit makes the check after the page return ret = 1.
					pageOffset = limit;
					break;
				}

				// Increment data pointer
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0xA3;
				ccCommunication(initBuffer, initBuffer.length - 2);
				FWcounter++;
			}
			pageOffset += 992;

			initBuffer[0] = (byte) 0x57;
			initBuffer[1] = (byte) 0x90;
			initBuffer[2] = (byte) ((pageOffset & 0xFF00) >> 8);
			initBuffer[3] = (byte) ((pageOffset & 0x00FF));	
			// FWcounter tracks the flash address: 16 + 992 = 1008, the offset of the last 16 bytes
			// in the page.
			FWcounter += 992;
			ccCommunication(initBuffer, initBuffer.length);

			for (i = 0; i < 16; i++){
				// Load flash data in accumulator
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0xE4;
				ccCommunication(initBuffer, initBuffer.length - 2);

				// Read the FW data from DUT in the ACC
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0x93;
				dataByte = ccCommunication(initBuffer, initBuffer.length - 2);		

				dataFile =  firmware[FWcounter];

				if (dataByte != dataFile){
					ret = 1;
					MyLog.d(tag, "Page " + (p + 1) + " error");
					pageOffset = limit;
					break;
				}

				// Increment data pointer
				initBuffer[0] = (byte) 0x55;
				initBuffer[1] = (byte) 0xA3;
				ccCommunication(initBuffer, initBuffer.length - 2);
				FWcounter++;
			}
			pageOffset += 16;

			MyLog.d(tag, "Page " + (p + 1) + " verified");

			// With limit = FLASH_SIZE this is reached after page 31, when pageOffset reaches
			// 32768.
			if (pageOffset >= limit){
				return ret;
			}
		}

		return ret;
	}

	/**
	 * Verifies that the page in the DUT flash memory is correct. This function is
	 * used to perform a post-programming verification.
	 * 
	 * 
	 * @param dPtr offset of the page in the flash
	 * @return 1 if verification failed, 0 if is fine.
	 * @throws IOException 
	 */
	public byte verifyPage(int dPtr) throws IOException{

		int i;
		int pageOffset = dPtr;

		byte[] initBuffer = new byte[4];

		byte ret = 0;

		// Set SOURCE_PAGE register
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x75;
		initBuffer[2] = (byte) 0xC7;
		initBuffer[3] = (byte) 0x01;
		ccCommunication(initBuffer, initBuffer.length);

		int FWcounter = 0;

		//Point to address pageOffset in target Flash
		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x90;
		initBuffer[2] = (byte) ((pageOffset & 0xFF00) >> 8);
		initBuffer[3] = (byte) ((pageOffset & 0x00FF));
		ccCommunication(initBuffer, initBuffer.length);

		pageOffset += 16;

		byte dataByte;
		byte dataFile;

		for (i = 0; i < 16; i++){
			// Load flash data in accumulator
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xE4;
			ccCommunication(initBuffer, initBuffer.length - 2);

			// Read the FW data from DUT in the ACC
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0x93;
			dataByte = ccCommunication(initBuffer, initBuffer.length - 2);		

			dataFile = FW[FWcounter];

			if (dataByte != dataFile){
				ret = 1;
				MyLog.d(tag, "Page " + (dPtr/FLASH_PAGE_SIZE) + " error byte " + FWcounter);
				MyLog.d(tag, "flash " + (int) dataByte + "fw " + dataFile);
				break;
			}
			FWcounter++;

			// Increment data pointer
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xA3;
			ccCommunication(initBuffer, initBuffer.length - 2);

		}
		pageOffset += 992;

		initBuffer[0] = (byte) 0x57;
		initBuffer[1] = (byte) 0x90;
		initBuffer[2] = (byte) ((pageOffset & 0xFF00) >> 8);
		initBuffer[3] = (byte) ((pageOffset & 0x00FF));	
		// FWcounter moves from 16 to 1008, in step with the flash pointer.
		FWcounter += 992;
		ccCommunication(initBuffer, initBuffer.length);

		pageOffset += 16;

		for (i = 0; i < 16; i++){
			// Load flash data in accumulator
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xE4;
			ccCommunication(initBuffer, initBuffer.length - 2);

			// Read the FW data from DUT in the ACC
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0x93;
			dataByte = ccCommunication(initBuffer, initBuffer.length - 2);		

			dataFile = FW[FWcounter];

			if (dataByte != dataFile){
				ret = 1;
				MyLog.d(tag, "Page " + (dPtr/FLASH_PAGE_SIZE) + " error byte " + FWcounter);
				MyLog.d(tag, "flash " + (int) dataByte + "fw " + dataFile);
				break;
			}
			FWcounter++;

			// Increment data pointer
			initBuffer[0] = (byte) 0x55;
			initBuffer[1] = (byte) 0xA3;
			ccCommunication(initBuffer, initBuffer.length - 2);

		}
		MyLog.d(tag, "Page " +(dPtr/FLASH_PAGE_SIZE) + " verified");


		return ret;
	}

	/**
	 * Init the DUT's clock
	 */
	public void clockInit() {

		byte[] clockInitBuff = new byte[4];

		byte[] resumeCMD = new byte[3];

		// clock setting cmd
		clockInitBuff[0] = (byte) 0x57;
		clockInitBuff[1] = (byte) 0x75;
		clockInitBuff[2] = (byte) 0xC6;
		resumeCMD[0] = (byte) 0x56;
		resumeCMD[1] = (byte) 0xE5;
		resumeCMD[2] = (byte) 0xBE;

		ccCommunication(clockInitBuff, clockInitBuff.length);

	}

	/**
	 * Manage communication with KIT-DUT. Performs a Write command to KIT then
	 * performs a DUT's reading answer.
	 * 
	 * 
	 * @param buf containing input data
	 * @param lenChunk number of bytes to send
	 * @return response DUT
	 */
	public byte ccCommunication(byte[] buf, int lenChunk){

		byte bRet;

		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		writeFrame(buf, lenChunk);

		controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
		controller.setDataDir(Cc1110GpioControl.direction.DIR_IN);

		int dataVal;

		// wait until the DUT pulls the data line low
		do{
			try {
				Thread.sleep(1);
				dataVal = controller.getDataVal();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}	

		}while(dataVal != 0);

		controller.setDataVal(Cc1110GpioControl.value.LOW_VAL);

		bRet = readFrame();

		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);

		return bRet;
	}

	/**
	 * Reads the VER_DIM bytes at VERPOS (31760) after a full power cycle, in the form that
	 * getVersion formats.
	 */
	public byte[] getVersionFromFW(){

		byte[] buff = new byte[4];
		byte[] verVett = new byte[VER_DIM];

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);
		// clock initialization
		clockInit();
		//set SOURCE_PAGE
		buff[0] = 0x57;
		buff[1] = 0x75;
		buff[2] = (byte) 0xC7;
		buff[3] = 1;
		ccCommunication(buff, buff.length);

		//Point to the version address in target Flash
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) ((VERPOS & 0xFF00) >> 8);
		buff[3] = (byte) ((VERPOS & 0x00FF));
		ccCommunication(buff, buff.length);

		int count;
		for (count = 0; count < VER_DIM; count++) {
			byte dataRead;

			// Load flash data in accumulator
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xE4;
			ccCommunication(buff, buff.length - 2);

			// Read the DF data from DUT in the ACC
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0x93;
			dataRead = ccCommunication(buff, buff.length - 2);
			verVett[count] = dataRead;
			// Increment data pointer
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xA3;
			ccCommunication(buff, buff.length - 2);

		}
		// Filled but not sent.
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) 0;
		buff[3] = (byte) 0;

		controller.setAllGpioDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setClkDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
		controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);

		return verVett;
	}	

	/**
	 * Reads the first 32 bytes of the last page. 0x7C00 is 31744, which covers both the settings
	 * (offsets 4..11) and the version (16..21).
	 */
	public byte[] getLastPageInit(){

		byte[] buff = new byte[4];
		byte[] values = new byte[32];

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);
		// clock initialization
		clockInit();
		//set SOURCE_PAGE
		buff[0] = 0x57;
		buff[1] = 0x75;
		buff[2] = (byte) 0xC7;
		buff[3] = 1;
		ccCommunication(buff, buff.length);

		//Point to the start of the last page in target Flash
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) 0x7C;
		buff[3] = (byte) 0x00;
		ccCommunication(buff, buff.length);


		int count;
		for (count = 0; count < 32; count++) {
			byte dataRead;

			// Load flash data in accumulator
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xE4;
			ccCommunication(buff, buff.length - 2);

			// Read the DF data from DUT in the ACC
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0x93;
			dataRead = ccCommunication(buff, buff.length - 2);
			values[count] = dataRead;
			// Increment data pointer
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xA3;
			ccCommunication(buff, buff.length - 2);

		}
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) 0;
		buff[3] = (byte) 0;

		controller.setAllGpioDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setClkDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
		controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);

		return values;
	}	

	/**
	 * Formats the version bytes as "a.b.c dd/mm/yyyy". The month and day get a leading 0 below 10,
	 * and the year byte is an offset from 1900. For example, {1,2,3,5,7,114} gives "1.2.3
	 * 05/07/2014". ver must hold at least 6 bytes.
	 */
	public String getVersion(byte[] ver){

		String ret = new String("");
		String sep1 = new String(" ");
		String sep2 = new String("/");

		if (ver[3] < 10)
			sep1 = sep1 + "0";
		if (ver[4] < 10)
			sep2 = sep2 + "0";

		ret = Integer.toString(ver[0]&0xFF) + "." + 
				Integer.toString(ver[1]&0xFF) + "." +
				Integer.toString(ver[2]&0xFF) + sep1 +
				Integer.toString(ver[3]&0xFF) + sep2 + 
				Integer.toString(ver[4]&0xFF) + "/" + 
				Integer.toString((ver[5]&0xFF) + 1900);

		return ret;
	}

	/**
	 * Fills freqSettingFW from 0x7C04 (FREQPOS), then holds the target in reset by driving the
	 * reset pin low. Always returns 0.
	 */
	public int getFreqSettingFromFW(){

		byte[] buff = new byte[4];
		int ret = 0;

		MyLog.d(tag,  "frequencySetting.bin file writing starts");

		LytCc1110.powerOffCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LytCc1110.powerOnCc1110();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Setting DEBUG
		controller.debugModeOn();
		// Reset direction IN
		controller.setResetDir(Cc1110GpioControl.direction.DIR_IN);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// clock initialization
		clockInit();
		//set SOURCE_PAGE
		buff[0] = 0x57;
		buff[1] = 0x75;
		buff[2] = (byte) 0xC7;
		buff[3] = 1;
		ccCommunication(buff, buff.length);

		//Point to the frequency settings address in target Flash
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) 0x7C;
		buff[3] = (byte) 0x04;
		ccCommunication(buff, buff.length);

		int count;
		for (count = 0; count < FREQ_SET_DIM; count++) {

			// Load flash data in accumulator
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xE4;
			ccCommunication(buff, buff.length - 2);

			// Read the DF data from DUT in the ACC
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0x93;
			freqSettingFW[count] = ccCommunication(buff, buff.length - 2);

			// Increment data pointer
			buff[0] = (byte) 0x55;
			buff[1] = (byte) 0xA3;
			ccCommunication(buff, buff.length - 2);

		}
		// Filled but not sent.
		buff[0] = (byte) 0x57;
		buff[1] = (byte) 0x90;
		buff[2] = (byte) 0;
		buff[3] = (byte) 0;

		MyLog.d(tag,  "frequencySetting.bin file writing ends");

		//imposto il reset pin in uscita e forzato a 0
		controller.setResetDir(Cc1110GpioControl.direction.DIR_OUT);
		controller.setResetVal(Cc1110GpioControl.value.LOW_VAL);

		return ret;
	}

	/**
	 * Sends bytesNum bytes from buf. The do/while means at least one byte is sent even if bytesNum
	 * is 0 or less.
	 */
	public void writeFrame(byte[] buf, int bytesNum) {

		int pDatum = 0;
		byte writeData;

		do {
			writeData = buf[pDatum];
			// write datum
			writeDebugByte(writeData);
			--bytesNum;
			++pDatum;
		} while (bytesNum > 0);
	}

	public byte readFrame() {
		return readDebugByte();
	}

	/**
	 * Shifts the byte out MSB first. Data is set before each clock high, and the clock is driven
	 * low after the shift.
	 */
	public void writeDebugByte(byte data) {

		int i = 0;
		long init = System.currentTimeMillis();
		for (i = 0; i < 8; i++) {
			if ((data & 0x80) != 0) {
				controller.setDataVal(Cc1110GpioControl.value.HIGH_VAL);
			} else {
				controller.setDataVal(Cc1110GpioControl.value.LOW_VAL);
			}
			controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);
			data = (byte) ((byte) (data << 1) & (byte) 0xFE);
			controller.setClkVal(Cc1110GpioControl.value.LOW_VAL);
		}
		long elapsed = System.currentTimeMillis() - init;
		total_Byte_write_time += elapsed;
		writeIndex ++;

	}

	/**
	 * Shifts in MSB first, sampling the data line while the clock is high. getDataVal is expected
	 * to return 0 or 1, since it is ORed straight into bit 0.
	 */
	public byte readDebugByte() {
		byte data = 0;
		int i = 0;
		long init = System.currentTimeMillis();
		for (i = 0; i < 8; i++) {
			controller.setClkVal(Cc1110GpioControl.value.HIGH_VAL);
			data = (byte) ((byte) (data << 1) & (byte) 0xFE);
			data = (byte) (((byte) controller.getDataVal()) | data);
			controller.setClkVal(Cc1110GpioControl.value.LOW_VAL);
		}
		long elapsed = System.currentTimeMillis() - init;
		total_Byte_read_time += elapsed;
		readIndex ++;
		return data;
	}

	/**
	 * Returns true once any read completes. A short file leaves the remaining settings bytes
	 * unchanged, so isFreqSettingsOnStorage is checked first.
	 */
	public boolean getFreqSettingsFromStorage(){

		boolean newFw = false;

		File root = Environment.getExternalStorageDirectory();
		File myFile = new File(root, freqSettingsCloud);

		InputStream in = null;

		try{
			in = new FileInputStream(myFile);
			in.read(freqSettingFW);
			in.close();
			newFw = true;
		}catch(IOException e){
			e.printStackTrace();
			newFw = false;
		}
		return newFw;
	}

	/**
	 * Gets Frequency Settings from cloud
	 *  
	 * @return 0 no error, 1 if the cloud has no settings
	 * @throws ConnectException 
	 * @throws UnknownHostException 
	 * @throws SocketTimeoutException 
	 */
	public int getFreqSettingsFromCloud() throws UnknownHostException, ConnectException, SocketTimeoutException{

		int status = 2;

		String settings = null;

		//retry until the cloud gives an answer
		while(status > 1){
			try {
				LytProtocolServerCentral cloud = new LytProtocolServerCentral(centralCodeID, this);
				settings = cloud.getSettings(PROPERTIES_FILENAME);

				if(settings == null || settings.equals("param_error") || settings.equals("db_error")) {
					if (settings != null && settings.equals("param_error")) {
						MyLog.d(tag,  "###### error: " + settings);
						status = 1;
					}
					else
						MyLog.d(tag,  "###### error: ");
				}
				else{
					//converts the string to byte freqSettingFW[]
					string2Byte(settings);

					MyLog.d(tag, "###### settings get by cloud: "+ settings);
					MyLog.d(tag, "###### settings transformrd in byte: " + freqSettingFW[0] + " " + freqSettingFW[1] + " " + freqSettingFW[2] + " " + freqSettingFW[3] + " " + freqSettingFW[4] + " " + freqSettingFW[5] + " " + freqSettingFW[6] + " " + freqSettingFW[7]);
					status = 0;
				}
			} catch (LytException e1) {
				MyLog.d(tag,  "###### error: " + e1.toString());
				e1.printStackTrace();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	public void sendFreqSettingsToStorage(){

		File root = Environment.getExternalStorageDirectory();
		File myFile = new File(root, freqSettingsCloud);

		OutputStream out = null;

		try{
			out = new FileOutputStream(myFile);
			out.write(freqSettingFW);
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends Frequency Settings to cloud
	 *  
	 * @return true once the settings are sent
	 * @throws ConnectException 
	 * @throws UnknownHostException 
	 * @throws SocketTimeoutException 
	 */
	public boolean sendFreqSettingsToCloud() throws UnknownHostException, ConnectException, SocketTimeoutException{

		boolean sent = false;
		
		//transform the byte array read by FW to a string to send on cloud
		String toCloud = byte2String();
		
		//retry until the cloud accepts the settings
		while(!sent){
			try {
				LytProtocolServerCentral cloud = new LytProtocolServerCentral(centralCodeID, this);
				sent = cloud.setSettings(PROPERTIES_FILENAME, toCloud);

				if(sent){
					MyLog.d(tag, "###### settings get by FW in byte: " + freqSettingFW[0] + " " + freqSettingFW[1] + " " + freqSettingFW[2] + " " + freqSettingFW[3] + " " + freqSettingFW[4] + " " + freqSettingFW[5] + " " + freqSettingFW[6] + " " + freqSettingFW[7]);
					MyLog.d(tag, "###### settings sent to cloud: "+ toCloud);
				}
				else{
					MyLog.d(tag, "###### SENT ERROR ");
				}
			} catch (LytException e1) {
				MyLog.d(tag,  "###### error: " + e1.toString());
				e1.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return sent;
	}
			

	/**
	 * Counts the file only when it is exactly FREQ_SET_DIM (8) bytes long.
	 */
	public boolean isFreqSettingsOnStorage(){

		boolean found = false;

		File root = Environment.getExternalStorageDirectory();
		File myFile = new File(root, freqSettingsCloud);

		if (myFile.isFile())
			if(myFile.length() == FREQ_SET_DIM)
				found = true;

		return found;
	}

	/**
	 * Verifies frequency settings on cloud
	 *  
	 * @return 0 no error, 1 if the cloud has no settings
	 * @throws ConnectException 
	 * @throws UnknownHostException 
	 * @throws SocketTimeoutException 
	 */
	public int isFreqSettingsOnCloud() throws UnknownHostException, ConnectException, SocketTimeoutException{

		int status = 2;
		String settings = null;

		//retry until the cloud gives an answer
		while(status > 1){

			try {
				LytProtocolServerCentral cloud = new LytProtocolServerCentral(centralCodeID, this);
				settings = cloud.getSettings(PROPERTIES_FILENAME);

				if(settings == null || settings.equals("param_error") || settings.equals("db_error")) {
					if (settings != null && settings.equals("param_error")) {
						MyLog.d(tag,  "###### error: " + settings);
						status = 1;
					}
					else
						MyLog.d(tag,  "###### error: ");
				}
				else{
					MyLog.d(tag, "###### settings read by cloud: "+ settings);
					status = 0;
				}

			} catch (LytException e1) {
				MyLog.d(tag,  "###### error: " + e1.toString());
				e1.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	/**
	 * The sources are tried in order: the storage file, then shared preferences, then the cloud,
	 * and finally the values read from the chip, which are pushed to the cloud. Returns false when
	 * the chip flash reads as erased, on a network exception, or when the cloud round trip fails.
	 */
	public boolean verifyFreqSettings(){

		byte[] freqSettingOld;
		boolean result = true;

		//look if on mobile exist the file CC1110FrequencySettings.bin to recover the old Freq Settings 
		if (isFreqSettingsOnStorage() && getFreqSettingsFromStorage()){
			MyLog.d(tag, "Frequency Settings recovered from /storage/sdcard0");
			// Only the storage path copies the settings to RSCmdWriteFrequencies.FREQ_FROM_FILE.
			// The other paths leave that array alone.
			System.arraycopy(freqSettingFW, 0, RSCmdWriteFrequencies.FREQ_FROM_FILE, 0, freqSettingFW.length);
		}
		else{
			SharedPreferences ps = LytApplication.getAppContext().getSharedPreferences(PROPERTIES_FILENAME, Context.MODE_PRIVATE);
			String sdata = ps.getString(PROPERTIES_FILE_KEY, null);
			if (sdata != null) {
				try {
					JSONObject jdata = new JSONObject(sdata);
					if(fromJson(jdata)){
						MyLog.d(tag,  "Frequency Settings recovered from shared object");
						return result;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			try {
				//the mobile phone hasn't the file, so look on the cloud
				if(isFreqSettingsOnCloud() == 0 && (getFreqSettingsFromCloud()) == 0){
					//get read by cloud
					MyLog.d(tag, "Frequency Settings recovered from cloud");
					save();
					return result;
				}
			} catch (UnknownHostException |
					ConnectException |
					SocketTimeoutException e3) {
				return false;
			}

			MyLog.d(tag, "The frequency settings need to be sent to cloud");
			try{
				//so send the FW to cloud, but before control on FW to avoid to send dirty strings
				if (Arrays.equals(freqSettingFW, new byte[]{-1,-1,-1,-1,-1,-1,-1,-1})) {
					MyLog.d(tag,  "no firmware on CC1110");
					result = false;
					return result;
				}

				MyLog.d(tag, "Frequency Settings recovered from actual firmware");

				sendFreqSettingsToCloud();
				// getFreqSettingsFromCloud overwrites freqSettingFW, so the copy taken afterwards
				// always equals it.
				if (isFreqSettingsOnCloud() == 0 && (getFreqSettingsFromCloud()) == 0){

					freqSettingOld = new byte[freqSettingFW.length];
					System.arraycopy(freqSettingFW, 0, freqSettingOld, 0, freqSettingFW.length);
					MyLog.d(tag, "Frequency Settings recovered from cloud");

					if (Arrays.equals(freqSettingOld, freqSettingFW)){
						save();
						return result;
					}
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			result = false;
		}

		return result;
	}

	/**
	 * Needs a "frequencies" array of at least FREQ_SET_DIM entries. Each value is truncated to its
	 * low 8 bits. The CRC written by toJson is not checked.
	 */
	private boolean fromJson(JSONObject jdata) {

		boolean bRet = false;

		try {
			if (jdata != null) {

				JSONArray arr = jdata.getJSONArray("frequencies");

				// If the array is shorter, getInt throws partway through, leaving freqSettingFW
				// partly overwritten and returning false.
				for (int i = 0; i < freqSettingFW.length; i++)
					freqSettingFW[i] = (byte) (arr.getInt(i) & 0xFF);

				bRet = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	private void save()
	{
		SharedPreferences settings = LytApplication.getAppContext().getSharedPreferences(PROPERTIES_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PROPERTIES_FILE_KEY, toJson(false, null).toString());
		editor.commit();
	}

	/**
	 * Both parameters are unused. The array holds the signed byte values, so 0xFF is stored as -1.
	 */
	private JSONObject toJson(boolean toProtocol, String callerIp)
	{
		JSONObject rVal = new JSONObject();

		JSONArray arr = new JSONArray();

		for (int i = 0; i < freqSettingFW.length; i++)
			arr.put(freqSettingFW[i]);

		try {
			rVal.put(TAG_FREQ, arr);
			rVal.put(TAG_CRC, calculateCrc(freqSettingFW));
		} catch (JSONException e) {}

		return rVal;
	}

	/**
	 * Two's complement of 0xFF plus the sum of the bytes, keeping the low 8 bits. This makes 0xFF
	 * + sum + crc equal 0 mod 256. For all-zero input: 255 turns into -255, and its low byte is 1.
	 */
	private byte calculateCrc(byte[] input) {

		int crc = 0xFF;
		for (int c = 0; c < input.length; ++c)
			crc += input[c] & 0xFF;
		return (byte) (((~crc) + 1) & 0xFF);
	}

	/**
	 * Writes the signed decimal values separated by single spaces, for example "-1 12 0 ...". This
	 * is the format string2Byte parses.
	 */
	String byte2String(){

		String retS = "";

		for (int i = 0; i < freqSettingFW.length; i++){
			retS = retS + freqSettingFW[i];
			if(i < freqSettingFW.length - 1)
				retS = retS + " ";
		}

		return retS;
	}

	/**
	 * Tokens beyond 8 are ignored, and missing ones leave the old bytes in place. A value outside
	 * -128..127 or a non-number throws NumberFormatException.
	 */
	void string2Byte(String s){
		String[] splitted = s.split("\\s+");
		for (int i = 0; i < splitted.length && i < freqSettingFW.length; i++){
			freqSettingFW[i] = Byte.parseByte(splitted[i]);
		}
	}

	public boolean getUpdate() {
		return update;
	}

	@Override
	public void OnHttpConnectionErrorListener(
			LytHttpConnection.EErrorType errorType) {
	}

}
