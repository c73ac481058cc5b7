/*
 * Applies the MQ SSL settings directly to an IBM MQ JMS queue connection factory, and leaves other
 * factory types untouched, as well as setups where the MQ JMS classes can't be loaded.
 */
package com.talnoro.a3.mq.ssl;

import com.ibm.mq.jms.MQQueueConnectionFactory;

import javax.jms.ConnectionFactory;

import org.apache.commons.lang.StringUtils;

public class MQSSLConfigurationProviderForJMS extends BaseMQSSLConfigurationProvider {

    public MQSSLConfigurationProviderForJMS() {
        super();
    }

    @Override
    public void configureFactory(final ConnectionFactory factory) throws Exception {

        try {
            // Probing the class first returns early, before the instanceof check below, which
            // needs the class loaded.
            Class.forName("com.ibm.mq.jms.MQQueueConnectionFactory"); //$NON-NLS-1$
        } catch (final ClassNotFoundException cnfe) {
            return; // MQ JMS classes not available, so not connecting with MQ
        }

        if (!(factory instanceof MQQueueConnectionFactory)) {
            return;
        }

        final MQQueueConnectionFactory mqFactory = (MQQueueConnectionFactory) factory;

        if (!useSSL()) {
            return;
        }

        // Unlike the JNDI route, the cipher suite is set here even when it is blank.
        mqFactory.setSSLCipherSuite(getCipherSuite());

        if (StringUtils.isNotBlank(getPeerName())) {
            mqFactory.setSSLPeerName(getPeerName());
        }

        mqFactory.setSSLFipsRequired(getFipsRequired());

        mqFactory.setSSLResetCount(getKeyResetCount());

        mqFactory.setSSLSocketFactory(getSSLSocketFactory());
    }

}
