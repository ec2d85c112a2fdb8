package com.valnofen.lyt.localserver.connection.incoming.httpserver.utils;

import java.util.regex.Pattern;

public class IpV4Validator {

    /**
     * Four dotted decimal numbers, each 0..255, e.g. 192.168.1.10.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

    private static IpV4Validator instance;

    private IpV4Validator(){}

    public static synchronized IpV4Validator getInstance(){
        if(instance==null){
            instance = new IpV4Validator();
        }
        return instance;
    }

    public boolean validate(String ip){
        return IPV4_PATTERN.matcher(ip).matches();
    }
}
