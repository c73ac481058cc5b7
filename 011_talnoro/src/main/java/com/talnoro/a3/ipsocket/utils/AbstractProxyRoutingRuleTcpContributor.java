package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * A convenience base class for contributors used by IP transports which need to return
 * a proxy transport type of {@link Proxy.ProxyType#TCP}.
 */
public abstract class AbstractProxyRoutingRuleTcpContributor extends ProxyRoutingRuleTransportContributor {

    /**
     * {@inheritDoc}
     */
    @Override
    public final Proxy.ProxyType getType(final Transport instance) {
        return Proxy.ProxyType.TCP;
    }

}
