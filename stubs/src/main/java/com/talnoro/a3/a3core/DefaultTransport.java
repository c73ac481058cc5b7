/*
 * Stand-in for the host's transport base class: an id, the availability error, and request
 * listeners handled as plain message listeners.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.throwable.GHException;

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

    @Override
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config config, MessageFormatter formatter) throws GHException {
        addMessageListener(context, listener, config, formatter);
    }

    @Override
    public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {
        removeMessageListener(context, listener);
    }

    @Override
    public boolean messageListenersAreEqual(TransportContext context1, Config config1, TransportContext context2, Config config2) {
        return false;
    }

    @Override
    public void finishUpStub(CallingContext context, A3Message message, MessageFormatter formatter) throws GHException {
    }

    @Override
    public PassThroughConfiguration supportsPassThrough() throws GHException {
        return PassThroughConfiguration.PASS_THROUGH_DISABLED;
    }

    @Override
    public Supervisor getSupervisor() {
        return null;
    }
}
