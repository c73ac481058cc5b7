// Stands in for the integration server's list of documents (com.wm.util.pluggable, not served).
package com.wm.util.pluggable;

import com.wm.data.IData;

import java.io.Serializable;

public class WmIDataList implements Serializable {
    private static final long serialVersionUID = 1L;
    private final IData[] m_items;

    public WmIDataList(IData[] items) {
        m_items = items;
    }

    public IData[] getItems() {
        return m_items;
    }
}
