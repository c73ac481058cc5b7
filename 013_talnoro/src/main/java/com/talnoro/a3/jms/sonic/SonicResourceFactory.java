/*
 * Gives Sonic its own JMSResourceFactory type. Both constructors hand everything straight to the
 * parent, so JNDI or direct connection setup, message properties and response matching all follow
 * the parent's behaviour.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.utils.JmsConnectionParams;
import com.talnoro.a3.jms.utils.JmsJndiParams;
import com.talnoro.config.Config;

/**
 * JMS resource factory configured for Sonic.
 *
 */
public class SonicResourceFactory extends JMSResourceFactory {

    /**
     * Arguments are forwarded unchanged and in the same order, so callers must follow the parent
     * constructor's parameter meanings.
     */
    public SonicResourceFactory(boolean isUsingJNDI, JmsJndiParams jndi, MessageProperty[] icfProps, boolean reuseJndiCredentials, boolean destinationInJndi, JmsConnectionParams direct, MessageProperty[] msgProps, boolean correlationIdMatchesResponseToRequest, boolean jmsMessageIdMatchesResponseToRequest) {
        super(isUsingJNDI, jndi, icfProps, reuseJndiCredentials, destinationInJndi, direct, msgProps,  correlationIdMatchesResponseToRequest, jmsMessageIdMatchesResponseToRequest);
    }


    /**
     * @param config the config used to create the resource factory.
     */
    public SonicResourceFactory(final Config config) {
        super(config);
    }

}
