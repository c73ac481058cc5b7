// Stands in for the integration server's older pipeline form (com.wm.util, not served): a document with a
// size.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.ISMemDataImpl;

public class Values extends ISMemDataImpl {
    private static final long serialVersionUID = 1L;

    public static Values use(IData data) {
        if (data instanceof Values || data == null) {
            return (Values) data;
        }
        Values v = new Values();
        com.wm.data.IDataUtil.merge(data, v);
        return v;
    }

    public int length() {
        return names.size();
    }
}
