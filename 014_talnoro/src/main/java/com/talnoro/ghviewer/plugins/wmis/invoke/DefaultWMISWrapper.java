/*
 * Package-private WMISWrapper that forwards each call to one client Context created with the
 * wrapper. Calls whose Context counterpart throws ServiceException rethrow it wrapped in
 * GHException, matching the interface's declared exceptions; the remaining calls pass straight
 * through. Because every method uses the same Context, connection state and settings such as
 * proxy, authentication or retry server live in that one object for the wrapper's lifetime.
 */
package com.talnoro.ghviewer.plugins.wmis.invoke;

import com.talnoro.utils.throwable.GHException;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.InvokeThread;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.applet.Applet;

class DefaultWMISWrapper implements WMISWrapper {
    /**
     * Package-visible and assigned once in the constructor; every wrapper method delegates to it.
     */
    Context context;

    public DefaultWMISWrapper() {
        this.context = new Context();
    }
    
    public void appletSetup(Applet caller) throws GHException {
        try {
            context.appletSetup(caller);
        } catch (ServiceException e) {
            // The ServiceException is passed to GHException's constructor, the same pattern used
            // by both connect overloads and all four invoke overloads.
            throw new GHException(e);
        }
    }

    public void cleanUpConnection() {
        context.cleanUpConnection();
    }

    public void connect(String server, String user, String password) throws GHException {
        try {
            context.connect(server, user, password);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    public void connect(String server) throws GHException {
        try {
            context.connect(server);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    public void disconnect() {
        context.disconnect();
    }

    public Values invoke(NSName name, Values values) throws GHException {
        try {
            return context.invoke(name, values);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    public IData invoke(NSName name, IData values) throws GHException {
        try {
            return context.invoke(name, values);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    public Values invoke(String name1, String name2, Values values) throws GHException {
        try {
            return context.invoke(name1, name2, values);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    public IData invoke(String name1, String name2, IData values) throws GHException {
        try {
            return context.invoke(name1, name2, values);
        } catch (ServiceException e) {
            throw new GHException(e);
        }
    }

    /**
     * Unlike invoke, this declares no GHException, and the InvokeThread from Context is returned
     * as it is.
     */
    public InvokeThread invokeThreaded(NSName ns, Values values) {
        return context.invokeThreaded(ns, values);
    }

    public InvokeThread invokeThreaded(String name1, String name2, Values values) {
        return context.invokeThreaded(name1, name2, values);
    }

    public boolean isClusteredEnv() {
        return context.isClusteredEnv();
    }

    public void setAllowRedir(boolean allow) {
        context.setAllowRedir(allow);
    }

    public void setRetryServer(String server) {
        context.setRetryServer(server);
    }

    public boolean isConnected() {
        return context.isConnected();
    }

    public void setFixedUri(String uri) {
        context.setFixedUri(uri);
    }

    public void setProxy(String proxyServer, String proxyUser, String proxyPassword) {
        context.setProxy(proxyServer, proxyUser, proxyPassword);
    }

    public void setAuthentication(String user, String pass) {
        context.setAuthentication(user, pass);
    }
}
