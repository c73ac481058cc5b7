// Stands in for the integration server's hash pipeline cursor (com.wm.data, not served): a plain cursor.
package com.wm.data;

public interface IDataHashCursor extends IDataCursor {
}
