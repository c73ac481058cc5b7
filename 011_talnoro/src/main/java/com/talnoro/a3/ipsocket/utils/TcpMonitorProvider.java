/*
 * Registers a monitor provider under the "tcp_transport" identifier handed to
 * AbstractMonitorProvider.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;

/**
 * Monitor provider for tcp
 */
public class TcpMonitorProvider extends AbstractMonitorProvider {

    public TcpMonitorProvider() {
        super("tcp_transport");
    }

}
