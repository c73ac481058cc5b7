/*
 * Supplies the Sonic branch of the datasource browser. defineBrowserBranch borrows a pooled JDBC
 * connection and opens a statement, then in finally closes whichever of them was obtained. If
 * either step throws, it marks the branch node as an error with a localized message.
 * getCounterGroupings returns null for any source ID.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jms.nls.GHMessages;

import java.sql.Connection;
import java.sql.Statement;

public class SonicDatasourceBrowserBranch implements IDatasourceBrowserBranch
{

	public void defineBrowserBranch(final IDatasourceBrowserNode p_branchNode, final DbConnectionPool p_connectionPool,
			final IDateFormatFactory p_dateFormatFactory)
	{
		Connection cn = null;
		Statement stmt = null;
		try
		{
			cn = p_connectionPool.getConnection();
			stmt = cn.createStatement();

		}
		catch (final Exception e)
		{
			p_branchNode.setAsError(GHMessages.SonicDatasourceBrowserBranch_failBuildNodes);
			// Returning here still runs the finally block. So a connection obtained before
			// createStatement threw is still released to the pool.
			return;
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (final Exception e)
				{ /* ignore */
				}
			}

			if (cn != null)
			{
				p_connectionPool.releaseConnection(cn);
			}
		}
	}

	@Override
	public String[] getCounterGroupings(String ssid)
	{
		return null;
	}
}
