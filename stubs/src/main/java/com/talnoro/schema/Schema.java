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
}
