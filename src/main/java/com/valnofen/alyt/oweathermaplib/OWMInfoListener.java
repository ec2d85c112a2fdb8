package com.valnofen.alyt.oweathermaplib;

/**
 * 
 * Interfaccia per implementare il metodo che viene chiamato quando i dati metereologici ottenuti sono pronti per essere analizzati.
 * 
 */

public interface OWMInfoListener {
	/**
	 * Questo metodo viene chiamato dopo aver ottenuto dati meteorologici
	 * 
	 * @param weatherInfo oggetto che contiene le informazioni sulle condizioni attuali del tempo
	 */
	public void gotWeatherInfo(WeatherInfo weatherInfo);
}
