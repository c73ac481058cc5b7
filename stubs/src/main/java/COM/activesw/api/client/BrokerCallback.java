// Stands in for the event broker client library's event callback (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public interface BrokerCallback {
    boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object clientData);
}
