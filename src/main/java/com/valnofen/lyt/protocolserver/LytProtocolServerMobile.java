package com.valnofen.lyt.protocolserver;

import android.graphics.Bitmap;

import com.valnofen.lyt.objects.entities.LYT_UserObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection.EErrorType;
import com.valnofen.lyt.protocol.LytHttpConnection.HttpConnectionErrorListener;
import com.valnofen.lyt.protocolserver.authentication.MobileServerLogin;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileCaptcha;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileGuest;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileGuestOperation;
import com.valnofen.lyt.protocolserver.commands.mobile.MobilePushSetNotification;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileRegister;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileServerCentralList;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileUsersList;
import com.valnofen.lyt.protocolserver.commands.mobile.ServerLink;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client del cloud lato telefono: account (login, registrazione con captcha), lista delle
 * centrali, collegamento/scollegamento, ospiti e token push. Parla con il server di default
 * del flavor.
 */
public class LytProtocolServerMobile extends LytProtocolServer {

    private static final int LOGIN_TIMEOUT = 10 * 1000;

    private MobileServerLogin login;
    private HttpConnectionErrorListener listener;

    /**
     * Senza credenziali: per captcha e registrazione, che non chiedono il login.
     */
    public LytProtocolServerMobile() throws LytException {
        super(null, getServerLink());
        SERVER_LINK = httpRequestObj.getBaseUrl();
    }

    public LytProtocolServerMobile(String username, String password, HttpConnectionErrorListener listener) throws LytException {
        this(new MobileServerLogin(username, password), listener);
    }

    private LytProtocolServerMobile(MobileServerLogin login, HttpConnectionErrorListener listener) {
        super(login, getServerLink());
        SERVER_LINK = httpRequestObj.getBaseUrl();
        this.login = login;
        this.listener = listener;
    }

    private static String getServerLink() {
        return debug? "http://" + ConstantValueLYT.IP_SERVER : "https://" + ServerDatadbController.getInstance().get_default();
    }

    /**
     * Login dell'account sul cloud.
     * @return true se username e password sono accettati
     */
    public boolean doLogin() {
        boolean bRet = false;
        try {
            HttpPost post = login.getLoginPost(httpRequestObj.getBaseUrl());
            if (httpRequestObj.sendPostExecute(post, LOGIN_TIMEOUT, LOGIN_TIMEOUT)) {
                bRet = login.checkLoginResponse(httpRequestObj.getJsonResponse());
            }
        } catch (LytException e) {
            if (listener != null) listener.OnHttpConnectionErrorListener( e.getError() );
        }
        return bRet;
    }

    public Bitmap getCaptcha() throws LytException {
        MobileCaptcha cmd = new MobileCaptcha();
        HttpEntity img = (HttpEntity) sendGetRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return img != null? cmd.checkCmd(img) : null;
    }

    public MobileRegister.ERegisterResult doRegister(String email, String password, String firstName, String lastName, String taxCode,
                                                     String country, String town, String address, String phone, String captcha) throws LytException {
        MobileRegister cmd = new MobileRegister(email, password, firstName, lastName, taxCode, country, town, address, phone, captcha);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return cmd.checkCmd(answer);
    }

    public MobilePushSetNotification.ESetNotificationResult doSetNotification(String deviceType, String token) throws LytException {
        MobilePushSetNotification cmd = new MobilePushSetNotification(deviceType, token);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return cmd.checkCmd(answer);
    }

    public MobileGuest.EGuestResult searchGuest(String hubCode, String username) throws LytException {
        return guestOperation(hubCode, username, MobileGuestOperation.EGuestOperation.SEARCH);
    }

    public MobileGuest.EGuestResult addGuest(String hubCode, String username) throws LytException {
        return guestOperation(hubCode, username, MobileGuestOperation.EGuestOperation.ADD);
    }

    public MobileGuest.EGuestResult deleteGuest(String hubCode, String username) throws LytException {
        return guestOperation(hubCode, username, MobileGuestOperation.EGuestOperation.DELETE);
    }

    private MobileGuest.EGuestResult guestOperation(String hubCode, String username, MobileGuestOperation.EGuestOperation op)
            throws LytException {
        MobileGuestOperation cmd = new MobileGuestOperation(hubCode, username, op);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return cmd.checkCmd(answer);
    }

    /**
     * @throws LytException se il server risponde con un errore o la lista non e' leggibile
     */
    public ArrayList<LYT_UserObj> getGuestList(String filter) throws LytException {
        MobileUsersList cmd = new MobileUsersList(filter);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        MobileGuest.EGuestResult result = cmd.checkCmd(answer);
        if (result != MobileGuest.EGuestResult.OK)
            throw new LytException("users list: " + result, EErrorType.PROTOCOL_ERROR);

        ArrayList<LYT_UserObj> rVal = new ArrayList<LYT_UserObj>();
        try {
            JSONArray jusers = answer.getJSONArray(MobileGuest.USERS_LIST_TAG);
            for (int i = 0; i < jusers.length(); i++) {
                rVal.add(new LYT_UserObj(jusers.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new LytException(e.toString(), EErrorType.PROTOCOL_ERROR);
        }
        return rVal;
    }

    /**
     * @return la risposta con OWNED_LYT_LIST e ACCESS_LYT_LIST
     * @throws LytException con il messaggio del server se la lista non e' disponibile
     */
    public JSONObject getImpiantList() throws LytException {
        MobileServerCentralList cmd = new MobileServerCentralList();
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        if (!cmd.checkCmd(answer))
            throw new LytException(MobileServerCentralList.getError_msg(), EErrorType.PROTOCOL_ERROR);
        return answer;
    }

    public boolean linkHub(String hubCode) throws LytException {
        ServerLink cmd = new ServerLink(hubCode, true);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return cmd.checkCmd(answer);
    }

    public boolean unLinkHub(String hubCode) throws LytException {
        ServerLink cmd = new ServerLink(hubCode, false);
        JSONObject answer = (JSONObject) sendPostRequest(cmd.getPostObj(httpRequestObj.getBaseUrl()));
        return cmd.checkCmd(answer);
    }
}
