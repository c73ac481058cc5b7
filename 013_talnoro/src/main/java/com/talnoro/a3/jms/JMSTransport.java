/*
 * Implements a JMS-backed transport that publishes messages, sends requests and replies, receives
 * on demand, keeps long-lived listeners and records topic traffic for monitors. Outgoing calls
 * build a JMSMessageWrapper from the A3 header, resolve a cached Destination, borrow a sender from
 * the lazily built JMSTransportContext pools and write the resulting message ID back into the
 * header. Replies reach requesters either through per-request destination listeners or through one
 * shared temporary reply destination whose consumer dispatches on correlation ID. In
 * sift-and-pass-through stubbing mode, intercepted messages carry an EventController that replies,
 * pass-through and stub completion release instead of sending over JMS. A
 * javax.jms.IllegalStateException or a connection failure triggers reset(), which tears down
 * listeners, caches and pools so later calls rebuild them.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.NoResponseActionTransportListener;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.StubPortConfigurationMessageProvider;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.a3utils.ExternalProxySources;
import com.talnoro.a3.a3utils.ExternalProxyUser;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.a3utils.configurator.UserLibsPublishFilter;
import com.talnoro.a3.a3utils.configurator.UserLibsPublishFilterProvider;
import com.talnoro.a3.jms.gui.JMSMessageWrapper;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.IjmsDestinationListener;
import com.talnoro.a3.jms.utils.IjmsDestinationReceiver;
import com.talnoro.a3.jms.utils.IjmsDestinationRequestor;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSConfigSettings;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSMessageListener;
import com.talnoro.a3.jms.utils.JMSMonitor;
import com.talnoro.a3.jms.utils.JMSQueueBrowser;
import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.utils.JMSStubbingMode;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.a3.jms.utils.PollingMessageConsumer;
import com.talnoro.a3.jms.utils.SessionObjectFactory;
import com.talnoro.a3.jms.weblogic.WebLogicResourceFactory;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jms.monitoring.JmsEventSupport;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.javaagent.ext.jms.shared.JmsConditions;

import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

/**
 * JMS implementation of the A3 transport.
 */
