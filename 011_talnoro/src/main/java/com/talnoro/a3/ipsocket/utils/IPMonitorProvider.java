/*
 * Passes the fixed identifier tcpip_transport to the base monitor provider.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;

public class IPMonitorProvider extends AbstractMonitorProvider {
    public IPMonitorProvider() {
        super("tcpip_transport");
    }

}
