/*
 * Checks that an SSL configuration provider is chosen by the class of the initial context factory,
 * and that the JNDI properties it returns reach the context that JMSResourceFactory builds. Icf,
 * Provider and Gui are the test's provider set. The only effect of Provider is to add
 * topic.secured, which the first test reads back through createDestination. The second test shows
 * that a factory name with no registered provider gets
 * UnsupportedSSLConfigurationProviderExtension.
 */
package com.talnoro.a3.jms.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagSupport;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Topic;

class SSLProviderRegistryTest {

    /** A context factory that the test provider is registered for. */
    public static class Icf extends ActiveMQInitialContextFactory {
    }

    /** Adds a JNDI name to the context, as a provider adds its SSL properties. */
    public static class Provider implements SSLConfigurationProvider {
        /**
         * Reads nothing, because the test needs no settings.
         */
        public void loadFromConfig(Config config) {
        }

        /**
         * The ActiveMQ context turns a topic.<name> property into a topic with that physical name,
         * so the JNDI name secured resolves to from.provider.
         */
        public Hashtable<String, Object> getJNDIContextProperties() {
            Hashtable<String, Object> p = new Hashtable<>();
            p.put("topic.secured", "from.provider");
            return p;
        }

        /**
         * Leaves the connection factory unchanged.
         */
        public void configureFactory(ConnectionFactory factory) {
        }

        public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        }
    }

    /** The provider's settings panel (the JMS transport pane builds one per provider). */
    public static class Gui extends SSLConfigurationGUI {
        public void saveToConfig(Config config) {
        }

        public void loadFromConfig(Config config) {
        }

        public void setTagSupport(TagSupport tagSupport) {
        }

        public void setListeners(ListenerFactory listeners) {
        }
    }

    @Test
    void providerIsChosenByContextFactoryAndAppliedToTheContext() throws Exception {
        Config c = new SimpleXMLConfig("transport");
        c.set("icf", Icf.class.getName());
        c.set("url", "vm://ssltest?broker.persistent=false&broker.useJmx=false");
        c.set("cf", "ConnectionFactory");
        // Icf is named as the context factory, so the lookup of secured gives the topic
        // from.provider only if the chosen provider's property was merged into the context.
        assertEquals("from.provider", ((Topic) new JMSResourceFactory(c).createDestination("secured", 0, false)).getTopicName());
    }

    @Test
    void otherContextFactoriesGetTheUnsupportedDefault() {
        assertInstanceOf(UnsupportedSSLConfigurationProviderExtension.class,
                new SSLConfigurationProviderExtensionRegistry().getProviderExtensionByContextFactory("other.Icf"));
    }
}
