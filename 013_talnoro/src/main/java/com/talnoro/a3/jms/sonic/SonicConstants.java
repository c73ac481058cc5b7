/*
 * String keys for the Sonic domain, idle-timeout and direct-connect-id settings.
 */
package com.talnoro.a3.jms.sonic;

public class SonicConstants {

    public static final String DOMAIN = "Domain";

    public static final String IDLE_TIMEOUT = "IdleTimeout";
    
    public static final String DIRECT_CONNECT_ID = "connectId";
}
