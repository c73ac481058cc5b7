/*
 * Stand-in for the host's messaging operation: its endpoints and exchange pattern.
 */
package com.talnoro.ghTester.component.model;

public class MessagingOperationDefinition implements Recordable {

    private final String m_id;
    private final MEPType m_mep;
    private final MEPProperties m_properties;

    public MessagingOperationDefinition(String id, MEPType mep, MEPProperties properties) {
        m_id = id;
        m_mep = mep;
        m_properties = properties;
    }

    /** The pattern of an operation; null for anything else. */
    public static MEPType getMEPType(Recordable recordable) {
        return recordable instanceof MessagingOperationDefinition ? ((MessagingOperationDefinition) recordable).m_mep : null;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public MEPProperties getProperties() {
        return m_properties;
    }

    // Member added for 014's integration server: the ids of the resources the
    // operation depends on.
    private final AbstractTestableDefinition.Dependencies m_dependencies = new AbstractTestableDefinition.Dependencies();

    public AbstractTestableDefinition.Dependencies getDependencies() {
        return m_dependencies;
    }
}
