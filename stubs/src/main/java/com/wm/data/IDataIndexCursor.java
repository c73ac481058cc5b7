// Stands in for the integration server's index pipeline cursor (com.wm.data, not served): a plain cursor.
package com.wm.data;

public interface IDataIndexCursor extends IDataCursor {
}
