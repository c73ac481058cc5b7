/*
 * Sends GET and DELETE requests and reports whether the server accepted them. Each call escapes
 * the path, builds a new client that holds basic credentials when both username and password are
 * set, and runs the request with a per-request context. That context registers basic auth for the
 * target host in advance, so credentials are sent with the first request instead of after a
 * challenge. Only status 200 or 201 counts as success; any other status throws HttpClientException
 * carrying the code. The response is closed before the client on every path, including when an
 * exception is thrown.
 */
package com.ibm.rational.rit.apm.tivoli.rest;

import com.talnoro.ghTester.resources.perfprofile.HttpClientException;


import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TivoliHttpClientImpl implements TivoliHttpClient {

    /**
     * Used only for the host and port that the credentials are scoped to. Request targets come
     * from the string passed to get or delete.
     */
    private final URL url;
    private final String username;
    private final String password;

    public TivoliHttpClientImpl(
        final URL url,
        final String username,
        final String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Building a new client per call means nothing is shared between calls. When either credential
     * is null, no credentials provider is set and requests go out unauthenticated. URL.getPort()
     * is -1 when the URL names no port, and AuthScope treats -1 as any port.
     */
    private CloseableHttpClient createClient() {

        final HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();

        if (username != null && password != null) {
            final CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(url.getHost(), url.getPort()), new UsernamePasswordCredentials(
                username, password));
            builder.setDefaultCredentialsProvider(credsProvider);
        }

        return builder.build();
    }

    @Override
    public String get(String uri) throws IOException, HttpClientException {
        final HttpGet method = new HttpGet(escapeURI(uri));
        final CloseableHttpClient client = createClient();
        try {
            // The preemptive context makes the client send the Authorization header with this
            // request rather than waiting for a 401.
            final CloseableHttpResponse reply = client.execute(method, createPreemptiveContext(method.getURI()));
            try {
                checkResponseSuccess(reply, method);
                // The body is read into a string before the finally blocks close the response and
                // client, so the returned value survives the close.
                return (EntityUtils.toString(reply.getEntity()));
            } finally {
                reply.close();
            }
        } finally {
            client.close();
        }
    }

    /**
     * A new cache is built per request, so the HttpHost key always matches the request's own
     * scheme, host and port. A port of -1 means the scheme's default port.
     */
    private HttpContext createPreemptiveContext(final URI uri) {
        final AuthCache authCache = new BasicAuthCache();
        final BasicScheme basicAuth = new BasicScheme();
        authCache.put(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), basicAuth);

        final HttpClientContext localContext = HttpClientContext.create();
        localContext.setAuthCache(authCache);

        return localContext;
    }

    @Override
    public void delete(String uri) throws IOException, HttpClientException {
        final HttpDelete method = new HttpDelete(escapeURI(uri));
        final CloseableHttpClient client = createClient();
        try {
            final CloseableHttpResponse reply = client.execute(method, createPreemptiveContext(method.getURI()));
            try {
                checkResponseSuccess(reply, method);
                // The body is not needed, but it is consumed so the entity's stream is fully read
                // and released before the response closes.
                EntityUtils.consume(reply.getEntity());
            } finally {
                reply.close();
            }
        } finally {
            client.close();
        }
    }

    /**
     * Example: 200 and 201 return normally, while 204 or 404 reach the default branch and throw
     * HttpClientException(204) or HttpClientException(404).
     */
    private static void checkResponseSuccess(final CloseableHttpResponse reply, final HttpRequestBase method)
        throws HttpClientException {
        final int status = reply.getStatusLine().getStatusCode();

        switch (status) {
        case HttpStatus.SC_OK:
            return;
        case HttpStatus.SC_CREATED:
            return;
        default:
            throw new HttpClientException(status);
        }
    }

    /**
     * Escapes only percent signs and spaces; other characters pass through unchanged.
     */
    private String escapeURI(String uri) {
        // Percent signs must be escaped before spaces, or the %20 added next would become %2520.
        // Example: "a b%" becomes "a b%25" here and then "a%20b%25".
        uri = uri.replaceAll("%", "%25");
        uri = uri.replaceAll(" ", "%20");
        return uri;
    }
}
