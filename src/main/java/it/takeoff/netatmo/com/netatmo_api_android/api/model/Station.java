package it.takeoff.netatmo.com.netatmo_api_android.api.model;

/**
 * A weather station: its name and id.
 * (Stands in for the class of the Netatmo Android library, which no registry serves.)
 */
public class Station {
	String	name;
	String	id;

	public Station(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

}
