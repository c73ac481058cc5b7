// Stands in for the event broker client library's client group information (COM.activesw.api.client, not
// served). life_cycle 1: a client's subscriptions end with its connection; 0: they outlive it.
package COM.activesw.api.client;

public class BrokerClientGroupInfo {
    public int life_cycle;
}
