// Stands in for the event broker client library's client (COM.activesw.api.client, not served): a connection to
// the in-JVM BrokerServer under a client id and group. Events that reach the client are handed to the callback
// of their subscription id (else the default callback) on a thread of the client's own, once callbacks are
// threaded (threadedCallbacks(true)).
package COM.activesw.api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrokerClient {
    private static volatile boolean threaded;
    private static final Map<BrokerClient, Boolean> LIVE = new ConcurrentHashMap<BrokerClient, Boolean>();

    final BrokerServer server;
    final BrokerConnectionDescriptor descriptor;
    BrokerServer.ClientState state;
    volatile boolean connected;
    private final Map<Integer, Object[]> callbacks = new ConcurrentHashMap<Integer, Object[]>();
    private volatile Object[] defaultCallback;
    private volatile Object[] connectionCallback;
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "broker-callbacks");
        t.setDaemon(true);
        return t;
    });

    public BrokerClient(String brokerHost, String brokerName, String clientId, String clientGroup, String appName,
            BrokerConnectionDescriptor descriptor) throws BrokerException {
        this.server = BrokerServer.get(brokerHost, brokerName);
        this.descriptor = descriptor;
        this.state = server.connect(clientId, clientGroup, appName, this);
        connected = true;
        LIVE.put(this, Boolean.TRUE);
    }

    private BrokerClient(BrokerServer server, String clientId, BrokerConnectionDescriptor descriptor) throws BrokerException {
        this.server = server;
        this.descriptor = descriptor;
        this.state = server.reconnect(clientId, this);
        connected = true;
        LIVE.put(this, Boolean.TRUE);
    }

    /** A new connection to the state of an existing client. */
    public static BrokerClient reconnect(String brokerHost, String brokerName, String clientId,
            BrokerConnectionDescriptor descriptor) throws BrokerException {
        return new BrokerClient(BrokerServer.get(brokerHost, brokerName), clientId, descriptor);
    }

    /** Whether the broker calls the callbacks on threads of its own (true), or events wait (false). */
    public static void threadedCallbacks(boolean on) {
        threaded = on;
        if (on) {
            for (BrokerClient c : LIVE.keySet()) {
                c.dispatchLater();
            }
        }
    }

    public String getBrokerHost() {
        return server.hostPort.substring(0, server.hostPort.lastIndexOf(':'));
    }

    public int getBrokerPort() {
        return Integer.parseInt(server.hostPort.substring(server.hostPort.lastIndexOf(':') + 1));
    }

    public String getBrokerName() {
        return server.name;
    }

    public String getClientGroup() {
        return state.group;
    }

    public String getApplicationName() {
        return state.app;
    }

    public BrokerConnectionDescriptor getConnectionDescriptor() {
        return descriptor;
    }

    public boolean isConnected() {
        return connected;
    }

    private void checkConnected() throws BrokerException {
        if (!connected) {
            throw new BrokerException("Not connected to broker " + server.name);
        }
    }

    public void disconnect() throws BrokerException {
        checkConnected();
        close(false);
    }

    void close(boolean destroy) {
        connected = false;
        LIVE.remove(this);
        server.disconnect(state, this, destroy);
        dispatcher.shutdown();
    }

    public boolean canPublish(String eventType) throws BrokerException {
        checkConnected();
        // Any non-empty type name passes in this stub, with no look-up of the type definition or
        // of the client group's permissions as the real broker makes.
        return eventType != null && !eventType.isEmpty();
    }

    public boolean canSubscribe(String eventType) throws BrokerException {
        return canPublish(eventType);
    }

    public void publish(BrokerEvent event) throws BrokerException {
        checkConnected();
        server.send(state, event, null);
    }

    public void deliver(String destClientId, BrokerEvent event) throws BrokerException {
        checkConnected();
        server.send(state, event, destClientId);
    }

    public void registerCallback(BrokerCallback callback, Object clientData) throws BrokerException {
        defaultCallback = new Object[] {callback, clientData};
    }

    public void registerCallbackForSubId(int subId, BrokerCallback callback, Object clientData) throws BrokerException {
        callbacks.put(subId, new Object[] {callback, clientData});
    }

    public void cancelCallbackForSubId(int subId) throws BrokerException {
        callbacks.remove(subId);
    }

    public void newSubscription(int subId, String eventType, String filter) throws BrokerException {
        checkConnected();
        server.subscribe(state, subId, eventType, filter);
    }

    public void cancelSubscription(String eventType, String filter) throws BrokerException {
        checkConnected();
        // The filter is ignored in this stub; the real client cancels only the subscription that
        // matches both the type and the filter.
        server.unsubscribe(state, eventType);
    }

    public void registerConnectionCallback(BrokerConnectionCallback callback, Object clientData) throws BrokerException {
        connectionCallback = callback == null ? null : new Object[] {callback, clientData};
    }

    void connectionChanged(int connectState) {
        Object[] cb = connectionCallback;
        if (cb != null) {
            ((BrokerConnectionCallback) cb[0]).handleConnectionChange(this, connectState, cb[1]);
        }
    }

    void dispatchLater() {
        if (threaded && connected && !dispatcher.isShutdown()) {
            dispatcher.execute(this::dispatch);
        }
    }

    private void dispatch() {
        BrokerEvent e;
        while (connected && (e = server.take(state)) != null) {
            boolean handled = false;
            for (int id : e.subscriptionIds) {
                Object[] cb = callbacks.get(id);
                if (cb != null) {
                    handled = true;
                    ((BrokerCallback) cb[0]).handleBrokerEvent(this, e, cb[1]);
                }
            }
            Object[] cb = defaultCallback;
            if (!handled && cb != null) {
                ((BrokerCallback) cb[0]).handleBrokerEvent(this, e, cb[1]);
            }
        }
    }
}
