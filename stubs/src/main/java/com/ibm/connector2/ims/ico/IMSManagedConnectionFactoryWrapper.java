/*
 * Stand-in for the vendor resource adapter's managed connection factory: where the server is, the
 * datastore and the RACF user; createConnectionFactory gives the CCI factory of Type-1 connections.
 * SSL settings are kept; the stand-in connects over plain TCP.
 */
package com.ibm.connector2.ims.ico;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

public class IMSManagedConnectionFactoryWrapper {

    String hostName = "localhost";
    int portNumber = 9999;
    String dataStoreName = "";
    String userName = "";
    String groupName = "";
    String password = "";
    boolean cm0Dedicated;
    boolean sslEnabled;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setDataStoreName(String name) {
        dataStoreName = name;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    public void setCM0Dedicated(boolean dedicated) {
        cm0Dedicated = dedicated;
    }

    public void setSSLEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public void setSSLEncryptionType(String type) {
    }

    public void setSSLTrustStoreName(String name) throws ResourceException {
    }

    public void setSSLTrustStorePassword(String password) throws ResourceException {
    }

    public void setSSLKeyStoreName(String name) throws ResourceException {
    }

    public void setSSLKeyStorePassword(String password) throws ResourceException {
    }

    public Object createConnectionFactory() throws ResourceException {
        // With SSL enabled, this stub refuses to build a factory, and its SSL setters drop their
        // arguments; the vendor adapter, by contrast, can connect over SSL using the key and trust
        // stores set here.
        if (sslEnabled) {
            throw new ResourceException("SSL connections are not offered by this stand-in");
        }
        return new javax.resource.cci.ConnectionFactory() {
            private Reference reference;

            @Override
            public javax.resource.cci.Connection getConnection() throws ResourceException {
                return getConnection(new IMSConnectionSpec());
            }

            @Override
            public javax.resource.cci.Connection getConnection(ConnectionSpec spec) throws ResourceException {
                return new IMSConnection(new IMSTCPIPManagedConnectionWrapper(IMSManagedConnectionFactoryWrapper.this,
                        (IMSConnectionSpec) spec));
            }

            @Override
            public RecordFactory getRecordFactory() throws ResourceException {
                throw new javax.resource.NotSupportedException("no record factory");
            }

            /** No metadata: callers use execute with an input and an output record. */
            @Override
            public ResourceAdapterMetaData getMetaData() throws ResourceException {
                return null;
            }

            @Override
            public void setReference(Reference reference) {
                this.reference = reference;
            }

            @Override
            public Reference getReference() {
                return reference;
            }
        };
    }
}
