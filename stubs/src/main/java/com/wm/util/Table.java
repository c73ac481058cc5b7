// Stands in for the integration server's table (com.wm.util, not served): a document of named parts
// (name, rows, cols, sizes).
package com.wm.util;

import com.wm.data.IDataUtil;

public class Table extends Values {
    private static final long serialVersionUID = 1L;

    public void setValue(String key, Object value) {
        IDataUtil.put(getCursor(), key, value);
    }

    public Object getValue(String key) {
        return IDataUtil.get(getCursor(), key);
    }
}
