/*
 * Decides whether a server certificate chain offered to the webMethods client is trusted. It uses
 * the trust managers SSLRegistry holds for this decider's host and port, or the JVM default X509
 * trust manager when none are registered. It supplies no private key or client certificate of its
 * own, and GHTrustDeciderManager creates one per request.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.ssl.SSLRegistry;
import com.wm.security.wmTrustDecider;

import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GHTrustDecider extends wmTrustDecider {
    protected static final Logger log = Logger.getLogger(GHTrustDecider.class.getName());

    private final int port;
	private final String host;
    
    GHTrustDecider(String host, int port) {
    	this.host = host;
    	this.port = port;
	}

	@Override
	public void init() {
	}

	@Override
	public boolean isTrustedPeer(final SSLCertificate peer) {
        log.finest( "Checking " + peer );

		// A null or empty registry result both fall back to the JVM default trust manager, so a
		// host and port with nothing registered are judged by the default trust store.
		X509TrustManager[] trustManagers = SSLRegistry.INSTANCE.getTrustManagers(this.host, this.port);
        if (trustManagers == null || trustManagers.length == 0) {
            trustManagers = getDefaultTrustManagers();
        }
        try {
            // Only the first manager checks the chain, with the auth type fixed as RSA. A
            // rejection becomes a RuntimeException holding just the message, so this method never
            // returns false.
            trustManagers[0].checkServerTrusted(peer.getCertificateChain(), "RSA");
        } catch (CertificateException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }

        return true;
	}

	private static X509TrustManager[] getDefaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JVM default trust material. The first
            // X509 manager is returned alone, and any factory error or lack of an X509 manager
            // ends in a RuntimeException.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return new X509TrustManager[] { (X509TrustManager) tm };
                }
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
        throw new RuntimeException("No default X509 trust manager available");
	}

	@Override
	public PrivateKey getPrivateKey() {
        log.finest( "No key available" );
        return null;
	}

	@Override
	public SSLCertificate getCertificate(final byte[] certificateTypes, final Principal[] CAs, final String keyExchangeAlg) {
        log.finest( "No certificate available" );
        return null;
	}

	@Override
	public void setKeyAndCert(final KeyAndCert kac) {
        log.finest( "Setting key and certificate" );
        super.setKeyAndCert(kac);
	}
}
