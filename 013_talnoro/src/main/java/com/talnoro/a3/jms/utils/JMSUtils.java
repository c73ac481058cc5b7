/*
 * Collects static helpers for the JMS transport. They turn JMSExceptions into readable text or
 * GHExceptions, move headers, message properties and message type between a header Message and a
 * JMSMessageWrapper, encrypt passwords that contain no tags, and classify messages as request or
 * publish. createJMSMessageWrapper and populateJMSMessageHeader are mirror images over the same
 * three fields: jmsHeaderFields, messageProperties and MessageType. Both direction-type overloads
 * reduce to one check of the reply destination, so native JMS messages and A3Messages are
 * classified by the same rule.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.gui.JMSMessageWrapper;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.throwable.GHException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;

public class JMSUtils {

    /**
     * Creates an editable combobox for the message types in the project,
     * restricted to a type
     * @param templateType
     *                the message type
     * @return the combobox
     */
    public static MessageTypeComboBox createComboBox(String templateType) {
        // The choices the combo box offers come from the model JMSMessageTypeModel builds for
        // templateType.
        return new MessageTypeComboBox(JMSMessageTypeModel.createModel(templateType));
    }

    /**
     * Convert JMS Exception to GHException
     *
     * @param jmse
     * @param additionalMessage
     * @return
     */
    public static GHException convertJMSException(JMSException jmse, String additionalMessage) {
        // Only the formatted text reaches the GHException; the JMSException is not attached as its
        // cause, so its stack trace is not carried along.
        String buf = JMSUtils.JMSExceptionToString(jmse, additionalMessage);
        return new GHException(buf.toString());
    }

    public static String JMSExceptionToString(JMSException jmse) {
        return JMSExceptionToString(jmse, null);
    }

    /**
     * Construct a string from the JMS exception thrown
     *
     * @param jmse
     *            - the exception
     * @param additionalMessage
     *            - An additonal String (can be null)
     * @return
     */
    public static String JMSExceptionToString(JMSException jmse, String additionalMessage) {
        StringBuffer buf = new StringBuffer(128);

        if (additionalMessage != null) {
            // The caller's context goes first, on its own line. With additionalMessage "Send
            // failed", error code 42 and message "Queue full", the result is "Send failed", a line
            // separator, then "JMSException: 42 Queue full".
            buf.append(additionalMessage).append(System.getProperty("line.separator"));
        }

        buf.append("JMSException: ").append(jmse.getErrorCode()).append(" ").append(jmse.getMessage());

        // The linked exception's message is added on a further line only when one is set. A null
        // error code or message is appended by StringBuffer as the text null.
        Exception e = jmse.getLinkedException();
        if (e != null) {
            buf.append(System.getProperty("line.separator"));
            buf.append("Linked Exception: ").append(e.getMessage());
        }

        return buf.toString();
    }

    /**
     * Creates a {@link JMSMessageWrapper} containing a {@link JMSMessageHeaders} and a list
     * of {@link MessageProperty}s based on the provided headerMessage
     *
     * @param headerMessage
     * @param propsFromTransport
     * @return {@link JMSMessageWrapper}
     */
    public static JMSMessageWrapper createJMSMessageWrapper(final Message headerMessage, MessageProperty[] propsFromTransport) {
        final JMSMessageWrapper wrapper = new JMSMessageWrapper();

        final MessageField jmsHeaders = headerMessage.get("jmsHeaderFields");

        // Each of these cases falls back to empty default headers, so the wrapper always gets a
        // non-null header object: no header field, a field that does not hold a nested message, or
        // a nested message the JMSMessageHeaders constructor rejects with GHException.
        if (jmsHeaders == null || !jmsHeaders.containsMessage()) {
            wrapper.setJmsMessageHeaders(new JMSMessageHeaders());
        }
        else {
            try {
                wrapper.setJmsMessageHeaders(new JMSMessageHeaders((Message) jmsHeaders.getValue()));
            } catch (final GHException e) {
                wrapper.setJmsMessageHeaders(new JMSMessageHeaders());
            }
        }

        final MessageField messageProperties = headerMessage.get("messageProperties");
        // Properties stored in the message take precedence. The transport's properties are used
        // only when the message has no nested messageProperties, and they may themselves be null.
        if (messageProperties == null || !messageProperties.containsMessage()) {
            wrapper.setMessageProperties(propsFromTransport);
        }
        else {
            wrapper.setMessageProperties(MessageProperty.getMessageProperties((Message) messageProperties.getValue()));
        }

        final MessageField messageType = headerMessage.get("MessageType");
        // When there is no MessageType field, the wrapper's type is left as constructed. When the
        // field is present, its value must be a String or the cast fails.
        if (messageType != null) {
            wrapper.setMessageType((String) messageType.getValue());
        }
        return wrapper;
    }

    /**
     * Populates the provided <code>message</code> with <code>jmsMessageHeaders</code> stored in a inner {@link Message}
     * as well as <code>messageProperties</code> stored as a inner {@link Message} as well. Also stores a
     * <code>messageType</code>
     *
     * @param message
     *            Mutable {@link Message} to be populated
     * @param jmsMessageHeaders
     *            {@link JMSMessageHeaders} to store inside the provided <code>message</code>
     * @param messageProperties
     *            {@link MessageProperty}[] to store inside the provided <code>message</code>
     * @param messageType
     *            Message Type to store inside the provided <code>message</code>
     * @param useQueueInitialContextDestinations
     *            Passed on when the headers are written into the inner {@link Message}
     */
    public static void populateJMSMessageHeader(final Message message, final JMSMessageHeaders jmsMessageHeaders, final MessageProperty[] messageProperties,
            final String messageType, final boolean useQueueInitialContextDestinations) {

        // An existing header field is refilled in place only when headers are supplied and the
        // field holds a nested message; an existing field of any other kind is left untouched. A
        // missing field is always created and added, holding an empty message when
        // jmsMessageHeaders is null.
        MessageField jmsHeaderFields = message.get("jmsHeaderFields");
        if (jmsHeaderFields != null) {
            if (jmsMessageHeaders != null && jmsHeaderFields.containsMessage()) {
                jmsMessageHeaders.getMessage((Message) jmsHeaderFields.getValue(), useQueueInitialContextDestinations);
            }
        }
        else {
            jmsHeaderFields = new MessageField();
            jmsHeaderFields.setName("jmsHeaderFields");
            final DefaultMessage headerValue = new DefaultMessage();
            if (jmsMessageHeaders != null) {
                jmsMessageHeaders.getMessage(headerValue, useQueueInitialContextDestinations);
            }
            jmsHeaderFields.setValue(headerValue, NativeTypes.MESSAGE.getType());
            message.add(jmsHeaderFields);
        }

        // This follows the same rule as the header field: refill an existing nested message, or
        // add a new field whose message is empty when no properties are given.
        MessageField propsHeaderFields = message.get("messageProperties");
        if (propsHeaderFields != null) {
            if (messageProperties != null && propsHeaderFields.containsMessage()) {
                MessageProperty.serialiseMessageProperties((Message) propsHeaderFields.getValue(), messageProperties);
            }
        }
        else {
            propsHeaderFields = new MessageField();
            propsHeaderFields.setName("messageProperties");
            final DefaultMessage propsMsg = new DefaultMessage();
            if (messageProperties != null) {
                MessageProperty.serialiseMessageProperties(propsMsg, messageProperties);
            }
            propsHeaderFields.setValue(propsMsg, NativeTypes.MESSAGE.getType());
            message.add(propsHeaderFields);
        }

        // MessageType is always written, replacing any earlier value, even when messageType is
        // null.
        MessageField messageTypeField = message.get("MessageType");
        if (messageTypeField != null) {
            messageTypeField.setValue(messageType);
        }
        else {
            messageTypeField = new MessageField();
            messageTypeField.setName("MessageType");
            messageTypeField.setValue(messageType);
            message.add(messageTypeField);
        }
    }

    /**
     * Encrypt the given password
     *
     * @param password
     *            The password to encrypt
     * @return The encrypted password
     */
    public static String getEncryptedPassword(final String password) {
        String pass = password;
        // A password that contains tags is returned as given, without encryption.
        if (!TagUtils.containsTags(new String[]{password})) {
            // Any Throwable raised while encrypting is caught and ignored, so the caller gets the
            // unencrypted input back rather than an exception.
            try {
                Password passObj = new Password();
                passObj.setPassword(password);
                pass = passObj.getEncryptedPassword();
            } catch (Throwable e) {
            }
        }
        return pass;
    }

    /**
     * Resolves the DirectionType of an JMS Message based on its headers.
     *
     * @param message
     *            JMS Message to resolve the DirectionType for
     * @param typeResolver
     *            Used to determine the DirectionType
     *
     * @return {@link DirectionType#REQUEST} if the message has a replyTo header that is a temporary queue or a
     *         temporary topic, {@link DirectionType#PUBLISH} otherwise
     */
    public static DirectionType getDirectionTypeFromMessage(final javax.jms.Message message, final IDestinationTypeResolver typeResolver) {
        Destination replyTo;
        try {
            replyTo = message.getJMSReplyTo();
        } catch (final JMSException e) {
            // A reply-to header that cannot be read is logged at WARNING and reported as UNKNOWN
            // rather than as request or publish.
            Logger.getLogger(JMSUtils.class.getName()).log(Level.WARNING, null, e);
            return DirectionType.UNKNOWN;
        }

        return getOutboundDirectionType(replyTo, typeResolver);
    }

    /**
     * Resolves the DirectionType of an A3Messsage based on its headers.
     *
     * @param message
     *            {@link A3Message} message to resolve the DirectionType for
     * @param typeResolver
     *            Used to determine the DirectionType
     *
     * @return {@link DirectionType#REQUEST} if the message has a replyTo header that is a temporary queue or a
     *         temporary topic, {@link DirectionType#PUBLISH} otherwise
     */
    public static DirectionType getDirectionTypeFromMessage(final A3Message message, final IDestinationTypeResolver typeResolver) {
        // The A3Message form keeps the reply destination in the replyDestination property; any
        // other kind of object stored there makes the cast fail.
        Destination replyTo = (Destination) message.getProperty("replyDestination");
        return getOutboundDirectionType(replyTo, typeResolver);
    }

    private static DirectionType getOutboundDirectionType(final Destination replyTo, final IDestinationTypeResolver typeResolver) {


        // A reply-to the resolver reports as a temporary queue or temporary topic makes the
        // message REQUEST. Every other destination gives PUBLISH.
        boolean isTemp = typeResolver.isTemporaryQueue(replyTo) || typeResolver.isTemporaryTopic(replyTo);
        return isTemp ? DirectionType.REQUEST : DirectionType.PUBLISH;
    }

}
