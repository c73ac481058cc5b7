/*
 * Turns the JMS properties recorded on an observed resource and its invocations into display text,
 * an icon and a list of invocation fields for the observation summary UI. Resource-level text
 * comes from the connection factory and provider URL. Invocation text comes from the message type,
 * destination and reply settings. Each value is filled into a localized MessageFormat template
 * from GHMessages.
 */
package com.talnoro.jms.observation;

import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_CONNECTION_FACTORY;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_DESTINATION_JNDI_NAME;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_DIRECTION_PUBLISH;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_DIRECTION_SUBSCRIBE;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_MESSAGE_TYPE;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_PROVIDER_URL;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_REPLY_DESTINATION;
import static com.talnoro.jms.observation.JMSObservationConstants.PROPERTY_TEMPORARY_REPLY_DESTINATION;

import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class JMSDetailsRenderer extends AbstractDetailsRenderer {

    @Override
    public String getResourceType() {
        // This namespace prefixes every property key in JMSObservationConstants, so the resource
        // type and the keys read from resources belong together.
        return "http://jazz.net/ns/qm/rtcp/intercept/jms#";
    }

    @Override
    protected String getMessage(ObservationResource resource) {
        // Values are cast to String, and MessageFormat renders a missing (null) value as the text
        // "null" rather than failing.
        String connectionFactory = (String) resource.get(PROPERTY_CONNECTION_FACTORY);
        String providerURL = (String) resource.get(PROPERTY_PROVIDER_URL);

        // The arguments are passed factory first, then URL. getDescriptionForResource passes the
        // same pair in the same order to a different template.
        return MessageFormat.format(GHMessages.JMSDetailsRenderer_mainDescription, connectionFactory, providerURL);
    }

    @Override
    public String getDescriptionForResource(ObservationResource resource) {
        String connectionFactory = (String) resource.get(PROPERTY_CONNECTION_FACTORY);
        String providerURL = (String) resource.get(PROPERTY_PROVIDER_URL);

        return MessageFormat.format(GHMessages.JMSDetailsRenderer_resourceDescription, connectionFactory, providerURL);
    }

    @Override
    public String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation) {
        String messageType = getMessageTypeDisplayString((String) invocation.get(PROPERTY_MESSAGE_TYPE));
        String dest = (String) invocation.get(PROPERTY_DESTINATION_JNDI_NAME);
        // Only the exact string "true" sets the flag. Null, "TRUE" or a Boolean value all read as
        // false, because equals is called on the literal.
        boolean tempReplyDest = "true".equals(invocation.get(PROPERTY_TEMPORARY_REPLY_DESTINATION));
        String replyDest = (String) invocation.get(PROPERTY_REPLY_DESTINATION);
        String direction = null;

        // A temporary reply destination takes precedence over a named one: when both are present,
        // the temp-reply templates are used and the reply name is not shown.
        if (tempReplyDest) {
            if (PROPERTY_DIRECTION_PUBLISH.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationPubTempReply, messageType, dest);
            } else if (PROPERTY_DIRECTION_SUBSCRIBE.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationSubTempReply, messageType, dest);
            } else {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationTempReply, messageType, dest);
            }
        } else if (replyDest != null && !replyDest.isEmpty()) {
            if (PROPERTY_DIRECTION_PUBLISH.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationPubWithReply, messageType, dest);
            } else if (PROPERTY_DIRECTION_SUBSCRIBE.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationSubWithReply, messageType, dest);
            } else {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationReply, messageType, dest, replyDest);
            }
        } else {
            if (PROPERTY_DIRECTION_PUBLISH.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationPub, messageType, dest);
            } else if (PROPERTY_DIRECTION_SUBSCRIBE.equalsIgnoreCase(direction)) {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationSub, messageType, dest);
            } else {
                return MessageFormat.format(GHMessages.JMSDetailsRenderer_invocationNoReply, messageType, dest);
            }
        }
    }

    @Override
    public ImageIcon getIcon() {
        return GeneralGUIUtils.getIcon("com.talnoro.jms", "com/talnoro/jms/32x32_jms.png");
    }

    @Override
    protected List<PairValue<String, String>> getDisplayedInvocationFields() {
        List<PairValue<String, String>> fields = new ArrayList<>();
        // Pairs the localized destination label with the invocation property key that holds the
        // destination JNDI name; the returned list holds only this one field.
        PairValue<String, String> field = PairValue.of(GHMessages.JMSDetailsRenderer_destination, PROPERTY_DESTINATION_JNDI_NAME);
        fields.add(field);
        return fields;
    }

    /**
     * Maps fully qualified javax.jms interface names to localized labels by exact match. For
     * example, "javax.jms.TextMessage" gives the text-message label, while null, a provider
     * implementation class name or a differently cased name gives the unknown label.
     */
    private String getMessageTypeDisplayString(String messageType) {
        if ("javax.jms.TextMessage".equals(messageType)) {
            return GHMessages.JMSDetailsRenderer_textMessage;
        } else if ("javax.jms.BytesMessage".equals(messageType)) {
            return GHMessages.JMSDetailsRenderer_bytesMessage;
        } else if ("javax.jms.MapMessage".equals(messageType)) {
            return GHMessages.JMSDetailsRenderer_mapMessage;
        } else if ("javax.jms.ObjectMessage".equals(messageType)) {
            return GHMessages.JMSDetailsRenderer_objectMessage;
        } else if ("javax.jms.StreamMessage".equals(messageType)) {
            return GHMessages.JMSDetailsRenderer_streamMessage;
        } else {
            return GHMessages.JMSDetailsRenderer_unknownMessage;
        }
    }

}
