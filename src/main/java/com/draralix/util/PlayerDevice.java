package com.draralix.util;

import java.net.InetAddress;

/**
 * This class contains the details of player device.
 *
 */
public class PlayerDevice {

    public String name;
    public InetAddress ipAddress;
    public int port;

    /**
     * Argument order is name, port, address, unlike the field order; fields are public and
     * unvalidated.
     */
    public PlayerDevice(String name, int port, InetAddress ipAddress) {
        this.ipAddress = ipAddress;
        this.name = name;
        this.port = port;
    }
}
