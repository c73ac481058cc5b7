/*
 * Gives the datasource browser a branch titled Fiorano and adds nothing beyond that title.
 * getCounterGroupings offers no groupings for any sub-source.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.jdbc.DbConnectionPool;

public class FioranoDatasourceBrowserBranch
    implements IDatasourceBrowserBranch
{
    
    // =========================================================================
    // Public Methods
    // =========================================================================
    
    /**
     * {@inheritDoc}
     */
    public void defineBrowserBranch(IDatasourceBrowserNode p_branchNode, DbConnectionPool p_connectionPool, IDateFormatFactory p_dateFormatFactory)
    {
        p_branchNode.setTitle("Fiorano");
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] getCounterGroupings(String ssid)
    {
        // Returns null whatever ssid is passed, including queue and topic.
        return null;
    }
}
