/*
 * A checked exception that carries, besides its message, at most one extra detail, chosen by the
 * constructor: a connection error type, a command error, or an integer code. The other details
 * stay null or 0.
 */
package com.valnofen.lyt.protocol;

public class LytException extends Exception {

	private static final long serialVersionUID = 7298115126270802900L;

	private LytHttpConnection.EErrorType error;
	private HttpCmdErrors.EHttpCmdErrors httpError;
	private int code;
	
	public LytException(String string) {
		super(string);
	}
	
	public LytException(int HttpCode, String string) {
		super(string);
		this.setCode(HttpCode);
	}
	

	public LytException(String string, LytHttpConnection.EErrorType error) {
		super(string);
		this.error = error;
	}

	public LytException(HttpCmdErrors.EHttpCmdErrors error, String string) {
		super(string);
		this.httpError = error;
	}	
	
	public LytHttpConnection.EErrorType getError() {
		return error;
	}

	/**
	 * Returns 0 unless the int constructor or setCode supplied a value.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public HttpCmdErrors.EHttpCmdErrors getHttpError() {
		return httpError;
	}

}
