/*
 * Stand-in for the host web server's connection handler: reads one HTTP request and offers a POST to
 * each processor in turn until one handles it; anything not handled gets 404 (405 for other methods).
 */
package com.talnoro.webserver;

import com.predic8.membrane.core.http.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClientConnection implements ClientConnection {

    private final Socket socket;
    private final List<? extends POSTProcessor> processors;

    public DefaultClientConnection(Socket socket, List<? extends POSTProcessor> processors) {
        this.socket = socket;
        this.processors = processors;
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            if (requestLine.length < 2) {
                return;
            }
            Request request = new Request(requestLine[0], requestLine[1], headers);
            // Only a Content-Length body is read: a chunked request body, which HTTP/1.1 allows,
            // is not decoded, and just one request is served on each connection.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            if ("POST".equals(request.getMethod())) {
                for (POSTProcessor p : processors) {
                    if (p.processPOSTRequest(request, body, s)) {
                        return;
                    }
                }
            }
            if ("GET".equals(request.getMethod())) {
                doGET(request);
                return;
            }
            Reply reply = new Reply();
            reply.setResponseCode("POST".equals(request.getMethod()) ? 404 : 405);
            reply.send(s);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not HTTP
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /** A GET request: 404 unless a subclass serves it. */
    protected void doGET(Request request) throws IOException {
        Reply reply = new Reply();
        reply.setResponseCode(404);
        reply.send(socket);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
