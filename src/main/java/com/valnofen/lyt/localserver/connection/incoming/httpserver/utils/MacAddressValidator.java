package com.valnofen.lyt.localserver.connection.incoming.httpserver.utils;

import java.util.regex.Pattern;

public class MacAddressValidator {

    /**
     * Six hexadecimal pairs separated by colons, e.g. 00:1A:2b:3C:4d:5E.
     */
    private static final Pattern MAC_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");

    private static MacAddressValidator instance;

    private MacAddressValidator(){}

    public static synchronized MacAddressValidator getInstance(){
        if(instance==null){
            instance = new MacAddressValidator();
        }
        return instance;
    }

    public boolean validate(String mac){
        return MAC_PATTERN.matcher(mac).matches();
    }
}
