package com.talnoro.a3.wmis.utils;

import com.wm.app.b2b.client.Context;

import iaik.security.ssl.KeyAndCert;

/**
 * Hack accessor class to expose the protected Context attributes
 * 
 */
public class GHContext extends Context {
    /**
     * Stores the key and certificate in the inherited protected gSSLCredentials field.
     */
    public void setKac(KeyAndCert kac) {
        this.gSSLCredentials = kac;
    }
}
