/*
 * Stand-in for the host web server's connection handler: one accepted socket, run on its own thread.
 */
package com.talnoro.webserver;

public interface ClientConnection extends Runnable {
}
