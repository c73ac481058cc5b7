/*
 * Builds proxy routing rules for an IP transport. The condition matches the transport's
 * IDN-encoded host name and connection port, while the activity routes to a local bind address on
 * that same port.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.IPTransport;
import com.talnoro.config.Config;
import com.talnoro.utils.net.IDNUtils;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Contributes to the proxy routing rules of an IP transport
 */
public class IpProxyRoutingRuleContributor extends AbstractProxyRoutingRuleTcpContributor {

    private static final Logger logger = Logger.getLogger(IpProxyRoutingRuleContributor.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public Proxy.Condition getCondition(final Transport transportInstance, final Config subscribeConfig) {
        final IPTransport transport = (IPTransport)transportInstance;
        // The host name goes through IDN encoding before the condition is built, so a non-ASCII
        // host name is matched in its encoded form.
        return ProxyUtils.buildCondition(IDNUtils.encodeHost(transport.getHostName()), transport.getConnectionPort());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityContributionResult getActivity(final Transport transportInstance) throws ProxyRoutingRuleTransportContributor.ContributionException {
        InetAddress bindAddress = null;
        try {
            // The zaldarex.net.httpbind system property, if set and not empty, picks the bind
            // address.
            final String addr = System.getProperty("zaldarex.net.httpbind");
            if (addr != null && addr.length() > 0) {
                bindAddress = InetAddress.getByName(IDNUtils.encodeHost(addr));
            }
        } catch (final UnknownHostException e) {
            // A bind address that cannot be resolved is logged, and the local host is used
            // instead.
            logger.log(Level.SEVERE, "HTTP Bind address cannot be resolved, defaulting to localhost", e);
        }

        try {
            if (bindAddress == null) {
                // Reached when the property is unset, empty, or could not be resolved.
                bindAddress = InetAddress.getLocalHost();
            }
        } catch (final UnknownHostException e) {
            logger.log(Level.SEVERE, "localhost cannot be resolved", e);
        }

        // The routing activity uses the numeric host address of the chosen interface and the
        // transport's connection port.
        return ProxyUtils.buildRoutingActivity(bindAddress.getHostAddress(),getConnectionPort(transportInstance));
    }


    private int getConnectionPort(final Transport transportInstance) {
        final IPTransport transport = (IPTransport)transportInstance;
        return transport.getConnectionPort();
    }
}
