/*
 * Stand-in for the host viewer's unit name: a full name and an abbreviation.
 */
package com.talnoro.ghviewer.api.unit;

public class UnitName {

    private final String m_name;
    private final String m_abbreviation;

    public UnitName(String name, String abbreviation) {
        m_name = name;
        m_abbreviation = abbreviation;
    }

    public String getName() {
        return m_name;
    }

    public String getAbbreviation() {
        return m_abbreviation;
    }
}
