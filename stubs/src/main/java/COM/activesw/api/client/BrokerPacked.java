// Stands in for the event broker client library's packed (serialised) event (COM.activesw.api.client, not
// served): read back from BrokerEvent.toBinData; a struct or event field's value is itself a BrokerPacked.
package COM.activesw.api.client;

public class BrokerPacked {
    private final BrokerEvent event;

    public BrokerPacked(byte[] data) {
        this(BrokerEvent.unpack(data));
    }

    private BrokerPacked(BrokerEvent event) {
        this.event = event;
    }

    /** The field at the path, or null where the event does not hold it (when mustExist is false). */
    public BrokerField getField(String name, boolean mustExist) throws BrokerException {
        BrokerField f;
        try {
            f = event.getField(name);
        } catch (BrokerFieldNotFoundException e) {
            if (mustExist) {
                throw e;
            }
            return null;
        }
        if (f.value instanceof BrokerEvent) {
            f.value = new BrokerPacked((BrokerEvent) f.value);
        }
        return f;
    }
}
