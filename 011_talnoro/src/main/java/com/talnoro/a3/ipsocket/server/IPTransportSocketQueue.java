/*
 * Blocking queue of accepted sockets that also listens to a TCP server: each accepted socket is
 * enqueued, and drain removes every queued socket, closes it, and returns the closed sockets.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.tcpserver.TCPServerListener;
import com.talnoro.utils.BlockingQueue;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

public class IPTransportSocketQueue extends BlockingQueue<java.net.Socket> implements TCPServerListener {

    @Override
    public void requestAccepted(Socket so) {
        enqueue(so);
    }

    @Override
    public List<Socket> drain(String responseCode) {
        List<java.net.Socket> ret = super.drain();
        for (Socket so : ret) {
            try {
                // Close failures are ignored so one bad socket does not stop the rest of the list
                // from being closed.
                so.close();
            }
            catch (IOException e) {
            }
        }
        return ret;
    }
}
