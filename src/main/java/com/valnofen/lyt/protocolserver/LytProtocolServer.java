package com.valnofen.lyt.protocolserver;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytHttpConnection.HTTPMETHOD;
import com.valnofen.lyt.protocolserver.authentication.ServerLogin;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.utilities.LytHosts;

import org.apache.http.client.methods.HttpPost;

/**
 * Client HTTP del cloud, base di LytProtocolServerCentral (lato hub) e di LytProtocolServerMobile
 * (lato telefono). Ogni richiesta passa dalla stessa LytHttpConnection, che fa prima il login con
 * il ServerLogin dato e tiene i cookie della sessione.
 */
public class LytProtocolServer {

    private static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;

    /**
     * true: ServerListHandler e ServerRootPool danno il server di debug al posto delle istanze.
     */
    public static boolean debug = false;

    /**
     * Link base (schema e host) del server in uso: lo aggiorna ogni client creato sull'istanza
     * corrente del cloud.
     */
    public static String SERVER_LINK;

    protected LytHttpConnection httpRequestObj;

    /**
     * Usa l'istanza corrente del cloud; senza istanze disponibili ServerListHandler lancia
     * "no server available".
     */
    public LytProtocolServer(ServerLogin login) throws LytException {
        this(login, (debug? "" : "https://") + ServerListHandler.getInstance().get_current_instance());
        SERVER_LINK = httpRequestObj.getBaseUrl();
    }

    public LytProtocolServer(ServerLogin login, String serverUri) {
        // ogni link base, anche quelli impostati dopo con setBaseUrl, passa da LytHosts
        httpRequestObj = new LytHttpConnection(serverUri, login, null) {
            @Override
            public void setBaseUrl(String baseUrl) {
                super.setBaseUrl(LytHosts.url(baseUrl));
            }
        };
    }

    /**
     * @return la risposta JSON del server, null se la richiesta non e' andata a buon fine
     */
    public Object sendPostRequest(HttpPost post) throws LytException {
        return sendPostRequest(post, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public Object sendPostRequest(HttpPost post, int connection_tout, int read_tout) throws LytException {
        Object rVal = null;
        if (httpRequestObj.sendPost(post, connection_tout, read_tout)) {
            rVal = httpRequestObj.getJsonResponse();
            ServerListHandler.getInstance().serverOk();
        }
        return rVal;
    }

    /**
     * Invia la richiesta in GET (i parametri della connessione vanno nella query).
     * @return l'HttpEntity della risposta (immagine o file), null se la richiesta non e' andata a buon fine
     */
    public Object sendGetRequest(HttpPost post) throws LytException {
        Object rVal = null;
        HTTPMETHOD lastMethod = httpRequestObj.getMethod();
        httpRequestObj.setMethod(HTTPMETHOD.GET);
        try {
            if (httpRequestObj.sendPost(post, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_READ_TIMEOUT)) {
                rVal = httpRequestObj.getHttpResponse();
            }
        } finally {
            httpRequestObj.setMethod(lastMethod);
        }
        return rVal;
    }
}
