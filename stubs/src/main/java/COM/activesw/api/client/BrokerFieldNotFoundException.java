// Stands in for the event broker client library's exception for a field the event does not hold (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerFieldNotFoundException extends BrokerException {
    private static final long serialVersionUID = 1L;

    public BrokerFieldNotFoundException(String message) {
        super(message);
    }
}
