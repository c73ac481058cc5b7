/*
 * Stand-in for the host web server's POST handler: answers true when it handled (and replied to)
 * the request, false to leave it to the next processor.
 */
package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;

public interface POSTProcessor {

    boolean processPOSTRequest(Request request, byte[] message, Socket s) throws IOException;
}
