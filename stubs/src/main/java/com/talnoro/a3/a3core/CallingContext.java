/*
 * Stand-in for the host's calling context: what a transport call runs in (its transport context,
 * or none), who runs the test step (security token) and in which server execution.
 */
package com.talnoro.a3.a3core;

public class CallingContext implements TransportContext {

    private final TransportContext m_transportContext;
    private final String m_securityToken;
    private final String m_serverExecutionId;

    public CallingContext() {
        this(null, null, null);
    }

    public CallingContext(TransportContext transportContext) {
        this(transportContext, null, null);
    }

    public CallingContext(String securityToken, String serverExecutionId) {
        this(null, securityToken, serverExecutionId);
    }

    private CallingContext(TransportContext transportContext, String securityToken, String serverExecutionId) {
        m_transportContext = transportContext;
        m_securityToken = securityToken;
        m_serverExecutionId = serverExecutionId;
    }

    public TransportContext getTransportContext() {
        return m_transportContext;
    }

    public String getSecurityToken() {
        return m_securityToken;
    }

    public String getServerExecutionId() {
        return m_serverExecutionId;
    }

    /** The user-visible log of the step: here the logger "CallingContext". */
    public com.ibm.rational.rit.spi.common.util.Log getLog() {
        return new com.ibm.rational.rit.spibridge.common.DelegatingLog(java.util.logging.Logger.getLogger("CallingContext"));
    }

    private final String[] m_endpointDetails = new String[1];

    /** Where a transport notes the endpoint it used for this call (element 0). */
    public String[] getEndpointDetails() {
        return m_endpointDetails;
    }

    // A calling context is also a TransportContext (the older API's form): it stands for the
    // transport context it carries, and so a null context in a call taking either form is taken
    // as the newer one.

    @Override
    public void prepare() throws com.talnoro.utils.throwable.GHException {
        if (m_transportContext != null) {
            m_transportContext.prepare();
        }
    }

    @Override
    public void open() throws com.talnoro.utils.throwable.GHException {
        if (m_transportContext != null) {
            m_transportContext.open();
        }
    }

    @Override
    public boolean isOpen() {
        return m_transportContext == null || m_transportContext.isOpen();
    }

    @Override
    public void cancelOpen() {
        if (m_transportContext != null) {
            m_transportContext.cancelOpen();
        }
    }

    @Override
    public void close() throws com.talnoro.utils.throwable.GHException {
        if (m_transportContext != null) {
            m_transportContext.close();
        }
    }
}
