package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.tcpip.nls.GHMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * <p>Provides allows the client to manage the host, port and create new connection flag header fields.</p>
 *
 */
public class IPClientHeaderMessageUtils {
    /** This is the name of the boolean field that is used to determine if a new connection should be made. */
    private static final String CREATE_NEW_CONNECTION = "createNewConnection";

    /** This is the name of the string field that is used to override the target port. */
    public static final String PORT = "Port";

    /** This is the name of the string field that is used to override the target address/host. */
    public static final String ADDRESS = "Host";

    /**
     * Any field value whose text is "true" in any case gives true; a missing field or any other
     * text gives false.
     */
    public static boolean getCreateNewConnection(final Message message) {
        final MessageField createNewConnection = message.get(CREATE_NEW_CONNECTION);
        if (createNewConnection != null) {
            return Boolean.valueOf(String.valueOf(createNewConnection.getValue()));
        }
        return false;
    }

    /**
     * A connection is created automatically only when the message has no createNewConnection field
     * at all, whatever its value.
     */
    public static boolean isAutoCreateNewConnection(final Message message) {
        if (message.get(CREATE_NEW_CONNECTION) == null) {
            return true;
        }
        return false;
    }

    public static void setCreateNewConnection(final Message message, final boolean flag) {
        MessageField createNewConnection= message.get(CREATE_NEW_CONNECTION);
        if (createNewConnection == null) {
            createNewConnection= new MessageField(CREATE_NEW_CONNECTION, flag);
            message.add(createNewConnection);
        } else {
            createNewConnection.setValue(flag);
        }
    }

    /**
     * Updates the Host field if it exists and otherwise adds it, so the message never gets two
     * Host fields.
     */
    public static void setAddress(final Message message, final String address) {
        MessageField add = message.get(ADDRESS);
        if (add == null) {
            add= new MessageField(ADDRESS, address);
            message.add(add);
        } else {
            add.setValue(address);
        }
    }

    public static void setPort(final Message message, final String port) {
        MessageField add = message.get(PORT);
        if (add == null) {
            add= new MessageField(PORT, port);
            message.add(add);
        } else {
            add.setValue(port);
        }
    }

    /**
     * Returns null for a missing or empty host, and also when the name cannot be resolved; the
     * resolve failure is logged only at FINE level.
     */
    public static InetAddress getAddress(final Message message) {
        final String address = getHost(message);
        if(address != null){
            try {
                return InetAddress.getByName(address);
            } catch (final UnknownHostException e) {
                Logger.getLogger(IPClientHeaderMessageUtils.class.getName()).log(Level.FINE, GHMessages.IPClientHeaderMessageUtils_InvalidIPAddress, e);
            }
        }

        return null;
    }

    /**
     * An empty string counts the same as a missing field, so callers can treat null as "no
     * override".
     */
    public static String getHost(final Message message) {
        final MessageField address = message.get(ADDRESS);
        if (address != null){
            final Object value = address.getValue();
            if (value != null){
                final String host = value.toString();
                if (!host.isEmpty()){
                    return host;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getHost, an empty port string is returned as it is and not turned into null.
     */
    public static String getPort(final Message message) {
        final MessageField port = message.get(PORT);
        if (port != null){
            final Object value = port.getValue();
            if (value != null){
                return value.toString();
            }
        }
        return null;
    }
}
