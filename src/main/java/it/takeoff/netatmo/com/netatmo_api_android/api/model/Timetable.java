/*
 * Holds one timetable entry as an int id and an int offset with plain getters and setters;
 * ThermostatRelay.synchSchedule builds these.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api.model;

public class Timetable {
	int 	id;
	int		m_offset;
	
	public Timetable(int id, int offset) {
		super();
		this.id = id;
		this.m_offset = offset;
	}
	
	public int getId() {
		return id;
	}
	
	public int getM_offset() {
		return m_offset;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setM_offset(int m_offset) {
		this.m_offset = m_offset;
	}

}
