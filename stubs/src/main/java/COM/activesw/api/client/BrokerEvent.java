// Stands in for the event broker client library's event (COM.activesw.api.client, not served): a type name and
// an ordered tree of typed fields (BrokerField codes). A field name is a path: "a.b" a struct member, "a[2]" a
// sequence item, "a[]" the item type of a sequence; "_env.x" the envelope field x. toBinData is the Java
// serialisation of the tree.
package COM.activesw.api.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BrokerEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    static final short SEQ = 129, STRUCT = 130, EVENT = 32767;

    String typeName;
    private transient BrokerClient client;
    LinkedHashMap<String, BrokerField> fields = new LinkedHashMap<String, BrokerField>();
    LinkedHashMap<String, BrokerField> env = new LinkedHashMap<String, BrokerField>();
    long publishSeqn;
    long receiptSeqn;
    long eventId;
    int[] subscriptionIds = new int[0];
    private boolean modified;

    public BrokerEvent(BrokerClient client, String typeName) {
        this.client = client;
        this.typeName = typeName;
    }

    // ---- paths

    private BrokerField find(String name) throws BrokerException {
        if (name.startsWith("_env.")) {
            return notNull(env.get(name), name);
        }
        int i = X_split(name);
        if (i < 0) {
            return notNull(fields.get(name), name);
        }
        return X_sub(notNull(fields.get(name.substring(0, i)), name), name.substring(i), name);
    }

    private static int X_split(String name) {
        int dot = name.indexOf('.'), br = name.indexOf('[');
        return dot < 0 ? br : br < 0 ? dot : Math.min(dot, br);
    }

    private static BrokerField notNull(BrokerField f, String name) throws BrokerFieldNotFoundException {
        if (f == null) {
            throw new BrokerFieldNotFoundException("No field " + name);
        }
        return f;
    }

    private static BrokerField X_sub(BrokerField f, String rest, String name) throws BrokerException {
        if (rest.isEmpty()) {
            return f;
        }
        if (rest.charAt(0) == '.') {
            if (f.type != STRUCT && f.type != EVENT) {
                throw new BrokerInvalidTypeException(name + " is not a struct");
            }
            return ((BrokerEvent) f.value).find(rest.substring(1));
        }
        if (f.type != SEQ) {
            throw new BrokerInvalidTypeException(name + " is not a sequence");
        }
        int end = rest.indexOf(']');
        if (end == 1) {
            return new BrokerField(f.elementType, null, (short) 0);
        }
        int index = Integer.parseInt(rest.substring(1, end));
        if (index >= Array.getLength(f.value)) {
            throw new BrokerFieldNotFoundException("No item " + name);
        }
        return X_sub(new BrokerField(f.elementType, Array.get(f.value, index), (short) 0), rest.substring(end + 1), name);
    }

    private void put(String name, BrokerField f) throws BrokerException {
        modified = true;
        if (name.startsWith("_env.")) {
            env.put(name, f);
            return;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            fields.put(name, f);
        } else {
            BrokerField parent = find(name.substring(0, dot));
            if (parent.type != STRUCT && parent.type != EVENT) {
                throw new BrokerInvalidTypeException(name + " is not in a struct");
            }
            ((BrokerEvent) parent.value).put(name.substring(dot + 1), f);
        }
    }

    private Object get(String name, int type) throws BrokerException {
        BrokerField f = find(name);
        if (f.type != type) {
            throw new BrokerInvalidTypeException(name + " has type " + f.type + ", not " + type);
        }
        return f.value;
    }

    private Object getSeq(String name, int elementType, int offset, int max, Class<?> itemClass) throws BrokerException {
        BrokerField f = find(name);
        if (f.type != SEQ || f.elementType != elementType) {
            throw new BrokerInvalidTypeException(name + " is not a sequence of " + elementType);
        }
        int n = Math.max(0, Math.min(max < 0 ? Integer.MAX_VALUE : max, Array.getLength(f.value) - offset));
        Object out = Array.newInstance(itemClass, n);
        System.arraycopy(f.value, offset, out, 0, n);
        return out;
    }

    private void setSeq(String name, int elementType, int srcOffset, int destOffset, int n, Object value) throws BrokerException {
        Object old = null;
        try {
            BrokerField f = find(name);
            if (f.type == SEQ && f.elementType == elementType) {
                old = f.value;
            }
        } catch (BrokerFieldNotFoundException e) {
            // a new sequence
        }
        int oldLength = old == null ? 0 : Array.getLength(old);
        Object seq = Array.newInstance(value.getClass().getComponentType(), Math.max(oldLength, destOffset + n));
        if (old != null) {
            System.arraycopy(old, 0, seq, 0, oldLength);
        }
        System.arraycopy(value, srcOffset, seq, destOffset, n);
        put(name, new BrokerField((short) SEQ, seq, (short) elementType));
    }

    private static BrokerEvent copy(BrokerEvent e) {
        return e == null ? null : unpack(e.toBinData());
    }

    static BrokerEvent unpack(byte[] data) {
        try {
            return (BrokerEvent) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a packed event", e);
        }
    }

    // ---- event

    public String getTypeName() {
        return typeName;
    }

    public String getBaseTypeName() {
        return typeName.substring(typeName.lastIndexOf(':') + 1);
    }

    public String getScopeTypeName() {
        int i = typeName.lastIndexOf("::");
        return i < 0 ? "" : typeName.substring(0, i);
    }

    public BrokerClient getClient() {
        return client;
    }

    public BrokerTypeDef getTypeDef() throws BrokerException {
        return new BrokerTypeDef(typeName);
    }

    public Object getStorageObject() {
        return fields;
    }

    /** Copies the fields into the object's public fields of the same names. */
    public void toObject(Object obj) throws BrokerException {
        for (Field f : obj.getClass().getFields()) {
            if (fields.containsKey(f.getName()) && !Modifier.isStatic(f.getModifiers())) {
                try {
                    f.set(obj, fields.get(f.getName()).value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new BrokerInvalidTypeException(f.getName() + ": " + e.getMessage());
                }
            }
        }
    }

    public void fromObject(Object obj, boolean registerGlobal) throws BrokerException {
        fromObject(obj);
    }

    /** Sets a field from each public field of the object that holds a String or a number. */
    public void fromObject(Object obj) throws BrokerException {
        for (Field f : obj.getClass().getFields()) {
            try {
                Object v = f.get(obj);
                if (v instanceof String) {
                    setUCStringField(f.getName(), (String) v);
                } else if (v instanceof Integer) {
                    setIntegerField(f.getName(), (Integer) v);
                } else if (v instanceof Long) {
                    setLongField(f.getName(), (Long) v);
                } else if (v instanceof Double) {
                    setDoubleField(f.getName(), (Double) v);
                } else if (v instanceof Boolean) {
                    setBooleanField(f.getName(), (Boolean) v);
                }
            } catch (IllegalAccessException e) {
                throw new BrokerException(f.getName() + ": " + e.getMessage());
            }
        }
    }

    public long getPublishSequenceNumber() {
        return publishSeqn;
    }

    public void setPublishSequenceNumber(long seqn) {
        publishSeqn = seqn;
    }

    public long getReceiptSequenceNumber() {
        return receiptSeqn;
    }

    public long getEventId() {
        return eventId;
    }

    public int[] getSubscriptionIds() {
        return subscriptionIds.clone();
    }

    public short getFieldType(String name) throws BrokerException {
        return find(name).type;
    }

    // ---- setters

    public void setByteField(String name, byte value) throws BrokerException {
        put(name, new BrokerField((short) 1, value, (short) 0));
    }

    public void setShortField(String name, short value) throws BrokerException {
        put(name, new BrokerField((short) 2, value, (short) 0));
    }

    public void setIntegerField(String name, int value) throws BrokerException {
        put(name, new BrokerField((short) 4, value, (short) 0));
    }

    public void setLongField(String name, long value) throws BrokerException {
        put(name, new BrokerField((short) 8, value, (short) 0));
    }

    public void setFloatField(String name, float value) throws BrokerException {
        put(name, new BrokerField((short) 20, value, (short) 0));
    }

    public void setDoubleField(String name, double value) throws BrokerException {
        put(name, new BrokerField((short) 24, value, (short) 0));
    }

    public void setBooleanField(String name, boolean value) throws BrokerException {
        put(name, new BrokerField((short) 33, value, (short) 0));
    }

    public void setDateField(String name, BrokerDate value) throws BrokerException {
        put(name, new BrokerField((short) 40, value, (short) 0));
    }

    public void setCharField(String name, char value) throws BrokerException {
        put(name, new BrokerField((short) 49, value, (short) 0));
    }

    public void setUCCharField(String name, char value) throws BrokerException {
        put(name, new BrokerField((short) 50, value, (short) 0));
    }

    public void setStringField(String name, String value) throws BrokerException {
        put(name, new BrokerField((short) 65, value, (short) 0));
    }

    public void setUCStringField(String name, String value) throws BrokerException {
        put(name, new BrokerField((short) 66, value, (short) 0));
    }

    public void setStringFieldToSubstring(String name, int offset, int n, String value) throws BrokerException {
        setStringField(name, value.substring(offset, offset + n));
    }

    public void setUCStringFieldToSubstring(String name, int offset, int n, String value) throws BrokerException {
        setUCStringField(name, value.substring(offset, offset + n));
    }

    public void setByteSeqField(String name, int so, int dof, int n, byte[] value) throws BrokerException {
        setSeq(name, 1, so, dof, n, value);
    }

    public void setShortSeqField(String name, int so, int dof, int n, short[] value) throws BrokerException {
        setSeq(name, 2, so, dof, n, value);
    }

    public void setIntegerSeqField(String name, int so, int dof, int n, int[] value) throws BrokerException {
        setSeq(name, 4, so, dof, n, value);
    }

    public void setLongSeqField(String name, int so, int dof, int n, long[] value) throws BrokerException {
        setSeq(name, 8, so, dof, n, value);
    }

    public void setFloatSeqField(String name, int so, int dof, int n, float[] value) throws BrokerException {
        setSeq(name, 20, so, dof, n, value);
    }

    public void setDoubleSeqField(String name, int so, int dof, int n, double[] value) throws BrokerException {
        setSeq(name, 24, so, dof, n, value);
    }

    public void setBooleanSeqField(String name, int so, int dof, int n, boolean[] value) throws BrokerException {
        setSeq(name, 33, so, dof, n, value);
    }

    public void setDateSeqField(String name, int so, int dof, int n, BrokerDate[] value) throws BrokerException {
        setSeq(name, 40, so, dof, n, value);
    }

    public void setCharSeqField(String name, int so, int dof, int n, char[] value) throws BrokerException {
        setSeq(name, 49, so, dof, n, value);
    }

    public void setUCCharSeqField(String name, int so, int dof, int n, char[] value) throws BrokerException {
        setSeq(name, 50, so, dof, n, value);
    }

    public void setStringSeqField(String name, int so, int dof, int n, String[] value) throws BrokerException {
        setSeq(name, 65, so, dof, n, value);
    }

    public void setUCStringSeqField(String name, int so, int dof, int n, String[] value) throws BrokerException {
        setSeq(name, 66, so, dof, n, value);
    }

    /** value is an array of the item type's Java form. */
    public void setSequenceField(String name, short type, int so, int dof, int n, Object value) throws BrokerException {
        setSeq(name, type, so, dof, n, value);
    }

    public void setSequenceFieldSize(String name, int size) throws BrokerException {
        BrokerField f = find(name);
        Object seq = Array.newInstance(f.value.getClass().getComponentType(), size);
        System.arraycopy(f.value, 0, seq, 0, Math.min(size, Array.getLength(f.value)));
        put(name, new BrokerField((short) SEQ, seq, f.elementType));
    }

    public void setStructFieldFromEvent(String name, BrokerEvent value) throws BrokerException {
        put(name, new BrokerField(STRUCT, copy(value), (short) 0));
    }

    public void setStructSeqFieldFromEvents(String name, int so, int dof, int n, BrokerEvent[] value) throws BrokerException {
        BrokerEvent[] copies = new BrokerEvent[value.length];
        for (int i = 0; i < value.length; i++) {
            copies[i] = copy(value[i]);
        }
        setSeq(name, STRUCT, so, dof, n, copies);
    }

    public void setEventField(String name, BrokerEvent value) throws BrokerException {
        put(name, new BrokerField(EVENT, copy(value), (short) 0));
    }

    public void setEventSeqField(String name, int so, int dof, int n, BrokerEvent[] value) throws BrokerException {
        BrokerEvent[] copies = new BrokerEvent[value.length];
        for (int i = 0; i < value.length; i++) {
            copies[i] = copy(value[i]);
        }
        setSeq(name, EVENT, so, dof, n, copies);
    }

    public void setField(String name, short type, Object value) throws BrokerException {
        put(name, new BrokerField(type, value, (short) 0));
    }

    public void setField(String name, BrokerField field) throws BrokerException {
        put(name, new BrokerField(field.type, field.value, field.elementType));
    }

    // ---- getters

    public byte getByteField(String name) throws BrokerException {
        return (Byte) get(name, 1);
    }

    public short getShortField(String name) throws BrokerException {
        return (Short) get(name, 2);
    }

    public int getIntegerField(String name) throws BrokerException {
        return (Integer) get(name, 4);
    }

    public long getLongField(String name) throws BrokerException {
        return (Long) get(name, 8);
    }

    public float getFloatField(String name) throws BrokerException {
        return (Float) get(name, 20);
    }

    public double getDoubleField(String name) throws BrokerException {
        return (Double) get(name, 24);
    }

    public boolean getBooleanField(String name) throws BrokerException {
        return (Boolean) get(name, 33);
    }

    public BrokerDate getDateField(String name) throws BrokerException {
        return (BrokerDate) get(name, 40);
    }

    public char getCharField(String name) throws BrokerException {
        return (Character) get(name, 49);
    }

    public char getUCCharField(String name) throws BrokerException {
        return (Character) get(name, 50);
    }

    public String getStringField(String name) throws BrokerException {
        return (String) get(name, 65);
    }

    public String getUCStringField(String name) throws BrokerException {
        return (String) get(name, 66);
    }

    public byte[] getByteSeqField(String name, int offset, int max) throws BrokerException {
        return (byte[]) getSeq(name, 1, offset, max, byte.class);
    }

    public short[] getShortSeqField(String name, int offset, int max) throws BrokerException {
        return (short[]) getSeq(name, 2, offset, max, short.class);
    }

    public short[] getShortSeqFieldInternal(String name, int offset, int max) throws BrokerException {
        return getShortSeqField(name, offset, max);
    }

    public int[] getIntegerSeqField(String name, int offset, int max) throws BrokerException {
        return (int[]) getSeq(name, 4, offset, max, int.class);
    }

    public long[] getLongSeqField(String name, int offset, int max) throws BrokerException {
        return (long[]) getSeq(name, 8, offset, max, long.class);
    }

    public float[] getFloatSeqField(String name, int offset, int max) throws BrokerException {
        return (float[]) getSeq(name, 20, offset, max, float.class);
    }

    public double[] getDoubleSeqField(String name, int offset, int max) throws BrokerException {
        return (double[]) getSeq(name, 24, offset, max, double.class);
    }

    public boolean[] getBooleanSeqField(String name, int offset, int max) throws BrokerException {
        return (boolean[]) getSeq(name, 33, offset, max, boolean.class);
    }

    public BrokerDate[] getDateSeqField(String name, int offset, int max) throws BrokerException {
        return (BrokerDate[]) getSeq(name, 40, offset, max, BrokerDate.class);
    }

    public char[] getCharSeqField(String name, int offset, int max) throws BrokerException {
        return (char[]) getSeq(name, 49, offset, max, char.class);
    }

    public char[] getUCCharSeqField(String name, int offset, int max) throws BrokerException {
        return (char[]) getSeq(name, 50, offset, max, char.class);
    }

    public String[] getStringSeqField(String name, int offset, int max) throws BrokerException {
        return (String[]) getSeq(name, 65, offset, max, String.class);
    }

    public String[] getUCStringSeqField(String name, int offset, int max) throws BrokerException {
        return (String[]) getSeq(name, 66, offset, max, String.class);
    }

    public int getSequenceFieldSize(String name) throws BrokerException {
        BrokerField f = find(name);
        if (f.type != SEQ) {
            throw new BrokerInvalidTypeException(name + " is not a sequence");
        }
        return Array.getLength(f.value);
    }

    public BrokerField getSequenceField(String name, int offset, int max) throws BrokerException {
        BrokerField f = find(name);
        Class<?> item = f.value.getClass().getComponentType();
        return new BrokerField((short) SEQ, getSeq(name, f.elementType, offset, max, item), f.elementType);
    }

    public BrokerEvent getStructFieldAsEvent(String name) throws BrokerException {
        return (BrokerEvent) get(name, STRUCT);
    }

    public BrokerEvent[] getStructSeqFieldAsEvents(String name, int offset, int max) throws BrokerException {
        return (BrokerEvent[]) getSeq(name, STRUCT, offset, max, BrokerEvent.class);
    }

    public BrokerEvent getEventField(String name) throws BrokerException {
        return (BrokerEvent) get(name, EVENT);
    }

    public BrokerEvent[] getEventSeqField(String name, int offset, int max) throws BrokerException {
        return (BrokerEvent[]) getSeq(name, EVENT, offset, max, BrokerEvent.class);
    }

    public BrokerField getField(String name) throws BrokerException {
        BrokerField f = find(name);
        return new BrokerField(f.type, f.value, f.elementType);
    }

    /** The names of the top-level fields (null), or of a struct's fields; envelope fields are not listed. */
    public String[] getFieldNames(String name) throws BrokerException {
        Map<String, BrokerField> map = name == null ? fields : ((BrokerEvent) find(name).value).fields;
        return map.keySet().toArray(new String[0]);
    }

    public boolean isFieldSet(String name) throws BrokerException {
        try {
            return find(name).value != null;
        } catch (BrokerFieldNotFoundException e) {
            return false;
        }
    }

    public boolean isFieldSetInternal(String name) throws BrokerException {
        return isFieldSet(name);
    }

    public void clear() {
        fields.clear();
        env.clear();
        modified = true;
    }

    public void clearField(String name) throws BrokerException {
        modified = true;
        if (name.startsWith("_env.")) {
            env.remove(name);
            return;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            fields.remove(name);
        } else {
            ((BrokerEvent) find(name.substring(0, dot)).value).fields.remove(name.substring(dot + 1));
        }
    }

    public void clearFieldInternal(String name) throws BrokerException {
        clearField(name);
    }

    /** An event is valid for a client when it has a type name. */
    public void validate(BrokerClient client) throws BrokerException {
        // Only the type name is checked in this stub and the client argument is ignored; the real
        // client also checks the fields against the type's definition on the broker.
        if (typeName == null || typeName.isEmpty()) {
            throw new BrokerException("The event has no type");
        }
    }

    public int getTag() throws BrokerException {
        return isFieldSet("_env.tag") ? getIntegerField("_env.tag") : 0;
    }

    public void setTag(int tag) throws BrokerException {
        setIntegerField("_env.tag", tag);
    }

    // reply kinds are bits of _env.flags: 1 ack, 2 error, 4 null, 8 not the last reply
    private int flags() {
        BrokerField f = env.get("_env.flags");
        return f == null ? 0 : (Integer) f.value;
    }

    public boolean isLastReply() throws BrokerException {
        return (flags() & 8) == 0;
    }

    public boolean isErrorReply() {
        return (flags() & 2) != 0;
    }

    public boolean isAckReply() {
        return (flags() & 1) != 0;
    }

    public boolean isNullReply() {
        return (flags() & 4) != 0;
    }

    public boolean hasBeenModified() {
        return modified;
    }

    public void clearModificationFlag() {
        modified = false;
    }

    public void setModificationFlag() {
        modified = true;
    }

    // ---- text and binary forms

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(Locale locale) {
        // The locale is ignored in this stub, here and in the other locale and localized forms,
        // which all give the plain text; the real event formats values for the locale.
        return toString(0);
    }

    public String toString(int indent) {
        StringBuilder sb = new StringBuilder();
        String pad = " ".repeat(indent);
        sb.append(pad).append("event ").append(typeName).append(" {\n");
        for (Map<String, BrokerField> map : java.util.List.of(fields, env)) {
            for (Map.Entry<String, BrokerField> e : map.entrySet()) {
                Object v = e.getValue().value;
                String text = v instanceof BrokerEvent ? "\n" + ((BrokerEvent) v).toString(indent + 4)
                        : v != null && v.getClass().isArray() ? X_arrayText(v) : String.valueOf(v);
                sb.append(pad).append("    ").append(e.getKey()).append(" = ").append(text).append('\n');
            }
        }
        return sb.append(pad).append("}\n").toString();
    }

    private static String X_arrayText(Object array) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(array); i++) {
            sb.append(i == 0 ? "" : ", ").append(Array.get(array, i));
        }
        return sb.append(']').toString();
    }

    public String toString(int indent, Locale locale) {
        return toString(indent);
    }

    public String toLocalizedString() {
        return toString(0);
    }

    /** Replaces each {field} in the format with the field's value. */
    public String toFormattedString(String format) throws BrokerException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (int open; (open = format.indexOf('{', i)) >= 0;) {
            int close = format.indexOf('}', open);
            sb.append(format, i, open).append(find(format.substring(open + 1, close)).value);
            i = close + 1;
        }
        return sb.append(format.substring(i)).toString();
    }

    public String toFormattedString(String format, Locale locale) throws BrokerException {
        return toFormattedString(format);
    }

    public String toLocalizedFormattedString(String format) throws BrokerException {
        return toFormattedString(format);
    }

    public byte[] toBinData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(out)) {
            o.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public void setWireEvent(byte[] wireEvent) {
        BrokerEvent e = unpack(wireEvent);
        typeName = e.typeName;
        fields = e.fields;
        env = e.env;
    }

    public byte[] toWireEvent() throws BrokerException {
        return toBinData();
    }
}
