// Stands in for the integration server's shared pipeline cursor (com.wm.data, not served): a plain cursor.
package com.wm.data;

public interface IDataSharedCursor extends IDataCursor {
}
