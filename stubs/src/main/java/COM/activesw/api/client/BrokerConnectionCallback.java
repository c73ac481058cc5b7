// Stands in for the event broker client library's connection callback (COM.activesw.api.client, not served):
// state 1 disconnected, 2 connected again.
package COM.activesw.api.client;

public interface BrokerConnectionCallback {
    void handleConnectionChange(BrokerClient client, int connectState, Object clientData);
}
