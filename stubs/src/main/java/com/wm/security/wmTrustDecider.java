// Stands in for the integration server client's SSL trust decider (com.wm.security, not served): keeps a
// key and certificate; trusts no peer and has no key of its own.
package com.wm.security;

import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.security.Principal;
import java.security.PrivateKey;

public class wmTrustDecider {
    private KeyAndCert m_kac;

    public void init() {
    }

    public boolean isTrustedPeer(SSLCertificate peer) {
        return false;
    }

    public PrivateKey getPrivateKey() {
        return null;
    }

    public SSLCertificate getCertificate(byte[] certificateTypes, Principal[] cas, String keyExchangeAlg) {
        return null;
    }

    public void setKeyAndCert(KeyAndCert kac) {
        m_kac = kac;
    }

    public KeyAndCert getKeyAndCert() {
        return m_kac;
    }
}
