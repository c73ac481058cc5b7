/*
 * Stand-in for the host's proxy registration helpers: the name of this machine.
 */
package com.zaldarex.vie.comms.proxy.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ProxyRegistrationFactory {

    private ProxyRegistrationFactory() {
    }

    public static String getMachineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
