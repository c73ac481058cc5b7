// Stands in for the integration server's pipeline cursor (com.wm.data, not served): a position in a
// document's ordered pairs, before the first pair until moved.
package com.wm.data;

public interface IDataCursor {
    boolean first();

    boolean first(String key);

    boolean next();

    boolean next(String key);

    boolean last();

    boolean hasMoreData();

    String getKey();

    Object getValue();

    void setKey(String key);

    void setValue(Object value);

    boolean delete();

    void insertAfter(String key, Object value);

    void insertBefore(String key, Object value);

    void home();

    void destroy();
}
