/*
 * Stand-in for the host's blocking TCP server: takes accepted connections from a queue on its own
 * thread and gives each to a new worker, with the connection timeout.
 */
package com.talnoro.tcpserver;

import com.talnoro.utils.BlockingQueue;

import java.net.Socket;

public class TCPQueueProcessor {

    private final BlockingQueue<Socket> queue;
    private final TCPWorkerFactory factory;
    private final TCPSocketCache cache;
    private final long timeout;
    private volatile Thread thread;

    /** timeout: milliseconds a connection may stay idle (0 or less: no limit). */
    public TCPQueueProcessor(BlockingQueue<Socket> queue, TCPWorkerFactory factory, TCPSocketCache cache, long timeout) {
        this.queue = queue;
        this.factory = factory;
        this.cache = cache;
        this.timeout = timeout;
    }

    public synchronized void start() {
        thread = new Thread(this::run, "TCPQueueProcessor");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        while (thread == Thread.currentThread()) {
            try {
                Socket socket = queue.dequeue();
                if (socket != null) {
                    factory.createIPWorker().execute(socket, cache, timeout > 0 ? System.currentTimeMillis() + timeout : -1);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void stop() {
        Thread running = thread;
        thread = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
