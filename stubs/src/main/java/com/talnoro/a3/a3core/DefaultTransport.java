/*
 * Stand-in for the host's transport base class: an id, a display name and the availability error.
 */
package com.talnoro.a3.a3core;

import java.util.UUID;

public abstract class DefaultTransport implements Transport {

    private String m_id = UUID.randomUUID().toString();
    private String m_displayName;
    private volatile String m_availabilityError;

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public String getDisplayName() {
        return m_displayName != null ? m_displayName : getClass().getSimpleName();
    }

    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    @Override
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    @Override
    public void delete() {
    }
}
