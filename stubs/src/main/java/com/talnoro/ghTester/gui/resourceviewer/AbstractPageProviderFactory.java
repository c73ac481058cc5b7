/*
 * Stand-in for the host's page maker of a named tab.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public abstract class AbstractPageProviderFactory implements PageProviderFactory {

    private final String m_tabName;

    protected AbstractPageProviderFactory(String tabName) {
        m_tabName = tabName;
    }

    @Override
    public String getTabName() {
        return m_tabName;
    }

    // Member added for 014's integration server: the older name of getTabName.
    public String getName() {
        return m_tabName;
    }
}
