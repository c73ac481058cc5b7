// Stands in for the event broker client library's exception for a client id that is already connected to the broker (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerClientExistsException extends BrokerException {
    private static final long serialVersionUID = 1L;

    public BrokerClientExistsException(String message) {
        super(message);
    }
}
