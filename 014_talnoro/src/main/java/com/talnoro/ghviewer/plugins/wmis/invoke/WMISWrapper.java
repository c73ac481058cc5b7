package com.talnoro.ghviewer.plugins.wmis.invoke;

import com.talnoro.utils.throwable.GHException;
import com.wm.app.b2b.client.InvokeThread;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.applet.Applet;

/**
 * Client calls to a server through an abstraction, so callers depend on GHException rather than
 * the client library's ServiceException, and tests can supply another implementation.
 */
public interface WMISWrapper {

    /**
     * Sets up the underlying context for use from the given applet.
     */
    void appletSetup(Applet caller) throws GHException;
    /**
     * Remove references to any contained objects so that they may be garbage
     * collected.
     */
    void cleanUpConnection();
    /**
     * Connect to a server as the given user.
     * 
     * @param sServer the server URL
     * @param sUser the username to login with
     * @param sPassword the password to login with
     */
    void connect(String sServer, String sUser, String sPassword) throws GHException;
    /**
     * Establish a connection to a server without a user.
     * 
     * @param sServer the server URL
     */
    void connect(String sServer) throws GHException;
    /**
     * Disconnect the session.
     */
    void disconnect();
    /**
     * Invoke a service with the given input, which is a Values object.
     * 
     * @param name The service to be executed.
     * @param values The service input.
     * @return The service output.
     */
    Values invoke(NSName name, Values values) throws GHException;
    /**
     * Invoke a service with the given input, which is an IData object.
     * 
     * @param name The service to be executed.
     * @param values The service input.
     * @return The service output.
     */
    IData invoke(NSName name, IData values) throws GHException;
    /**
     * Invoke a service with the given input, which is a Values object.
     * 
     * @param ifc The enclosing folder of the service.
     * @param svc The name of the service.
     * @param inputValues The service input.
     * @return The service output.
     */
    Values invoke(String ifc, String svc, Values inputValues) throws GHException;
    /**
     * Invoke a service with the given input, which is an IData object.
     * 
     * @param ifc The enclosing folder of the service.
     * @param svc The name of the service.
     * @param inputDoc The service input.
     * @return The service output.
     */
    IData invoke(String ifc, String svc, IData inputDoc) throws GHException;
    /**
     * Invoke a service in a separate thread.
     * 
     * @param ns the service to be run.
     * @param values the input to the service.
     * @see InvokeThread
     * @return an InvokeThread object which holds a reference to the thread in
     *         which invoke is running.
     */
    InvokeThread invokeThreaded(NSName ns, Values values);
    /**
     * Invoke a service in a separate thread.
     * 
     * @param name1 the folder that the target service is in.
     * @param name2 the service.
     * @param values the input to the service.
     * @see InvokeThread
     * @return an InvokeThread object which holds a reference to the thread in
     *         which invoke is running.
     */
    InvokeThread invokeThreaded(String name1, String name2, Values values);
    /**
     * Return whether a connection has been made to a cluster.
     * 
     * @return true if connected to a cluster, false otherwise.
     */
    boolean isClusteredEnv();
    /**
     * Toggle maintaining a sticky session in a clustered environment.
     * 
     * @param allowRedir true to turn sticky session maintenance on.
     */
    void setAllowRedir(boolean allowRedir);
    /**
     * Sets the backup server in case a clustered server fails.
     */
    void setRetryServer(String serverName);
    /**
     * Returns whether a logged-in connection exists.
     * 
     * @return true if connected, false otherwise
     */
    boolean isConnected();
    /**
     * Fix the target URI for invokes.
     * 
     * @param uri the URL of the server.
     */
    void setFixedUri(String uri);
    /**
     * Specify a proxy server and authentication for the proxy server.
     * 
     * @param proxyServer the proxy server host.
     * @param proxyUser user name for the proxy server.
     * @param proxyPwd password for the proxy server.
     */
    void setProxy(String proxyServer, String proxyUser, String proxyPwd);
    /**
     * Sets simple authentication against a server without logging in.
     * 
     * @param authUser the authentication user name.
     * @param authPwd the authentication password.
     */
    void setAuthentication(String authUser, String authPwd);
}
