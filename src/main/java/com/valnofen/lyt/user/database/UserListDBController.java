/*
 * Acts as a singleton front for UserListDB, turning GuestUser lists into the JSON array stored
 * there and back. updateUserList replaces the stored list, getUserList rebuilds objects from it,
 * and initData deletes the database file by name.
 */
package com.valnofen.lyt.user.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocolserver.commands.central.GuestList.GuestUser;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListDBController {
	
	private final UserListDB db;
	private final LYT_Log l;
	
	private static UserListDBController instance;
	
	public synchronized static UserListDBController getInstance() {
		if (instance == null) {
			instance = new UserListDBController();
		}
		return instance;
	}
	
	private UserListDBController() {
		db = UserListDB.getInstance();
		l = new LYT_Log(RuleDBController.class);
	}
	
	public synchronized static void initData() {
		LytApplication.getAppContext().deleteDatabase(UserListDB.DB_NAME);
	}
	
	public synchronized void updateUserList(ArrayList<GuestUser> list) {
		// A null list leaves storage unchanged, an empty list stores an empty array, and null
		// entries are skipped.
		if (list != null) {
			JSONArray jlist = new JSONArray();
			for (GuestUser u : list) {
				if (u != null) {
					jlist.put(u.toJson());
				}
			}
			db.updateUserList(jlist);
		}
	}
	
	public synchronized ArrayList<GuestUser> getUserList () {
		ArrayList<GuestUser> rVal = new ArrayList<GuestUser>();
		JSONArray dblist = db.readUserList();
		if (dblist != null) {
			// Entries that are not objects, fail to parse or give null are skipped, so the result
			// can be shorter than the stored array.
			for (int i = 0; i < dblist.length(); i++) {
				try {
					JSONObject juser = dblist.getJSONObject(i);
					GuestUser u = GuestUser.fromJSON(juser);
					if (u != null) {
						rVal.add(u);
					}
				} catch (JSONException e) {
					
				}
			}
		}
		return rVal;
	}
}
