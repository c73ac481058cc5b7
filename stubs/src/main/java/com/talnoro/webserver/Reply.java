/*
 * Stand-in for the host web server's HTTP reply: a status code and headers; subclasses write a body.
 * The connection closes after the reply.
 */
package com.talnoro.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    private int responseCode = 200;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setResponseCode(int code) {
        responseCode = code;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void sendHeaders(OutputStream os) throws IOException {
        // The reason phrase is only "OK" below 400 or "Error" from 400 up, not the phrase HTTP
        // gives each code, so a 404 is sent as "Error" rather than "Not Found".
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(responseCode).append(' ')
                .append(responseCode < 400 ? "OK" : "Error").append("\r\n");
        headers.putIfAbsent("Content-Length", "0");
        headers.put("Connection", "close");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        os.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    public void sendBody(OutputStream os) throws IOException {
    }

    public void send(OutputStream os) throws IOException {
        sendHeaders(os);
        sendBody(os);
        os.flush();
    }

    public void send(Socket s) throws IOException {
        OutputStream os = s.getOutputStream();
        sendHeaders(os);
        sendBody(os);
        os.flush();
    }
}
