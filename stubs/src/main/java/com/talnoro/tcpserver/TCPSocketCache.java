/*
 * Stand-in for the host's blocking TCP server: the open connections by key (host:port), so that a
 * send can go to each of them. Closed or expired connections are dropped as they are met.
 */
package com.talnoro.tcpserver;

import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCPSocketCache {

    /** Handles one cached connection; true takes it out of the cache. */
    public interface SocketProcessor {

        boolean processSocket(String key, TCPSocketWrapper wrapper, Object data);
    }

    private final Map<String, TCPSocketWrapper> sockets = new LinkedHashMap<>();

    protected TCPSocketWrapper createSocketWrapper(Socket socket, String name, long expires) {
        return new TCPSocketWrapper(socket, name, expires);
    }

    public synchronized void cacheSocket(String key, Socket socket, long expires) {
        TCPSocketWrapper old = sockets.put(key, createSocketWrapper(socket, key, expires));
        if (old != null && old.getSocket() != socket) {
            old.dispose();
        }
    }

    public void processSockets(SocketProcessor processor, Object data) {
        List<Map.Entry<String, TCPSocketWrapper>> entries;
        synchronized (this) {
            entries = new ArrayList<>(sockets.entrySet());
        }
        for (Map.Entry<String, TCPSocketWrapper> entry : entries) {
            TCPSocketWrapper wrapper = entry.getValue();
            if (wrapper.getSocket().isClosed() || wrapper.isExpired() || processor.processSocket(entry.getKey(), wrapper, data)) {
                remove(entry.getKey(), wrapper);
            }
        }
    }

    private synchronized void remove(String key, TCPSocketWrapper wrapper) {
        sockets.remove(key, wrapper);
    }

    /** Takes every connection out of the cache and disposes of it. */
    public synchronized void drain() {
        for (TCPSocketWrapper wrapper : sockets.values()) {
            wrapper.dispose();
        }
        sockets.clear();
    }

    public void close() {
        drain();
    }
}
