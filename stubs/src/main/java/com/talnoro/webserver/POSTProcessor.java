/*
 * Stand-in for the host web server's POST handler: answers true when it handled (and replied to)
 * the request, false to leave it to the next processor.
 */
package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;

public interface POSTProcessor {

    /**
     * (A default only so that processors of the older server, which take the request as a Jigsaw
     * request, need not implement it: it hands them the same request as one.)
     */
    default boolean processPOSTRequest(Request request, byte[] message, Socket s) throws IOException {
        org.w3c.jigsaw.http.Request older = new org.w3c.jigsaw.http.Request(null, null);
        older.setMethod(request.getMethod());
        for (java.util.Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            older.setValue(h.getKey(), h.getValue());
        }
        return processPOSTRequest(older, message, s);
    }

    /** The older server's form; answers false (not handled) unless overridden. */
    default boolean processPOSTRequest(org.w3c.jigsaw.http.Request request, byte[] message, Socket s) throws IOException {
        return false;
    }
}
