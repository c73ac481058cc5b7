/*
 * Stand-in for the WebSphere SIB JMS client's factory (com.ibm.websphere.sib.api.jms), which
 * can't be had. Topics are parsed from a name or a topic URI (topic://name?topicSpace=..&busName=..);
 * a connection factory keeps its settings, but no messaging engine runs here, so connecting fails
 * with the endpoints it was given.
 */
package com.ibm.websphere.sib.api.jms;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

public class JmsFactoryFactory {

    private static final JmsFactoryFactory INSTANCE = new JmsFactoryFactory();

    public static JmsFactoryFactory getInstance() {
        return INSTANCE;
    }

    public JmsTopic createTopic(String name) throws JMSException {
        Map<String, String> settings = new HashMap<>();
        String topic = name;
        if (name.startsWith("topic://")) {
            String[] parts = name.substring("topic://".length()).split("\\?", 2);
            topic = parts[0];
            for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
                String[] kv = pair.split("=", 2);
                settings.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        final String topicName = topic;
        final String topicSpace = settings.getOrDefault("topicSpace", "Default.Topic.Space");
        final String busName = settings.get("busName");
        return new JmsTopic() {
            public String getTopicName() {
                return topicName;
            }

            public String getTopicSpace() {
                return topicSpace;
            }

            public String getDestName() {
                return topicSpace;
            }

            public String getBusName() {
                return busName;
            }
        };
    }

    /** A factory whose setters keep their values by name (setBusName: "BusName") and whose getBusName reads one back. */
    public JmsConnectionFactory createConnectionFactory() throws JMSException {
        Map<String, Object> settings = new HashMap<>();
        return (JmsConnectionFactory) Proxy.newProxyInstance(JmsConnectionFactory.class.getClassLoader(), new Class<?>[] {JmsConnectionFactory.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("set")) {
                        settings.put(name.substring(3), args[0]);
                        return null;
                    }
                    if (name.equals("getBusName")) {
                        return settings.get("BusName");
                    }
                    if (name.startsWith("create")) {
                        throw new JMSException("No messaging engine of bus " + settings.get("BusName") + " answers at "
                                + settings.get("ProviderEndpoints") + ": no SIB messaging engine runs here");
                    }
                    return method.invoke(settings, args);
                });
    }
}
