/*
 * Finds the proxy routing-rule contributor registered for "ims_connect_transport". It checks the
 * conditions that contributor builds for an IMSConnectTransport and where it routes matching
 * traffic. Expected conditions are built with the two helpers, and assertEquals compares them with
 * the contributor's output by value.
 */
package com.talnoro.a3.ibm.ims.connect;

import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.ipsocket.utils.ProxyUtils;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.zaldarex.vie.comms.proxy.Proxy;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class IMSConnectRoutingRuleTest {

    static Proxy.Condition property(String name, String value) {
        return Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.CONNECTION_PROPERTY).setPropertyName(name).setStringCondition(value).build();
    }

    static Proxy.Condition and(Proxy.Condition a, Proxy.Condition b) {
        return Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.AND).setFirstCondition(a).setSecondCondition(b).build();
    }

    @Test
    void conditionFromHeaderFilterAndRouteToTheStubServer() throws Exception {
        // If no element matches, c stays null and the test fails at the first getCondition call;
        // if several match, the last one wins.
        ProxyRoutingRuleTransportContributor c = null;
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.a3.proxyRoutingRuleContributors")) {
            if ("ims_connect_transport".equals(e.getAttribute("transportType"))) {
                c = (ProxyRoutingRuleTransportContributor) e.createExecutableExtension("class");
            }
        }
        IMSConnectTransport t = new IMSConnectTransport(IMSConnectTransportTest.config("10.1.2.3", 47123));
        Proxy.Condition host = ProxyUtils.buildCondition("10.1.2.3", 47123);
        // Without a subscriber config, the condition is the host-and-port match ANDed with a
        // MessageType property of "2".
        assertEquals(and(host, property("MessageType", "2")), c.getCondition(t, null));
        Config sub = new SimpleXMLConfig();
        sub.set("MessageType", "Type-1");
        sub.set("ClientId", "HWS00001");
        sub.set("TranCode", "T1");
        // With a config, "Type-1" becomes a MessageType property of "1" and TranCode adds an outer
        // AND. ClientId is set but adds no condition.
        assertEquals(and(and(host, property("MessageType", "1")), property("TranCode", "T1")), c.getCondition(t, sub));
        // The bind-address system property sets the destination host, while the port comes from
        // the transport's stub server. The property is cleared in finally so other tests see the
        // default.
        System.setProperty("com.ibm.rational.rit.icon.server.bindaddress", "127.0.0.2");
        try {
            Proxy.Address to = c.getActivity(t).getActivity().getRoutingActivity().getDestinations(0);
            assertEquals("127.0.0.2:" + t.getStubServerPort(), to.getHost() + ":" + to.getPort());
        } finally {
            System.clearProperty("com.ibm.rational.rit.icon.server.bindaddress");
            t.delete();
        }
    }
}
