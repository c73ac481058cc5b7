// Stands in for the integration server's client connection (com.wm.app.b2b.client, not served): it
// connects to the LocalServer of the given "host:port" in this JVM and invokes its services by name.
// Proxy, fixed URI, redirects and SSL are kept as settings only; the retry server is tried when the
// server is not found.
package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.applet.Applet;

@SuppressWarnings("removal")
public class Context {
    protected Object gSSLCredentials;
    private LocalServer m_server;
    private String m_address;
    private String m_user;
    private boolean m_secure;
    private String m_proxy;
    private String m_fixedUri;
    private boolean m_allowRedir;
    private String m_retryServer;
    private String m_authUser;
    private String m_authPassword;

    /**
     * Always throws here, while the real client can set up its connection for code running in an
     * applet.
     */
    public void appletSetup(Applet applet) throws ServiceException {
        throw new ServiceException("No applet host in this client");
    }

    /** Connects with the user and password set by setAuthentication. */
    public void connect(String server) throws ServiceException {
        connect(server, m_authUser, m_authPassword);
    }

    public void connect(String server, String user, String password) throws ServiceException {
        LocalServer found = LocalServer.find(server);
        if (found == null && m_retryServer != null) {
            found = LocalServer.find(m_retryServer);
        }
        if (found == null) {
            throw new ServiceException("Connection refused: no server at " + server);
        }
        found.authenticate(user, password);
        m_server = found;
        m_address = server;
        m_user = user;
    }

    /**
     * Drops only the local reference: no session is ended on a server, and the LocalServer's
     * connection count is not lowered, whereas the real client closes its session with the server.
     */
    public void disconnect() {
        m_server = null;
    }

    public void cleanUpConnection() {
        disconnect();
    }

    public boolean isConnected() {
        return m_server != null;
    }

    public String getConnectedServer() {
        return m_server == null ? null : m_address;
    }

    public String getUser() {
        return m_user;
    }

    public IData invoke(String ifc, String svc, IData pipeline) throws ServiceException {
        if (m_server == null) {
            throw new ServiceException("Not connected");
        }
        return m_server.invoke(ifc + ":" + svc, pipeline);
    }

    public IData invoke(NSName name, IData pipeline) throws ServiceException {
        return invoke(name.getInterfaceName(), name.getNodeName(), pipeline);
    }

    public Values invoke(String ns, String svc, Values inputs) throws ServiceException {
        return Values.use(invoke(ns, svc, (IData) inputs));
    }

    public Values invoke(NSName name, Values inputs) throws ServiceException {
        return invoke(name.getInterfaceName(), name.getNodeName(), inputs);
    }

    public InvokeThread invokeThreaded(String ns, String svc, Values inputs) {
        InvokeThread thread = new InvokeThread(this, ns, svc, inputs);
        thread.start();
        return thread;
    }

    public InvokeThread invokeThreaded(NSName name, Values inputs) {
        return invokeThreaded(name.getInterfaceName(), name.getNodeName(), inputs);
    }

    /**
     * Fixed at false here; the real client reports whether the server it is connected to runs in a
     * cluster.
     */
    public boolean isClusteredEnv() {
        return false;
    }

    public void setSecure(boolean secure) {
        m_secure = secure;
    }

    public boolean isSecure() {
        return m_secure;
    }

    public void setAllowRedir(boolean allow) {
        m_allowRedir = allow;
    }

    public void setRetryServer(String retryServer) {
        m_retryServer = retryServer == null || retryServer.isEmpty() ? null : retryServer;
    }

    public void setFixedUri(String fixedUri) {
        m_fixedUri = fixedUri;
    }

    /**
     * The proxy user and password are ignored and only the location is kept, whereas the real
     * client uses them to authenticate to the proxy.
     */
    public void setProxy(String location, String user, String password) {
        m_proxy = location;
    }

    public void setAuthentication(String user, String password) {
        m_authUser = user;
        m_authPassword = password;
    }
}
