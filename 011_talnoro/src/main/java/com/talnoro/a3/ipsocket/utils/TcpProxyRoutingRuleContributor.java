/*
 * Supplies the TCP parts of a proxy routing rule. getCondition matches traffic on the transport's
 * remote hostname and port. getActivity defers building a route to this machine's bind address and
 * the transport's server port. Settings are read by saving the transport's state into a fresh XML
 * config on each call, so they always reflect its current state. Every problem is reported as a
 * ContributionException.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ActivityContributionResults;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.TcpTransport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.lang.ThrowingProvider;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.net.IDNUtils;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * Defines how to contribute to a TCP proxy routing rule
 */
public class TcpProxyRoutingRuleContributor extends AbstractProxyRoutingRuleTcpContributor {

    @Override
    public Proxy.Condition getCondition(Transport transport, Config subscribeConfig) throws ProxyRoutingRuleTransportContributor.ContributionException {

        // A fresh snapshot of the transport's state is taken, so nothing is cached between calls.
        TcpTransportSettings settings = getSettings(transport);

        String hostname = settings.getHostname();
        if (StringUtils.isBlank( hostname )) {
            throw new ProxyRoutingRuleTransportContributor.ContributionException(GHMessages.TcpProxyRoutingRuleContributor_transportDoesNotHaveAHostname);
        }

        String strPort = settings.getPort();
        if (StringUtils.isBlank( strPort )){
            throw new ProxyRoutingRuleTransportContributor.ContributionException(GHMessages.TcpProxyRoutingRuleContributor_tansportDoesNotHaveAPort);
        }
        // isInvalid starts true, so a NumberFormatException leaves it set. The text is parsed
        // untrimmed: "80" passes, while " 80", "0", "70000" and "x" are all rejected.
        int port = -1;
        boolean isInvalid = true;
        try {
            port = Integer.parseInt( strPort );
            isInvalid = port <= 0 || port >= 65536;
        }
        catch (NumberFormatException neverMind) {
            // This would mean that the string was invalid
            // We'll reuse the isInvalid for the error detection
        }

        if (isInvalid) {
            throw new ProxyRoutingRuleTransportContributor.ContributionException(MessageFormat.format(GHMessages.TcpProxyRoutingRuleContributor_portInvalid, strPort));
        }

        // The hostname is trimmed and IDN-encoded only after validation, so the condition holds
        // the encoded form.
        return ProxyUtils.buildCondition(IDNUtils.encodeHost(hostname.trim()), port);
    }

    @Override
    public ActivityContributionResult getActivity(final Transport instance) throws ProxyRoutingRuleTransportContributor.ContributionException {
    	// Resolving the bind address and server port waits until the provider is invoked, and any
    	// failure is thrown at that point, not here.
    	return ActivityContributionResults.deferredContribution(new ThrowingProvider<ActivityContributionResult, ProxyRoutingRuleTransportContributor.ContributionException>() {
			@Override
			public ActivityContributionResult get() throws ProxyRoutingRuleTransportContributor.ContributionException {
				return doGetActivity(instance);
			}
    	});
    }
    
    private ActivityContributionResult doGetActivity(Transport instance) throws ProxyRoutingRuleTransportContributor.ContributionException {
    	// If the bind address is not set, defaults to whatever machine we are on.
        TcpTransportSettings settings = getSettings(instance);
        // The bind address is reduced to its IP text before getSystemEnvironmentRuleHost maps it
        // into the rule.
        String bindAddress = ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(getBindAddress(settings).getHostAddress());
        return ProxyUtils.buildRoutingActivity(bindAddress, getPort(instance));
    }

    private TcpTransportSettings getSettings(Transport transport) {
        SimpleXMLConfig config = new SimpleXMLConfig();
        return new TcpTransportSettings(transport.saveState(config));
    }

    private InetAddress getBindAddress(TcpTransportSettings settings) throws ProxyRoutingRuleTransportContributor.ContributionException {
        // The address comes from the transport first and then from the system property. The local
        // host is used only when both are blank.
        String addr = IpServerSettingsUtils.getRuntimeServerBindAddress(settings);
        InetAddress bindAddress = null;

        if (StringUtils.isNotBlank( addr )) {
            try {
				// An unresolvable configured address is reported with the address text and the
				// cause, not replaced by the local host.
				bindAddress = InetAddress.getByName(IDNUtils.encodeHost(addr));
			} catch (UnknownHostException uhe) {
				throw new ProxyRoutingRuleTransportContributor.ContributionException(MessageFormat.format(GHMessages.TcpProxyRoutingRuleContributor_bindAddressInvalid, addr), uhe);
			}
        }

        try {
            if (bindAddress == null) {
                bindAddress = InetAddress.getLocalHost();
            }
        } catch (UnknownHostException e) {
            throw new ProxyRoutingRuleTransportContributor.ContributionException(GHMessages.TcpProxyRoutingRuleContributor_localhostCannotBeResolved,e);
        }

        return bindAddress;
    }

    private int getPort(Transport instance) throws ProxyRoutingRuleTransportContributor.ContributionException {
        // The cast requires a TcpTransport. A value of -1 means no server port could be
        // determined, and that stops the rule.
        int port = ((TcpTransport)instance).getServerPort();
        if (port == -1) {
            throw new ProxyRoutingRuleTransportContributor.ContributionException(GHMessages.TcpProxyRoutingRuleContributor_rulePortNotDetermined);
        }

        // The port is mapped through the system-environment rule, so the returned value can differ
        // from the raw server port.
        return ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(port);
    }
}
