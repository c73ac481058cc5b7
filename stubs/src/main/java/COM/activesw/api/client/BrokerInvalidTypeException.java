// Stands in for the event broker client library's exception for a field read or written as another type than it holds (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerInvalidTypeException extends BrokerException {
    private static final long serialVersionUID = 1L;

    public BrokerInvalidTypeException(String message) {
        super(message);
    }
}
