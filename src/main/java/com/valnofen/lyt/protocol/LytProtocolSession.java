/*
 * Keeps one process-wide table of login sessions keyed by random ids, each holding an access
 * level, a protocol version, a crypter and a sliding expiry time. createSession issues an id,
 * getSessionStatus checks and renews it, and removeSession drops it and reports the end to every
 * registered LytSessionEvents listener through endSession. A background thread, started once by
 * getInstance, sweeps out expired entries every three seconds. All public methods and the sweep
 * lock the single instance, so the map and the listener list are only changed under that one
 * monitor.
 */
package com.valnofen.lyt.protocol;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.password.CryptAlgorithm;
import com.valnofen.lyt.password.CryptHubInterface;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class LytProtocolSession {

    private static LytProtocolSession instance = null;
    private Thread checkSessionThread = null;
    /**
     * Only stored and handed back here through setCheckVersionActive and isCheckVersionActive;
     * nothing in this class acts on it.
     */
    private boolean checkVersionActive = true;
    private Map<String, SessionStatus> statusMap = new HashMap<String, SessionStatus>();
    private Random random = new SecureRandom();
    /**
     * Milliseconds a session lives after creation or after its last valid check, 60000 by default;
     * a new value only affects expiry dates computed after it is set.
     */
    private static int SESSION_DURATION = 60 * 1000;

    private LytProtocolSession() {
        // The loop never ends: it sleeps 3000 ms between sweeps, and an interrupt only cuts one
        // sleep short.
        this.checkSessionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int PAUSE = 3000;
                while (true) {
                    try {
                        Thread.sleep(PAUSE);
                    } catch (InterruptedException e) {
                    }
                    checkSessionsExpireDate();
                }
            }
        }, "checkSessionThread");
    }


    public static synchronized LytProtocolSession getInstance() {

        if (instance == null) {
            instance = new LytProtocolSession();
            // The thread starts only after instance is assigned, because the sweep locks on
            // instance and would fail on null.
            instance.checkSessionThread.start();
        }
        return instance;
    }


    public synchronized CentralLoginProvider.ELLoginPwdCheck getSessionStatus(String sessionid) {
        CentralLoginProvider.ELLoginPwdCheck check = CentralLoginProvider.ELLoginPwdCheck.WRONG_PASSWORD;
        // When LytGlobalValues.rabbit is true, any id, even an unknown one, gets LEVEL_ADMIN and
        // no session is looked up or renewed.
        if (LytGlobalValues.rabbit == true)
            check = CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN;
        else {
            synchronized (instance) {
                SessionStatus s = statusMap.get(sessionid);
                if (s != null) {
                    // An expired entry is removed and listeners are notified, and the caller gets
                    // WRONG_PASSWORD, the same answer as for an unknown id.
                    if (isExpired(s.expireddate) == true) {
                        removeSession(sessionid);
                    } else {
                        // A valid check pushes expiry to now plus SESSION_DURATION, so with the 60
                        // s default a session checked every 30 s never lapses.
                        s.expireddate = getExpireDate();
                        check = s.status.getCopy();
                        statusMap.put(sessionid, s);
                    }
                }
            }
        }
        return check;
    }

    public synchronized String createSession(CentralLoginProvider.ELLoginPwdCheck login_status, LytProtocol.EProtocolVersion version) {
        String sessionid = null;
        synchronized (instance) {
            SessionStatus s = new SessionStatus(login_status, getExpireDate(), version);
            sessionid = nextSessionId();
            statusMap.put(sessionid, s);
        }
        return sessionid;
    }


    public synchronized boolean removeSession(String sessionId) {
        // Always returns true, and listeners are told the id ended even when it was not in the
        // map.
        boolean bRet = true;
        synchronized (instance) {
            statusMap.remove(sessionId);

            endSession(sessionId);
        }
        return bRet;
    }

    public synchronized CryptHubInterface getCryptHubInterface(String sessionid) {

        CryptHubInterface rVal = null;
        synchronized (instance) {
            // A null, empty or unknown id yields null.
            if ((sessionid != null) && (sessionid.length() != 0)) {

                SessionStatus s = statusMap.get(sessionid);
                if (s != null) {
                    rVal = s.crypter;
                }
            }
        }
        return rVal;
    }


    public synchronized void markSessionAsCrypted(String sessionid) {
        synchronized (instance) {
            if ((sessionid != null) && (sessionid.length() != 0)) {

                SessionStatus s = statusMap.get(sessionid);
                if (s != null) {
                    s.markAsCrypted();
                }
            }
        }
    }

    public synchronized boolean isCrypted(String sessionid) {
        boolean bRet = false;
        synchronized (instance) {
            if ((sessionid != null) && (sessionid.length() != 0)) {

                SessionStatus s = statusMap.get(sessionid);
                if (s != null) {
                    bRet = s.isMarkedAsCrypted();
                }
            }
        }

        return bRet;
    }

    public synchronized LytProtocol.EProtocolVersion getSessionVersion(String sessionid) {
        // Null, empty or unknown ids report the old protocol version.
        LytProtocol.EProtocolVersion rVal = LytProtocol.EProtocolVersion.getOldVersion();
        synchronized (instance) {
            if ((sessionid != null) && (sessionid.length() != 0)) {

                SessionStatus s = statusMap.get(sessionid);
                if (s != null) {
                    rVal = s.getVersion();
                }
            }
        }

        return rVal;
    }

    public synchronized void registerForSessionEvents(
            LytProtocol.LytSessionEvents listener) {
        synchronized (instance) {
            this.listenerToSessionEventsList.add(listener);
        }
    }

    private ArrayList<LytProtocol.LytSessionEvents> listenerToSessionEventsList = new ArrayList<LytProtocol.LytSessionEvents>();

    public synchronized void endSession(String sessionId) {
        synchronized (instance) {
            // A listener that throws is skipped, so the remaining listeners still get the event.
            ListIterator<LytProtocol.LytSessionEvents> it = listenerToSessionEventsList
                    .listIterator();
            while (it.hasNext()) {
                try {
                    it.next().sessionExpired(sessionId);
                } catch (Exception e) {
                }
            }
        }
    }

    public void setSessionDuration(int seconds) {
        synchronized (instance) {
            SESSION_DURATION = seconds * 1000;
        }
    }

    public void setCheckVersionActive(boolean check) {
        synchronized (instance) {
            this.checkVersionActive = check;
        }
    }

    public boolean isCheckVersionActive() {
        synchronized (instance) {
            return checkVersionActive;
        }
    }

    private Date getExpireDate() {
        // With the 60000 ms default, a session created at 10:00:00 expires at 10:01:00.
        return new Date(new Date().getTime() + SESSION_DURATION);
    }

    private boolean isExpired(Date expireDate) {
        boolean bRet = true;
        // A null date counts as expired, and so does one equal to the current time, because after
        // is strict.
        if (expireDate != null) {
            if (expireDate.after(new Date())) {
                bRet = false;
            }
        }
        return bRet;
    }

    private void checkSessionsExpireDate() {
        synchronized (instance) {

            Set<String> s = statusMap.keySet();

            // The ids are copied first because removeSession deletes from the map, and removing
            // while iterating the live key set would throw ConcurrentModificationException.
            List<String> sessionIds = new ArrayList<String>(s);
            for (String sessionid : sessionIds) {
                SessionStatus session = statusMap.get(sessionid);
                if (isExpired(session.expireddate) == true) {
                    removeSession(sessionid);
                }
            }
        }
    }

    private String nextSessionId() {
        synchronized (instance) {
            // 130 random bits printed in base 32 give at most 26 characters, each from 0-9 or a-v.
            return new BigInteger(130, random).toString(32);

        }
    }

    private class SessionStatus {
        CryptHubInterface crypter;
        Date expireddate;
        boolean markedAsCrypted = false;
        /**
         * Replaced by the constructor's ver argument.
         */
        LytProtocol.EProtocolVersion protocolVersion = LytProtocol.EProtocolVersion
                .getRecentVersion();

        CentralLoginProvider.ELLoginPwdCheck status;

        SessionStatus(CentralLoginProvider.ELLoginPwdCheck status, Date expireddate,
                      LytProtocol.EProtocolVersion ver) {
            this.status = status;
            this.expireddate = expireddate;
            // The crypter is built from the local password as it reads when the session is
            // created.
            this.crypter = CryptAlgorithm.getHubInterface(passwordDbController
                    .getInstance().getLocalPassword());
            this.markedAsCrypted = false;
            this.protocolVersion = ver;
        }

        public boolean isMarkedAsCrypted() {
            return this.markedAsCrypted;
        }

        public void markAsCrypted() {
            this.markedAsCrypted = true;
        }

        public LytProtocol.EProtocolVersion getVersion() {
            return this.protocolVersion;
        }
    }


}
