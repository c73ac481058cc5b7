// Stands in for the event broker client library's field (COM.activesw.api.client, not served): a type code and
// a value. Codes: 1 byte, 2 short, 4 int, 8 long, 20 float, 24 double, 33 boolean, 40 date, 49 char,
// 50 UC char, 65 string, 66 UC string, 129 sequence (value: an array; elementType: the code of its items),
// 130 struct and 32767 event (value: a BrokerEvent).
package COM.activesw.api.client;

import java.io.Serializable;

public class BrokerField implements Serializable {
    private static final long serialVersionUID = 1L;
    public short type;
    public Object value;
    short elementType;

    BrokerField(short type, Object value, short elementType) {
        this.type = type;
        this.value = value;
        this.elementType = elementType;
    }
}
