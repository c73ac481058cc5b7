// Stands in for the integration server's codable object (com.wm.util.coder, not served): an object that
// turns itself into a pipeline document and back.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {
    IData getIData();

    void setIData(IData data);
}
