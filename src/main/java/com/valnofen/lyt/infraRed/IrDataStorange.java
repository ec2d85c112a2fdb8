package com.valnofen.lyt.infraRed;

import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrAirCodes;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrBrand;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrCodeSet;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDecoderCodes;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDeviceType;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrTvCodes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tabella dei codici IR: per marca, tipo di dispositivo, set di codici e tasto la stringa che
 * IrService passa al servizio "irda". Nessun codice e' presente nel progetto, quindi la tabella e'
 * vuota: getcode restituisce null (nessun codice) e getAvaiableCodeSet una lista vuota.
 */
public class IrDataStorange {

	/** chiave "marca/tipo/codeset/tasto" -> codice irda */
	private static final HashMap<String, String> codes = new HashMap<String, String>();

	private static String key(ESendIrBrand brand, ESendIrDeviceType type, ESendIrCodeSet codeset, int code) {
		return brand.getString() + "/" + type.getString() + "/" + codeset.getString() + "/" + code;
	}

	private static String find(ESendIrBrand brand, ESendIrDeviceType type, ESendIrCodeSet codeset, int code) {
		if (brand == null || codeset == null)
			return null;
		return codes.get(key(brand, type, codeset, code));
	}

	public static String getcode(ESendIrBrand brand, ESendIrTvCodes code, ESendIrCodeSet codeset) {
		return (code != null) ? find(brand, ESendIrDeviceType.DEVICE_TYPE_TV, codeset, code.getNumber()) : null;
	}

	public static String getcode(ESendIrBrand brand, ESendIrAirCodes code, ESendIrCodeSet codeset) {
		return (code != null) ? find(brand, ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION, codeset, code.getNumber()) : null;
	}

	public static String getcode(ESendIrBrand brand, ESendIrDecoderCodes code, ESendIrCodeSet codeset) {
		return (code != null) ? find(brand, ESendIrDeviceType.DEVICE_TYPE_DECODER, codeset, code.getNumber()) : null;
	}

	/**
	 * Set di codici che hanno almeno un codice per la marca e il tipo dati. Il tipo e' quello della
	 * schermata di configurazione: 0 TV, 1 condizionatore, 3 decoder.
	 */
	public static ArrayList<String> getAvaiableCodeSet(ESendIrBrand brand, int type) {
		ArrayList<String> rVal = new ArrayList<String>();
		ESendIrDeviceType eType;
		switch (type) {
		case 0:
			eType = ESendIrDeviceType.DEVICE_TYPE_TV;
			break;
		case 1:
			eType = ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION;
			break;
		case 3:
			eType = ESendIrDeviceType.DEVICE_TYPE_DECODER;
			break;
		default:
			return rVal;
		}
		if (brand == null)
			return rVal;
		for (ESendIrCodeSet codeset : ESendIrCodeSet.values()) {
			String prefix = brand.getString() + "/" + eType.getString() + "/" + codeset.getString() + "/";
			for (String k : codes.keySet()) {
				if (k.startsWith(prefix)) {
					rVal.add(codeset.getString());
					break;
				}
			}
		}
		return rVal;
	}
}
