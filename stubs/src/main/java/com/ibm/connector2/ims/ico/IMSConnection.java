/*
 * Stand-in for the vendor resource adapter's CCI connection: interactions run on its managed
 * connection's socket.
 */
package com.ibm.connector2.ims.ico;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;

public class IMSConnection implements javax.resource.cci.Connection {

    final IMSTCPIPManagedConnectionWrapper managed;

    IMSConnection(IMSTCPIPManagedConnectionWrapper managed) {
        this.managed = managed;
    }

    @Override
    public Interaction createInteraction() throws ResourceException {
        return new Interaction() {
            @Override
            public void close() {
            }

            @Override
            public javax.resource.cci.Connection getConnection() {
                return IMSConnection.this;
            }

            @Override
            public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
                // Unlike the vendor adapter, which fills the output record with the reply, this
                // stub leaves the output record untouched; the reply bytes are kept only on the
                // managed connection, where getOutputData returns them.
                managed.execute((IMSInteractionSpec) spec, input);
                return true;
            }

            @Override
            public Record execute(InteractionSpec spec, Record input) throws ResourceException {
                managed.execute((IMSInteractionSpec) spec, input);
                return null;
            }

            @Override
            public ResourceWarning getWarnings() {
                return null;
            }

            @Override
            public void clearWarnings() {
            }
        };
    }

    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        throw new NotSupportedException("no local transactions");
    }

    @Override
    public ConnectionMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("no metadata");
    }

    @Override
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new NotSupportedException("no result sets");
    }

    @Override
    public void close() throws ResourceException {
        managed.disconnect();
    }
}
