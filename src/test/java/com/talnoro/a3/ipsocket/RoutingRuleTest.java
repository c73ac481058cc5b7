/*
 * Checks the proxy routing-rule contributors that the plugin registry offers for two transport
 * types. contributor finds the registry element whose transportType attribute matches and
 * instantiates its class, and destination reads the first routing destination of a contributed
 * activity as host:port. The tcp_transport rule builds its condition from the transport's host and
 * port straight away. Its activity only resolves once the transport's stub server has been
 * prepared and has a port. The tcpip_transport rule routes at once to the address in a system
 * property, using the transport's own port.
 */
package com.talnoro.a3.ipsocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.ipsocket.utils.ProxyUtils;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.zaldarex.vie.comms.proxy.Proxy;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class RoutingRuleTest {

    /** The contributor plugin.xml registers for the transport type. */
    static ProxyRoutingRuleTransportContributor contributor(String type) throws Exception {
        // Only the first element with a matching type is used. A type with no registration fails
        // the test with the type as the message instead of returning null.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.a3.proxyRoutingRuleContributors")) {
            if (type.equals(e.getAttribute("transportType"))) {
                return (ProxyRoutingRuleTransportContributor) e.createExecutableExtension("class");
            }
        }
        throw new AssertionError(type);
    }

    static String destination(ActivityContributionResult r) {
        Proxy.Activity a = r.getActivity();
        assertEquals(Proxy.Activity.Type.ROUTING, a.getType());
        // Only destination index 0 is read, so any further destinations in the activity go
        // unchecked.
        Proxy.Address d = a.getRoutingActivity().getDestinations(0);
        return d.getHost() + ":" + d.getPort();
    }

    @Test
    void tcpRuleRoutesTheHostAndPortToTheStubServerOnceItRuns() throws Exception {
        ProxyRoutingRuleTransportContributor c = contributor("tcp_transport");
        TcpTransport t = RecordingTest.transport("PROXY", "7000");
        assertEquals(ProxyUtils.buildCondition("10.1.2.3", 7000), c.getCondition(t, null));
        assertEquals(Proxy.ProxyType.TCP, c.getType(t));
        ActivityContributionResult r = c.getActivity(t);
        // No server has been prepared yet, so the result carries no activity and resolve has to be
        // called again later.
        assertNull(r.getActivity());
        TransportContext server = t.createTransportContext(TransportContext.Mode.ACCEPTOR);
        // The acceptor context exists but has not been prepared, so no server port is known yet
        // and resolving throws.
        assertEquals("Could not determine the port of the routing rule", assertThrows(ProxyRoutingRuleTransportContributor.ContributionException.class, r::resolve).getMessage());
        // Preparing binds the stub server, after which resolve routes to the loopback address and
        // the port it bound.
        server.prepare();
        assertEquals("127.0.0.1:" + t.getServerPort(), destination(r.resolve()));
        server.close();
    }

    @Test
    void tcpRuleRefusesAPortOutOfRange() throws Exception {
        // 70000 is above the largest TCP port, 65535, so building the condition throws instead of
        // returning one.
        TcpTransport t = RecordingTest.transport("PROXY", "70000");
        assertEquals("Invalid port: 70000", assertThrows(ProxyRoutingRuleTransportContributor.ContributionException.class,
                () -> contributor("tcp_transport").getCondition(t, null)).getMessage());
    }

    @Test
    void legacyRuleRoutesToTheHttpBindAddressAndTheTransportsPort() throws Exception {
        Transport t = new IPTransportTemplate().create(IPTransportTest.config("protocol", "TCP", "connection", "Client",
                "hostname", "10.1.2.3", "port", "7000"));
        // The property is set before the contributor reads it and cleared in finally, so later
        // tests see no bind address.
        System.setProperty("zaldarex.net.httpbind", "127.0.0.2");
        try {
            ProxyRoutingRuleTransportContributor c = contributor("tcpip_transport");
            assertEquals(ProxyUtils.buildCondition("10.1.2.3", 7000), c.getCondition(t, null));
            // The host comes from the system property and the port, 7000, comes from the
            // transport's own config.
            assertEquals("127.0.0.2:7000", destination(c.getActivity(t)));
        } finally {
            System.clearProperty("zaldarex.net.httpbind");
        }
    }
}