public abstract class JMSTransport<T extends JMSResourceFactory>
        extends DefaultTransport
                implements MessageListener,
                           TransportAuthenticationManager,
                           JMSMessageFormatterContext,
                           MonitorableEventSource,
                           Supervisor,
                           ExternalProxyUser,
                           StubPortProvider,
                           StubPortConfigurationMessageProvider,
                           UserLibsPublishFilterProvider {

    /**
     * Monitor ID under which startSession registers its listener with the event source; the stop
     * Runnable removes the monitor by the same ID.
     */
    private static final String JMS_ID = "JMS_ID";

    /**
     * Set only by the constructor when the caching system property is present; when true,
     * temporary reply destinations are recycled through the free list instead of being deleted.
     */
    private boolean m_useTempDestCaching = false;
    /**
     * Stack of released temporary destinations, created only when caching is on and guarded by its
     * own monitor; it stays null otherwise, so every access is behind the caching flag.
     */
    private ArrayList<Destination> m_freeTempDestinations;

    /**
     * Hands out a temporary destination for a single request. With caching on, the last
     * destination released is reused first (LIFO), and a new one is created by the sender only
     * when the stack is empty; without caching, each call creates a fresh one. Callers give it
     * back through X_deleteTemporaryDestination, normally when the reply listener is removed.
     */
    private Destination X_getTemporaryDestination(IjmsDestinationSender sender) throws JMSException {
        if (m_useTempDestCaching) {
            synchronized (m_freeTempDestinations) {
                if (m_freeTempDestinations.size() != 0) {
                    // reuse the most recently freed destination
                    Destination ret = (Destination)m_freeTempDestinations.remove(m_freeTempDestinations.size() - 1);
                    return ret;
                } else {
                    Destination ret =  (Destination)sender.createTemporaryDestination(getJMSResourceFactory());
                    return ret;
                }
            }
        } else {
            return sender.createTemporaryDestination(getJMSResourceFactory());
        }
    }

    /**
     * Releases a destination obtained from X_getTemporaryDestination. Null and non-temporary
     * destinations are ignored, so it can be called on any listener's destination. With caching
     * on, the destination is pushed back for reuse; otherwise it is deleted, with the instanceof
     * checks guarding the cast when the factory's type test and the object's class disagree.
     */
    private void X_deleteTemporaryDestination(Destination d) throws JMSException {

        if (d == null) {
            return;
        }
        if (getJMSResourceFactory().isTemporaryQueue(d) || getJMSResourceFactory().isTemporaryTopic(d)) {
            if (m_useTempDestCaching) {
                synchronized (m_freeTempDestinations) {
                    m_freeTempDestinations.add(d);
                }
            } else {
                if (getJMSResourceFactory().isTemporaryQueue(d) && d instanceof TemporaryQueue) {
                    ((TemporaryQueue) d).delete();
                } else if (getJMSResourceFactory().isTemporaryTopic(d) && d instanceof TemporaryTopic) {
                    ((TemporaryTopic) d).delete();
                }
            }
        } else {
            // not a temporary destination - do nothing
        }
    }

    /**
     * Creates the transport from the given configuration.
     *
     */
    public JMSTransport(Config config) {
        // Runs before the caching flag is read, so the reset() inside setJMSResourceFactory always
        // sees caching off and never touches the still-null free list.
        restoreState(config);
        // Only the presence of the property matters; any value, even an empty one, enables
        // caching.
        if (System.getProperty("gh.jms.useTempDestCaching") != null) {
            System.out.println(getDisplayName() + " Using Temporary Destination caching");
            m_useTempDestCaching = true;
            m_freeTempDestinations = new ArrayList<Destination>();
        }
    }

    @Override
    public void finishUpStub(CallingContext transportContext, A3Message message, MessageFormatter formatter) throws GHException {

        // Gives back control of a message intercepted in sift-and-pass-through mode, if one is
        // attached, before the default stub completion runs; messages without a controller skip
        // this step.
        EventController control = getController(message);
        if (control != null) {
            control.release();
        }

        super.finishUpStub(transportContext, message, formatter);
    }

    /**
     * Public entry point that discards all listeners, cached destinations, pools and the shared
     * reply destination through reset().
     */
    public void reinitialise() {
        reset();
    }

    @Override
    public UserLibsPublishFilter getPluginFilter() {
        // Filter used when publishing user libraries: jars under a root directory named exactly
        // "WAS" are excluded unless the factory's isResourceInWebSphereAppServer check passes;
        // every other directory is kept.
        return new UserLibsPublishFilter() {
            @Override
            public boolean exclude(final String jarsRootDirectoryName, final String providerId) {
                if ("WAS".equals(jarsRootDirectoryName) && ! getJMSResourceFactory().isResourceInWebSphereAppServer()) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public boolean messageListenersAreEqual(
                                            TransportContext context1,
                                            Config listenerConfig1,
                                            TransportContext context2,
                                            Config listenerConfig2) {
        // Two listener configurations count as the same listener only when destination name,
        // destination type and message selector all match; durable subscription settings play no
        // part in the comparison.
        JMSConfigSettings      s1    =    new JMSConfigSettings(listenerConfig1);
        JMSConfigSettings      s2    =    new JMSConfigSettings(listenerConfig2);

        if ((s1.getDestinationName      ().equals(s2.getDestinationName      ())) &&
                (s1.getDestinationType      ()       == (s2.getDestinationType      ())) &&
                (s1.getMessageSelector      ().equals(s2.getMessageSelector      ()))) {
            return true;
        }

        return false;
    }

    @Override
    public void addMessageListener(CallingContext context,
                                   TransportListener clientListener,
                                   Config config,
                                   MessageFormatter formatter) throws GHException {

        // Passing a null destination makes the protected overload resolve the destination from the
        // settings.
        JMSConfigSettings      settings     =    new JMSConfigSettings(config);

        addMessageListener(clientListener, settings, null);
    }

    /**
     * Shared by the public overload and by monitors; a non-null destination overrides the one
     * named in the settings, which lets addMonitorListener reuse a destination it has already
     * resolved and checked.
     */
    protected void addMessageListener(TransportListener clientListener, JMSConfigSettings settings, Destination destination) throws GHException {

        if (clientListener == null) {
            throw new IllegalArgumentException(GHMessages.JMSTransport_cannotCallAddMsgListenerException);
        }

        try {
            // The destination listener is created, registered in m_listeners and started in one
            // step, so a failure here leaves nothing registered.
            X_addMessageListener(destination == null ? createDestination(settings) : destination,
                                 settings,
                                 clientListener,
                                 getJMSDecompiler(settings));
        } catch (javax.jms.IllegalStateException jmsIse) {

            //---------------------------------------
            // In the event that one of the connections
            // to the JMS provider is closed, reset the
            // transport to force all JMS connections
            // to be recreated.
            //--------------------------------------
            reset();
            throw new GHException(GHMessages.JMSTransport_errorCreatingListenerException1, jmsIse);
        } catch (JMSException jmse) {

            // Other JMS failures keep the connections and append the provider's message to the
            // error text.
            throw new GHException(GHMessages.JMSTransport_errorCreatingListenerException2 + jmse.getMessage(), jmse);
        }
    }

    protected JMSMessageDecompiler getJMSDecompiler(JMSConfigSettings settings) {
        return m_dynamicCompiler;
    }

    /**
     * Sets the JMS Decompiler to use with JMSMessageListeners
     * @param decompiler The non-null decompiler to use with listeners
     */
    public void setJMSDecompiler(JMSMessageDecompiler decompiler) {
        m_dynamicCompiler = decompiler;
    }

    @Override
    public final void removeMessageListener(CallingContext context, TransportListener clientListener) throws GHException {
        // Correlation-ID registrations are checked first; a listener found there is dropped from
        // both correlation maps and the method returns without looking for destination listeners.
        if (X_removeCorrelationIdListener(clientListener)) {
            return;
        } else {
            // Otherwise every destination listener whose client listener is this exact object is
            // closed and its temporary destination released; a listener with no registrations
            // leaves nothing to do.
            IjmsDestinationListener[] listeners = X_getDestinationListeners(clientListener);
            for (IjmsDestinationListener l : listeners) {
                removeListener(l);
            }
        }
    }

    /**
     * Closes every destination listener, used by reset(); a failure on one listener is logged at
     * INFO level and the rest are still closed.
     */
    private void removeAllListeners() {

        IjmsDestinationListener[] listeners;
        // Copies the list under its lock because removeListener modifies m_listeners and the copy
        // keeps the loop independent of those removals.
        synchronized(m_listeners) {
            listeners = new IjmsDestinationListener[m_listeners.size()];
            m_listeners.toArray(listeners);
        }

        for (IjmsDestinationListener l : listeners) {
            try {
                removeListener(l);
            } catch (GHException e) {
                Logger logger = Logger.getLogger(getClass().getName());
                logger.log(Level.INFO, e.getMessage(), e);
                // ignore - give up on it
            }
        }
    }

    /**
     * Closes the listener, then releases its destination, which deletes or recycles a temporary
     * reply destination and ignores ordinary ones. The finally block drops the listener from
     * m_listeners even when close or delete throws, so a broken listener is not retried on the
     * next reset.
     */
    private void removeListener(IjmsDestinationListener l) throws GHException {
        if (l != null) {
            try {
                l.close();
                X_deleteTemporaryDestination(l.getDestination());
            } catch (JMSException jmse) {
                throw new GHException(GHMessages.JMSTransport_couldNotRemoveListenerException, jmse);
            } finally {
                m_listeners.remove(l);
            }
        }
    }

    /**
     * Counts only destination listeners; correlation-ID registrations on the shared reply
     * destination are not included.
     */
    public int getListenerCount() {
        return m_listeners != null ? m_listeners.size() : 0;
    }

    public boolean publish(CallingContext   context,
                           A3Message           message,
                           MessageFormatter    formatter,
                           A3Message        trigger     ) throws GHException {

        // The wrapper carries the JMS header values, message type and properties taken from the A3
        // header plus the factory's configured message properties.
        JMSMessageWrapper wrapper = JMSUtils.createJMSMessageWrapper(message.getHeader(), getJMSResourceFactory().getMessageProperties());

        try {
            // Destination name and type come from the message header; createDestination returns
            // the cached instance when one of a matching type exists.
            Destination d = createDestination(wrapper.getJmsMessageHeaders().getDestinationName(),
                                              wrapper.getJmsMessageHeaders().getDestinationTypeInt());

            if (!X_publish(context, d, wrapper, message, null, trigger)) {
                return false;
            }

            // Copies the ID assigned by the sender into the A3 header so callers can read the
            // JMSMessageID of what was sent.
            X_updateMessageHeader(message.getHeader(), wrapper);

            return true;

        } catch (javax.jms.IllegalStateException ise) {
            // As with listeners, a closed connection resets the transport so the next call
            // rebuilds its JMS resources.
            reset();

            throw new GHException(GHMessages.JMSTransport_couldNotPublishMsgException1, ise);
        } catch (JMSException jmse) {
            throw new GHException(GHMessages.JMSTransport_couldNotPublishMsgException2, jmse);
        }
    }

    @Override
    public boolean sendRequest(CallingContext         context,
                               A3Message                 message,
                               MessageFormatter          requestFormatter,
                               TransportListener         listener,
                               MessageFormatter          replyFormatter,
                               Wait                      maxWait)

                                    throws GHException {

        // Retreive message header and data
        JMSMessageWrapper wrapper = JMSUtils.createJMSMessageWrapper(message.getHeader(), getJMSResourceFactory().getMessageProperties());

        // For some JMS providers, the Correlation ID should
        // always be set (by us, not the user), irrespective of
        // whether one was defined by the user.
        if (m_jmsResourceFactory.correlationIdMatchesResponseToRequest()) {
            // Only a missing or blank correlation ID is replaced; a user-supplied one is kept and
            // later becomes the key for routing the reply.
            String cId = wrapper.getJmsMessageHeaders().getCorrelationId();
            if (cId == null || cId.trim().equals("")) {
                wrapper.getJmsMessageHeaders().setCorrelationId(new UID().toString());
            }
        }

        try {

            // A supplied listener is registered for the reply before or together with the send,
            // depending on how the factory matches replies to requests.
            X_publish(context,
                      createDestination(wrapper.getJmsMessageHeaders().getDestinationName(),
                                        wrapper.getJmsMessageHeaders().getDestinationTypeInt()),
                      wrapper,
                      message,
                      listener,
                      null        );

            // Done only after a successful send, so the header reflects the ID actually assigned.
            X_updateMessageHeader(message.getHeader(), wrapper);

            return true;

        } catch (javax.jms.IllegalStateException jmsIse) {
            reset();
            throw new GHException(GHMessages.JMSTransport_errorSendingRequestProcessingException1, jmsIse);
        } catch(JMSException jmse) {
            throw new GHException(GHMessages.JMSTransport_errorSendingRequestProcessingException2, jmse);
        }
    }

    /**
     * Updates the A3 message header by setting the message ID on the
     * jmsHeaderFields
     * @param header
     * @param wrapper
     */
    private void X_updateMessageHeader(Message header, JMSMessageWrapper wrapper) {

        // Assumes the header has a jmsHeaderFields child whose value is a DefaultMessage; the
        // JMSMessageID child is updated when present and appended when absent.
        DefaultMessage jmsHeaderFields = (DefaultMessage) header.get("jmsHeaderFields").getValue();
        MessageField messageIDField = jmsHeaderFields.getChild("JMSMessageID");
        if(messageIDField != null) {
            messageIDField.setValue(wrapper.getJmsMessageHeaders().getMessageId());
        } else {
            jmsHeaderFields.add(new MessageField("JMSMessageID", wrapper.getJmsMessageHeaders().getMessageId()));
        }
    }

    public boolean sendReply(CallingContext context,
                             A3Message replyMessage,
                             A3Message receivedMessage,
                             MessageFormatter formatter) throws GHException {

        // Process and extract header and message data from the JMS header
        // structures.
        JMSMessageWrapper replyWrapper = JMSUtils.createJMSMessageWrapper(replyMessage.getHeader(), getJMSResourceFactory().getMessageProperties());
        // The received message's header supplies the IDs the reply must echo so the requester can
        // match it.
        JMSMessageWrapper receivedWrapper = JMSUtils.createJMSMessageWrapper(receivedMessage.getHeader(), getJMSResourceFactory().getMessageProperties());

        // A correlation ID already set on the reply wins. When blank, it is filled with the
        // request's message ID if the factory matches by message ID, or else copied from the
        // request's correlation ID; for example, a request with JMSMessageID "ID:42" under
        // message-ID matching yields a reply correlation of "ID:42".
        String replyCorrelationId = replyWrapper.getJmsMessageHeaders().getCorrelationId();
        if ((replyCorrelationId == null) || (replyCorrelationId.trim().equals(""))) {
            if (m_jmsResourceFactory.jmsMessageIdMatchesResponseToRequest()) {
                replyWrapper.getJmsMessageHeaders().setCorrelationId(receivedWrapper.getJmsMessageHeaders().getMessageId());
            } else {
                replyWrapper.getJmsMessageHeaders().setCorrelationId(receivedWrapper.getJmsMessageHeaders().getCorrelationId());
            }
        }

        // In sift-and-pass-through mode the reply goes back through the intercepting agent; in
        // every other mode it is sent over JMS.
        if (m_jmsResourceFactory.getJMSStubbingMode() == JMSStubbingMode.SIFT_AND_PASS_THROUGH) {
            return siftAndPassThroughReply(replyMessage, receivedMessage, replyWrapper, receivedWrapper);
        } else {
            return directReply(context, replyMessage, receivedMessage, replyWrapper, receivedWrapper);
        }

    }

    /**
     * Finds where to send the reply in three steps: a Destination object stored on the received
     * message under "replyDestination", then the reply destination name with type -1, then the
     * same name with the request's own destination type. Reply destinations are not cached, so
     * each lookup past the first step asks the factory again.
     */
    private boolean directReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, JMSMessageWrapper replyWrapper,
            JMSMessageWrapper receivedWrapper) throws GHException {

        Object destination = receivedMessage.getProperty("replyDestination");
        if (destination == null) {
            // Type -1 accepts any cached destination of that name, or lets the factory pick the
            // type when none is cached.
            destination = createDestination(receivedWrapper.getJmsMessageHeaders().getReplyDestinationName(), -1, true);
        }

        if (destination == null) {
            // fall back to the received message's destination type for the reply destination
            String rdName = receivedWrapper.getJmsMessageHeaders().getReplyDestinationName();
            // A blank or missing reply name means the request gave no way to answer, which is
            // reported as no valid destination.
            if (rdName != null && rdName.length() > 0) {
                try {
                    destination = createDestination(rdName, receivedWrapper.getJmsMessageHeaders().getDestinationTypeInt(), true);
                } catch (GHException e) {
                    throw new GHException(GHMessages.JMSTransport_invalidDestinationException);
                }
            } else {
                throw new GHException(GHMessages.JMSTransport_notFoundValidDestinationException);
            }
        }

        // The stored property can be any object, so only a real Destination is used; anything else
        // is rejected as an invalid reply destination.
        if (destination != null && destination instanceof Destination) {
            try {
                // The received message is passed as the trigger so X_publish can tell whether it
                // was intercepted.
                X_publish(context, (Destination) destination, replyWrapper, replyMessage, null, receivedMessage);
                return true;
            } catch (javax.jms.IllegalStateException jmsIse) {
                reset();
                throw new GHException(GHMessages.JMSTransport_errorAttemptingSendReplyException1 + getRootCause(jmsIse).getMessage(), jmsIse);
            } catch (JMSException jmse) {
                throw new GHException(GHMessages.JMSTransport_errorAttemptingSendReplyException2 + getRootCause(jmse).getMessage(), jmse);
            }
        } else {
            throw new GHException(GHMessages.JMSTransport_invalidReplyDestinationException);
        }
    }

    /**
     * Writes the resolved correlation ID and the request's reply destination name into the reply's
     * JMS header fields, then hands the reply, converted to a record event, to the controller of
     * the intercepted request. Returns false when the request carries no controller. Assumes the
     * JMSCorrelationID and JMSDestination children exist in the reply header.
     */
    private boolean siftAndPassThroughReply(A3Message replyMessage, A3Message receivedMessage, JMSMessageWrapper replyWrapper,
            JMSMessageWrapper receivedWrapper) {

        Message jmsReplyHeader = replyMessage.getHeader().getChildMessage("jmsHeaderFields");
        jmsReplyHeader.getChild("JMSCorrelationID").setValue(replyWrapper.getJmsMessageHeaders().getCorrelationId());
        jmsReplyHeader.getChild("JMSDestination").setValue(receivedWrapper.getJmsMessageHeaders().getReplyDestinationName());

        EventController control = getController(receivedMessage);
        if (control != null) {
            control.release(JmsEventSupport.toRecordEvent(replyMessage));
            return true;
        } else {
            return false;
        }

    }

    /**
     * Walks the cause chain only while each cause is itself a JMSException. For example, A caused
     * by JMSException B caused by an IOException returns B, since the IOException ends the walk.
     */
    private static JMSException getRootCause(JMSException exception) {
        while (exception.getCause() instanceof JMSException) {
            exception = (JMSException) exception.getCause();
        }
        return exception;
    }

    /**
     * Hook that lets subclasses build receive settings differently from listener settings.
     */
    protected JMSConfigSettings createConfigSettingsForReceive(Config config) {
        return new JMSConfigSettings(config);
    }

    @Override
    public A3Message receive(CallingContext context, Config config, MessageFormatter formatter, Wait waitMax) throws GHException {

        // An expired finite wait returns null at once without borrowing a receiver; a forever wait
        // proceeds even when remaining() is not positive.
        long timeout = waitMax.remaining();
        if (timeout <= 0 && ! waitMax.isForever()) {
            return null;
        }

        JMSConfigSettings      settings     =    createConfigSettingsForReceive(config);

        String destName = settings.getDestinationName();
        String messageSelector = settings.getMessageSelector();
        // Receivers are pooled per destination name and selector pair and must be returned under
        // the same pair.
        IjmsDestinationReceiver receiver = getResourcePools().getDestinationReceiver(destName, messageSelector);
        try {
            JMSMessageDecompiler decompiler = getJMSDecompiler(settings);
            // The selector is passed on each receive as well as being part of the pool key.
            return receiver.receive(settings.getMessageSelector(), waitMax, decompiler, settings.getMessageType());
        } catch (JMSException jmse) {
            // Only a closed-connection error resets the transport; other receive failures leave
            // the pools intact.
            if (jmse instanceof javax.jms.IllegalStateException) {
                reset();
            }
            throw new GHException(GHMessages.JMSTransport_errorDuringReceiveProcessing, jmse);
        }
        finally{
            try {
                // Runs on every path, including failures, so the borrowed receiver always goes
                // back to its pool; an error while returning it is printed and does not replace
                // the original outcome.
                getResourcePools().returnDestinationReceiver(destName, messageSelector, receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the factory's settings into a fresh config derived from the given one; with no
     * factory the input config is returned untouched.
     */
    public Config saveState(Config config) {
        if (m_jmsResourceFactory != null) {
            Config newConfig = config.createNew();
            m_jmsResourceFactory.saveState(newConfig);
            return newConfig;
        } else {
            return config;
        }
    }

    public void restoreState(Config config) {
        // The "icf" value selects the factory: any value containing "weblogic" uses
        // WebLogicResourceFactory, and anything else, including a missing key, uses the generic
        // factory.
        String initialCF = config.getString("icf");
        if (initialCF != null && initialCF.indexOf("weblogic") != -1) {
            setJMSResourceFactory((T) new WebLogicResourceFactory(config));
        } else {
            setJMSResourceFactory((T) new JMSResourceFactory(config));
        }
    }

    /**
     * Called to set the new JMSResourceFactory that will be used
     * when creating a connection to a JMS provider.
     *
     * Note: we need to force a reset to recreate any connections
     * which are currently being used by the transport.
     *
     * @param factory
     */
    protected void setJMSResourceFactory(T factory) {
        // The reset that follows closes every listener, pool and temporary reply destination built
        // with the old factory and empties the destination cache.
        m_jmsResourceFactory = factory;
        reset();
    }

    /**
     * Return the JMSResourceFactory which contains any setttings
     * relevant to the JMS provider used when creating connections to
     * it.
     */
    public T getJMSResourceFactory() {
        return m_jmsResourceFactory;
    }

    /**
     * Return a JMS Destination which can be used for the purpose of:
     *
     * 1) Sending messages to
     * 2) Receiving messages from
     * 3) Creating a message selector on
     *
     * The destination is not created as a reply destination.
     *
     */
    protected Destination createDestination(JMSConfigSettings settings) throws GHException {
        // Delegates with isReplyDestination false, so the result is cached by name.
        return createDestination(settings.getDestinationName(), settings.getDestinationType());
    }

    protected synchronized Destination createDestination(String destinationName, int type) throws GHException {
        return createDestination(destinationName, type, false);
    }

    /**
     * Returns a Destination Object from the given destination name.
     *
     * The Destination object returned will be cached (unless it is a reply
     * destination) so repeat calls for the same destination will NOT result
     * in multiple destination objects being created.
     *
     * @param destinationName The name of the JMS destination
     * @param type The destination type, or -1 to accept any cached destination of that name
     * or let the resource factory decide when none is cached.
     * @param isReplyDestination Flag to state whether the destination is a reply
     * destination or not.
     * @return
     * @throws GHException
     */
    protected synchronized Destination createDestination(String destinationName, int type, boolean isReplyDestination) throws GHException {
        // The cache holds one destination per name. Type 0 needs a queue, 1 a topic, and -1
        // accepts whatever is cached. For example, with "ORDERS" cached as a queue, a request for
        // type 1 misses, asks the factory for a new destination and, if not a reply destination,
        // replaces the cached entry.
        if(m_destinations.containsKey(destinationName)) {
            Destination d = m_destinations.get(destinationName);
            if (type == -1 || ((type == 0      && getJMSResourceFactory().isQueue(d)) || (type == 1 && getJMSResourceFactory().isTopic(d)))) {
                return d; // current destination matches requested type
            }
        }
        Destination d = m_jmsResourceFactory.createDestination(destinationName, type, isReplyDestination);
        // Reply destinations and null results are never cached, so they are looked up again on
        // each call.
        if (d != null  && !isReplyDestination) {
            m_destinations.put(destinationName, d);
        }
        return d;
    }

    /**
     * Type -1 takes any cached destination of this name.
     */
    protected Destination createDestination(String destinationName) throws GHException {
        return createDestination(destinationName, -1);
    }

    /**
     * Order matters: listeners are closed first while their destinations and pools still exist,
     * then the destination cache is cleared under the same lock as createDestination, the
     * consumer-wrapping decision is forgotten so a new connection is re-examined, pools are
     * closed, and the shared reply destination is torn down. Each failure is printed and the
     * remaining steps still run.
     */
    protected void reset() {
        removeAllListeners();
        synchronized (this) {
            m_destinations.clear();
        }
        m_wrapMCInitialised = false;

        try {
            getResourcePools().close();
        } catch (GHException ex) {
            ex.printStackTrace();
        }

        try {
            X_closeTemporaryReplyQueue();
        } catch (JMSException ex) {
            ex.printStackTrace();
        }

        // Cached temporary destinations belong to the closed connection, so they are dropped
        // rather than reused.
        if (m_useTempDestCaching) {
            m_freeTempDestinations.clear();
        }
    }

    /**
     * Supplied by each subclass for its kind of destination.
     */
    protected abstract String getDestinationType();

    /**
     * Subclasses must implement.
     *
     * @param destination
     * @param filter
     * @param messageListener
     * @param decompiler
     * @param useDurableSubscription
     * @param durableSubscriptionName
     * @return
     * @throws GHException
     * @throws JMSException
     */
    protected abstract IjmsDestinationListener createDestinationListener(Destination destination,
                                                                         String filter,
                                                                         TransportListener messageListener,
                                                                         JMSMessageDecompiler decompiler,
                                                                         boolean useDurableSubscription,
                                                                         String durableSubscriptionName)
            throws GHException, JMSException;

    /**
     * Senders are borrowed through the resource pools for ordinary sends; X_publish returns them
     * on every path except the agent-based case.
     */
    protected abstract IjmsDestinationSender createDestinationSender(Destination destination) throws JMSException, GHException;

    protected abstract IjmsDestinationReceiver createDestinationReceiver(String destinationName, String messageSelector) throws JMSException, GHException;

    protected abstract IjmsDestinationRequestor createDestinationRequestor(Destination destination) throws JMSException, GHException;

    /**
     * Reports whether subscription settings from the configuration can request a durable
     * subscriber.
     */
    public abstract boolean supportsDurableSubscription();

    protected abstract JMSQueueBrowser createQueueBrowser(Destination destination,
                                                          String messageSelector,
                                                          TransportListener messageListener,
                                                          JMSMessageDecompiler decompiler) throws GHException, JMSException;

    /**
     * Publish the supplied message, registering the reply listener (if one is
     * supplied) for the reply destination.
     *
     * @param context                Calling context
     * @param destination            Destination to publish to
     * @param wrapper                JMSMessage header
     * @param message                A3 message
     * @param listener               Reply message listener
     * @param triggerMessage
     * @throws JMSException
     * @return true if the message was successfully sent, false otherwise.
     */
    private boolean X_publish(CallingContext context, Destination destination,
                              JMSMessageWrapper wrapper,
                              A3Message          message,
                              TransportListener  listener,
                              A3Message          triggerMessage    ) throws JMSException, GHException {

        // agentBasedSender marks a sender that must not go back to the pool. doneSend records
        // whether a send happened, both so the default send is skipped after one made inside a
        // locked block and so the finally block can undo listener registration when nothing was
        // sent.
        IjmsDestinationSender sender = null;
        boolean agentBasedSender = false;
        boolean doneSend = false; // might have done send to facilitate listener and so need to flag
        Destination replyDestination = null;

        try {
            // we don't use the pool if the trigger message was intercepted by the Java Agent
            if (m_jmsResourceFactory.getJMSStubbingMode() == JMSStubbingMode.SIFT_AND_PASS_THROUGH
                    && getController(triggerMessage) != null) {
                sender = createJavaAgentSiftAndPassThroughSender(destination, triggerMessage);
                agentBasedSender = true;
            } else {
                sender = getResourcePools().getDestinationSender(destination);
            }

            // Checked after the sender is obtained so the finally block still returns it to the
            // pool.
            if (destination == null) {
                throw new GHException(MessageFormat.format(GHMessages.JMSTransport_invalidDestinationNameException, wrapper.getJmsMessageHeaders().getDestinationName()));
            }

            //---------------------------------------------------------
            // If we are to create a temporary destination as the reply
            // destination then either take one from the sender or use
            // the shared temporary reply destination when replies are
            // matched by correlation or message ID.
            //---------------------------------------------------------
            if (wrapper.getJmsMessageHeaders().isCreateTemporaryDestination()) {
                // Without ID-based matching, each request gets its own temporary destination and a
                // listener on it; with correlation or message-ID matching, all requests share the
                // one temporary reply destination and are told apart by ID.
                if (!m_jmsResourceFactory.correlationIdMatchesResponseToRequest() && !m_jmsResourceFactory.jmsMessageIdMatchesResponseToRequest()) {
                    replyDestination = X_getTemporaryDestination(sender);
                } else {
                    replyDestination = X_getTemporaryDest();
                }
            } else if (wrapper.getJmsMessageHeaders().getReplyDestinationName() != null && !wrapper.getJmsMessageHeaders().getReplyDestinationName().equals("")) {
                // A named reply destination is resolved with the request's destination type and
                // cached like any other destination.
                try {
                    replyDestination = createDestination(wrapper.getJmsMessageHeaders().getReplyDestinationName(), wrapper.getJmsMessageHeaders().getDestinationTypeInt());
                } catch (GHException e) {
                    throw new GHException(GHMessages.JMSTransport_invalidReplyDestinationException1);
                }
            } else if (listener != null && listener != NoResponseActionTransportListener.INSTANCE) {
                throw new GHException(GHMessages.JMSTransport_invalidReplyDestinationException2);
            }

            JMSMessageHeaders headers = wrapper.getJmsMessageHeaders();
            // A missing or non-numeric time-to-live leaves 0, which JMS treats as never expiring.
            long timeToLive = 0;
            try {
                timeToLive = Long.parseLong(headers.getTimeToLive());
            } catch (NumberFormatException nfe) {
            }

            if (replyDestination != null) {

                // The next branches register the reply listener in one of four ways, chosen by the
                // factory's matching mode and whether the shared temporary destination is in use.
                if (listener != null && listener != NoResponseActionTransportListener.INSTANCE) {

                    if (m_jmsResourceFactory.correlationIdMatchesResponseToRequest() && wrapper.getJmsMessageHeaders().isCreateTemporaryDestination()) {

                        // replies on the shared temporary destination are routed to the
                        // listener by their correlation ID
                        X_addCorrelationIdListener(wrapper.getJmsMessageHeaders().getCorrelationId(), listener);
                    } else if (m_jmsResourceFactory.jmsMessageIdMatchesResponseToRequest() && wrapper.getJmsMessageHeaders().isCreateTemporaryDestination()) {

                        // The message ID is known only after sending, so send and registration
                        // happen under this lock; onMessage takes the same lock for replies
                        // without a known listener, so a reply arriving in between waits until
                        // registration completes.
                        synchronized(this) {
                            sender.send(message,
                                    wrapper.getMessageType(),
                                    wrapper.getMessageProperties(),
                                    headers.getDeliveryMode(),
                                    headers.getPriority(),
                                    timeToLive,
                                    headers.getType(),
                                    headers.getCorrelationId(),
                                    replyDestination);

                            X_addCorrelationIdListener(sender.getJMSMessageID(), listener);
                            doneSend = true;
                        }

                    } else if (m_jmsResourceFactory.correlationIdMatchesResponseToRequest()) {

                        // Replies on a named destination are filtered by a selector, for example
                        // "JMSCorrelationID='abc'" for a request with correlation ID abc.
                        String filter = "JMSCorrelationID='" +
                                wrapper.getJmsMessageHeaders().getCorrelationId()
                                + "'";

                        X_addMessageListener(replyDestination, filter, listener, m_dynamicCompiler, false, null);
                    } else if (m_jmsResourceFactory.jmsMessageIdMatchesResponseToRequest()) {

                        // Sends first to learn the message ID, then listens for replies whose
                        // correlation ID equals it; the lock keeps the send and the listener
                        // creation together.
                        synchronized(this) {
                            sender.send(message,
                                        wrapper.getMessageType(),
                                        wrapper.getMessageProperties(),
                                        headers.getDeliveryMode(),
                                        headers.getPriority(),
                                        timeToLive,
                                        headers.getType(),
                                        headers.getCorrelationId(),
                                        replyDestination);

                            String filter = "JMSCorrelationID='" + sender.getJMSMessageID() + "'";
                            X_addMessageListener(replyDestination, filter, listener, m_dynamicCompiler, false, null);
                            doneSend = true;
                        }
                    } else {

                        // A per-request temporary destination carries only this request's replies,
                        // so the listener takes every message on it; removing the listener later
                        // releases the destination.
                        X_addMessageListener(replyDestination, "", listener, m_dynamicCompiler, false, null);
                    }
                }

                // Skipped when one of the locked branches already sent the message.
                if (!doneSend) {
                    sender.send(message,
                                wrapper.getMessageType(),
                                wrapper.getMessageProperties(),
                                headers.getDeliveryMode(),
                                headers.getPriority(),
                                timeToLive,
                                headers.getType(),
                                headers.getCorrelationId(),
                                replyDestination);
                }
                // Set unconditionally because the send either happened here or inside a locked
                // branch.
                doneSend = true;

            } else {
                // Without a reply destination the message is sent with no JMSReplyTo.
                sender.send(message,
                            wrapper.getMessageType(),
                            wrapper.getMessageProperties(),
                            headers.getDeliveryMode(),
                            headers.getPriority(),
                            timeToLive,
                            headers.getType(),
                            headers.getCorrelationId(),
                            null);
                doneSend = true;
            }

            // Read after the send so callers can copy the assigned ID into the A3 header.
            headers.setMessageId(sender.getJMSMessageID());

        } finally {
            // Agent-based senders were built for this call and hold no pooled resources.
            if (sender != null &&  ! agentBasedSender) {
                getResourcePools().returnDestinationSender(destination, sender);
            }
            // Undoes any reply registration made above when the send failed, so no listener waits
            // for a reply that cannot come.
            if (!doneSend  && listener != null && listener != NoResponseActionTransportListener.INSTANCE) {
                removeMessageListener(context, listener); // to remove any message listeners added above just in case
            }
        }

        return true;
    }

    /**
     * Builds a sender that never uses a JMS connection: send gives the message a generated ID,
     * writes ID, correlation ID, type and properties into its header, and releases it as a record
     * event through the trigger's controller. Delivery mode, priority, time-to-live and reply
     * destination are not used. A missing controller throws IllegalStateException, which the
     * public callers answer with reset().
     */
    private IjmsDestinationSender createJavaAgentSiftAndPassThroughSender(final Destination destination, final A3Message triggerMessage) {
        return new IjmsDestinationSender() {

            private String jmsMessageId;

            @Override
            public void send(A3Message publishMessage,
                    String messageType,
                    MessageProperty[] messageProps,
                    int deliveryMode,
                    int priority,
                    long timeToLive,
                    String type,
                    String correlationID,
                    Destination replyDestination) throws GHException, JMSException {

                // Each send makes a new ID prefixed "ID:RIT:" followed by a random UUID, and
                // getJMSMessageID then returns it.
                jmsMessageId = "ID:RIT:" + UUID.randomUUID().toString();
                populateHeaderValues(publishMessage, messageProps, type, correlationID);
                EventController control = getController(triggerMessage);
                if (control != null) {
                    control.release(JmsEventSupport.toRecordEvent(publishMessage));
                } else {
                    throw new javax.jms.IllegalStateException("Unable to send S&PT reply without trigger message");
                }
            }

            private void populateHeaderValues(
                    A3Message publishMessage,
                    MessageProperty[] messageProps,
                    String type,
                    String correlationID) {

                // Header values are written only when jmsHeaderFields holds a Message, and
                // properties only when messageProperties holds a Message; each property is added
                // to the existing ones.
                Message header = publishMessage.getHeader();
                MessageField jmsHeaders = header.getChild("jmsHeaderFields");
                if (jmsHeaders.getValue() instanceof Message) {
                    MessageField msgId = ((Message) jmsHeaders.getValue()).getChild("JMSMessageID");
                    msgId.setValue(jmsMessageId);

                    MessageField correlId = ((Message) jmsHeaders.getValue()).getChild("JMSCorrelationID");
                    correlId.setValue(correlationID);

                    MessageField tp = ((Message) jmsHeaders.getValue()).getChild("JMSType");
                    tp.setValue(type);

                    MessageField msgProperties = header.getChild("messageProperties");
                    if (msgProperties.getValue() instanceof Message) {
                        Message value = (Message) msgProperties.getValue();
                        for (MessageProperty prop : messageProps) {
                            value.add(prop.getName(), prop.getValue());
                        }
                    }
                }

            }

            @Override
            public String getJMSMessageID() {
                return jmsMessageId;
            }

            @Override
            public Destination createTemporaryDestination(IDestinationTypeResolver typeResolver) throws JMSException {
                // Returns no destination, so a request asking for a temporary reply destination
                // gets no reply destination from this sender.
                return null;
            }

            @Override
            public void close() throws JMSException {
                // nothing to close
            }
        };
    }

    protected final Session createSharedConsumerSession() throws JMSException {
        return null;
    }

    private void X_addMessageListener(Destination destination,
                                      String filter,
                                      TransportListener messageListener,
                                      JMSMessageDecompiler decompiler,
                                      boolean useDurableSubscription,
                                      String durableSubscriptionName)
            throws JMSException, GHException {

        // Listeners are registered in m_listeners before start, so a listener that is running is
        // always reachable by removeMessageListener and reset.
        IjmsDestinationListener ret = createDestinationListener(destination,
                                                            filter,
                                                            messageListener,
                                                            decompiler,
                                                            useDurableSubscription,
                                                            durableSubscriptionName);

        addDestinationListener(ret);
        ret.start();
    }

    /**
     * Subclasses can override this to register listeners they create themselves in the same list.
     */
    protected void addDestinationListener(IjmsDestinationListener listener) {
        m_listeners.add(listener);
    }

    private void X_addMessageListener(Destination destination,
                                      JMSConfigSettings settings,
                                      TransportListener clientListener,
                                      JMSMessageDecompiler decompiler) throws GHException, JMSException {
        // Selector and durable subscription details all come from the settings.
        X_addMessageListener(
                destination,
                settings.getMessageSelector(),
                clientListener,
                getJMSDecompiler(settings),
                settings.useDurableSubscription(),
                settings.getDurableSubscriptionName()
        );
    }

    /**
     * Matches by identity, not equals, so only listeners created for this exact client listener
     * are returned; the loop runs under the list's lock.
     */
    private IjmsDestinationListener[] X_getDestinationListeners(TransportListener clientListener) {

        ArrayList<IjmsDestinationListener> ret = new ArrayList<IjmsDestinationListener>();
        synchronized(m_listeners) {
            for (int i = 0; i < m_listeners.size(); ++i) {
                IjmsDestinationListener dl =  (IjmsDestinationListener) m_listeners.get(i);
                if (dl.getClientListener() == clientListener) {
                    ret.add(dl);
                }
            }
        }
        return ret.toArray(new IjmsDestinationListener[ret.size()]);
    }

    /**
     * Returns the live synchronized list; callers iterating it must hold its lock.
     */
    protected List<IjmsDestinationListener> getDestinationListeners() {
        return m_listeners;
    }

    /**
     * Lazily built once with double-checked locking; the volatile field makes the fully built
     * context visible to other threads.
     */
    protected JMSTransportContext getResourcePools() {
        if (m_resourcePools == null) {
            synchronized(this) {
                if (m_resourcePools == null) {
                    m_resourcePools = new JMSTransportContext(this);
                }
            }
        }
        return m_resourcePools;
    }

    /**
     * Called to handle the sending of A3 messages to the appropriate client listener
     * by decompiling the message with the response specific JMSListenerContext.
     *
     * @param msg The received JMS message
     *
     * @throws Exception
     */
    private final void X_doOnMessage(javax.jms.Message msg) throws Exception {

        // Only messages whose correlation ID maps to a registered listener are delivered; each
        // gets a fresh JMSMessageListener bound to that listener, and all others are dropped.
        String cID = msg.getJMSCorrelationID();
        if (cID != null) {
            TransportListener l = (TransportListener)m_correlationIdListeners.get(cID);
            if (l != null) {
                JMSMessageListener jml = new JMSMessageListener(null ,null, l, m_dynamicCompiler, getJMSResourceFactory());
                jml.onMessage(msg);
            }
        }
    }

    @Override
    public final void onMessage(javax.jms.Message msg) {
        try {
            // Under message-ID matching, a reply can arrive before X_publish has registered its
            // listener; when none is found yet, dispatch takes the transport lock, which X_publish
            // holds from send until registration, and then looks again.
            if (m_jmsResourceFactory.jmsMessageIdMatchesResponseToRequest()) {
                if (m_correlationIdListeners.get(msg.getJMSCorrelationID()) != null) {
                    X_doOnMessage(msg);
                } else {
                    synchronized(this) {
                        X_doOnMessage(msg);
                    }
                }
            } else {
                X_doOnMessage(msg);
            }
        } catch (Exception ex) {
            // Exceptions are printed and not rethrown, so one bad message does not stop the
            // consumer.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps both directions so a reply can find its listener by correlation ID and
     * removeMessageListener can find the correlation ID by listener.
     */
    private void X_addCorrelationIdListener(String correlationId, TransportListener listener) {
        m_correlationIdListeners.put(correlationId, listener);
        m_listenerToCorrelationId.put(listener, correlationId);
    }

    /**
     * Returns whether the listener had a correlation registration, which tells
     * removeMessageListener to stop there.
     */
    private boolean X_removeCorrelationIdListener(TransportListener l) {
        String correlationId = m_listenerToCorrelationId.remove(l);

        if (correlationId == null) {
            return false;
        } else {
            m_correlationIdListeners.remove(correlationId);
            return true;
        }
    }

    /**
     * Creates the shared reply session, destination and consumer once with double-checked locking.
     * The consumer's listener is this transport, so every reply goes through onMessage. The
     * volatile flag is set last, so another thread never sees it true while the parts are still
     * being built.
     */
    private Destination X_getTemporaryDest() throws JMSException {
        if (!m_tempInitialised) {
            synchronized(this) {
                if (!m_tempInitialised) {
                    m_tempReplySession = createTemporaryReplySession();
                    m_tempDestination = createTemporaryReplyDestination(m_tempReplySession);
                    m_tempConsumer = SessionObjectFactory.createConsumer(m_tempReplySession, m_tempDestination, null);
                    m_tempConsumer.setMessageListener(this);
                    m_tempInitialised = true;
                }
            }
        }
        return m_tempDestination;
    }

    /**
     * Clearing the flag first means the next request rebuilds the shared destination. Both
     * correlation maps are emptied because outstanding requests can no longer get replies. The
     * session is closed in the finally block even if closing the consumer or deleting the
     * destination throws.
     */
    private synchronized void X_closeTemporaryReplyQueue() throws JMSException {
        if (m_tempInitialised){
            m_tempInitialised = false;
            m_correlationIdListeners.clear();
            m_listenerToCorrelationId.clear();

            try {
                m_tempConsumer.setMessageListener(null);
                m_tempConsumer.close();

                if (m_tempDestination instanceof TemporaryQueue) {
                    ((TemporaryQueue)m_tempDestination).delete();
                } else if (m_tempDestination instanceof TemporaryTopic) {
                    ((TemporaryTopic)m_tempDestination).delete();
                }
            } finally {
                m_tempReplySession.close();
            }
        }
    }

    /**
     * Retrieves the authenticator associated with this transport
     * @return The authenticator
     */
    public AuthenticationManager getAuthenticationManager() {
        // Returns the manager last set, or null before any call.
        return m_authenticationManager;
    }

    /**
     * Sets the authentication manager for all traffic over this transport
     */
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        // Also passed to the current factory; a factory installed later by restoreState does not
        // receive it from here.
        m_authenticationManager =  authenticationManager;
        m_jmsResourceFactory.setAuthenticationManager(authenticationManager);
    }

    /**
     * To create a session to be used with temporary destinations
     * when sending requests.
     *
     * @return
     */
    protected abstract Session createTemporaryReplySession() throws JMSException;

    /**
     * Creates and returns a JMS Temporary destination. The
     * temporary destination catered for depends on the
     * JMS provider.
     *
     * @return
     */
    protected abstract Destination createTemporaryReplyDestination(Session temporaryReplySession) throws JMSException;

    /**
     * Used by wrapNonIterruptableMessageConsumer to examine the provider's connection class.
     */
    protected abstract Connection getConnection();

    /**
     * Maps each monitor ID to its monitors keyed by destination.toString(); the inner maps are
     * plain HashMaps, synchronized on themselves when written.
     */
    protected final Map<String, Map<String, TransportListener>> m_monitorListeners = new ConcurrentHashMap<String, Map<String,TransportListener>>();
    private volatile boolean m_tempInitialised = false;
    private Destination m_tempDestination;
    private Session m_tempReplySession;
    private MessageConsumer m_tempConsumer;
    /**
     * Correlation ID to reply listener, filled for requests answered on the shared temporary
     * destination; read by onMessage on the consumer thread.
     */
    private final ConcurrentHashMap<String, TransportListener> m_correlationIdListeners = new ConcurrentHashMap<String, TransportListener>();
    private final ConcurrentHashMap<TransportListener, String> m_listenerToCorrelationId = new ConcurrentHashMap<TransportListener, String>();
    /**
     * All active destination listeners; iteration must hold the list's lock.
     */
    private final List<IjmsDestinationListener> m_listeners = Collections.synchronizedList(new ArrayList<IjmsDestinationListener>());
    /**
     * Destination cache keyed by name, guarded by this transport's lock in createDestination and
     * reset.
     */
    protected HashMap<String, Destination> m_destinations = new HashMap<String, Destination>();
    protected T m_jmsResourceFactory;
    private JMSMessageDecompiler m_dynamicCompiler;
    private AuthenticationManager m_authenticationManager;
    /**
     * Paired with m_wrapMC: the flag records whether the wrapping decision has been made for the
     * current connection.
     */
    private volatile boolean m_wrapMCInitialised;
    private boolean m_wrapMC;
    private volatile JMSTransportContext m_resourcePools;
    private ExternalProxySource source;
    /**
     * Maps a request listener to the Runnable that stops its sift-and-pass-through session.
     */
    private final Map<TransportListener,Runnable> m_jmsSessions = Collections.synchronizedMap(new HashMap<TransportListener, Runnable>());
    private static final String MONITOR_SOURCE_TYPE = "_com.talnoro.jms";

    /**
     * Decides once per connection whether consumers must be wrapped in a PollingMessageConsumer,
     * based on whether the connection's class name starts with the package prefix tested here;
     * other providers get the consumer back unchanged. reset() clears the decision.
     */
    protected MessageConsumer wrapNonIterruptableMessageConsumer(MessageConsumer mc) {
        if (!m_wrapMCInitialised) {
            synchronized(this) {
                if (!m_wrapMCInitialised) {
                    m_wrapMC = getConnection().getClass().getName().startsWith("com.ibm.mq");
                    m_wrapMCInitialised = true;
                }
            }
        }

        if (m_wrapMC) {
            return PollingMessageConsumer.create(mc);
        } else {
            return mc;
        }
    }

    @Override
    public String getTransportID() {
        return getID();
    }

    @Override
    public void addMonitor(String monitorId, Config monitorConfig, MonitorEventListener listener, DirectionType knownDirectionType, SecurityContext securityContext) throws EventMonitorException {

        // Fails early with the availability error text so a monitor is never attached to an
        // unusable transport.
        if (!isAvailable()) {
            throw new EventMonitorException(monitorId, GHMessages.JMSTransport_unavailableTransportException + getAvailabilityError(), null);
        }
        try {
            // The check and the put run under the map's lock, so concurrent calls for a new
            // monitor ID share one map.
            synchronized (m_monitorListeners) {
                Map<String, TransportListener> map = m_monitorListeners.get(monitorId);
                if (map == null) {
                    map = new HashMap<String, TransportListener>();
                    m_monitorListeners.put(monitorId, map);
                }
            }

            JMSConfigSettings      settings     =    new JMSConfigSettings(monitorConfig);
            // Any failure, including a runtime error, is wrapped as a recording failure for this
            // monitor ID.
            addMonitorListener(monitorId, createDestination(settings), listener, settings, knownDirectionType);
        } catch (Throwable ex) {
            throw new EventMonitorException(monitorId, GHMessages.JMSTransport_unableStartRecordingException, ex);
        }

    }

    /**
     * Records traffic on a topic by attaching a JMSMonitor as an ordinary message listener. Queues
     * are rejected because the monitor would consume their messages. A destination already
     * monitored under this ID is skipped, and a monitor ID with no map, for example one already
     * removed, is ignored.
     */
    public void addMonitorListener(String operationId, Destination destination, MonitorEventListener listener, JMSConfigSettings settings,
            DirectionType knownDirectionType) throws GHException, EventMonitorException {

        if (getJMSResourceFactory().isQueue(destination)) {
            throw new EventMonitorException(operationId, GHMessages.JMSTransport_unableMonitorException);
        }

        Map<String,TransportListener> map = m_monitorListeners.get(operationId);
        if (map != null) {
            synchronized(map) {
                if (!map.containsKey(destination.toString())) {
                    TransportListener tml = new JMSMonitor<T>(operationId, listener, this, knownDirectionType, false);
                    addMessageListener(tml, settings, destination);
                    // Stored only after the listener starts, so a failed start leaves no entry and
                    // can be retried.
                    map.put(destination.toString(), tml);
                }
            }
        }
    }

    /**
     * Removing the map first stops addMonitorListener from adding to it. Each monitor listener is
     * then removed and its errors ignored. Returns true when at least one destination was being
     * monitored, false for an unknown ID or an empty map.
     */
    public boolean removeMonitor(String monitorId) throws EventMonitorException {
        boolean ret = false;
        Map<String, TransportListener> map = m_monitorListeners.remove(monitorId);
        if (map != null) {
            Iterator<java.util.Map.Entry<String, TransportListener>> it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, TransportListener> entry = it.next();
                try {
                    removeMessageListener(null, (TransportListener) entry.getValue());
                } catch (GHException e) {
                    // ignore
                }
                ret = true;
            }
            return ret;
        }
        return ret;
    }

    @Override
    public String getMonitorSourceType() {
        return MONITOR_SOURCE_TYPE;
    }

    @Override
    public Supervisor getSupervisor() {
        return this;
    }

    @Override
    public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
        // Pass-through is always reported as enabled, though passThrough accepts only two
        // behaviours.
        return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
    }

    @Override
    public void passThrough(CallingContext context, A3Message message, MessageFormatter messageFormatter, PassThroughProperties passThroughProperties) throws GHException {

        // DISCARD and DELAY both just release the controller of an intercepted message; a message
        // without a controller is left as is, and any other behaviour throws.
        EventController control = getController(message);
        switch (passThroughProperties.getBehaviour()) {
        case DISCARD:
            if (control != null) {
                control.release();
            }
            break;
        case DELAY:
            if (control != null) {
                control.release();
            }
            break;

        default:
            throw new GHException(MessageFormat.format(GHMessages.JMSTransport_unsupportedPassThroughBehaviorException, passThroughProperties.getBehaviour()));
        }

    }

    @Override
    public void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration,
            MessageFormatter formatter) throws GHException {
        // In sift-and-pass-through mode requests arrive from the agent's event source rather than
        // from a JMS consumer; other modes use the default handling.
        if (m_jmsResourceFactory.getJMSStubbingMode() == JMSStubbingMode.SIFT_AND_PASS_THROUGH) {
            Runnable session;
            try {
                session = startSession(context, listener, configuration);
            } catch (GHException e) {
                throw e;
            } catch (Exception e) {
                throw new GHException(e);
            }
            
            // Registering the same listener again replaces its session and stops the old one, so
            // only one session per listener stays active.
            Runnable dup = m_jmsSessions.put(listener, session);
            if (dup != null) {
                dup.run();
            }
        } else {
            super.addRequestMessageListener(context, listener, configuration, formatter);
        }
    }

    @Override
    public void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException {

        if (m_jmsResourceFactory.getJMSStubbingMode() == JMSStubbingMode.SIFT_AND_PASS_THROUGH) {

            // Removing first means a second call finds nothing and does nothing; a runtime failure
            // while stopping is rethrown as GHException.
            Runnable session = m_jmsSessions.remove(listener);
            if (session != null) {
                try {
                    session.run();
                } catch (RuntimeException e) {
                    throw new GHException(e);
                }
            }
        } else {
            super.removeRequestMessageListener(context, listener);
        }
    }

    @Override
    public Port getDesiredStubPort() {
        // Only sift-and-pass-through mode needs the port through which the agent reaches the stub;
        // other modes ask for none.
        if (m_jmsResourceFactory.getJMSStubbingMode() == JMSStubbingMode.SIFT_AND_PASS_THROUGH) {
            return VIEMonitorEventSource.EXPOSE_DOCKER_PORT;
        }
        return null;
    }

    @Override
    public String getStubPortConfigurationMessage() {
        return GHMessages.JMSTransport_stubPortMessage;
    }

    private Runnable startSession(CallingContext context, TransportListener listener, Config configuration) throws Exception {
        
        // The condition passed to the event source is built from the configured destination name
        // and whether destinations are looked up in JNDI.
        String dest = configuration.getString("JMSDestination");
        final VIEMonitorEventSource eventSource = new VIEMonitorEventSource(getExternalProxySource(), JmsConditions.toCondition(dest, getJMSResourceFactory().isDestinationInJndi()),
                new JmsEventSupport(false), VIEMonitorEventSource.Mode.ROUTING, context.getSecurityToken(), context.getServerExecutionId());
        eventSource.addMonitor(JMS_ID, new MonitorEventListener() {
            @Override
            public void information(String monitorId, String details, int level, Throwable cause) {
                // Status information from the event source reaches the listener as a
                // TransportEvent carrying the detail text and level.
                listener.onMessage(new TransportEvent(JMSTransport.this, details, level, getID()));
            }
            
            @Override
            public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
                // Only an event whose control is acquired is delivered; its controller is attached
                // to the message so a later reply, pass-through or finishUpStub can release it.
                if (control.acquire()) {
                    A3Message message = event.getUnmaskedMessage();
                    setController(message, control);
                    listener.onMessage(new TransportEvent(JMSTransport.this, message, getID()));
                }
            }
        }, context);
        // The returned Runnable is the only handle for stopping the session; it removes the
        // monitor registered above.
        return new Runnable() {

            @Override
            public void run() {
                eventSource.removeMonitor(JMS_ID);
            }
        };
    }

    /**
     * Stores the controller as a message property named after the EventController class; a null
     * message is ignored, and the message's own lock orders this with getController.
     */
    protected void setController(A3Message message, EventController control) {
        if (message == null) {
            return;
        }
        synchronized (message) {
            message.addProperty(EventController.class.getName(), control);
        }
    }

    /**
     * Returns null for a null message or one never intercepted, which callers treat as not in
     * sift-and-pass-through.
     */
    protected EventController getController(A3Message message) {
        if (message == null) {
            return null;
        }
        synchronized (message) {
            return (EventController) message.getProperty(EventController.class.getName());
        }
    }

    @Override
    public void setExternalProxySource(ExternalProxySource source) {
        this.source = ExternalProxySources.copyOf(source);
    }

    @Override
    public ExternalProxySource getExternalProxySource() {
        return source;
    }

    /**
     * Any connection failure reported by the provider logs a warning and resets the whole
     * transport, so the next operation rebuilds connections, listeners and pools.
     */
    protected ExceptionListener createConnectionExceptionListener() {
        return new ExceptionListener() {
            @Override
            public void onException(JMSException jmse) {
                Logger logger = Logger.getLogger(getClass().getName());
                logger.warning("Handling connection exception, resetting the transport: " + jmse.getMessage());
                reset();
            }
        };
    }

}
