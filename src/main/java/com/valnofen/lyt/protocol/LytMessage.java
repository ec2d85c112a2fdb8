/*
 * Holds the fields of a binary message: a 12-byte code, a 2-byte mazeId, a 10-byte unused block
 * and a payload that grows through appendData. length starts at 28 and rises by each appended
 * byte, while dataLenght counts payload bytes only.
 */
package com.valnofen.lyt.protocol;

abstract class LytMessage {

	byte[] dataArray = null;
	private int codeLength = 12;
	private int unusedLength = 10;

	byte[] code;
	byte[] mazeId;
	public byte[] unused;

	int length;
	int checksum;
	public int dataLenght;

	public byte[] getUnused() {
		return unused;
	}

	public void setUnused(byte[] unused) {
		this.unused = unused;
	}

	public LytMessage() {
		unused = new byte[unusedLength];
		code = new byte[codeLength];
		mazeId = new byte[2];
		length = 28;
		checksum = 0;
		setUserCode();
		for (int i = 0; i < 2; i++) {
			mazeId[i] = (byte) 0;
		}

		for (int i = 0; i < unusedLength; i++) {
			unused[i] = (byte) 0;
		}
		dataLenght = 0;
	}

	public ByteArray getDataArray() {
		ByteArray r = new ByteArray();
		r.array = dataArray;
		return r;
	}

	public void setDataArray(byte[] dataArray) {
		this.dataArray = dataArray;
	}

	/**
	 * Bytes after the text are zeroed up to index 9; indices 10 and 11 stay zero from allocation.
	 */
	public void setUserCode() {
		String usrCode = "nomeaning";
		int i = 0;
		for (; i < usrCode.length(); i++) {
			code[i] = (byte) usrCode.charAt(i);
		}

		for (; i < 10; i++) {
			code[i] = (byte) 0;
		}

	}

	/**
	 * usrCode must have at most 12 characters; each char is cut to its low byte, and a null
	 * usrCode leaves an all-zero code.
	 */
	public void setUserCode(String usrCode) {
		code = new byte[codeLength];
		int i = 0;
		if (usrCode != null) {
			for (; i < usrCode.length(); i++) {
				code[i] = (byte) usrCode.charAt(i);
			}

			for (; i < 10; i++) {
				code[i] = (byte) 0;
			}
		}
	}

	public int getLength() {
		return length;
	}

	/**
	 * Copies the old payload and then the first nbytes of data into a new array; appending 3 bytes
	 * and then 2 gives dataLenght 5 and length 33.
	 */
	public void appendData(byte[] data, int nbytes) {

		byte[] b;
		b = new byte[dataLenght + nbytes];

		for (int i = 0; i < dataLenght + nbytes; i++) {
			if (i < dataLenght) {
				b[i] = dataArray[i];
			} else {
				b[i] = data[i - dataLenght];
			}
		}
		dataArray = b;
		dataLenght += nbytes;
		length += nbytes;
	}

}
