/*
 * Diverts the traffic of one real queue by adding a routing rule. start asks the configurator to
 * add a rule linking the real, stub and diverted message queues, and keeps the returned id so that
 * stop can remove it. receive reads from the stub queue and caches each message under the hex form
 * of its message id. A handled message is then removed from the diverted message queue; an
 * unhandled one is taken from the cache and put back on the real queue. resetConnections swaps the
 * queue handles without touching the cache or the rule id.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.QueueReader;
import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.rational.rit.spi.common.util.Log;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DistributedDivert implements Divert {
    private static final Logger LOGGER = Logger.getLogger(DistributedDivert.class.getName());

    private final Map<String, MQMessage> messageCache;
    private String ruleId;
    private final DivertRuleConfigurator configurator;

    private MQQueue stubQueue;
    private MQQueue divertedMessageQueue;
    private MQQueue realQueue;

    DistributedDivert(final DivertRuleConfigurator configurator, final MQQueue stubQueue, final MQQueue divertedMessageQueue, final MQQueue realQueue) {
        this.configurator = configurator;
        this.stubQueue = stubQueue;
        this.divertedMessageQueue = divertedMessageQueue;
        this.realQueue = realQueue;
        messageCache = new ConcurrentHashMap<>();
    }

    /**
     * Start diverting messages for this queue
     * @param loggingService Logging service
     * @throws DivertConfigurationException on configuration failure
     */
    @Override
    public void start(final Log loggingService) throws DivertConfigurationException {
        // ruleId is set only here, so calling stop before start passes a null id to
        // configurator.remove.
        ruleId = configurator.add(loggingService, realQueue.name, stubQueue.name, divertedMessageQueue.name);
        // The names are trimmed for the message because MQ pads queue names with trailing spaces.
        loggingService.logInformation(MessageFormat.format(GHMessages.DistributedDivert_messagesBeingRouted, realQueue.name.trim(), stubQueue.name.trim()));
    }

    /**
     * Stop diverting messages for this queue
     * @param loggingService Logging service
     */
    @Override
    public void stop(final Log loggingService) {
        configurator.remove(loggingService, ruleId);
    }

    @Override
    public boolean receive(final MQMessage msg, final MQGetMessageOptions gmo, final Wait maxWait, final QueueReaderCancel cancel) throws MQException {
        // Every call builds a new QueueReader around a queue obtained from
        // JavaApiConnectionFactory.createQueue(stubQueue).
        final QueueReader qr = new QueueReader(JavaApiConnectionFactory.createQueue(stubQueue), null, cancel);
        final boolean hasMessage = qr.get(msg, gmo, maxWait);

        if (hasMessage) {
            // The cache holds a reference to the caller's MQMessage object. A later message with
            // the same id replaces the earlier entry.
            messageCache.put(GeneralUtils.toHex(msg.messageId), msg);
            return true;
        }

        return false;
    }

    @Override
    public void messageHandled(final byte[] msgId) throws MQException {
        final MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.matchOptions = MQC.MQMO_MATCH_MSG_ID;
        // The third argument to get is the maximum message length. With 0, any message that has
        // data is truncated, and ACCEPT_TRUNCATED_MSG makes MQ remove it anyway, reporting
        // MQRC_TRUNCATED_MSG_ACCEPTED as an exception.
        gmo.options = MQC.MQGMO_ACCEPT_TRUNCATED_MSG; /* only the removal of the message matters, not its data */

        final MQMessage message = new MQMessage();
        message.messageId = msgId;
        try {
            divertedMessageQueue.get(message, gmo, 0);
        } catch (final MQException mqe) {
            // Other errors, such as no message matching the id, are rethrown. The finally block
            // still drops the cache entry, so the message is never republished later.
            if (mqe.reasonCode != MQC.MQRC_TRUNCATED_MSG_ACCEPTED) {
                throw mqe;
            } // else the truncated message was still removed from the queue
        } finally {
            messageCache.remove(GeneralUtils.toHex(msgId));
        }
    }

    @Override
    public void messageNotHandled(final byte[] msgId) throws MQException {
        // The entry is removed before republishing, so each cached message is put back to the real
        // queue at most once, even if the put fails.
        final MQMessage message = messageCache.remove(GeneralUtils.toHex(msgId));
        republishUnhandledMessage(message);
    }

    @Override
    public int clearUnhandledMessages(final Log loggingService, final boolean republishMessages) {
        int messagesHandled = 0;

        if (republishMessages) {
            int messagesNotHandled = 0;
            // Every cached entry is removed, whether or not its republish succeeds. Failures are
            // counted and reported to the user log as a single error. Only successful republishes
            // are returned, so with 5 cached and 2 failing, 3 is returned.
            final Iterator<Map.Entry<String, MQMessage>> unhandledMsgsIterator = messageCache.entrySet().iterator();
            while (unhandledMsgsIterator.hasNext()) {
                final MQMessage unhandledMessage = unhandledMsgsIterator.next().getValue();

                try {
                    republishUnhandledMessage(unhandledMessage);
                    ++messagesHandled;
                } catch (final MQException e) {
                    ++messagesNotHandled;

                    // this can happen if the user has already manually taken receipt of the message
                    LOGGER.log(Level.FINE, "Failed to republish unhandled MQ message to original destination queue", e);
                }
                unhandledMsgsIterator.remove();
            }

            if (messagesNotHandled > 0) {
                final String failedToPassThroughMsg = MessageFormat.format(GHMessages.DistributedDivert_failedToPassThroughMessages, messagesNotHandled);
                loggingService.logError(failedToPassThroughMsg);
            }
        } else {
            // Without republishing, the count is whatever is cached, and the entries are dropped
            // without touching any queue.
            messagesHandled = messageCache.size();
            messageCache.clear();
        }

        return messagesHandled;
    }

    private void republishUnhandledMessage(final MQMessage msgToRepublish) throws MQException {
        final MQPutMessageOptions pmo = new MQPutMessageOptions();
        // MQPMO_SET_ALL_CONTEXT puts the message with the context fields it already carries,
        // instead of having the queue manager generate new ones.
        pmo.options = MQC.MQPMO_SET_ALL_CONTEXT;

        realQueue.put(msgToRepublish, pmo);
    }

    /**
     * Reset the queue connections of the divert
     * @param stubQueue New stub queue connection
     * @param divertedMessageQueue New diverted message queue connection
     * @param realQueue New real queue connection
     */
    public void resetConnections(final MQQueue stubQueue, final MQQueue divertedMessageQueue, final MQQueue realQueue) {
        // The fields are not final so that they can be replaced here. The cached messages and
        // ruleId are kept, so later republishes and stop use the new queues with the old state.
        this.stubQueue = stubQueue;
        this.divertedMessageQueue = divertedMessageQueue;
        this.realQueue = realQueue;
    }
}
