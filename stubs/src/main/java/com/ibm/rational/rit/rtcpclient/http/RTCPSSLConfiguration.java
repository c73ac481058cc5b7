/*
 * Stand-in for the control-server client's SSL settings: the socket factory for https connections.
 */
package com.ibm.rational.rit.rtcpclient.http;

import javax.net.ssl.SSLContext;

public class RTCPSSLConfiguration {

    private final SSLContext context;

    RTCPSSLConfiguration(SSLContext context) {
        this.context = context;
    }

    public SSLContext getSSLContext() {
        return context;
    }
}
