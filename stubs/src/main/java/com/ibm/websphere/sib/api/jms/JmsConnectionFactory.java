/*
 * Stand-in for the WebSphere SIB JMS client's connection factory (com.ibm.websphere.sib.api.jms):
 * the settings by which a client finds a messaging engine of a bus.
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.ConnectionFactory;

public interface JmsConnectionFactory extends ConnectionFactory {
    String getBusName();

    void setBusName(String value);

    void setUserName(String value);

    void setPassword(String value);

    void setProviderEndpoints(String value);

    void setConnectionProximity(String value);

    void setTarget(String value);

    void setTargetSignificance(String value);

    void setTargetTransportChain(String value);

    void setTargetType(String value);

    void setDurableSubscriptionHome(String value);

    void setNonPersistentMapping(String value);

    void setPersistentMapping(String value);

    void setReadAhead(String value);

    void setTemporaryQueueNamePrefix(String value);

    void setTemporaryTopicNamePrefix(String value);

    void setShareDurableSubscriptions(String value);
}
