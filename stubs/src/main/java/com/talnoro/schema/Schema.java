/*
 * Stand-in for the host's schema: its roots and its definitions.
 */
package com.talnoro.schema;

public class Schema {

    private final Roots m_roots = new Roots();
    private final Definitions m_definitions = new Definitions();

    public Roots getRoots() {
        return m_roots;
    }

    public Definitions getDefinitions() {
        return m_definitions;
    }

    // Members added for 014's integration server: a name, meta type, scalar types,
    // settings and the warnings raised while it was built.
    private String m_name;
    private String m_metaType;
    private final Scalars m_scalars = new Scalars();
    private final java.util.List<SchemaProperty> m_properties = new java.util.ArrayList<>();
    private java.util.List<String> m_warnings = new java.util.ArrayList<>();

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getMetaType() {
        return m_metaType;
    }

    public void setMetaType(String metaType) {
        m_metaType = metaType;
    }

    public Scalars getScalars() {
        return m_scalars;
    }

    public void addProperty(SchemaProperty property) {
        m_properties.add(property);
    }

    public java.util.List<SchemaProperty> getProperties() {
        return m_properties;
    }

    public java.util.List<String> getWarnings() {
        return m_warnings;
    }

    public void setWarnings(java.util.List<String> warnings) {
        m_warnings = warnings;
    }
}
