/*
 * Stand-in for the maker's observed resource (an endpoint a proxy saw traffic to): its properties
 * by name and the invocations seen on it.
 */
package com.ibm.rational.rit.observation.model;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.Map;

public class ObservationResource {

    private final Map<String, Object> m_properties;
    private final Multiset<ObservationResourceInvocation> m_invocations = HashMultiset.create();

    public ObservationResource(Map<String, Object> properties) {
        m_properties = properties;
    }

    public Object get(String property) {
        return m_properties.get(property);
    }

    public Multiset<ObservationResourceInvocation> getInvocations() {
        return m_invocations;
    }

    private final Map<Credentials, Credentials.Usage> m_credentials = new java.util.LinkedHashMap<>();
    private String m_logicalResourceId;

    /** The credentials seen on the resource, with how each was used. */
    public Map<Credentials, Credentials.Usage> getCredentialsData() {
        return m_credentials;
    }

    /** The id of the logical resource the resource was modelled as before, or null. */
    public String getLogicalResourceId() {
        return m_logicalResourceId;
    }

    public void setLogicalResourceId(String id) {
        m_logicalResourceId = id;
    }

    private final Map<String, Object> m_pointData = new java.util.HashMap<>();

    /** The values the observation point attached (its getDataToAttachToResources). */
    public Map<String, Object> getObservationPointData() {
        return m_pointData;
    }
}
