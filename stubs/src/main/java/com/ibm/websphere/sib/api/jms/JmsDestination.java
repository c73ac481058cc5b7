/*
 * Stand-in for the WebSphere SIB JMS client's destination (com.ibm.websphere.sib.api.jms): a
 * destination of a bus, by name.
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.Destination;

public interface JmsDestination extends Destination {
    String getDestName();

    String getBusName();
}
