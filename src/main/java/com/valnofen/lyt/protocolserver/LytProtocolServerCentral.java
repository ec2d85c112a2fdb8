package com.valnofen.lyt.protocolserver;

import android.os.Environment;

import com.valnofen.lyt.Device_History.codev2.DeviceHistoryRecord;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection.EErrorType;
import com.valnofen.lyt.protocol.LytHttpConnection.HttpConnectionErrorListener;
import com.valnofen.lyt.protocolserver.authentication.CentralServerLogin;
import com.valnofen.lyt.protocolserver.commands.central.AvailableServerList;
import com.valnofen.lyt.protocolserver.commands.central.CentalServerPollingvEleps;
import com.valnofen.lyt.protocolserver.commands.central.CentralServerPolling;
import com.valnofen.lyt.protocolserver.commands.central.ChangeAlytName;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate.EUpdateResult;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdateRom;
import com.valnofen.lyt.protocolserver.commands.central.CommunicationProblems;
import com.valnofen.lyt.protocolserver.commands.central.DeviceHistoryV2;
import com.valnofen.lyt.protocolserver.commands.central.DownloadFirmware;
import com.valnofen.lyt.protocolserver.commands.central.GetMsisdn;
import com.valnofen.lyt.protocolserver.commands.central.GetSettings;
import com.valnofen.lyt.protocolserver.commands.central.GuestList;
import com.valnofen.lyt.protocolserver.commands.central.PostEvents;
import com.valnofen.lyt.protocolserver.commands.central.RegistrationStatus;
import com.valnofen.lyt.protocolserver.commands.central.ServerUnlink;
import com.valnofen.lyt.protocolserver.commands.central.SetMsisdn;
import com.valnofen.lyt.protocolserver.commands.central.SetSettings;
import com.valnofen.lyt.protocolserver.commands.central.SystemNotification;
import com.valnofen.lyt.protocolserver.commands.central.Unlink;
import com.valnofen.lyt.protocolserver.commands.central.eventSenderProgrammer;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.utilities.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LytProtocolServerCentral extends LytProtocolServer {

    /**
     * Communication id sent with each poll, shared by all instances. It starts at a random value
     * in 0..99999 and is replaced only after a poll succeeds, so a failed poll retries with the
     * same id.
     */
    private static int mComId = new Random().nextInt(100000);

    /**
     * Last server list fetched. It is static, so a failed getServersList returns the previous
     * list, or the initial empty list until a fetch succeeds.
     */
    static ArrayList<String> available_servers = new ArrayList<String>();
    boolean reachable = false;
    /**
     * Optional, and every use checks it for null, so instances built with the single-argument
     * constructor report errors only through return values.
     */
    HttpConnectionErrorListener listener;

    /**
     * Version tags, each holding a short string form that lookup maps back to a constant.
     */
    public enum EncodeVersion{
        V0("0"), V1("1");

        final String ver;

        private EncodeVersion(String ver) {
            this.ver = ver;
        }

        /**
         * Always V1.
         */
        public static EncodeVersion getCurrent(){ return V1; }

        /**
         * Returns a fresh String copy of the tag.
         */
        public String getString() { return new String(ver); }

        /**
         * For example, lookup("1") gives V1, while lookup("2") or lookup(null) gives null, so
         * callers must handle null.
         */
        public static EncodeVersion lookup(String version){
            if (version != null)
                for (EncodeVersion m : EncodeVersion.values()) {
                    if (m.ver.equalsIgnoreCase(version)) {
                        return m;
                    }
                }
            return null;
        }
    }

    /**
     * Builds the login from the hub id, with no error listener.
     */
    public LytProtocolServerCentral(String centralId) throws LytException {
        super(new CentralServerLogin(centralId));
    }

    public LytProtocolServerCentral( String centralId, HttpConnectionErrorListener listener ) throws LytException {
        super(new CentralServerLogin(centralId));
        this.listener = listener;
    }

    /**
     * Same as the listener constructor, but passes an explicit server URI to the superclass, and
     * unlike the other two it declares no LytException.
     */
    public LytProtocolServerCentral( String centralId, HttpConnectionErrorListener listener , String serverUri ) {
        super(new CentralServerLogin(centralId), serverUri);
        this.listener = listener;
    }

    /**
     * Replies produced by the last poll's checkCmd, sent back with the next poll request. Being
     * static, polling and pollingvEleps feed each other's requests, and the first poll sends null.
     * A failed poll leaves it unchanged, so the same replies are resent.
     */
    private static List<NameValuePair> postResponseList;

    /**
     * Same exchange as pollingvEleps with default timeouts and no result: the outcome shows only
     * through the static reply list, the new id and the listener.
     */
    public void polling(){
        MyLog.d("SERVER","servercentral polling");
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            MyLog.d("debugmatteo", "using ComId="+mComId);
            CentralServerPolling cmd = new CentralServerPolling(postResponseList, mComId);
            // If sendPostRequest or checkCmd throws, postResponseList and mComId both keep their
            // old values, because the assignments after this line are skipped.
            JSONObject jpolling = (JSONObject) super.sendPostRequest( cmd.getPostObj(this.httpRequestObj.getBaseUrl())) ;
            postResponseList = cmd.checkCmd(jpolling);
            // pick a new communication id, different from the current one
            int new_id;
            // The do-while makes the new id differ from the old one: if mComId is 42 and nextInt
            // returns 42, it draws again, and any other value in 0..99999 is accepted.
            do {
                new_id = new Random().nextInt(100000);
            } while (new_id == mComId);
            mComId = new_id;
        } catch (Exception e) {
            // Catches every exception, including parse errors, and reports all of them as
            // IMPOSSIBLE_CONNECTION.
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
    }


    /**
     * Timeouts go straight to sendPostRequest. This method does not reset the base URL, so it uses
     * whatever the constructor or an earlier call set. A null answer leaves the previous list in
     * place.
     */
    public ArrayList<String> getServersList(int connection_tout, int read_tout) {
        MyLog.d("SERVER", "servercentral getserverlist");
        AvailableServerList cmd = new AvailableServerList();
        try {
            JSONObject serversList= (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()), connection_tout, read_tout);

            if (serversList != null)
                available_servers = cmd.fromJSONArray_to_Array(serversList);

        } catch (Exception e) {
            e.printStackTrace();
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        // Returns the static field's object itself, not a copy.
        return available_servers;
    }


    /**
     * Returns the program parsed by checkJson, or null when the server answered null or a
     * LytException occurred. Only LytException is caught here, so other runtime exceptions reach
     * the caller.
     */
    public JSONObject check_for_new_event_programmer(){
        MyLog.d("SERVER", "servercentral check for new event programmer");
        JSONObject newProg = null;
        eventSenderProgrammer cmd = new eventSenderProgrammer();
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            JSONObject response_from_server = (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
            if(response_from_server!=null)
                newProg = cmd.checkJson(response_from_server);

        } catch (LytException e) {
            e.printStackTrace();
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return newProg;
    }


    /**
     * True means only that a non-null JSON answer came back, because its content is not inspected.
     * Only LytException is caught.
     */
    public boolean post_event(String event){
        boolean returnvalue = false;
        PostEvents cmd = new PostEvents(event);
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            JSONObject jresponse_from_server = (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
            if(jresponse_from_server != null){
                returnvalue = true;
            }
        } catch (LytException e) {
            e.printStackTrace();
            returnvalue = false;
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return returnvalue;
    }

    /**
     * Returns null on any failure, otherwise whatever GuestList.checkCmd parses from the answer.
     */
    public ArrayList<GuestList.GuestUser> getGuestList(){
        MyLog.d("SERVER", "servercentral getGuestList");
        ArrayList<GuestList.GuestUser> rVal;
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            GuestList cmd = new GuestList();
            JSONObject answer = (JSONObject) super.sendPostRequest( cmd.getPostObj(this.httpRequestObj.getBaseUrl())) ;
            rVal = cmd.checkCmd(answer);
        } catch (Exception e) {
            rVal = null;
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }

        return rVal;
    }

    /**
     * Immutable result of a registration check, where a null status means the check failed and
     * registration is unknown.
     */
    public static class RegStatus {
        public static enum ERegStatus {
			NOT_REG,
			REG,
            NOT_BILLED };
        private final ERegStatus mStatus;
        private final String mOwner;
        private final boolean mCloudReachable;
        public RegStatus(ERegStatus status, String owner, boolean cloud_reachable) {
            mStatus = status;
            // Copies the owner string, and getOwner copies it again, so callers never hold the
            // stored instance.
            mOwner = owner != null? new String(owner) : null;
            mCloudReachable = cloud_reachable;
        }

        public ERegStatus getStatus() {
            return mStatus;
        }
        public String getOwner() {
            return mOwner != null? new String(mOwner) : null;
        }

        public boolean getCloudAvailable() { return mCloudReachable; }
    }

    /**
     * On success the RegStatus comes from the command's parser. On failure, status and owner are
     * null and only the cloud flag varies. An IMPOSSIBLE_CONNECTION LytException or any non-Lyt
     * exception gives false. Any other LytException gives true, treating the cloud as reachable.
     */
    public LytProtocolServerCentral.RegStatus checkRegistrationStatus(int connection_tout, int read_tout){
        MyLog.d("SERVER", "servercentral checkregistrationstatus");
        RegStatus rVal;
        // Never changes, so it is the false used for the unreachable cases below.
        boolean cloudInternetAvailable = false;
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            RegistrationStatus cmd = new RegistrationStatus();
            JSONObject answer = (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()), connection_tout, read_tout);
            rVal = cmd.checkCmd(answer);
            MyLog.d("server", "checkregistration cloud " + rVal);
        } catch (Exception e) {
            // The listener is told IMPOSSIBLE_CONNECTION even in the LytException case that still
            // marks the cloud reachable.
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
            if (e instanceof LytException) {
                LytException ex =(LytException)e;
                if (ex.getError() ==  EErrorType.IMPOSSIBLE_CONNECTION) {
                    rVal = new RegStatus(null, null, cloudInternetAvailable); //don't know if it's registered or not
                }
                else {
                    rVal = new RegStatus(null, null, true); //don't know if it's registered or not
                }
            }
            else {
                rVal = new RegStatus(null, null, cloudInternetAvailable); //don't know if it's registered or not
            }

            MyLog.d("server", "checkregistration EXCEPTION" + e.toString());
        }

        return rVal;
    }

    /**
     * Result of one polling cycle: whether the hub counts as registered, whether the cloud
     * answered, and the next communication timeout in milliseconds.
     */
    public static class PollingElepsResult {
        public final boolean mRegistered;
        public final boolean mCloudReachable;
        public final int mNextCommTimeout;
        PollingElepsResult(boolean registered, boolean cloud_reachable, int next_communication_tout) {
            mRegistered = registered;
            mCloudReachable = cloud_reachable;
            mNextCommTimeout = next_communication_tout;
        }
    }

    /**
     * Outcomes: success gives registered true, cloud true and the server's timeout. An
     * IMPOSSIBLE_CONNECTION LytException gives registered true and cloud false, and any other
     * LytException gives registered false and cloud true. Any other exception gives cloud false.
     * In every failure case the timeout stays at the command's default.
     */
    public LytProtocolServerCentral.PollingElepsResult pollingvEleps(int connection_tout, int read_tout){
        MyLog.d("SERVER", "servercentral pollingvseleps");
        boolean registered = true;
        boolean cloud_reachable = true;
        int tout = CentalServerPollingvEleps.getDefaultCommunicationTimeoutInMilliseconds();
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            MyLog.d("debugmatteo", "using ComId="+mComId);
            CentalServerPollingvEleps cmd = new CentalServerPollingvEleps(postResponseList, mComId);

            //DEBUG watchdog
            if (postResponseList!=null) {
                // Logs each pending reply and cuts values longer than 80 characters to their first
                // 79. A 100-character value logs 79 characters, while one of exactly 80 is logged
                // whole, and null entries are skipped.
                for (NameValuePair temp : postResponseList) {
                    if (temp!=null) {
                        String value = temp.getValue().toString();
                        if (value.length()>80) value=value.substring(0, 79);
                        MyLog.d("debugmatteo" + new Date().getTime() , "To server: " + temp.getName() + " --> " + value);
                    }
                }
            } else {
                MyLog.d("debugmatteo" + new Date().getTime(), "To server: NULL");
            }

            MyLog.d("debugmatteo" + new Date().getTime(), "STEP 1 sto inviando");
            JSONObject jpolling = (JSONObject) super.sendPostRequest( cmd.getPostObj(this.httpRequestObj.getBaseUrl()), connection_tout, read_tout) ;
            // Must run before the id change below: if checkCmd throws, neither the reply list nor
            // the id is updated, and the same data is sent on the next attempt.
            postResponseList = cmd.checkCmd(jpolling);
            MyLog.d("debugmatteo" + new Date().getTime(), "STEP 2 ho ricevuto");

            //DEBUG watchdog
            MyLog.d("debugmatteo" + new Date().getTime(), "From server: " + (jpolling!=null? jpolling.toString() : "NULL"));

            registered = true;
            // pick a new communication id, different from the current one
            int new_id;
            do {
                new_id = new Random().nextInt(100000);
            } while (new_id == mComId);
            mComId = new_id;
            // Read last, so any failure before this point leaves tout at the default set at the
            // top.
            tout = cmd.getNextCommunicationTimeoutInMilliseconds(jpolling);
        } catch (LytException e) {
            MyLog.d("debugmatteo" + new Date().getTime(), "ECCEZIONE 1 " + new Date().getTime() + " " + e.toString());
            
            // Registered stays true when the connection itself failed, since nothing was learned
            // about registration then.
            if (e.getError() != EErrorType.IMPOSSIBLE_CONNECTION)
            {
                registered = false;
                cloud_reachable = true; //I can reach the cloud, but I am not registered
            }
            else {
                cloud_reachable = false; //I cannot reach the cloud.
                //let's wait for a while before the next attempt to connect to the cloud
                try {
                    // Blocks the calling thread for one second before returning, so a caller
                    // polling in a loop does not retry at once. An interrupt cuts the pause short
                    // and is swallowed.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {}
            }
            // Forwards the actual error type, where the other handlers always send
            // IMPOSSIBLE_CONNECTION.
            if (listener!=null) listener.OnHttpConnectionErrorListener( e.getError() );
        } catch (Exception e) {
            MyLog.d("debugmatteo" + new Date().getTime(), "ECCEZIONE 2 " + new Date().getTime() + " " + e.toString());
            
            cloud_reachable = false;  //oops, there was an error another kind of exception
            //let's wait for a while before the next attempt to connect to the cloud
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {}
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }

        return new LytProtocolServerCentral.PollingElepsResult( registered, cloud_reachable, tout );
    }


    /**
     * Returns checkCmd's result. Failures give false.
     */
    public boolean unlink(){
        MyLog.d("SERVER", "servercentral unlink");
        boolean bRet = false;

        try {
            // Resets the base URL before sending, while ulink below reuses whatever URL is already
            // set.
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            ServerUnlink cmd = new ServerUnlink();
            JSONObject junlink = (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
            bRet = cmd.checkCmd(junlink);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }

        return bRet;
    }

    /**
     * Starts a download only when DownloadFirmware is IDLE or ERROR and CheckUpdate reports an
     * update, using the firmware code CheckUpdate stored. Returns true when a download was started
     * or one is already DOWNLOADING or DONE. Returns false when no update is available or the
     * request fails.
     */
    public boolean downloadFirmware(DownloadFirmware.FinishListener mLis){
        MyLog.d("SERVER", "servercentral downloadfirmware");
        boolean bRet = false;

        //check status of downloader
        switch(DownloadFirmware.getSTATE()){
            case IDLE: case ERROR:
                try {
                    if (CheckUpdate.isUPDATE_AVAILABLE()) {
                        super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

                        final DownloadFirmware cmd = new DownloadFirmware(CheckUpdate.getFIRMWARE_CODE(), mLis);
                        // The download parameters must be on the shared request object before
                        // sendGetRequest builds the GET.
                        this.httpRequestObj.addParameters(cmd.getParams());
                        // The GET runs on the calling thread, and only reading the returned entity
                        // happens on the new thread, so this method returns before the download
                        // ends. mLis is handed to the command for that later stage.
                        final HttpEntity he = (HttpEntity) super.sendGetRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
                        Thread thread = new Thread("LytProtocolServerCentral - Thread") {
                            public void run() {
                                cmd.download(he);
                            }
                        };
                        thread.start();
                        // True means the download thread was started, not that it finished.
                        bRet = true;
                    }
                } catch (Exception e) {
                    if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
                }
                break;

            case DOWNLOADING: case DONE: bRet = true; break;
        }

        return bRet;
    }

    /**
     * Same flow as downloadFirmware, but it skips the update-available check and downloads the
     * code the caller passes.
     */
    public boolean downloadZentarix(DownloadFirmware.FinishListener mLis, final String zentaRixCode){
        MyLog.d("SERVER", "servercentral downloadfirmware");
        boolean bRet = false;

        //check status of downloader
        switch(DownloadFirmware.getSTATE()){
            case IDLE: case ERROR:
                try {
                        super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

                        final DownloadFirmware cmd = new DownloadFirmware(zentaRixCode, mLis);
                        this.httpRequestObj.addParameters(cmd.getParams());
                        final HttpEntity he = (HttpEntity) super.sendGetRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
                        Thread thread = new Thread("LytProtocolServerCentral - Thread") {
                            public void run() {
                                cmd.download(he);
                            }
                        };
                        thread.start();
                        bRet = true;
                } catch (Exception e) {
                    if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
                }
                break;

            case DOWNLOADING: case DONE: bRet = true; break;
        }

        return bRet;
    }

    /**
     * Checks for LYTCentral.apk directly under the external storage directory.
     */
    private boolean apkExist(){
        File f = new File(Environment.getExternalStorageDirectory()+"/LYTCentral.apk");
        return f.exists();
    }

    /**
     * Returns the command's parsed result, or ERROR for any exception.
     */
    public EUpdateResult checkUpdate(String version){
        MyLog.d("SERVER", "servercentral checkupdate");
        EUpdateResult	result;
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            CheckUpdate cmd = new CheckUpdate(version);
            JSONObject jcheckupdate = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            result = cmd.checkCmd(jcheckupdate);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
            result = EUpdateResult.ERROR;
        }
        return result;
    }

    /**
     * Returns the value checkResponse extracts, or 0 if any step throws.
     */
    public int communicationProblems(int connection_tout, int read_tout){
        MyLog.d("SERVER", "servercentral call API communicationProblems");
        int rVal = 0;
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            CommunicationProblems cmd = new CommunicationProblems();
            JSONObject jresponse = (JSONObject) super.sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));
            rVal = cmd.checkResponse(jresponse);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return rVal;
    }

    /**
     * Returns null on any failure, so callers must check for null before reading the status.
     */
    public CheckUpdateRom.UpdateRomStatus checkRomUpdate(String central_version, String rom_version){
        MyLog.d("SERVER", "servercentral checkromupdate");
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            CheckUpdateRom cmd = new CheckUpdateRom(central_version, rom_version);
            JSONObject jcheckupdate = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            return cmd.checkCmd(jcheckupdate);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
            return null;
        }
    }

    /**
     * Overload that also sends the zentarix version to CheckUpdateRom, with the same
     * null-on-failure rule.
     */
    public CheckUpdateRom.UpdateRomStatus checkRomUpdate(String central_version, String rom_version, String zentarix_version){
        MyLog.d("SERVER", "servercentral checkromupdate");
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            CheckUpdateRom cmd = new CheckUpdateRom(central_version, rom_version, zentarix_version);
            JSONObject jcheckupdate = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            return cmd.checkCmd(jcheckupdate);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
            return null;
        }
    }

    /**
     * Returns false both on failure and when checkAnswer rejects the reply.
     */
    public boolean changeHubName(String newAlytName){
        MyLog.d("SERVER", "servercentral changehubname");
        boolean bRet;
        try {
            super.httpRequestObj.setBaseUrl( (debug? "" : "https://") +  ServerListHandler.getInstance().get_current_instance());

            ChangeAlytName cmd = new ChangeAlytName(newAlytName);
            JSONObject jchangenameresult = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            bRet = cmd.checkAnswer(jchangenameresult);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
            bRet = false;
        }
        return bRet;
    }

    /**
     * Sends to the base URL left by the last call, so calling it right after a method that resets
     * the URL targets the current ServerListHandler host.
     */
    public boolean setMsisdn(String msisdn){
        boolean bRet = false;
        try {
            SetMsisdn cmd = new SetMsisdn(msisdn);
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            bRet = cmd.checkAnswer(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return bRet;
    }

    /**
     * Returns null when the request or parsing fails.
     */
    public String getMsisdn(){
        String rVal = null;
        try {
            GetMsisdn cmd = new GetMsisdn();
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            rVal = cmd.checkAnswer(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return rVal;
    }

     /**
      * Returns false on any failure, and the listener gets IMPOSSIBLE_CONNECTION.
      */
     public boolean sendSystemNotification(SystemNotification.SNAbstract sn){
        boolean bRet = false;
        try {
            SystemNotification cmd = new SystemNotification(sn);
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            bRet = cmd.checkAnswer(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return bRet;
    }

    /**
     * Returns false on failure or when checkAnswer rejects the reply.
     */
    public boolean setSettings(String setting_name, String setting_value){
        boolean bRet = false;
        try {
            SetSettings cmd = new SetSettings(setting_name, setting_value, true);
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            bRet = cmd.checkAnswer(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return bRet;
    }

    /**
     * Returns null on failure.
     */
    public String getSettings(String setting_name){
        String rVal = null;
        try {
            GetSettings cmd = new GetSettings(setting_name);
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            rVal = cmd.checkCmd(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return rVal;
    }

    /**
     * The list goes to DeviceHistoryV2 as is, and the method returns false on failure.
     */
    public boolean sendDHRList(ArrayList<DeviceHistoryRecord> dhr_list){
        boolean bRet = false;
        try {
            DeviceHistoryV2 cmd = new DeviceHistoryV2(dhr_list);
            JSONObject jhistory_send_response = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));

            bRet = cmd.checkAnswer(jhistory_send_response);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }

        return bRet;
    }

    /**
     * Returns checkCmd's result, like unlink above. Failures give false.
     */
    public boolean ulink(){
        boolean bRet = false;
        try {
            // Uses the base URL left by earlier calls, unlike unlink, which resets it first.
            Unlink cmd = new Unlink();
            JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(this.httpRequestObj.getBaseUrl()));

            bRet = cmd.checkCmd(answer);
        } catch (Exception e) {
            if (listener!=null) listener.OnHttpConnectionErrorListener( EErrorType.IMPOSSIBLE_CONNECTION );
        }
        return bRet;
    }

}
