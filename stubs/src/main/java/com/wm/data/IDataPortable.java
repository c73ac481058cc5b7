// Stands in for the integration server's portable object (com.wm.data, not served): an object that
// turns itself into a pipeline document and back.
package com.wm.data;

public interface IDataPortable {
    IData getAsData();

    void setFromData(IData data);
}
