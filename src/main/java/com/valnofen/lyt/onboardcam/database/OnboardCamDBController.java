package com.valnofen.lyt.onboardcam.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONObject;

/**
 * Lazily created singleton. Every read and write goes through the shared database helper.
 */
public class OnboardCamDBController {


    private static OnboardCamDBController myInstance = null;
    private final database db = database.getInstance();
    private final LYT_Log l = new LYT_Log(OnboardCamDBController.class);

    public static synchronized OnboardCamDBController getInstance() {
        if (myInstance == null) {
            myInstance = new OnboardCamDBController();
        }
        return myInstance;
    }

    /**
     * It cannot be used from outside this class.
     */
    private OnboardCamDBController() {
    }

    /**
     * Deletes all the database items.
     * */
    public static void initData() {
        // Removes the whole database file, not only its rows. The helper singleton and its
        // connection are left as they are.
        LytApplication.getAppContext().deleteDatabase(database.DB_NAME);
    }


    /**
     * @param f the JSONObject containing the Onboard's information.
     * @return True if the settings has been successfully updated, false otherwise.
     */
    public boolean modifyOnboard(JSONObject f) {
        boolean r;
        // Calls are serialized on this controller, so only one update or fetch runs through it at
        // a time.
        synchronized (this) {
            r = db.updateOnboard(f);
        }
        return r;
    }

    /**
     * @return a LYT_OnBoardCamObj containing information.
     */
    public LYT_OnBoardCamObj getOnboard () {
        LYT_OnBoardCamObj ob;
        synchronized (this) {
            ob = db.fetchSingleOnboard();
        }
        return ob;
    }
}
