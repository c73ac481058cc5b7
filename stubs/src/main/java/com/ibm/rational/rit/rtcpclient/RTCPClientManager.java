/*
 * Stand-in for the control-server client library's entry point: one client per server base URL.
 * Requests are plain HTTP (https with the SSL settings given) carrying the model objects as XML
 * (see EMFUtils) and the security token in an Authorization header.
 */
package com.ibm.rational.rit.rtcpclient;

import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public final class RTCPClientManager {

    private static final Map<String, RTCPClientManager> MANAGERS = new ConcurrentHashMap<>();
    private static volatile RTCPSSLConfiguration s_ssl;

    private final String baseURL;

    private RTCPClientManager(String baseURL) {
        this.baseURL = baseURL.endsWith("/") ? baseURL : baseURL + "/";
    }

    public static RTCPClientManager getInstance(String baseURL) {
        return MANAGERS.computeIfAbsent(baseURL, RTCPClientManager::new);
    }

    public static void setSSLConfiguration(RTCPSSLConfiguration configuration) {
        s_ssl = configuration;
    }

    public AgentsClient getAgentsClient() {
        return new AgentsClient(this);
    }

    public RTCPSystemClient getSystemClient() {
        return new RTCPSystemClient(this);
    }

    /**
     * Sends a request to <base URL><path>; answers the reply text, or null for 204 (nothing).
     * An HTTP error answer throws VieHttpException.
     */
    public String request(String method, String path, String body, String token) throws IOException, VieHttpException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseURL + path).openConnection();
        try {
            if (c instanceof HttpsURLConnection && s_ssl != null) {
                ((HttpsURLConnection) c).setSSLSocketFactory(s_ssl.getSSLContext().getSocketFactory());
            }
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "X-Jazz-Session " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            if (status >= 400) {
                throw new VieHttpException(status, "HTTP " + status + " from " + baseURL + path);
            }
            if (status == 204) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
