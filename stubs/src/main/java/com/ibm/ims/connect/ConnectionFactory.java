/*
 * Stand-in for the vendor connect API's connection factory: where the server is and which client
 * id the connections use. SSL settings are kept; the stand-in connects over plain TCP.
 */
package com.ibm.ims.connect;

import java.net.URL;

public class ConnectionFactory {

    String hostName = "localhost";
    int portNumber = 9999;
    byte socketType = 0x10;
    String clientId = "";
    boolean useSsl;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setSocketType(byte socketType) {
        this.socketType = socketType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUseSslConnection(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setSslTruststoreName(String name) {
    }

    public void setSslKeystoreName(String name) {
    }

    public void setSslEncryptionType(byte type) {
    }

    public void setSslTruststoreUrl(URL url) {
    }

    public void setSslTruststorePassword(String password) {
    }

    public void setSslKeystoreUrl(URL url) {
    }

    public void setSslKeystorePassword(String password) {
    }

    public Connection getConnection() throws ImsConnectApiException {
        if (useSsl) {
            throw new ImsConnectApiException("SSL connections are not offered by this stand-in");
        }
        return new Connection(this);
    }
}
