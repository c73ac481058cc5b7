/*
 * Implements WMISWrapper by forwarding each call to one webMethods client Context that the wrapper
 * creates and owns. Most methods pass arguments and results straight through. connect first
 * requires non-null server, user and password. When the SSL settings ask for it, connect registers
 * the connection with SSLRegistry and installs a GHTrustDeciderManager for the server's host and
 * port before connecting. Certificate checks made by GHTrustDecider during that connection can
 * then find the trust managers registered for the same host and port.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SslSettings;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.InvokeThread;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.security.TrustManager;
import com.wm.util.Values;

import java.applet.Applet;

/**
 * Wrapper around the webMethods client Context
 */
class DefaultWMISWrapper implements WMISWrapper {
    /**
     * Created with the wrapper and never reassigned, so every call on one wrapper acts on the same
     * Context and two wrappers never share one.
     */
    final Context m_context = new Context();

    @Override
	public void appletSetup(final Applet arg0) throws ServiceException {
        m_context.appletSetup(arg0);
    }

    @Override
	public void cleanUpConnection() {
        m_context.cleanUpConnection();
    }

    @Override
	public void connect(final String server, final String username, final String password, final SslSettings sslSettings, final String sslConnectionId) throws ServiceException {
        // Only these three are checked; a null sslSettings fails inside the try and is reported
        // to the caller as a ServiceException.
        if(server != null && username != null && password != null) {
            // Any failure while setting up SSL is printed and thrown as a ServiceException, so the
            // connect below does not run.
            try {
                if (sslSettings.isUseSsl()) {
                	// The Context is switched to secure mode before the connect below, so that
                	// connection is made over SSL.
                	m_context.setSecure(true);
                	// The server string must be host:port. For example, "isHost:5555" gives host
                	// isHost and port 5555. With no colon split[1] is out of range, and a
                	// non-numeric port fails parseInt; both land in the catch below.
                	String[] split = server.split(":");
                	int port = Integer.parseInt(split[1]);
                	// The registry entry and the trust decider manager use the same host and port,
                	// and GHTrustDecider uses that pair to fetch the trust managers registered
                	// here.
                	SSLRegistry.INSTANCE.registerConnection(split[0], port, sslSettings, sslConnectionId);
                    TrustManager.setManager(new GHTrustDeciderManager(split[0], port));
                }
            }
            catch(Throwable t) {
                t.printStackTrace();
                throw new ServiceException("SSL setup failed: " + t);
            }
            // Failures from the Context itself reach the caller as ServiceException.
            m_context.connect(server, username, password);
        }
        else {
            throw new ServiceException("One of the connection parameters was null");
        }
    }

    @Override
	public void disconnect() {
        m_context.disconnect();
    }

    @Override
	public Values invoke(final NSName svcName, final Values inputs) throws ServiceException {
        return m_context.invoke(svcName, inputs);
    }

    @Override
	public IData invoke(final NSName svcName, final IData pipeline) throws ServiceException {
        return m_context.invoke(svcName, pipeline);
    }

    @Override
	public Values invoke(final String ns, final String svc, final Values inputs) throws ServiceException {
        return m_context.invoke(ns, svc, inputs);
    }

    @Override
	public IData invoke(final String ifc, final String svc, final IData pipeline) throws ServiceException {
        return m_context.invoke(ifc, svc, pipeline);
    }

    /**
     * Unlike invoke, the threaded forms declare no ServiceException and hand back the client's
     * InvokeThread instead of a result.
     */
    @Override
	public InvokeThread invokeThreaded(final NSName svcName, final Values inputs) {
        return m_context.invokeThreaded(svcName, inputs);
    }

    @Override
	public InvokeThread invokeThreaded(final String ns, final String svc, final Values inputs) {
        return m_context.invokeThreaded(ns, svc, inputs);
    }

    @Override
	public boolean isClusteredEnv() {
        return m_context.isClusteredEnv();
    }

    @Override
	public void setAllowRedir(final boolean doRedir) {
         m_context.setAllowRedir(doRedir);
    }

    @Override
	public void setRetryServer(final String retryServer) {
        m_context.setRetryServer(retryServer);
    }

    @Override
	public boolean isConnected() {
        return m_context.isConnected();
    }

    @Override
	public void setFixedUri(final String fixedUri) {
        m_context.setFixedUri(fixedUri);
    }

    @Override
	public void setProxy(final String location, final String user, final String password) {
        m_context.setProxy(location, user, password);
    }

    @Override
	public void setAuthentication(final String auth, final String schema) {
        m_context.setAuthentication(auth, schema);
    }

    @Override
	public String getConnectedServer() {
        return m_context.getConnectedServer();
    }
}
