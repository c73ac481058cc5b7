// Stands in for the integration server's pipeline document type (com.wm.data, not served): an ordered
// set of name/value pairs read and written through cursors. The values sit in ISMemDataImpl.
package com.wm.data;

public interface IData {
    IDataCursor getCursor();

    IDataSharedCursor getSharedCursor();

    IDataIndexCursor getIndexCursor();

    IDataTreeCursor getTreeCursor();

    IDataHashCursor getHashCursor();
}
