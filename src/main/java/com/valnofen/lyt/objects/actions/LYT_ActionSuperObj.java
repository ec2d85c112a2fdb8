/*
 * Base for actions run against an entity, holding the shared bookkeeping: retry timeout, remaining
 * attempts, result, parent scene id and target entity. Subclasses pass their action type as an
 * untyped Object and map it to an event type through getEventType. Retry handling works through
 * two counters: actionReadyToRetry checks the timeout and reduceNumberOfAttempts counts attempts
 * down. setResult, getTime and time_conversion read resources from the application context, so it
 * must be available when they are called.
 */
package com.valnofen.lyt.objects.actions;

import android.content.res.Resources;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class LYT_ActionSuperObj {

    private static final String DATEFORMAT = "HH:mm:ss";
    /**
     * A single shared placeholder returned by defaultAction(); every caller gets the same object,
     * so a change made through one caller is seen by all.
     */
    static LYT_ZwActionObj defaultAction = new  LYT_ZwActionObj(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.NONE, -1, new LYT_ZWDeviceObj());
    LYT_Log log;
    protected int retryTimeOut;
    protected int attemptsNumber;
    protected Object actionType;
    /**
     * Stays PENDING until setResult is called.
     */
    protected ACTION_RESULT Result = ACTION_RESULT.PENDING; //Result of action
    protected int idPadre; //da quale Scene è partita questa azione
    protected LYT_EntitySuperObj Entity;
    protected int idEvento; //idEvento di riferimento

    public int getRetryTimeOut(){
        return retryTimeOut;
    }

    public void setRetryTimeOut(int retryTimeOut) {
        this.retryTimeOut = retryTimeOut;
    }

    public int getAttemptsNumber() {
        return attemptsNumber;
    }

    public void setAttemptsNumber(int attemptsNumber) {
        this.attemptsNumber = attemptsNumber;
    }

    public LYT_ActionSuperObj(Object action_type, int idPadre, LYT_EntitySuperObj entity) {
        this.actionType = action_type;
        this.idPadre = idPadre;
        this.Entity = entity;
        log = new LYT_Log(this);
    }

    public LYT_ActionSuperObj(Object action_type, LYT_EntitySuperObj entity) {
        // Uses -1 as the parent id for an action created without one.
        this(action_type, -1, entity);
    }

    public ACTION_RESULT getResult() {
        return Result;
    }

    /**
     * Stores the result first, then builds a localized message: ERROR and DONE_FAIL insert detail
     * into their string. TO_RETRY expects detail to be a count of seconds, and a non-numeric
     * detail throws NumberFormatException after Result has already changed.
     */
    public void setResult(ACTION_RESULT result, String detail) {
        Result = result;

        Resources res = LytApplication.getAppContext().getResources();
        String rString = "";
        switch (result) {
            case ERROR:
                //detail specifies which error occurred
                rString = res.getString(ACTION_RESULT.ERROR.idS);
                rString = String.format(rString, detail);
                break;
            case DONE_OK:
                rString = res.getString(ACTION_RESULT.DONE_OK.idS);
                break;
            case DONE_FAIL:
                rString = res.getString(ACTION_RESULT.DONE_FAIL.idS);
                rString = String.format(rString, detail);
                break;
            case PENDING:
                rString = res.getString(ACTION_RESULT.PENDING.idS);
                break;
            case TO_RETRY:
                // The retry text is the failure message, then ". ", then the retry sentence with
                // the converted delay, e.g. detail "90" becomes 1 minute and 30 seconds.
                rString = res.getString(ACTION_RESULT.DONE_FAIL.idS);
                rString += ". ";
                int time_s = Integer.valueOf(detail).intValue();
                String time = time_conversion(time_s);
                rString += String.format(res.getString(ACTION_RESULT.TO_RETRY.idS), time);
                break;
        }

    }

    /**
     * Ready only when the timeout is exactly 0; any positive or negative value gives false.
     */
    public boolean actionReadyToRetry(){
        boolean Ready=false;
        if(retryTimeOut==0){
            Ready=true;
        }
        return Ready;
    }

    public int  checkRetry(){
        return retryTimeOut;

    }

    public int  checkNumberOfAttempts(){
        return  attemptsNumber;

    }

    public Object getType() {
        return actionType;
    }

    public void setType(Object type) {
        this.actionType = type;
    }

    public int getIdPadre() {
        return idPadre;
    }

    public int getIdEvento() {
        return idEvento;
    }

    public LYT_EntitySuperObj getEntity()
    {
        return Entity;
    }

    public String getTime() {
        String Time;

        // Uses the app's current locale and the default time zone, so the HH:mm:ss text follows
        // the device settings.
        Locale current = LytApplication.getAppContext().getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, current);

        sdf.setTimeZone(TimeZone.getDefault());
        Time = sdf.format(new Date(System.currentTimeMillis()));

        return Time;
    }

    /**
     * Splits into minutes only above 60 seconds: 125 gives time_min 2 and time_s 5, while exactly
     * 60 stays in the seconds-only string as 60.
     */
    public String time_conversion(int time_s) {
        Resources res = LytApplication.getAppContext().getResources();
        String time = new String();

        if (time_s > 60) {
            int time_min = time_s / 60;
            time_s = time_s % 60;
            time = String.format(res.getString(R.string.time_conversion_minutes_and_seconds), time_min, time_s);
        } else {
            time = String.format(res.getString(R.string.time_conversion_seconds), time_s);
        }
        return time;
    }

    public void wasteAction() {
    }

    public static LYT_ActionSuperObj defaultAction() {
        return defaultAction;
    }

    /**
     * Decrements with no lower bound, so repeated calls can take the count below zero.
     */
    public void reduceNumberOfAttempts(){
        this.attemptsNumber=this.attemptsNumber-1;

    }

    public abstract LYT_EventObj_V2.TipoEvento getEventType(Object o);

    /**
     * result is a numeric code and idS the string resource that setResult formats.
     */
    public enum ACTION_RESULT {
        ERROR(-1, R.string.error_action_msg), DONE_OK(0, R.string.action_done), DONE_FAIL(1, R.string.action_failed), PENDING(2, R.string.pending_action), TO_RETRY(3, R.string.retry_action_msg);

        public final int result;
        public final int idS;

        ACTION_RESULT(int resultCode, int idStringa) {
            result = resultCode;
            idS = idStringa;
        }
    }

}
