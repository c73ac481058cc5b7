/*
 * Stand-in for the WebSphere SIB JMS client's queue (com.ibm.websphere.sib.api.jms).
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.Queue;

public interface JmsQueue extends JmsDestination, Queue {
}
