/*
 * Stand-in for the WebSphere SIB JMS client's constants (com.ibm.websphere.sib.api.jms), which
 * can't be had: the quality-of-service mappings of JMS delivery modes.
 */
package com.ibm.websphere.sib.api.jms;

public interface ApiJmsConstants {
    String MAPPING_EXPRESS_NONPERSISTENT = "ExpressNonPersistent";
    String MAPPING_BEST_EFFORT_NONPERSISTENT = "BestEffortNonPersistent";
    String MAPPING_ASSURED_PERSISTENT = "AssuredPersistent";
    String MAPPING_RELIABLE_NONPERSISTENT = "ReliableNonPersistent";
    String MAPPING_RELIABLE_PERSISTENT = "ReliablePersistent";
}
