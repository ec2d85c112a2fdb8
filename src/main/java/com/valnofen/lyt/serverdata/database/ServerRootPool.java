/*
 * Hands out root server URLs from one of two fixed lists, chosen once by a global flag when the
 * singleton is built. getNextRootServer walks the list round-robin from a random starting index.
 * getRandomRootServerInPlainHttp picks any entry and rewrites its scheme to plain http. In debug
 * mode both methods return one fixed address instead.
 */
package com.valnofen.lyt.serverdata.database;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocolserver.LytProtocolServer;

import java.util.Random;

public class ServerRootPool {

    synchronized static public ServerRootPool getInstance() {
        if(instance == null) {
            instance = new ServerRootPool();
        }
        return instance;
    }

    private ServerRootPool() {
        if(LytGlobalValues.horizontal_scalability_enable) {
            pool = HorizontalScalabilityPool;
        } else {
            pool = AlytVanillaPool;
        }
        // A random start spreads clients across servers; with three entries and a start of 2,
        // calls return entries 2, 0, 1, 2 and so on.
        poolIndex = new Random().nextInt(pool.length);
    }

    synchronized public String getNextRootServer() {
        String rVal;
        if (LytProtocolServer.debug) {
            rVal = "http://203.0.113.10";
        } else {
            // Post-increment reads the current slot and then advances; the modulo on the next line
            // wraps back to 0 after the last entry.
            rVal = pool[poolIndex++];
            poolIndex %= pool.length;
        }

        return rVal;
    }

    /**
     * Not synchronized, since it reads only the final pool and uses a fresh Random, never
     * poolIndex.
     */
    public String getRandomRootServerInPlainHttp() {
        String rVal;
        if (LytProtocolServer.debug) {
            rVal = "http://203.0.113.10";
        } else {
            final int randomIndex = new Random().nextInt(pool.length);
            rVal = pool[randomIndex].replace("https", "http");
        }

        return rVal;
    }

    private final String [] pool;
    private static ServerRootPool instance;
    private int poolIndex;
    private final static String [] AlytVanillaPool = {
            "https://www.rootpool.example"
    };

    private final static String[] HorizontalScalabilityPool = {
            "https://server1.rootpool.example",
            "https://server2.rootpool.example",
            "https://server3.rootpool.example",
    };
}
