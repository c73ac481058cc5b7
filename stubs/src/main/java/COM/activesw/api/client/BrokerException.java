// Stands in for the event broker client library's exception (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerException extends Exception {
    private static final long serialVersionUID = 1L;

    public BrokerException(String message) {
        super(message);
    }
}
