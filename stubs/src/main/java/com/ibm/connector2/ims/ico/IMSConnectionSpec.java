/*
 * Stand-in for the vendor resource adapter's connection spec: client id and RACF user of a connection.
 */
package com.ibm.connector2.ims.ico;

import javax.resource.cci.ConnectionSpec;

public class IMSConnectionSpec implements ConnectionSpec {

    String clientID = "";
    String userName;
    String groupName;

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
