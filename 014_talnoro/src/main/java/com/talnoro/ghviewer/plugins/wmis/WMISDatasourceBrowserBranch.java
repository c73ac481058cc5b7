/*
 * Builds this datasource's browser tree from the database: a "Services" node under the branch,
 * with one leaf per row of wmis_service_mrv. Each leaf carries a context that filters on its
 * service name. Nested finally blocks close the result set and the statement, then release the
 * connection, in reverse order of opening.
 */
package com.talnoro.ghviewer.plugins.wmis;

import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.wm.nls.GHMessages;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;

public class WMISDatasourceBrowserBranch implements IDatasourceBrowserBranch
{
    	
    public void defineBrowserBranch(IDatasourceBrowserNode branchNode, DbConnectionPool connectionPool, IDateFormatFactory dateFormatFactory)
    {    	
    	// Tooltip time shows hours, minutes and seconds first, then day, month and year.
    	DateFormat dateFormat = dateFormatFactory.getFormatter("HH:mm:ss dd-MM-yyyy");
    	
    	try
    	{
    		Connection connection = connectionPool.getConnection();
    		try
    		{
	    		Statement stmt = connection.createStatement();
	    		try
	    		{
		    		IDatasourceBrowserNode serviceRoot = branchNode.addNode("Services", "service", null, null);
		    		try
		    		{
		    			// A failure in this query or while reading its rows marks only the
		    			// Services node as failed and leaves the rest of the branch intact.
		    			ResultSet rs = stmt.executeQuery("select time, service from wmis_service_mrv");
		    			try
		    			{
		    				while(rs.next())
		    				{
		    					String serviceName = rs.getString("service");
		    					// The time column is read as epoch milliseconds.
		    					Date lastUpdate = new Date(rs.getLong("time"));
		    					
		    					String title = GHMessages.WMISDatasourceBrowserBranch_service + serviceName;
		    					String tooltip = GHMessages.WMISDatasourceBrowserBranch_lastUpdated + dateFormat.format(lastUpdate);
		    					IDatasourceBrowserNode leafNode = serviceRoot.addNode(title, null, tooltip, null);
		    					// The leaf filters on a service equal to this row's name.
		    					leafNode.addContext("service", "==", serviceName, true);
		    				}
		    			}
		    			finally
		    			{
		    				rs.close();
		    			}
		    		}
		    		catch(Exception e)
		    		{
		    			serviceRoot.setAsError("Failed to build service nodes");
		    		}
	    		}
	    		finally
	    		{
	    			stmt.close();
	    		}
    		}
    		finally
    		{
    			// The pooled connection is returned even when the statement or the query fails.
    			connectionPool.releaseConnection(connection);
    		}
    	}
    	catch(Exception e)
    	{
    		// A failure getting the connection or the statement marks the whole branch as failed,
    		// with the exception message appended.
    		branchNode.setAsError("Failed to build nodes: " + e.getMessage());
    	}
    }
    
    public String[] getCounterGroupings(String ssid)
    {
        // No counter groupings are offered for any id.
        return null;
    }
}
