/*
 * Stand-in for the maker's observed invocation of a resource: its properties, whether the user
 * picked it for modelling and whether it may be modelled with no content.
 */
package com.ibm.rational.rit.observation.model;

import java.util.Map;

public class ObservationResourceInvocation {

    private final Map<String, Object> m_properties;
    private boolean m_selected;
    private boolean m_allowModellingWhenEmpty;

    public ObservationResourceInvocation(Map<String, Object> properties, boolean selected) {
        m_properties = properties;
        m_selected = selected;
    }

    public Object get(String property) {
        return m_properties.get(property);
    }

    public boolean isSelected() {
        return m_selected;
    }

    public boolean isAllowModellingWhenEmpty() {
        return m_allowModellingWhenEmpty;
    }

    public void setAllowModellingWhenEmpty(boolean allow) {
        m_allowModellingWhenEmpty = allow;
    }

    /** An invocation with no properties is left out of modelling, unless modelling it empty is allowed. */
    public boolean shouldBeIgnoredWhenModelling() {
        return m_properties.isEmpty() && !m_allowModellingWhenEmpty;
    }
}
