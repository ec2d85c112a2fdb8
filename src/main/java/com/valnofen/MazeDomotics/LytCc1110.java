package com.valnofen.MazeDomotics;

import it.torrinor.hardware.AlytHardware;

/**
 * All state is static, so the class drives at most one CC1110 link at a time; the last successful
 * open decides which descriptor the read, send and close calls use.
 */
public class LytCc1110 {

	/**
	 * Set only by the model-specific open methods; openCc1110 writes -1 into a local for unknown
	 * hardware and leaves this field as it was.
	 */
	static int fd;

	static int CC110_IO_POWER_ON = 33;
	static int CC110_IO_POWER_OFF = 32;

	static int CC110_IO_RESET_HIGH = 35;
	static int CC110_IO_RESET_LOW = 34;
	
	

	/**
	 * Apre la comunicazione seriale con l'integrato CC1110
	 * @return fd Descrittore seriale
	 */
	public static int openCc1110() {
		int fd;

		// Only the 3G and 4G hubs are supported; any other hardware version gets -1 and no GPIO is
		// touched.
		switch (AlytHardware.hwVersion) {
		case HUB_3G:
			fd = openCc1110_3G();
			break;
		case HUB_4G: 
			fd = openCc1110_4G();
			break;
		default:
			fd = -1;
			break;
		}

		return fd;
	}
	
	
	/**
	 * Apre la comunicazione seriale con l'integrato CC1110 sulla seriale 2 e lo inizializza.
	 * @return fd Descrittore seriale
	 */
	public static int openCc1110_4G() {
		// On the 4G hub the ICP clock and data pins are driven high first, then reset is released
		// before power is applied, the reverse of the 3G order.
		setGPIOHigh();
		
		cc1110ResetPinHigh();
		powerOnCc1110();		
		fd = AlytJni.openSerial("/dev/ttyMT2");
		
		return fd;
	}

	
	/**
	 * Apre la comunicazione seriale con l'integrato CC1110 sulla seriale 1 e lo inizializza.
	 * @return fd Descrittore seriale
	 */
	public static int openCc1110_3G() {
		// On the 3G hub power goes on before reset is released, and only then is the serial port
		// opened.
		powerOnCc1110();
		cc1110ResetPinHigh();
		fd = AlytJni.openSerial("/dev/ttyMT1");

		return fd;
	}


	/**
	 * Legge i dati restituiti dall'integrato CC1110. Il metodo restitusce la reale quantità di byte letti
	 * @param bufferRead Buffer dati nel quale verranno inseriti i byte restituiti dall'integrato CC1110
	 * @param bufferLen Quantità di byte da reperire
	 * @return nByteRead Quantità di byte letti dall'integrato CC1110
	 */
	public static int cc1110Read(byte[] bufferRead, int bufferLen){
		// Passes the shared descriptor through unchanged, so calling this before a successful open
		// hands the native layer whatever the field still holds.
		return AlytJni.serialReceiveData(fd, bufferRead, bufferLen);
	}

	/**
	 * Scrive dati sullo stream dell'integrato CC1110. Il metodo restitusce la reale quantità di byte scritti
	 * @param bufferWrite Buffer dati che verrà inviato all'integrato
	 * @param nBuffer Quantità di byte presenti nel buffer inviato.
	 * @return nByteWrite Quantità di byte scritti sullo stream dell'integrato CC1110.
	 * 
	 */
	public static int cc1110Send(byte[] bufferWrite, int nBuffer){
		return AlytJni.serialSendData(fd, bufferWrite, nBuffer);
	}


	/**
	 * Chiude la comunicazione seriale con l'integrato CC1110.
	 */
	public static void closeCc1110(){
		// The port is closed before reset is pulled low; power is left on, and powerOffCc1110 must
		// be called separately to cut it.
		AlytJni.closeSerial(fd);
		cc1110ResetPinLow();
	}

	/**
	 * Accende l'integrato CC1110
	 * @return Valore di ritorno della chiamata JNI.
	 */
	public static int powerOnCc1110(){
		// Each GPIO action is selected by its own code passed to setGPIO, so power on and power
		// off are two distinct codes, not one pin with a level.
		return AlytJni.setGPIO(CC110_IO_POWER_ON);
	}

	/**
	 * Spegne l'integrato CC1110
	 * @return Valore di ritorno della chiamata JNI.
	 */
	public static int powerOffCc1110(){
		return AlytJni.setGPIO(CC110_IO_POWER_OFF);
	}

	/**
	 * Imposta il pin di reset a high
	 * @return Valore di ritorno della chiamata JNI.
	 */
	public static int cc1110ResetPinHigh(){
		return AlytJni.setGPIO(CC110_IO_RESET_HIGH);
	}

	/**
	 * Imposta il pin di reset a low
	 * @return Valore di ritorno della chiamata JNI.
	 */
	public static int cc1110ResetPinLow(){
		return AlytJni.setGPIO(CC110_IO_RESET_LOW);
	}

	/**
	 * Imposta a high i pin ICP di clock e dati
	 */
	private static void setGPIOHigh() {
		// These codes exist only here, because only the 4G start-up sequence drives the ICP pins.
		int CC110_IO_ICP_CLK_PIN_HIGH = 37;	
		int CC110_IO_ICP_DATA_PIN_HIGH = 39;
		
		AlytJni.setGPIO(CC110_IO_ICP_CLK_PIN_HIGH);
		AlytJni.setGPIO(CC110_IO_ICP_DATA_PIN_HIGH);
	}

}
