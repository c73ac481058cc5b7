/*
 * Stand-in for the host's list of a schema's roots.
 */
package com.talnoro.schema;

public class Roots extends SchemaElement<Root> {

    public Roots() {
        super(null, null);
    }

    // Members added for 014's integration server: the text shown between a root's
    // name parts.
    private String m_rootDelimiter;

    public String getRootDelimiter() {
        return m_rootDelimiter;
    }

    public void setRootDelimiter(String delimiter) {
        m_rootDelimiter = delimiter;
    }
}
