/*
 * Tests the JMS observation modeller on one observed resource that has a provider URL, a context
 * factory, a connection factory, one JNDI credential record and three text-message invocations
 * made by invocation(). The modeller first accepts the resource. Then build yields a transport
 * config and one operation per destination. The test reads the transport settings and checks,
 * through the destination matcher, that the jms/quotes operation's producer header matches only
 * its own destination. It then runs preProcess to see which invocation gets paired with a reply,
 * and checks the renderer's description of the temporary-reply invocation.
 */
package com.talnoro.jms.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.observation.model.Credentials;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.model.PreProcessingData;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.jms.applicationmodel.compare.JMSDestinationOperationMatcher;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Observed JMS traffic becomes a JMS 1.1 transport and its operations; requests are paired with the invocations carrying their replies. */
class JMSObservationModellerTest {

    /**
     * Builds the property map of an observed text message. The temporary flag is stored as the
     * string "true" or "false". The reply destination is put only when reply is non-null, so a
     * null reply leaves the key absent rather than mapped to null.
     */
    static ObservationResourceInvocation invocation(String dest, String reply, boolean temporary) {
        Map<String, Object> p = new HashMap<>();
        p.put(JMSObservationConstants.PROPERTY_DESTINATION_JNDI_NAME, dest);
        p.put(JMSObservationConstants.PROPERTY_MESSAGE_TYPE, "javax.jms.TextMessage");
        p.put(JMSObservationConstants.PROPERTY_TEMPORARY_REPLY_DESTINATION, String.valueOf(temporary));
        if (reply != null) {
            p.put(JMSObservationConstants.PROPERTY_REPLY_DESTINATION, reply);
        }
        return new ObservationResourceInvocation(p, true);
    }

    @Test
    void observedResourceIsModelledAndRepliesArePaired() throws Exception {
        ObservationResource r = new ObservationResource(Map.of(
                JMSObservationConstants.PROPERTY_INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory",
                JMSObservationConstants.PROPERTY_PROVIDER_URL, "tcp://broker:61616",
                JMSObservationConstants.PROPERTY_CONNECTION_FACTORY, "ConnectionFactory"));
        // One credential identity, used for "jndi" with a count of 3; the transport's JNDIIdentity
        // is expected to come from it.
        r.getCredentialsData().put(new Credentials("id-jndi"), new Credentials.Usage(Set.of("jndi"), 3));
        ObservationResourceInvocation orders = invocation("jms/orders", null, true);
        ObservationResourceInvocation prices = invocation("jms/prices", null, false);
        ObservationResourceInvocation quotes = invocation("jms/quotes", "jms/prices", false);
        // Three distinct destinations: orders replies to a temporary destination, prices has no
        // reply, quotes replies to jms/prices. They give the three operations counted below.
        r.getInvocations().addAll(List.of(orders, prices, quotes));

        JMSObservationModeller m = new JMSObservationModeller();
        assertTrue(m.canWorkWithResource(r));
        m.build(r, "observed");
        // Only the first physical resource is read; the second element of its pair is the
        // transport Config.
        Config transport = m.getPhysicalResources().values().iterator().next().getSecond();
        assertEquals("tcp://broker:61616", transport.getString("url"));
        assertEquals("SIFT_AND_PASS_THROUGH", transport.getString("stubMode"));
        assertEquals("PROXY", transport.getString("recordingMode"));
        assertEquals("id-jndi", transport.getString("JNDIIdentity"));
        // JNDI credentials were seen, connection credentials not: they are not the same
        assertEquals("usernamePassword", transport.getString("connectionCredentialsType"));
        assertEquals("false", transport.getString("ReuseJNDIAuthentication"));
        assertEquals(3, m.getOperations().size());

        // the operation made for jms/quotes matches what was observed there, and not another destination
        MessagingOperationDefinition op = m.getOperations().get("logical:tcp://broker:61616 ConnectionFactory/jms_quotes");
        // The header of test endpoint setter 0 is wrapped as a producer endpoint so the matcher
        // can compare it with an invocation's properties.
        MEPProperties.EndpointGetter producer = new MEPProperties.EndpointGetter("t",
                (MessageFieldNode) op.getProperties().getTestEndpointSetter(0).getHeader(), null);
        JMSDestinationOperationMatcher matcher = new JMSDestinationOperationMatcher();
        assertTrue(matcher.matchesProducerEndpoint(producer, m.convertInvocationToMatcherProperties(r, quotes)));
        assertFalse(matcher.matchesProducerEndpoint(producer, m.convertInvocationToMatcherProperties(r, prices)));

        // jms/prices has no reply destination, and jms/quotes names it as its reply destination
        List<PreProcessingData> pairs = ((JMSReplyDestModellerWizardPage) m.preProcess(List.of(r))).getData();
        assertEquals(1, pairs.size());
        assertSame(prices, pairs.get(0).getInvocation());
        assertSame(quotes, pairs.get(0).getReplyInvocation().getSecond());
        // The description is built from the message type, the destination and whether the reply
        // destination is temporary.
        assertEquals("Text message sent to jms/orders, reply to a temporary destination", new JMSDetailsRendererFactory().getRenderer().getDescriptionForInvocation(r, orders));
    }
}
