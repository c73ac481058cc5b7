/*
 * Builds SIB destination URI strings of the form scheme, name, then an optional query of
 * topicSpace and busName. It can build them from a plain name plus a numeric type, or from an
 * existing JmsQueue or JmsTopic. Small helpers read queue names, topic names and topic spaces.
 * Topic names given as text are split into name and topic space by creating a topic through
 * JmsFactoryFactory, so the SIB API decides how a string such as a space-qualified topic is
 * parsed.
 */
package com.talnoro.a3.jms.sib;

import com.talnoro.utils.StringUtils;
import com.ibm.websphere.sib.api.jms.JmsFactoryFactory;
import com.ibm.websphere.sib.api.jms.JmsQueue;
import com.ibm.websphere.sib.api.jms.JmsTopic;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;

public class SIBusApiUtils {
    
    private static final String BUS_NAME_PARAMETER_NAME = "busName";
    private static final String WILDCARD_URI_SCHEME = "ALL://";
    private static final String TOPIC_URI_SCHEME = "topic://";
    private static final String TOPIC_SPACE_PARAMETER_NAME = "topicSpace";
    private static final String QUEUE_URI_SCHEME = "queue://";
    
    

    public static String createDestinationURI(String name, int type, String busName) throws JMSException {
        name = name.trim();
        StringBuilder sb = new StringBuilder();
        // LinkedHashMap keeps insertion order, so topicSpace, when present, always comes before
        // busName in the query.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        switch (type) {

        // wildcard
        case -1: {
            sb.append(WILDCARD_URI_SCHEME); 
            sb.append(name);
            break;
        }

        // queue
        case 0: {
            sb.append(QUEUE_URI_SCHEME);
            sb.append(name);
            break;
        }

        // topic
        case 1: {
            // The name is parsed twice, once for the topic and once for its space, and each call
            // creates a separate topic object.
            String topic = getTopicName(name);
            String topicSpace = getTopicSpace(name);
            if (!StringUtils.isBlankOrNull(topicSpace)) {
                properties.put(TOPIC_SPACE_PARAMETER_NAME, topicSpace);
            }
            sb.append(TOPIC_URI_SCHEME);
            sb.append(topic);
            break;
        }

        default: {
            throw new IllegalArgumentException("Unknown destination type : " + type); //$NON-NLS-1$
        }

        }

        // A blank or null bus name adds nothing; otherwise it is trimmed before use.
        if (!StringUtils.isBlankOrNull(busName)) {
            properties.put(BUS_NAME_PARAMETER_NAME, busName.trim());
        }

        if (!properties.isEmpty()) {
            sb.append("?"); //$NON-NLS-1$
            Iterator<Map.Entry<String, String>> propsIt = properties.entrySet().iterator();
            while (propsIt.hasNext()) {
                Map.Entry<String, String> property = propsIt.next();
                sb.append(property.getKey());
                sb.append("="); //$NON-NLS-1$
                sb.append(property.getValue());

                if (propsIt.hasNext()) {
                    sb.append("&"); //$NON-NLS-1$
                }
            }
        }

        return sb.toString();
    }
    


    /**
     * A non-blank busNameOverride is trimmed and replaces the destination's own bus name; the
     * destination's name is used as returned. Anything other than a JmsQueue or JmsTopic throws
     * IllegalArgumentException, and a null destination reaches destination.getClass() and throws
     * NullPointerException.
     */
    public static String createDestinationURI(Destination destination, String busNameOverride) throws JMSException {
        StringBuilder sb = new StringBuilder();
        Map<String, String> properties = new LinkedHashMap<String, String>();
        String busName = null;
        if (destination instanceof JmsQueue) {
            String queueName = ((JmsQueue) destination).getQueueName();
            busName = ((JmsQueue) destination).getBusName();
            sb.append(QUEUE_URI_SCHEME);
            sb.append(queueName);
        } else if (destination instanceof JmsTopic) {
            String topic = ((JmsTopic) destination).getTopicName();
            String topicSpace = ((JmsTopic) destination).getTopicSpace();
            busName = ((JmsTopic) destination).getBusName();
            if (!StringUtils.isBlankOrNull(topicSpace)) {
                properties.put(TOPIC_SPACE_PARAMETER_NAME, topicSpace);
            }
            sb.append(TOPIC_URI_SCHEME);
            sb.append(topic);
        } else {
            throw new IllegalArgumentException("Unknown destination type : " + destination.getClass());
        }

        if (!StringUtils.isBlankOrNull(busNameOverride)) {
            properties.put(BUS_NAME_PARAMETER_NAME, busNameOverride.trim());
        } else if (!StringUtils.isBlankOrNull(busName)) {
            properties.put(BUS_NAME_PARAMETER_NAME, busName);
        }

        if (!properties.isEmpty()) {
            sb.append("?"); //$NON-NLS-1$
            Iterator<Map.Entry<String, String>> propsIt = properties.entrySet().iterator();
            while (propsIt.hasNext()) {
                Map.Entry<String, String> property = propsIt.next();
                sb.append(property.getKey());
                sb.append("="); //$NON-NLS-1$
                sb.append(property.getValue());

                if (propsIt.hasNext()) {
                    sb.append("&"); //$NON-NLS-1$
                }
            }
        }

        return sb.toString();
    }

    public static boolean isTopic(Destination dest) {
        return dest instanceof JmsTopic;
    }

    public static boolean isQueue(Destination dest) {
        return dest instanceof JmsQueue;
    }

    /**
     * Each call asks JmsFactoryFactory for a new topic just to read back the parsed name.
     */
    public static String getTopicName(String name) throws JMSException {
        return JmsFactoryFactory.getInstance().createTopic(name).getTopicName();
    }

    public static String getTopicSpace(String name) throws JMSException {
        return JmsFactoryFactory.getInstance().createTopic(name).getTopicSpace();
    }

    /**
     * The cast is unchecked, so a non-JmsQueue argument throws ClassCastException; the topic
     * helpers below behave the same way for JmsTopic.
     */
    public static String getQueueName(Destination destination) throws JMSException {
        return ((JmsQueue) destination).getQueueName();
    }

    public static String getTopicName(Destination destination) throws JMSException {
        return ((JmsTopic) destination).getTopicName();
    }

    public static String getTopicSpace(Destination destination) throws JMSException {
        return ((JmsTopic) destination).getTopicSpace();
    }

}
