/*
 * Stand-in for the product's shim over the vendor adapter's connection: reaches its managed connection.
 */
package com.ibm.connector2.ims.ico;

public class IMSConnectionWrapper {

    private final IMSConnection connection;

    public IMSConnectionWrapper(IMSConnection connection) {
        this.connection = connection;
    }

    public Object getManagedConnection() {
        return connection.managed;
    }
}
