package it.takeoff.netatmo.com.netatmo_api_android.api.model;

/**
 * One zone of a thermostat program: its id, name, temperature and type (0 day, 1 night, 2 away,
 * 3 frost guard, 4 custom, 5 eco).
 * (Stands in for the class of the Netatmo Android library, which no registry serves.)
 */
public class Zone {
	int 	id;
	String	name;
	float	temp;
	int		type;

	public Zone(int id, String name, float temp, int type) {
		super();
		this.id = id;
		this.name = name;
		this.temp = temp;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getTemp() {
		return temp;
	}

	public int getType() {
		return type;
	}

}
