// Stands in for the integration server's pipeline helpers (com.wm.data, not served): read and write the
// first pair of a name through a cursor.
package com.wm.data;

public class IDataUtil {
    public static Object get(IDataCursor cursor, String key) {
        return cursor.first(key) ? cursor.getValue() : null;
    }

    public static String getString(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        return v == null ? null : v.toString();
    }

    public static String[] getStringArray(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        if (v == null || v instanceof String[]) {
            return (String[]) v;
        }
        Object[] items = v instanceof Object[] ? (Object[]) v : new Object[] {v};
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = items[i] == null ? null : items[i].toString();
        }
        return strings;
    }

    public static IData getIData(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        return v instanceof IData ? (IData) v : null;
    }

    public static IData[] getIDataArray(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        if (v instanceof IData) {
            return new IData[] {(IData) v};
        }
        return v instanceof IData[] ? (IData[]) v : null;
    }

    public static int getInt(IDataCursor cursor, String key, int defaultValue) {
        Object v = get(cursor, key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(IDataCursor cursor, String key) {
        Object v = get(cursor, key);
        return v != null && Boolean.parseBoolean(v.toString().trim());
    }

    public static void put(IDataCursor cursor, String key, Object value) {
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            cursor.last();
            cursor.insertAfter(key, value);
        }
    }

    public static void putInt(IDataCursor cursor, String key, int value) {
        put(cursor, key, Integer.toString(value));
    }

    /** Puts every pair of the source into the target, replacing values of the same name. */
    public static void merge(IData source, IData target) {
        IDataCursor from = source.getCursor();
        IDataCursor to = target.getCursor();
        while (from.next()) {
            put(to, from.getKey(), from.getValue());
        }
    }
}
