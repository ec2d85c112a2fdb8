package com.valnofen.lyt.localserver.connection.incoming.httpserver.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the MAC address of a LAN peer from the kernel's ARP table (/proc/net/arp).
 */
public class MacFromIp {

    private static final String ARP_TABLE = "/proc/net/arp";
    private static final String NO_MAC = "00:00:00:00:00:00";

    /**
     * The MAC of ip, or null when the ARP table has no complete entry for it. Each line of the
     * table reads: IP address, HW type, flags, HW address, mask, device.
     */
    public static String getHardwareAddress(String ip){
        String mac = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(ARP_TABLE));
            String line;
            while ((line = br.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && fields[0].equals(ip) && !fields[3].equals(NO_MAC)
                        && MacAddressValidator.getInstance().validate(fields[3])) {
                    mac = fields[3];
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return mac;
    }
}
