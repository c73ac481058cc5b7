/*
 * Stand-in for the proxy library's HTTP request (not served on Maven Central): the method, the
 * request target and the headers that the host's small web server (com.talnoro.webserver) read.
 */
package com.predic8.membrane.core.http;

import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Request {

    private final String method;
    private final String uri;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Request(String method, String uri, Map<String, String> headers) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.uri = uri;
        this.headers.putAll(headers);
    }

    public String getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    /** The path and query of the request target, e.g. "/startApplication" or "/a?b=c". */
    public String getPathAndQuery() {
        URI u = URI.create(uri);
        String path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
        return u.getRawQuery() == null ? path : path + "?" + u.getRawQuery();
    }

    /** Every header (014 reads them as fields). */
    public java.util.List<HeaderField> getHeader() {
        java.util.List<HeaderField> fields = new java.util.ArrayList<>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            fields.add(new HeaderField(h.getKey(), h.getValue()));
        }
        return fields;
    }

    /** The value of the named header, or null. */
    public String getHeader(String name) {
        return headers.get(name);
    }

    /** Every header, name to value. */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
