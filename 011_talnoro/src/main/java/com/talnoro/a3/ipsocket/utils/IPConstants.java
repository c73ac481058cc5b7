/*
 * String constants shared by the IP transport code: most are configuration keys, and TCP/UDP and
 * Client/Server are values stored under the protocol and connection keys.
 * IPTransportPhysicalHostTranslator, for example, reads PROTOCOL and compares the CONNETION value
 * with SERVER. The two GUI labels come from the localized message bundle, not from fixed strings.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.tcpip.nls.GHMessages;

public class IPConstants {

    public static final String HOSTNAME = "hostname";
    public static final String PORT = "port";
    public static final String PROTOCOL = "protocol";
    public static final String CONNETION = "connection";
    public static final String TCP = "TCP";
    public static final String UDP = "UDP";
    public static final String CLIENT = "Client";
    public static final String SERVER = "Server";
    public static final String CLIENT_GUI = GHMessages.IPConstants_clientGUI;
    public static final String SERVER_GUI = GHMessages.IPConstants_serverGUI;
    public static final String TCP_KEEP_ALIVE = "tcpKeepAlive";
    public static final String CLOSE_CONNECTION_ON_SEND = "closeConnectionOnSend";
    public static final String PREPARE_SEND = "prepareSend";
    public static final String MULTICAST_GROUP = "mGroup";
    public static final String DEFAULT_REMOTE_ADDRESS = "remAddress";
    public static final String DEFAULT_REMOTE_PORT = "remPort";
    public static final String GENERATE_EVENT_ON_CONNECTION = "evtOnConnection";

}
