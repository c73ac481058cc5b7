/*
 * Presents the webMethods client calls the plugin needs behind one interface: connection, service
 * invocation and connection options. DefaultWMISWrapper implements it by forwarding to a Context,
 * and WMISWrapperFactory hands out instances.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.ssl.SslSettings;
import com.wm.app.b2b.client.InvokeThread;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.applet.Applet;

/**
 * Wrapper to shield the webMethods client classes from the rest of the plugin
 */
public interface WMISWrapper {

    void appletSetup(Applet arg0) throws ServiceException;

    void cleanUpConnection();

    /**
     * In DefaultWMISWrapper a null server, user or password throws ServiceException. With SSL on,
     * the server must be host:port so the port can be parsed.
     */
    void connect(final String server, String user, String password,final SslSettings sslSettings, final String sslConnectionId) throws ServiceException;

    /**
     * disconnect from the server associated with this server object
     */
    void disconnect();

    /**
     * The invoke overloads differ in naming the service by NSName or by two strings, and in
     * passing data as Values or IData.
     */
    Values invoke(NSName svcName, Values inputs) throws ServiceException;

    IData invoke(NSName svcName, IData pipeline) throws ServiceException;

    Values invoke(String ns, String svc, Values inputs) throws ServiceException;

    IData invoke(String ifc, String svc, IData pipeline) throws ServiceException;

    InvokeThread invokeThreaded(NSName svcName, Values inputs);

    InvokeThread invokeThreaded(String ns, String svc, Values inputs);

    boolean isClusteredEnv();

    void setAllowRedir(boolean doRedir);

    void setRetryServer(String retryServer);

    boolean isConnected();

    void setFixedUri(String fixedUri);

    void setProxy(String location, String user, String password);

    void setAuthentication(String auth, String schema);

    String getConnectedServer();

}
