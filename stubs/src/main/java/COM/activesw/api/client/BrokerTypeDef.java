// Stands in for the event broker client library's event type definition (COM.activesw.api.client, not served).
package COM.activesw.api.client;

public class BrokerTypeDef {
    private final String typeName;

    BrokerTypeDef(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
