/*
 * Stand-in for the maker's observation point: a place (a queue manager, a server) that reports
 * what it sees to its listeners (JSON-LD text) while observing.
 */
package com.ibm.rational.rit.observation.points;

import java.util.Map;

import com.talnoro.config.Config;

public interface ObservationPoint {

    void startObserving() throws Exception;

    void stopObserving() throws Exception;

    void dispose();

    void addObservationListener(ObservationPointListener listener);

    void clearObservationListeners();

    Config getConfig();

    String getType();

    String getTypeDisplayName();

    /** Values put on each resource modelled from this point's observations. */
    Map<String, Object> getDataToAttachToResources();

    /** The RDF type of the observed resources. */
    String getResourceType();
}
