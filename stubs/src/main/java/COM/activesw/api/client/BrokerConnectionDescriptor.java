// Stands in for the event broker client library's connection settings (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerConnectionDescriptor {
    String accessLabelHint;
    boolean automaticReconnect;
    boolean connectionShare;
    boolean stateShare;
    boolean sslEncrypted;
    String sharedEventOrdering = "None";
    String user;
    String password;

    public void setAccessLabelHint(String hint) {
        accessLabelHint = hint;
    }

    public void setAutomaticReconnect(boolean reconnect) {
        automaticReconnect = reconnect;
    }

    public boolean getAutomaticReconnect() {
        return automaticReconnect;
    }

    public void setConnectionShare(boolean share) {
        connectionShare = share;
    }

    public void setStateShare(boolean share) {
        stateShare = share;
    }

    public void setSharedEventOrdering(String ordering) {
        sharedEventOrdering = ordering;
    }

    public void setAuthInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setSSLEncrypted(boolean encrypted) {
        sslEncrypted = encrypted;
    }
}
