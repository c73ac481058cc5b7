/*
 * Supplies the MQ SSL settings as JNDI context properties: nothing when SSL is off, and otherwise
 * the socket factory, the FIPS flag and the key reset count, plus the cipher suite and peer name
 * only when they are not blank.
 */
package com.talnoro.a3.mq.ssl;

import com.talnoro.a3.mq.utils.MQC;

import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

public class MQSSLConfigurationProvider extends BaseMQSSLConfigurationProvider {

	public MQSSLConfigurationProvider() {
		super();
	}

	@Override
    public Hashtable<String, Object> getJNDIContextProperties() throws Exception {
		final Hashtable<String, Object> properties = new Hashtable<String, Object>();

		if (!useSSL()) {
			return properties;
		}

		final String cipherSuite = getCipherSuite();
		if (StringUtils.isNotBlank(cipherSuite)) {
			properties.put(MQC.SSL_CIPHER_SUITE_PROPERTY, cipherSuite);
		}

		// Socket factory built from the configured key and trust stores.
		properties.put(MQC.SSL_SOCKET_FACTORY_PROPERTY, getSSLSocketFactory());

		final String peerName = getPeerName();
		if (StringUtils.isNotBlank(peerName)) {
			properties.put(MQC.SSL_PEER_NAME_PROPERTY, peerName);
		}

		properties.put("SSL Fips Required", getFipsRequired());

		properties.put("KeyResetCount", getKeyResetCount());

		return properties;
	}

}
