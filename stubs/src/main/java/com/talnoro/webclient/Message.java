/*
 * Stand-in for the host web client: POSTs a body to <base URL>/<path> and keeps the status and the
 * reply text.
 */
package com.talnoro.webclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Message {

    private final URL url;
    private int status;
    private String statusText;
    private String response = "";

    public Message(String urlBase, String path) throws MalformedURLException {
        if (urlBase == null) {
            throw new MalformedURLException("no URL");
        }
        url = new URL(urlBase.endsWith("/") ? urlBase + path : urlBase + "/" + path);
    }

    public int send(Body body) throws IOException {
        return send(body, false);
    }

    /** Sends the body; with keepReply the reply text is kept for getResponseAsString. */
    public int send(Body body, boolean keepReply) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.getContentType());
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes());
            }
            status = c.getResponseCode();
            statusText = c.getResponseMessage();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                try (InputStream i = in) {
                    String text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
                    if (keepReply) {
                        response = text;
                    }
                }
            }
            return status;
        } finally {
            c.disconnect();
        }
    }

    public String getResponseAsString() {
        return response;
    }

    public String getErrorSummary() {
        return "HTTP " + status + " " + statusText + " from " + url;
    }
}
