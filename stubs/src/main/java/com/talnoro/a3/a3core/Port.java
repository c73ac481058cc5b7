/*
 * Stand-in for the host's port: a protocol and a port number (as configured, text).
 */
package com.talnoro.a3.a3core;

public class Port {

    public enum IpProtocol { TCP, UDP }

    private final IpProtocol protocol;
    private final String port;

    protected Port(IpProtocol protocol, String port) {
        this.protocol = protocol;
        this.port = port;
    }

    public static Port valueOf(IpProtocol protocol, String port) {
        return new Port(protocol, port);
    }

    public IpProtocol getProtocol() {
        return protocol;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return protocol + "/" + port;
    }
}
