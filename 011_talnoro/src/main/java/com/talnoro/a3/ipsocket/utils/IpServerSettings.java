package com.talnoro.a3.ipsocket.utils;

/**
 * The interface for Tcp/Ip Server settings [read only]
 *
 */
public interface IpServerSettings {

    /**
     * Get the address the server binds to.
     *
     * @return the server bind address
     */
    String getServerBindAddress();

    /**
     * Get the port the server listens on.
     *
     * @return the server port
     */
    String getServerPort();

    /**
     * Get the hostname used by a client to connect to the server.
     *
     * @return the hostname used for connection to server from a client
     */
    String getHostname();

    /**
     * Get the port used by a client to connect to the server.
     *
     * @return the port used for connection
     */
    String getPort();

}
