// Stands in for the integration server's tree pipeline cursor (com.wm.data, not served): a plain cursor.
package com.wm.data;

public interface IDataTreeCursor extends IDataCursor {
}
