package com.valnofen.alyt.oweathermaplib;

/**
 * Callbacks for failures while locating the device, fetching weather data or parsing the response.
 */
public interface OWMExceptionListener {
	/**
	 * 
	 * Questo metodo viene chiamato quando si verifica una eccezione durante il tentativo di recuperare la posizione gps
	 * 
	 * @param e L'eccezione che è stata generata 
	 */
	public void onFailFindLocation(Exception e);
	/**
	 * 
	 * Questo metodo viene chiamato quando si verifica una eccezione durante il tentativo di collegarsi con i servizi
	 * 
	 * @param e L'eccezione che è stata generata 
	 */
	public void onFailConnection(Exception e);
	/**
	 * 
	 * Questo metodo viene chiamato quando si verifica una eccezione durante il parsing (rielaborazione) dei dati ottenuti.
	 * 
	 * @param e L'eccezione che è stata generata 
	 */
	public void onFailParsing(Exception e);
}
