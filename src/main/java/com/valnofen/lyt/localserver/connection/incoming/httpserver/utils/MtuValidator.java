/*
 * Checks an MTU against an inclusive range whose lower bound, 576, is shared and whose upper bound
 * depends on the link type, through a lazily created singleton.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.utils;

public class MtuValidator {

    private static final int MINIMUM_MTU = 576;
    private static final int MAXIMUM_ETHERNET_MTU = 1500;
    /**
     * Ethernet's 1500 less the 8-byte PPPoE header.
     */
    private static final int MAXIMUM_PPPoE_MTU = 1492;

    private static MtuValidator instance;

    private MtuValidator(){}

    public static synchronized MtuValidator getInstance(){
        if(instance==null){
            instance = new MtuValidator();
        }
        return instance;
    }

    public boolean validateEthernetMTU(int mtu){
        return ((mtu >= MINIMUM_MTU)&&(mtu <= MAXIMUM_ETHERNET_MTU));
    }

    public boolean validatePPPoEMTU(int mtu){
        return ((mtu >= MINIMUM_MTU)&&(mtu <= MAXIMUM_PPPoE_MTU));
    }
}
