/*
 * Keeps an in-memory cache of rule objects keyed by rule ID in front of the rule database. The
 * cache fills from the database the first time any reader or writer finds it empty. Reads are
 * served from the cache, while inserts, edits and deletes update both the cache and the database.
 * Activation changes touch only cached objects until updateDb writes every cached rule back. Two
 * check methods return DeviceProgError JSON for duplicate devices inside a rule and for output
 * devices that other active rules already drive.
 */
package com.valnofen.lyt.rule.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.commands.DeviceProgError;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.RuleElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleDBController {
    /**
     * Created lazily by getInstance; the synchronized getter ensures only one instance is built.
     */
    private static RuleDBController myInstance = null;
    /**
     * Cache of rules keyed by getID(). Being empty is the only trigger for a full reload, so with
     * an empty database each reading call queries the database again.
     */
    private HashMap<Integer, LYT_RuleObj> RuleList = new HashMap<>();
    private final database db = database.getInstance();
    private final LYT_Log l = new LYT_Log(RuleDBController.class);

    private RuleDBController(){}

    public static synchronized RuleDBController getInstance() {
        if (myInstance == null) {
            myInstance = new RuleDBController();
        }
        return myInstance;
    }

    /**
     * Deletes the database file with that name through the application context; it does not clear
     * the cached map of an existing instance, so cached rules can outlive the file.
     */
    public static synchronized void initData() {
        LytApplication.getAppContext().deleteDatabase("DB_lyt_rule.db");
    }

    /**
     * Returns the ID produced by insertRule, or -1 when an IllegalArgumentException is thrown
     * during the insert or the reload.
     */
    public synchronized long saveNewRule(JSONObject rule){
        // Loads the cache first, so that inserting the new rule does not make the map non-empty
        // and block the full load that later reads depend on.
        if (this.RuleList.isEmpty()){
            ArrayList<LYT_RuleObj> temp = new ArrayList<>();
            temp = this.db.fetchRules();
            for(int ji = 0; ji < temp.size(); ji++) {
                this.RuleList.put(temp.get(ji).getID(), temp.get(ji));
            }
        }
        long insertRule = -1;
        try {
            insertRule = this.db.insertRule(rule);
            // Reads the stored rule back rather than building it from the given JSON, so the
            // cached copy has the database-assigned ID; the long ID is narrowed to int here.
            LYT_RuleObj newrule = this.db.fetchSingleRule((int) insertRule);
            if (newrule != null) {
                this.RuleList.put(newrule.getID(), newrule);
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            insertRule = -1;
        }
        return insertRule;
    }

    /**
     * Returns the database update result, or false when the JSON cannot be parsed into a rule
     * object.
     */
    public synchronized boolean modifyRule(JSONObject rule){
        boolean updateRule = false;
        if (this.RuleList.isEmpty()){
            ArrayList<LYT_RuleObj> temp = new ArrayList<>();
            temp = this.db.fetchRules();
            for(int ji = 0; ji < temp.size(); ji++) {
                this.RuleList.put(temp.get(ji).getID(), temp.get(ji));
            }
        }
        try {
            // The cached entry is replaced before the database call, so a false result from
            // updateRule still leaves the new object in the cache.
            LYT_RuleObj modrule = new LYT_RuleObj(rule);
            this.RuleList.put(modrule.getID(), modrule);
            updateRule = this.db.updateRule(rule);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return updateRule;
    }


    /**
     * Cancella la regola con l'id indicato; le regole automatiche restano nel DB
     * @return
     */
    public synchronized boolean deleteRule(int id){
        boolean deleteRule;
        // Looked up in the database, not in the cache, to learn whether the rule is automatic.
        LYT_RuleObj r = this.db.fetchSingleRule(id);

        // Removed from the cache in every case, including automatic rules that stay in the
        // database.
        this.RuleList.remove(id);

        // A rule missing from the database or marked automatic reports true without any database
        // delete.
        if(r == null || r.isAutomatic_rule()){
            deleteRule = true;
        } else {
            deleteRule = this.db.deleteRule(id);
        }
        return deleteRule;
    }

    /**
     * Prende la regola partendo dall'ID
     * @param RuleID
     * @return
     */
    public synchronized LYT_RuleObj getRule(int RuleID){
        // Returns null when the ID is neither cached nor stored in the database; a null is not
        // cached, so the next call queries again.
        LYT_RuleObj rule;

        if(this.RuleList.get(RuleID) != null){
            rule = this.RuleList.get(RuleID);
        } else {
            rule = this.db.fetchSingleRule(RuleID);

            if (rule != null) {
                this.RuleList.put(RuleID, rule);
            }
        }
        return rule;
    }
    /**
     * Ritorna tutte le regole presenti all'interno del DB
     * @return
     */
    public synchronized ArrayList<LYT_RuleObj> getRules(){
        ArrayList<LYT_RuleObj> temp = new ArrayList<>();
        if (this.RuleList.isEmpty()){
            temp = this.db.fetchRules();

            for(int ji = 0; ji < temp.size(); ji++) {
                this.RuleList.put(temp.get(ji).getID(), temp.get(ji));
            }
        } else {
            temp = new ArrayList<>(this.RuleList.values());
        }

        return temp;
    }

    /**
     * Returns the rules whose containsDevice accepts this device ID and protocol type, in cache
     * order.
     */
    public synchronized ArrayList<LYT_RuleObj> getRules(int devID, int protocol_type) {
        ArrayList<LYT_RuleObj> alltemp = new ArrayList<>();
        ArrayList<LYT_RuleObj> temp1 = new ArrayList<>();
        int ii = 0;

        if (this.RuleList.isEmpty()){
            alltemp = this.db.fetchRules();

            for(int ji = 0; ji < alltemp.size(); ji++) {
                this.RuleList.put(alltemp.get(ji).getID(), alltemp.get(ji));
            }
        } else {
            alltemp = new ArrayList<>(this.RuleList.values());
        }

        for(int jj = 0; jj < alltemp.size(); jj++){
            if(alltemp.get(jj).containsDevice(devID, protocol_type)){
                // ii always equals temp1's size, so this inserts at the end, the same as a plain
                // add.
                temp1.add(ii, alltemp.get(jj));
                ii++;
            }
        }
        return temp1;
    }

    /**
     * Ritorna tutte le regole attive o che devono essere attive
     * @return
     */
    public synchronized ArrayList<LYT_RuleObj> getActivatedRules(){
        ArrayList<LYT_RuleObj> temp1 = new ArrayList<>();
        LYT_RuleObj LYTRule;
        ArrayList<LYT_RuleObj> alltemp = new ArrayList<>();

        if (this.RuleList.isEmpty()){
            alltemp = this.db.fetchRules();

            for(int ji = 0; ji < alltemp.size(); ji++) {
                this.RuleList.put(alltemp.get(ji).getID(), alltemp.get(ji));
            }
        } else {
            alltemp = new ArrayList<>(this.RuleList.values());
        }

        for(int i = 0; i < alltemp.size(); i++){
            LYTRule = alltemp.get(i);

            if(LYTRule.isActive()){
                temp1.add(LYTRule);
            }
        }

        return temp1;
    }

    /**
     * Keeps only rules that are flagged automatic and whose checkLogicalJSON() also passes.
     */
    public synchronized ArrayList<LYT_RuleObj> getAutomaticRules(){
        ArrayList<LYT_RuleObj> temp1 = new ArrayList<>();
        LYT_RuleObj LYTRule;
        ArrayList<LYT_RuleObj> alltemp = new ArrayList<>();

        if (this.RuleList.isEmpty()){
            alltemp = this.db.fetchRules();

            for(int ji = 0; ji < alltemp.size(); ji++) {
                this.RuleList.put(alltemp.get(ji).getID(), alltemp.get(ji));
            }
        } else {
            alltemp = new ArrayList<>(this.RuleList.values());
        }

        for(int i = 0; i < alltemp.size(); i++){

            LYTRule = alltemp.get(i);

            if(LYTRule.checkLogicalJSON() && LYTRule.isAutomatic_rule()){
                temp1.add(LYTRule);
            }
        }

        return temp1;
    }

    /**
     * Attiva la regola con stato status
     * @param id deve essere un id staccato dal database valido
     * @param status puo' essere impostato a 1 o 2; per la disattivazione si utilizza il metodo {@link #deactivate(int)} }
     * @return
     */
    public synchronized boolean activate(int id, int status){
        boolean activated = false;
        // Any other status, including ACTIVATED_NEVER, is only logged and returns false.
        if(status == LYT_RuleObj.ACTIVATED_ALWAYS || status == LYT_RuleObj.ACTIVATED_TIME_BAND){
            try {
                // The change is made only on the cached object and reaches the database only
                // through updateDb. If the ID is not cached, it is loaded from the database first.
                this.getRule(id).setActivationStatus(status);
                activated = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.l.print("Invalid status field, for this method are valid only the values ACTIVATED_ALWAYS or ACTIVATED_TIME_BAND");
        }
        return activated;
    }

    /**
     * Disattiva la regola con id pari al parametro d'ingresso.
     * @param id
     * @return
     */
    public synchronized boolean deactivate(int id){
        boolean deactivated;
        try {
            // This is in memory only and is persisted by updateDb. An uncached ID is loaded
            // from the database first.
            this.getRule(id).setActivationStatus(LYT_RuleObj.ACTIVATED_NEVER);
            deactivated = true;
        } catch (JSONException e) {
            e.printStackTrace();
            deactivated = false;
        }
        return deactivated;
    }

    /**
     * Va ad effettuare in un colpo solo l'update delle automazioni presenti in memoria sul database
     */
    public synchronized void updateDb(){
        ArrayList<LYT_RuleObj> allRule = new ArrayList<>(this.RuleList.values());
        for (int i = 0; i < allRule.size(); i++){
            this.db.updateRule(allRule.get(i).ruleJSON());
        }
    }


    /**
     * Ritorna il numero di regole presenti all'interno del DB
     * @return
     */
    public synchronized int getCountRules(){

        // Goes through getRules, so counting also fills an empty cache.
        return this.getRules().size();
    }


    /**
     * The forced level decides which checks run: EFORCE_NO runs warnings and errors,
     * EFORCE_ON_WARNING runs only errors, and EFORCE_ON_ERROR runs none. A null rule or level
     * returns the JSON of a DeviceProgError with nothing added.
     */
    public JSONObject checkRule(LYT_RuleObj r, DeviceProgError.ESaveProgForced eForced){
        DeviceProgError errors = new DeviceProgError();
        if(r == null || eForced == null) {

        }
        else {
            switch (eForced){
                case EFORCE_NO:
                    this.checkRuleWarnings(r, errors);
                    this.checkRuleErrors(r, errors);
                    break;
                case EFORCE_ON_WARNING:
                    this.checkRuleErrors(r, errors);
                    break;
                case EFORCE_ON_ERROR:
                    break;
            }
        }
        return errors.toJson();
    }

    private void checkRuleErrors(LYT_RuleObj r, DeviceProgError errors) {
        if (r == null || errors == null) {
        } else {
            RuleElement[] devlist;
            // Pass 0 checks the IF devices and pass 1 the THEN devices, each with its own map, so
            // one device used once in IF and once in THEN is not reported.
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    devlist = r.getIfDevicesArray();
                } else {
                    devlist = r.getThenDevicesArray();
                }
                if (devlist != null) {
                    HashMap<String, Object> hm = new HashMap<>();
                    for (RuleElement temp : devlist) {
                        if (temp != null) {
                            // Devices are identified by ID plus protocol type, so ID 5 with
                            // protocol 1 ("5*1") and ID 5 with protocol 2 ("5*2") are different
                            // devices.
                            String key = temp.getId() + "*" + temp.getProtocolType();
                            // a duplicate device is an error
                            if (hm.put(key, "notnull") != null) {
                                // The boolean argument is true for the IF list and false for the
                                // THEN list.
                                errors.generateErrorDuplicateDevice(i == 0, temp.getId(), temp.getProtocolType());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds nothing, so EFORCE_NO yields the same entries as EFORCE_ON_WARNING.
     */
    private void checkRuleWarnings(LYT_RuleObj r, DeviceProgError errors) {
    }

    /**
     * Uses the same forced-level switch as checkRule, but applies it to activation conflicts
     * instead.
     */
    public JSONObject checkRuleActivation(LYT_RuleObj r, DeviceProgError.ESaveProgForced eForced){
        DeviceProgError errors = new DeviceProgError();
        if(r == null || eForced == null) {

        }
        else {
            switch (eForced){
                case EFORCE_NO:
                    this.checkRuleActivationWarnings(r, errors);
                    this.checkRuleActivationErrors(r, errors);
                    break;
                case EFORCE_ON_WARNING:
                    this.checkRuleActivationErrors(r, errors);
                    break;
                case EFORCE_ON_ERROR:
                    break;
            }
        }
        return errors.toJson();
    }

    private void checkRuleActivationErrors(LYT_RuleObj r, DeviceProgError errors) {
        //check if some devices of the new rule is used in other actived rules
        RuleElement[] thenlist = r.getThenDevicesArray();
        if( thenlist == null) return;

        // Holds the set of "id*protocolType" keys of the candidate rule's THEN devices; duplicates
        // collapse into one key.
        HashMap<String,String> dev = new HashMap<String,String>();
        for(RuleElement temp : thenlist){
            if(temp != null){
                String key = temp.getId() + "*" + temp.getProtocolType();
                dev.put(key,"notnull");
            }
        }

        if(dev.size() == 0) return;

        // Takes rules from the cache, loading it if needed, so active states changed by activate
        // or deactivate are seen before updateDb runs.
        ArrayList<LYT_RuleObj> list = getActivatedRules();
        if( list == null) return;

        for(LYT_RuleObj temp : list) {
            // Skips the candidate's own cached entry by comparing IDs, so re-checking an already
            // active rule does not flag its own devices.
            if (temp != null && temp.getID() != r.getID()) {
                thenlist = temp.getThenDevicesArray();
                if (thenlist == null) continue;
                for (RuleElement tempthen : thenlist) {
                    if (tempthen != null) {
                        String key = tempthen.getId() + "*" + tempthen.getProtocolType();
                        // For example, if the candidate's THEN list has device 5 on protocol 2 and
                        // active rule 9 also drives "5*2", one error is reported with rule 9,
                        // device 5 and protocol 2. Each active rule that matches is reported
                        // separately.
                        if (dev.get(key) != null) {
                            errors.generateErrorActiveRuleUsesDevice(temp.getID(),tempthen.getId(), tempthen.getProtocolType());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds nothing, so activation checks with EFORCE_NO and EFORCE_ON_WARNING produce the same
     * entries.
     */
    private void checkRuleActivationWarnings(LYT_RuleObj r, DeviceProgError errors) {
    }
}
