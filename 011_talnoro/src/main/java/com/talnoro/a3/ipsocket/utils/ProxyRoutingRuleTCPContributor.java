/*
 * Builds the TCP proxy routing rule for an IP transport. The rule matches traffic on the
 * transport's IDN-encoded host name and connection port. Its routing activity forwards that
 * traffic to a local address on a port from getConnectionPort. getActivity finds the address from
 * the zaldarex.net.httpbind system property and falls back to the local host. The subscribe config
 * is returned unchanged.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ActivityContributionResults;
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

public class ProxyRoutingRuleTCPContributor implements ProxyRoutingRuleTransportContributor {

	private final static Logger logger = Logger.getLogger(ProxyRoutingRuleTCPContributor.class.getName());

	@Override
	public Proxy.Condition getCondition(Transport instance, Config subscribeConfig) {
		// The cast throws ClassCastException for any transport that is not an IPTransport.
		final IPTransport transport = (IPTransport)instance;
		return ProxyUtils.buildCondition(IDNUtils.encodeHost(transport.getHostName()), transport.getConnectionPort());
	}

	@Override
	public ActivityContributionResult getActivity(Transport instance) throws ProxyRoutingRuleTransportContributor.ContributionException {
		// route to the configured HTTP bind address, or to the local host if none is set
		InetAddress bindAddress = null;
		try {
			final String addr = System.getProperty("zaldarex.net.httpbind");
			// An unset or empty property skips resolution and leaves bindAddress null, so the
			// local-host fallback below applies.
			if (addr != null && addr.length() > 0) {
				bindAddress = InetAddress.getByName(IDNUtils.encodeHost(addr));
			}
		} catch (final UnknownHostException uhe) {
			logger.log(Level.SEVERE, "HTTP Bind address cannot be resolved, defaulting to localhost", uhe);
		}

		try {
			if (bindAddress == null) {
				bindAddress = InetAddress.getLocalHost();
			}
		} catch (final UnknownHostException uhe) {
			logger.log(Level.SEVERE, "localhost cannot be resolved", uhe);
		}

		final Proxy.Address.Builder address = Proxy.Address.newBuilder();
		// getHostAddress yields the literal IP text, so the destination needs no further name
		// lookup.
		address.setHost(bindAddress.getHostAddress());
		// Goes through the overridable getConnectionPort, so a subclass can route to a port other
		// than the one the condition matches.
		address.setPort(getConnectionPort(instance));

		final Proxy.RoutingActivity.Builder routing = Proxy.RoutingActivity.newBuilder();
		routing.addDestinations(address.build());

		final Proxy.Activity.Builder activity = Proxy.Activity.newBuilder();
		activity.setType(Proxy.Activity.Type.ROUTING);
		activity.setRoutingActivity(routing);

		return ActivityContributionResults.of(activity.build());
	}

	/**
	 * By default this is the same port used in getCondition.
	 */
	protected int getConnectionPort(Transport instance) {
		final IPTransport transport = (IPTransport)instance;

		return transport.getConnectionPort();
	}

	@Override
	public Proxy.ProxyType getType(Transport instance) {
		return Proxy.ProxyType.TCP;
	}

	@Override
	public Config createModifiedSubscribeConfig(Config subscribeConfig, Transport transport) {
		return subscribeConfig;
	}
}
