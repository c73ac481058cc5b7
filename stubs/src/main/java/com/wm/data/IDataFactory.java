// Stands in for the integration server's pipeline factory (com.wm.data, not served).
package com.wm.data;

public class IDataFactory {
    public static IData create() {
        return new ISMemDataImpl();
    }
}
