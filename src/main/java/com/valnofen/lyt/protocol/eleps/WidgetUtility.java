package com.valnofen.lyt.protocol.eleps;

import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtility extends Utility {

	private static final String TAG=WidgetUtility.class.getSimpleName();

	  /**
	   * One shared object is reused across calls, so every caller gets the same instance and each
	   * call overwrites the three keys in it.
	   */
	  private static JSONObject rVal;

	  /**
	   * Returns a JSONObject corresponding to all Eleps widgets' info
	   * @return An JSON object with info about Eleps widgets
	   */
	  public static JSONObject getAllWidgetInfo(){
	    try {
	      // Created lazily on the first call and kept after that.
	      if(rVal==null)
	        rVal=new JSONObject();
	      // If an earlier put throws, the later keys keep their values from a previous call and
	      // the object is still returned.
	      rVal.put("weather",getWeatherWidget().getJSON());
	      rVal.put("temperature",getTemperatureWidget().getJSON());
	      rVal.put("humidity",getHumidityWidget().getJSON());
	    } catch (JSONException e) {
	      MyLog.e(TAG,"An error happened while reading info from widget JSONS");
	      MyLog.e(TAG,e.getMessage(),e);
	    }
	    return rVal;
	  }

	  /**
	   * Gets the instance of {@link WeatherWidget}
	   * @return an {@link WeatherWidget} object
	   */
	  public static WeatherWidget getWeatherWidget(){
	    return WeatherWidget.getInstance();
	  }

	  /**
	   * Gets the instance of {@link TemperatureWidget}
	   * @return an {@link TemperatureWidget} object
	   */
	  public static TemperatureWidget getTemperatureWidget(){
	    return TemperatureWidget.getInstance();
	  }

	  /**
	   * Gets the instance of {@link HumidityWidget}
	   * @return an {@link HumidityWidget} object
	   */
	  public static HumidityWidget getHumidityWidget(){
	    return HumidityWidget.getInstance();
	  }


	  public static class WeatherWidget extends ElepsWidget{
	    private static WeatherWidget inst;
	    private JSONArray data;
	    private ArrayList<wInfo> weather;
	    private String cityID;
	    private String cityName;
	    private wInfo tmp;


	    /**
	     * Three empty entries are created up front so setWeather() can address positions 0, 1 and
	     * 2 directly.
	     */
	    private WeatherWidget() {
	      super("weather");
	      weather=new ArrayList<WeatherWidget.wInfo>();
	      weather.add(new wInfo());
	      weather.add(new wInfo());
	      weather.add(new wInfo());
	      // The "data" array read from settings is not loaded back, so the three entries always
	      // start empty.
	      fromJSONObject(JSON,"weather");
	    }

	    /**
	     * Gets the instance of this class
	     * @return an instance of this class
	     */
	    public static WeatherWidget getInstance(){
	      // Lazy singleton with no synchronization; two threads calling at once could each build
	      // an instance.
	      if(inst!=null)
	        return inst;
	      inst=new WeatherWidget();
	      return inst;
	    }

	    /**
	     * Gets the city ID
	     * @return the city ID
	     * @see #setCityID(String)
	     * @see #getCityName()
	     * @see #setCityName(String)
	     */
	    public String getCityID(){
	      return cityID;
	    }

	    /**
	     * Sets the city ID
	     * @param ID the city ID to be set
	     * @see #getCityID()
	     * @see #getCityName()
	     * @see #setCityName(String)
	     */
	    public void setCityID(final String ID){
	      cityID=ID;
	    }

	    /**
	     * Gets the city name
	     * @return the city name
	     * @see #setCityName(String)
	     * @see #setCityID(String)
	     * @see #getCityID()
	     */
	    public String getCityName(){
	      return cityName;
	    }

	    /**
	     * Sets the city name
	     * @param cityName the city name to be set
	     * @see #getCityName()
	     * @see #getCityID()
	     * @see #setCityID(String)
	     */
	    public void setCityName(String cityName) {
	      this.cityName = cityName;
	    }

	    /**
	     * Gets the Weather info (in a (small) ArrayList)
	     * @return an ArrayList of three weather info elements
	     * @see #setWeather(int, int, int)
	     */
	    public ArrayList<wInfo> getWeather(){
	      return weather;
	    }

	    /**
	     * Updates Weather's info
	     * @param type 0,1,2 use to indicate first,second,or third elements of the
	     *          {@link ArrayList} of {@link #weather}
	     * @param temp the temperature of that element
	     * @param condID the weather condition ID of that element
	     * @see #getWeather()
	     */
	    public void setWeather(int type,int temp,int condID) {
	      // type must be 0, 1 or 2; any other value makes ArrayList.get throw
	      // IndexOutOfBoundsException.
	      tmp=weather.get(type);
	      // Each wInfo setter writes to its own JSON, and the widget is saved once afterwards.
	      tmp.setType(type);
	      tmp.setTemperature(temp);
	      tmp.setConditionID(condID);
	      saveChanges();
	    }

	    @Override
	    public Boolean saveChanges() {
	      // This local is not what the method returns.
	      Boolean rVal=true;
	      try {
	        getJSON().put("enabled", isEnabled());
	        getJSON().put("city_id", cityID);
	        getJSON().put("city_name", cityName);
	        data = new JSONArray();
	        for (wInfo i:weather) {
	          // Entries never set through setWeather() have an empty JSON and are left out of
	          // "data", so it can hold fewer than three items.
	          if(i.getJSON()==null||i.getJSON().length()<=0)
	            continue;
	          data.put(i.getJSON());
	        }
	        getJSON().put("data", data);
	        // The whole widget JSON is stored under the widget type key, the same key the
	        // constructor reads back.
	        putString(getWidgetType(), getJSON().toString());
	      } catch (JSONException e) {
	        MyLog.e(TAG,"An error happened while saving changes to this widget settings.");
	        MyLog.e(TAG,e.getMessage(),e);
	        rVal=false;
	      }
	      // The result is the enabled flag, not whether the save succeeded; a JSONException is
	      // only logged.
	      return isEnabled;
	    }

	    @Override
	    public void fromJSONObject(JSONObject jsonObject,final String widgetName) {
	      try {
	        // Missing or null keys keep the current values, so a partial JSON only overrides what
	        // it contains.
	        if(!jsonObject.isNull("enabled"))
	          setEnabled(jsonObject.getBoolean("enabled"));
	        if(!jsonObject.isNull("city_id"))
	          setCityID(jsonObject.getString("city_id"));
	        if(!jsonObject.isNull("city_name"))
	          setCityName(jsonObject.getString("city_name"));
	        setWidgetType(widgetName);
	      } catch (JSONException e) {
	        MyLog.e(TAG,"An error happened while trying to read widget info from a JSON.");
	        MyLog.e(TAG,e.getMessage(),e);
	      }
	    }

	    /**
	     * A Class that represents a single weather info Object
	     *
	     */
	    private class wInfo{
	      private JSONObject JSON;
	      private int type;
	      private int temperature;
	      private int conditionID;

	      wInfo(){
	        JSON=new JSONObject();
	      }

	      /**
	       * Returns a JSONObject corresponding to this weather info and its state
	       * @return A JSON object with this weather info's details and its state
	       */
	      public JSONObject getJSON() {
	        return JSON;
	      }

	      /**
	       * Gets the "type" of this weather info
	       * @return an integer that represents the "type" of this weather info
	       * @see #setType(int)
	       * @see #getConditionID()
	       * @see #setConditionID(int)
	       * @see #getTemperature()
	       * @see #setTemperature(int)
	       */
	      public int getType(){
	        return type;
	      }

	      /**
	       * Sets the "type" of this weather info
	       * @param type an integer that will represent the "type" of this weather info
	       * @see #getType()
	       * @see #setConditionID(int)
	       * @see #getConditionID()
	       * @see #setTemperature(int)
	       * @see #getTemperature()
	       */
	      public void setType(int type){
	        this.type=type;
	        saveChanges();
	      }

	      /**
	       * Gets the temperature of this weather info
	       * @return an integer that represents the temperature of this weather info
	       * @see #setTemperature(int)
	       * @see #getType()
	       * @see #setType(int)
	       * @see #getConditionID()
	       * @see #setConditionID(int)
	       */
	      public int getTemperature() {
	        return temperature;
	      }

	      /**
	       * Sets the temperature of this weather info
	       * @param temperature an integer that will represent the temperature of this weather info
	       * @see #getTemperature()
	       * @see #getType()
	       * @see #setType(int)
	       * @see #getConditionID()
	       * @see #setConditionID(int)
	       */
	      public void setTemperature(int temperature) {
	        this.temperature = temperature;
	        saveChanges();
	      }

	      /**
	       * Gets the condition ID of this weather info
	       * @return an integer that represents the condition ID of this weather info
	       * @see #setConditionID(int)
	       * @see #getType()
	       * @see #setType(int)
	       * @see #getTemperature()
	       * @see #setTemperature(int)
	       */
	      public int getConditionID() {
	        return conditionID;
	      }

	      /**
	       * Sets the condition ID of this weather info
	       * @param conditionID an integer that will represent the condition ID of this weather info
	       * @see #getConditionID()
	       * @see #getType()
	       * @see #setType(int)
	       * @see #getTemperature()
	       * @see #setTemperature(int)
	       */
	      public void setConditionID(int conditionID) {
	        this.conditionID = conditionID;
	        saveChanges();
	      }

	      protected void saveChanges(){

	        try {
	          // The keys "type", "condition" and "temperature" are rewritten in place, so repeated
	          // saves overwrite rather than add.
	          getJSON().put("type", getType());
	          getJSON().put("condition", getConditionID());
	          getJSON().put("temperature", getTemperature());
	        } catch (JSONException e) {
	          MyLog.e(TAG,"An error happened while saving changes to this widget settings.");
	          MyLog.e(TAG,e.getMessage(),e);
	        }
	      }
	    }

	  }


	  /**
	   * A "template" class for Eleps widgets
	   *
	   */
	  private abstract static class ElepsWidget{
	    boolean isEnabled;
	    protected String TAG;
	    protected JSONObject JSON;
	    private String widgetType;

	    ElepsWidget(String widgetType){
	      this.widgetType=widgetType;
	      TAG=widgetType;
	      // The stored settings string is keyed by the widget type; with no entry the widget
	      // starts from an empty JSON object.
	      final String rawJSON=getSettings().getString(widgetType, null);
	      try {
	        JSON=rawJSON==null?
	                new JSONObject():
	                new JSONObject(rawJSON);
	      } catch (JSONException e) {
	        MyLog.e(TAG,widgetType+" is not a valid name for a widget");
	        MyLog.e(TAG,e.getMessage(),e);
	        JSON=new JSONObject();
	      }
	    }

	    protected void setWidgetType(final String s){
	      widgetType = s;
	    }

	    /**
	     * Gets the widget type (ex: temperature)
	     * @return the widget type (ex: temperature, humidity, etc.)
	     */
	    public String getWidgetType() {
	      return widgetType;
	    }

	    /**
	     * Returns true if this widget is enabled
	     * @return true if this widget is enabled
	     */
	    public boolean isEnabled() {
	      return isEnabled;
	    }

	    /**
	     * Sets the enabled flag of this widget
	     * @param b true to enable this widget, false to disable it
	     */
	    public void setEnabled(boolean b){
	      isEnabled=b;
	    }

	    /**
	     * Returns a JSONObject corresponding to this widget and its state
	     * @return A JSON object with this widget's details and its state
	     */
	    public JSONObject getJSON(){
	        return JSON;
	    }

	    protected abstract Boolean saveChanges();
	    protected abstract void fromJSONObject(JSONObject j,final String widgetName);
	  }


	  public static class TemperatureWidget extends ElepsSensorWidget{

	    static private TemperatureWidget inst;

	    private TemperatureWidget(){
	      super("temperature");
	      // JSON is never null after the ElepsWidget constructor, which assigns it on every path,
	      // so this check never returns early.
	      if(JSON==null)
	        return;
	      fromJSONObject(JSON,"temperature");
	    }

	    /**
	     * Gets the instance of this class
	     * @return an instance of this class
	     */
	    public static TemperatureWidget getInstance(){
	      if(inst!=null)
	        return inst;
	      // The constructor reads the stored settings and saves them back through fromJSONObject.
	      inst=new TemperatureWidget();
	      return inst;
	    }

	    /**
	     * Returns a JSONObject corresponding to this widget and its state
	     * @return A JSON object with this widget's details and its state
	     */
	    public JSONObject getJSON(){
	      // This returns a new object on each call, built from the current fields and the device
	      // databases, not the JSON field read at construction.
	      JSONObject rVal=new JSONObject();
	      try {
	        rVal.put("enabled",isEnabled);
	        rVal.put("type","temperature");
	        if(isEnabled){
	          rVal.put("sensor_type",sensorType);
	          rVal.put("sensor_id",sensorId);
	          // Type 1 is looked up in the ZW database and type 2 in the ZB database; any other
	          // type adds no "sensor_status" or reading.
	          switch (sensorType){
	            case 1:
	              LYT_ZWDeviceObj zwDevice=ZWdbController.getInstance().getZwDevInDb(sensorId);
	              if(zwDevice!=null){
	                if(zwDevice.isConnected())
	                  rVal.put("sensor_status","ok");
	                else
	                  rVal.put("sensor_status","disconnected");
	                rVal.put("temperature",zwDevice.getTemperature());
	                break;
	              }
	              // A sensor no longer found in its database is reported as "removed", without a
	              // temperature value.
	              rVal.put("sensor_status","removed");
	              break;
	            case 2:
	              LYT_ZBDeviceObj zbDevice=ZBdbController.getInstance().getZbDevInDb(sensorId);
	              if(zbDevice!=null){
	                if(zbDevice.isConnected())
	                  rVal.put("sensor_status","ok");
	                else
	                  rVal.put("sensor_status","disconnected");
	                rVal.put("temperature",zbDevice.getTemperature());
	                break;
	              }
	              rVal.put("sensor_status","removed");
	              break;
	            default:
	              break;
	          }
	        }
	      } catch (JSONException e) {
	        //do nothing
	      }
	      return rVal;
	    }

	    @Override
	    public Boolean saveChanges() {
	      // The stored value is the live view from getJSON(), so it also holds the sensor status
	      // and the last reading.
	      putString(getWidgetType(),getJSON().toString());
	      return true;
	    }
	  }



	  public static class HumidityWidget extends ElepsSensorWidget{

	    static private HumidityWidget inst;

	    private HumidityWidget(){
	      super("humidity");
	      if(JSON==null)
	        return;
	      fromJSONObject(JSON,"humidity");
	    }

	    /**
	     * Gets the instance of this class
	     * @return an instance of this class
	     */
	    public static HumidityWidget getInstance(){
	      if(inst!=null)
	        return inst;
	      inst=new HumidityWidget();
	      return inst;
	    }

	    /**
	     * Returns a JSONObject corresponding to this widget and its state
	     * @return A JSON object with this widget's details and its state
	     */
	    public JSONObject getJSON(){
	      // Built fresh on each call, the same way as TemperatureWidget.getJSON(), with "humidity"
	      // in place of "temperature".
	      JSONObject rVal=new JSONObject();
	      try {
	        rVal.put("enabled",isEnabled);
	        rVal.put("type","humidity");
	        if(isEnabled){
	          rVal.put("sensor_type",sensorType);
	          rVal.put("sensor_id",sensorId);
	          switch (sensorType){
	          case 1:
	            LYT_ZWDeviceObj zwDevice=ZWdbController.getInstance().getZwDevInDb(sensorId);
	            if(zwDevice!=null){
	              if(zwDevice.isConnected())
	                rVal.put("sensor_status","ok");
	              else
	                rVal.put("sensor_status","disconnected");
	              rVal.put("humidity",zwDevice.getHumidity());
	              break;
	            }
	            // A sensor missing from its database is reported as "removed", without a humidity
	            // value.
	            rVal.put("sensor_status","removed");
	            break;
	          case 2:
	            LYT_ZBDeviceObj zbDevice=ZBdbController.getInstance().getZbDevInDb(sensorId);
	            if(zbDevice!=null){
	              if(zbDevice.isConnected())
	                rVal.put("sensor_status","ok");
	              else
	                rVal.put("sensor_status","disconnected");
	              rVal.put("humidity",zbDevice.getHumidity());
	              break;
	            }
	            rVal.put("sensor_status","removed");
	            break;
	          default:
	            break;
	          }
	        }
	      } catch (JSONException e) {
	        //do nothing
	      }
	      return rVal;
	    }

	    @Override
	    public Boolean saveChanges() {
	      putString(getWidgetType(),getJSON().toString());
	      return true;
	    }
	  }


	  /**
	   * A "template" class for sensor-type widgets
	   *
	   */
	  private static abstract class ElepsSensorWidget extends ElepsWidget{

	    int sensorId;
	    int sensorType;

	    ElepsSensorWidget(String widgetType) {
	      super(widgetType);
	    }

	    /**
	     * Sets both the ID and the device type of this sensor
	     * @param ID the ID of the sensor
	     * @param type the device type of the sensor
	     */
	    public void setSensorData(int ID,int type){
	      setSensorID(ID);
	      setSensorType(type);
	    }

	    /**
	     * Gets the sensor ID
	     * @return the sensor ID
	     * @see #setSensorID(int)
	     * @see #setSensorType(int)
	     * @see #getSensorType()
	     */
	    public  int getSensorID(){
	      return sensorId;
	    }

	    /**
	     * Sets the sensor ID ({@link #sensorId})
	     * @param ID the sensor ID to be set
	     * @see #getSensorID()
	     * @see #getSensorType()
	     */
	    public void setSensorID(int ID){
	      sensorId=ID;
	      saveChanges();
	    }

	    /**
	     * Gets the sensor's device type ({@link #sensorType})
	     * @return the sensor's device type
	     * @see #setSensorType(int)
	     * @see #getSensorID()
	     * @see #setSensorID(int)
	     */
	    public int getSensorType(){
	      return sensorType;
	    }

	    /**
	     * Sets the sensor's device type ({@link #sensorType})
	     * @param type the {@link #sensorType}
	     * @see #getSensorType()
	     * @see #getSensorID()
	     * @see #setSensorID(int)
	     */
	    public void setSensorType(int type){
	      sensorType = type;
	      saveChanges();
	    }

	    @Override
	    public void fromJSONObject(JSONObject j,final String widgetName) {
	      try {
	        boolean deviceNotRemoved=true;
	        boolean enabled=j.getBoolean("enabled");
	        int devicetype=0;
	        int sensor_id=0;
	        if(enabled){
	          // While enabled, the stored sensor must still exist in its device database;
	          // otherwise the fields are left untouched and nothing is saved.
	          deviceNotRemoved=false;
	          devicetype=j.getInt("sensor_type");
	          sensor_id=j.getInt("sensor_id");
	          switch(devicetype){
	          case 1:
	            LYT_ZWDeviceObj zwDevice=ZWdbController.getInstance().getZwDevInDb(sensor_id);
	            if(zwDevice!=null)
	              deviceNotRemoved=true;
	            break;
	          case 2:
	            LYT_ZBDeviceObj zbDevice=ZBdbController.getInstance().getZbDevInDb(sensor_id);
	            if(zbDevice!=null)
	              deviceNotRemoved=true;
	            break;
	          default:
	            break;
	          }
	        }
	        // A disabled widget always reaches this branch with id 0 and type 0, so a disabled
	        // state also clears any earlier sensor selection.
	        if(deviceNotRemoved){
	          // Each setter calls saveChanges(), which rebuilds and stores the JSON from the
	          // current fields, so the settings entry is rewritten several times here, partly
	          // filled before the last call.
	          setSensorID(sensor_id);
	          setSensorType(devicetype);
	          // Enabled is set after the sensor setters, so the saves they trigger still see the
	          // old enabled flag; only the final saveChanges() below stores the full state.
	          setEnabled(enabled);
	          setWidgetType(widgetName);
	          saveChanges();
	        }
	      } catch (JSONException e) {
	        MyLog.e(TAG,"An error happened while trying to read widget info from a JSON.");
	        MyLog.e(TAG,e.getMessage(),e);
	      }
	    }
	  }
}
