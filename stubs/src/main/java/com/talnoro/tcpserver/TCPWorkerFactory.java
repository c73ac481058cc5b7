/*
 * Stand-in for the host's blocking TCP server: makes a worker for each connection.
 */
package com.talnoro.tcpserver;

public interface TCPWorkerFactory {

    TCPWorker createIPWorker();
}
