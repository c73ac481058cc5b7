/*
 * Stand-in for the WebSphere SIB JMS client's topic (com.ibm.websphere.sib.api.jms): a topic
 * in a topic space.
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.Topic;

public interface JmsTopic extends JmsDestination, Topic {
    String getTopicSpace();
}
