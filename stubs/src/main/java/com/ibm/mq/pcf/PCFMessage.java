/*
 * Stand-in for the vendor client's administration (PCF) message: a command (or response) code, a
 * completion and reason code, and parameters by id (int, int list, string, string list, bytes).
 */
package com.ibm.mq.pcf;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PCFMessage {

    /** Type of a command message; responses are 2 (and 18 on z/OS). */
    public static final int MQCFT_COMMAND = 1;
    public static final int MQCFT_RESPONSE = 2;

    private final int type;
    private final int command;
    private final int compCode;
    private final int reason;
    private final Map<Integer, Object> parameters = new LinkedHashMap<>();

    public PCFMessage(int command) {
        this(MQCFT_COMMAND, command, 0, 0);
    }

    /** A response (or other typed message) with its completion and reason code. */
    public PCFMessage(int type, int command, int compCode, int reason) {
        this.type = type;
        this.command = command;
        this.compCode = compCode;
        this.reason = reason;
    }

    public void addParameter(int id, int value) {
        parameters.put(id, value);
    }

    public void addParameter(int id, int[] values) {
        parameters.put(id, values.clone());
    }

    public void addParameter(int id, String value) {
        parameters.put(id, value);
    }

    public void addParameter(int id, String[] values) {
        parameters.put(id, values.clone());
    }

    public void addParameter(int id, byte[] value) {
        parameters.put(id, value.clone());
    }

    public int getType() {
        return type;
    }

    public int getCommand() {
        return command;
    }

    public int getCompCode() {
        return compCode;
    }

    public int getReason() {
        return reason;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    /** The value of a parameter, or null when the message has none of that id. */
    public Object getParameterValue(int id) {
        return parameters.get(id);
    }

    /** The parameter ids in the order they were added. */
    public int[] getParameterIds() {
        return parameters.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    private Object value(int id, Class<?> kind) throws PCFException {
        Object v = parameters.get(id);
        if (!kind.isInstance(v)) {
            // parameter missing or of another kind: reason 3014 (parameter id error)
            throw new PCFException(2, 3014, this);
        }
        return v;
    }

    public int getIntParameterValue(int id) throws PCFException {
        return (Integer) value(id, Integer.class);
    }

    public int[] getIntListParameterValue(int id) throws PCFException {
        return ((int[]) value(id, int[].class)).clone();
    }

    public String getStringParameterValue(int id) throws PCFException {
        return (String) value(id, String.class);
    }

    public String[] getStringListParameterValue(int id) throws PCFException {
        return ((String[]) value(id, String[].class)).clone();
    }

    public byte[] getBytesParameterValue(int id) throws PCFException {
        return ((byte[]) value(id, byte[].class)).clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PCFMessage type " + type + " command " + command
                + " cc " + compCode + " reason " + reason);
        for (Map.Entry<Integer, Object> e : parameters.entrySet()) {
            Object v = e.getValue();
            String s = v instanceof int[] ? Arrays.toString((int[]) v)
                    : v instanceof String[] ? Arrays.toString((String[]) v)
                    : v instanceof byte[] ? Arrays.toString((byte[]) v) : String.valueOf(v);
            sb.append("\n  ").append(e.getKey()).append(" = ").append(s);
        }
        return sb.toString();
    }
}
