// Stands in for the integration server's namespace name (com.wm.lang.ns, not served): "folder:service".
package com.wm.lang.ns;

public class NSName {
    private final String m_full;

    private NSName(String full) {
        m_full = full;
    }

    public static NSName create(String full) {
        return new NSName(full);
    }

    public String getInterfaceName() {
        int i = m_full.lastIndexOf(':');
        return i < 0 ? "" : m_full.substring(0, i);
    }

    public String getNodeName() {
        return m_full.substring(m_full.lastIndexOf(':') + 1);
    }

    @Override
    public String toString() {
        return m_full;
    }
}
