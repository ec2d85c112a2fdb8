/*
 * Keeps scenarios as JSON text in one SQLite table through a single shared helper instance. Each
 * data method reopens the static connection with openDB, runs one query and closes it again.
 * Scenarios are converted to the most recent protocol version before they are stored.
 * insertScenario inserts a row, writes the generated row id into the JSON under the id tag that
 * check picks for it, and then rewrites the row through updateScenario. On fetch, rows that fail
 * to parse or fail checkLogicalJSON are left out.
 */
package com.valnofen.lyt.scenario.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class database extends SQLiteOpenHelper
{
	public static final String	ID   					   = "ID";
	public static final String	SCENARIO_JSON 		= "ScenarioJSON";

	private static final int DB_VERSION				= 1;
	private static final String LYT_SCENARIO_TABLE_NAME	= "Scenaries";
	public static final String DB_NAME 					= "DB_lyt_scenario.db";

	/**
	 * IF NOT EXISTS lets this statement run on an existing file without failing; ID
	 * autoincrements, so every insert gets a fresh key.
	 */
	private static final String CREATE_LYT_SCENARIO_TABLE_STR ="CREATE TABLE IF NOT EXISTS " + LYT_SCENARIO_TABLE_NAME + " (" 
																							+ ID 					 + " integer primary key autoincrement, " 
																							+ SCENARIO_JSON 		 + " text not null); "; 

	private static database myInstance = null;

	/**
	 * Static connection shared by all methods; each method closes it when done and the next one
	 * reopens it through openDB.
	 */
	private static SQLiteDatabase sqlDb = null;
	
	private LYT_Log l;

	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public static final synchronized database getInstance()
	{
		if(myInstance == null)
		{
			myInstance = new database();
		}

		return myInstance;
	}

	private database() 
	{
		super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
		l = new LYT_Log(database.class);
		// Opening here makes SQLiteOpenHelper call onCreate when the file does not exist yet.
		sqlDb = this.getWritableDatabase();
	}

	/**
	 * Expects sqlDb to be non-null, as the constructor leaves it; a closed connection is replaced
	 * by a fresh writable one.
	 */
	private synchronized void openDB()
	{
		if(!sqlDb.isOpen())
		{
			sqlDb = this.getWritableDatabase();
		}
	}

	@SuppressWarnings("unused")
	private synchronized void deleteDB()
	{
		if(sqlDb == null)
		{
			this.openDB();
		}

		sqlDb.delete(LYT_SCENARIO_TABLE_NAME, null, null);

		SQLiteDatabase.releaseMemory();
		
		sqlDb = null;
	}

	@SuppressWarnings("unused")
	private synchronized void clearDB()
	{
		if(sqlDb == null)
		{
			this.openDB();
		}

		sqlDb.delete(LYT_SCENARIO_TABLE_NAME, null, null);
	}

	/**
	 * Returns the row id, or -1 if the input is null, fails validation, cannot take the id, or the
	 * follow-up update fails. Example: insert gives row 7, the JSON gets 7 in its id field, and
	 * updateScenario rewrites row 7 with that JSON.
	 */
	public synchronized long insertScenario(JSONObject scenario)
	{
		long res = -1;

		//error handling
		if(scenario == null)
		{
			l.print("The JSONObject scenario is null!");

			return res;
		}
		
		LYT_ScenarioObj scenarioObj;
		JSONObject object;
		try 
		{
			scenarioObj = new LYT_ScenarioObj(scenario);

			if(!scenarioObj.checkLogicalJSON())
			{
				return res;
			}

			//in the string for insert, always use the last version
			object = scenarioObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());

		} 
		catch (JSONException e) 
		{
			l.print("There is a problem with the JSONObject scenario"); 
			return res;
		} 

		//saving the scenario in the DB
		ContentValues	cv	 = new ContentValues();

		cv.put(SCENARIO_JSON, object.toString());
		
		// Reopen is needed because the previous method call closed the shared connection.
		this.openDB();

		res = sqlDb.insert(LYT_SCENARIO_TABLE_NAME, null, cv);

		//set the generated unique ID in the JSON in the proper field.
		try 
		{
			// The id must be put under the tag for this JSON's version, which check resolves.
			LYT_ScenarioObj.VersionedScenarioTags vst = LYT_ScenarioObj.check(object);
			
			object.put(vst.SCENARIO_ID, res);
		} 
		catch (JSONException e) 
		{
			l.print("It's impossible to put the system ID into the JSONObject.");
			res = -1;
		}

		//updating the line with the systemID directly from the JSON
		if(!this.updateScenario(object))
		{
			l.print("Error during the scenario's update.");
			res = -1;
		}

		if(sqlDb.isOpen())
		{
			sqlDb.close();
		} 
		
		return res;
	}
	
	/**
	 * True only if exactly one row was removed; an unknown id removes zero rows and returns false.
	 */
	public synchronized boolean deleteScenario(int ScenarioID)
	{
		this.openDB();
		
		int res = sqlDb.delete(LYT_SCENARIO_TABLE_NAME, ID + "='" + ScenarioID + "'", null);
		
		sqlDb.close();
		
		return res == 1;
	}

	/**
	 * The id is read from the incoming JSON before conversion, so it must already be present; true
	 * only if exactly one row matched.
	 */
	public synchronized boolean updateScenario(JSONObject scenario)
	{
		boolean updated = false;

		int ScenarioID;
		
		JSONObject object;
		
		//error checking
		if(scenario == null)
		{
			l.print("The JSONObject scenario is null!");
			
			return updated;
		}

		try 
		{
			LYT_ScenarioObj.VersionedScenarioTags vst = LYT_ScenarioObj.check(scenario);
			
			ScenarioID = scenario.getInt(vst.SCENARIO_ID);
		} 
		catch (JSONException e) 
		{
			l.print("It's impossible to get the ID from the JSONObject scenario!");
			return updated;
		} 

		LYT_ScenarioObj scenarioObj;
		
		//building string verification push
		try 
		{
			scenarioObj = new LYT_ScenarioObj(scenario);
			if(!scenarioObj.checkLogicalJSON())
			{
				return updated;
			}
			
			//converting to a new JSON (with conversion inside)
			object = scenarioObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());
		} 
		catch (JSONException e) 
		{
			l.print("JSONException: There is a problem with the creation of the LYT_ScenarioObj");
			
			return updated;
		} 
		
		//building the object for parameters push
		ContentValues	cv	 = new ContentValues();
		
		// Writing ID again leaves the key unchanged, since the WHERE clause selects the same
		// value.
		cv.put(ID, ScenarioID);
		
		cv.put(SCENARIO_JSON, object.toString());
		
		this.openDB();

		int res = sqlDb.update(LYT_SCENARIO_TABLE_NAME, cv, ID + "=?", new String[]{String.valueOf(ScenarioID)}); 
        
		sqlDb.close();
		
		if(res == 1)
		{
			updated = true;
		}
		else
		{
			updated = false;
		}

		return updated;
	}
	
	/**
	 * Returns null for a missing row, unparsable text, or JSON that fails checkLogicalJSON.
	 */
	public synchronized LYT_ScenarioObj fetchSingleScenario(int ScenarioID) 
	{
		LYT_ScenarioObj obj;
		
		this.openDB();

		Cursor cursor = sqlDb.query(LYT_SCENARIO_TABLE_NAME,				//TABLENAME
									null,									//ALL COLS
									ID + "=?",								//CONDITION
									new String[]{String.valueOf(ScenarioID)},//VALUES
									null,									//GROUP BY
									null,									//HAVING
									ID);									//ORDER

		if (cursor.moveToFirst()) 
		{
			try 
			{
				String JSONString = cursor.getString(cursor.getColumnIndex(SCENARIO_JSON));
				
				JSONObject JSONScenario = new JSONObject(JSONString);
				
				obj = new LYT_ScenarioObj(JSONScenario);
				
				if(!obj.checkLogicalJSON())
				{
					obj = null;
				}
			} 
			catch (JSONException e) 
			{
				l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_ScenarioObj)"); 
				
				//Always close the cursor!!!
				cursor.close();
				// Both cursor and connection are closed on this early return, as on the normal
				// path.
				sqlDb.close();
				return null;
			}
		} 
		else
		{
			obj = null;
		}
		
		//Always close the cursor!!!
		cursor.close();
		sqlDb.close();
		
		return obj;
	}
	
	/**
	 * An empty table gives an empty list; invalid rows are skipped, so the list can be shorter
	 * than the row count.
	 */
	public synchronized ArrayList<LYT_ScenarioObj> fetchScenaries()
	{
		ArrayList<LYT_ScenarioObj> retV = new ArrayList<LYT_ScenarioObj>();
		
		this.openDB();

		Cursor cursor = sqlDb.query(LYT_SCENARIO_TABLE_NAME,//TABLENAME
				null,
				null,
				null,
				null,
				null,
				ID);

		if (cursor.moveToFirst())
		{
			// The loop runs getCount times and moves forward with moveToNext after each row,
			// including rows that failed to parse.
			int size = cursor.getCount();
			
			// insert in model from db
			for(int i = 0;i < size; i++ )
			{
				String JSONString = cursor.getString(cursor.getColumnIndex(SCENARIO_JSON));

				try 
				{
					JSONObject JSONScenario = new JSONObject(JSONString);
					
					LYT_ScenarioObj LYTScenario = new LYT_ScenarioObj(JSONScenario);
					
					if(LYTScenario.checkLogicalJSON())
					{
						retV.add(LYTScenario);
					}
				} 
				catch (JSONException e) 
				{
					l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_ScenarioObj) in position: " + i);
				}
				
				cursor.moveToNext();
			}
			
			//Always close the cursor!!!
			cursor.close();
			sqlDb.close();
			return retV;
		}
		
		//Always close the cursor!!!
		cursor.close();
		sqlDb.close();
		return retV;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// A null db is only logged, so the table is not created.
		if(db != null)
		{
			db.execSQL(CREATE_LYT_SCENARIO_TABLE_STR);
		}
		else
		{
			l.print("It's impossible to create the database, db is null!"); 
		}
	}

	/**
	 * With DB_VERSION at 1 no migration runs; a schema change needs a higher version and steps
	 * here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

	}
}
