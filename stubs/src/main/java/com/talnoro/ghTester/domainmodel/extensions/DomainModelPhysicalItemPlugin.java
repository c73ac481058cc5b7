/*
 * Stand-in for the host's domain model registration: which physical resource type a resource type
 * maps to. Plug-ins register these on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.domainmodel.extensions;

public class DomainModelPhysicalItemPlugin {

    public static final Class<DomainModelPhysicalItemPlugin> EXTENSION_POINT_ID = DomainModelPhysicalItemPlugin.class;

    private final String m_type;
    private final String m_physicalType;

    private DomainModelPhysicalItemPlugin(String type, String physicalType) {
        m_type = type;
        m_physicalType = physicalType;
    }

    public static DomainModelPhysicalItemPlugin createSingleMapping(String type, String physicalType) {
        return new DomainModelPhysicalItemPlugin(type, physicalType);
    }

    public String getType() {
        return m_type;
    }

    public String getPhysicalType() {
        return m_physicalType;
    }
}
