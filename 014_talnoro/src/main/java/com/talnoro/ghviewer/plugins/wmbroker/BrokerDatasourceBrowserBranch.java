/*
 * Builds the browser tree for broker data: under the given node it adds one child each for event
 * types, clients and client groups, and fills each child with a leaf per row of the matching
 * wmbroker_*_mrv table. One pooled connection and one statement serve all three queries in turn,
 * and both are released in finally blocks whatever happens. The ssid and key column of each child
 * match the subsource ids and key values that BrokerSampler writes, so a leaf's context narrows
 * that data to one entity.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.ghviewer.api.IDatasourceBrowserBranch;
import com.talnoro.ghviewer.api.IDatasourceBrowserNode;
import com.talnoro.ghviewer.api.IDateFormatFactory;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.wm.nls.GHMessages;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

public class BrokerDatasourceBrowserBranch implements IDatasourceBrowserBranch {

    @Override
    public void defineBrowserBranch(IDatasourceBrowserNode branchNode, DbConnectionPool connectionPool, final IDateFormatFactory dateFormatFactory) {

        // One formatter is made here and shared by every leaf of all three children.
        final DateFormat dateFormat = dateFormatFactory.getFormatter("HH:mm:ss dd-MM-yyyy");

        //create branches
        try {
            final Connection conn = connectionPool.getConnection();
            try {
                final Statement stmt = conn.createStatement();
                try {
                    // The three children are built in this order on the shared statement. A query
                    // failure inside one child is handled by createBranch, so only a failure to
                    // get the connection or the statement reaches the outer catch and marks the
                    // whole branch as an error.
                    createEventTypeBrowserBranch(branchNode, dateFormat, stmt);
                    createClientBrowserBranch(branchNode, dateFormat, stmt);
                    createClientGroupBrowserBranch(branchNode, dateFormat, stmt);
                }
                finally {
                    stmt.close();
                }
            }
            finally {
                connectionPool.releaseConnection(conn);
            }
        } catch (Exception ex) {
            branchNode.setAsError("Failed to build nodes: " + ex.getMessage());
        }
    }

    private void createEventTypeBrowserBranch(final IDatasourceBrowserNode branchNode, final DateFormat dateFormat, final Statement stmt) {
        createBranch(branchNode, dateFormat, stmt, "event_type", "wmbroker_et_mrv", GHMessages.BrokerDatasourceBrowserBranch_eventTypes, "type", "et");
    }

    private void createClientBrowserBranch(final IDatasourceBrowserNode branchNode, final DateFormat dateFormat, final Statement stmt) {
        createBranch(branchNode, dateFormat, stmt, "client", "wmbroker_c_mrv", GHMessages.BrokerDatasourceBrowserBranch_clients, "client", "c");
    }

    private void createClientGroupBrowserBranch(final IDatasourceBrowserNode branchNode, final DateFormat dateFormat, final Statement stmt) {
        createBranch(branchNode, dateFormat, stmt, "client_group", "wmbroker_cg_mrv", GHMessages.BrokerDatasourceBrowserBranch_clientGroups, "group", "cg");
    }

    private void createBranch(final IDatasourceBrowserNode branchNode, final DateFormat dateFormat, final Statement stmt, final String nameField, final String table, final String description, final String shortDescription, final String ssid) {
        final IDatasourceBrowserNode serviceRoot = branchNode.addNode(description, ssid, null, null);

        try {
            // nameField and table are always one of the three fixed pairs passed by the callers
            // above, for example "select time, client from wmbroker_c_mrv".
            final ResultSet rs = stmt.executeQuery(String.format("select time, %s from %s", nameField, table));
            try {
                //create leaf for each entity
                String name;
                Date lastUpdate;
                while (rs.next()) {
                    name = rs.getString(nameField);
                    // The time column is read as epoch milliseconds and shown in the leaf
                    // description through the HH:mm:ss dd-MM-yyyy formatter.
                    lastUpdate = new Date(rs.getLong("time"));

                    // With shortDescription "client" and name "A" the leaf is labelled "client:
                    // A".
                    final String displayName = shortDescription + ": " + name;
                    final String description2 = MessageFormat.format(GHMessages.BrokerDatasourceBrowserBranch_lastUpdated, dateFormat.format(lastUpdate));
                    final IDatasourceBrowserNode leafNode = serviceRoot.addNode(displayName, null, description2, null);

                    // The context ties the leaf to one entity through the same key column name
                    // that the sampler stores in its rows.
                    leafNode.addContext(nameField, "==", name, true);
                }
            }
            finally {
                rs.close();
            }
        }
        catch (Exception ex) {
            // Only this child is marked as failed; leaves added before the error stay, and the
            // sibling children are still built.
            serviceRoot.setAsError(String.format("Failed to build %s nodes", shortDescription));
        }
    }

    @Override
    public String[] getCounterGroupings(String ssid) {
        // Returns null for every ssid.
        return null;
    }
}
