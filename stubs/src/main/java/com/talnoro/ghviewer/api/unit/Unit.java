/*
 * Stand-in for the host viewer's unit of a counter: a unit name, per a time dimension or not
 * (null).
 */
package com.talnoro.ghviewer.api.unit;

public class Unit {

    private final UnitName m_name;
    private final String m_dimension;

    public Unit(UnitName name, String dimension) {
        m_name = name;
        m_dimension = dimension;
    }

    public UnitName getName() {
        return m_name;
    }

    public String getDimension() {
        return m_dimension;
    }

    @Override
    public String toString() {
        return m_name.getAbbreviation() + (m_dimension == null ? "" : m_dimension);
    }
}
