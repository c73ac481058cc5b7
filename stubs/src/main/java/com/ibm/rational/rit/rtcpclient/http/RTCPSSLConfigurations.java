/*
 * Stand-in for the control-server client's SSL setting makers: trust what a trust store holds, or
 * (trustAll) any server certificate. The first protocol named, if any, picks the SSL context.
 */
package com.ibm.rational.rit.rtcpclient.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class RTCPSSLConfigurations {

    private RTCPSSLConfigurations() {
    }

    public static RTCPSSLConfiguration createTrustAllConfiguration(List<String> protocols) throws GeneralSecurityException {
        TrustManager all = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        return make(protocols, new TrustManager[] {all});
    }

    public static RTCPSSLConfiguration create(String trustStore, String password, String storeType, List<String> protocols)
            throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance(storeType == null ? KeyStore.getDefaultType() : storeType);
        try (InputStream in = new FileInputStream(trustStore)) {
            ks.load(in, password == null ? null : password.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        return make(protocols, tmf.getTrustManagers());
    }

    private static RTCPSSLConfiguration make(List<String> protocols, TrustManager[] trust) throws GeneralSecurityException {
        SSLContext c = SSLContext.getInstance(protocols.isEmpty() ? "TLS" : protocols.get(0));
        c.init(null, trust, null);
        return new RTCPSSLConfiguration(c);
    }
}
