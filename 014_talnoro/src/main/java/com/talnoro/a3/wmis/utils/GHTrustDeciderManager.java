/*
 * Gives the webMethods client a new GHTrustDecider bound to this manager's host and port on each
 * request. It stores the key-and-cert object it is handed and returns it unchanged.
 */
package com.talnoro.a3.wmis.utils;

import com.wm.security.TrustDeciderManager;

public class GHTrustDeciderManager implements TrustDeciderManager {

	private final int port;
	private final String host;
	Object kac;

	GHTrustDeciderManager(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	@Override
	public Object createTrustDecider() {
		return new GHTrustDecider(host, port);
	}

	@Override
	public void setKeyAndCert(final Object kac) {
		this.kac = kac;
	}

	@Override
	public Object getKeyAndCert() {
		return kac;
	}

}
