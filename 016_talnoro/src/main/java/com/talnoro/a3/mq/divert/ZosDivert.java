/*
 * Diverts messages for one real queue onto a stub queue through the configurator's rule, and lets
 * callers read them back from the stub. start must run before stop, because stop removes the rule
 * id that start stored. Each received message stays in messageCache, keyed by its hex message id,
 * until the caller reports it handled, which drops it, or not handled, which puts it back on the
 * real queue with its original context. clearUnhandledMessages either discards whatever is still
 * cached or republishes it to the real queue.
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
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZosDivert implements Divert {
    private static final Logger LOGGER = Logger.getLogger(ZosDivert.class.getName());

    private String ruleId;
    private final DivertRuleConfigurator configurator;
    private MQQueue stubQueue;
    private MQQueue realQueue;

    /**
     * Holds every received message not yet reported as handled or not handled.
     */
    final Map<String, MQMessage> messageCache;

    ZosDivert( DivertRuleConfigurator configurator, MQQueue stubQueue, MQQueue realQueue ) {
        this.configurator = configurator;
        this.stubQueue = stubQueue;
        this.realQueue = realQueue;
        this.messageCache = new ConcurrentHashMap<>();
    }

    @Override
    public void start(Log loggingService) throws DivertConfigurationException {
        // The diverted-message queue argument is null; the returned rule id, possibly null, is
        // kept for stop.
        this.ruleId = configurator.add( loggingService, realQueue.name, stubQueue.name, null );
        loggingService.logInformation(
                MessageFormat.format( GHMessages.ZosDivert_messagesBeingRouted,
                                      realQueue.name.trim(),
                                      stubQueue.name.trim() ) );
    }

    @Override
    public void stop(Log loggingService) {
        configurator.remove( loggingService, ruleId );
    }

    @Override
    public boolean receive(MQMessage msg, MQGetMessageOptions gmo, Wait maxWait, QueueReaderCancel cancel) throws MQException {
        // Each call builds a new QueueReader over a new handle for the stub queue.
        QueueReader qr = new QueueReader( JavaApiConnectionFactory.createQueue( stubQueue ), null, cancel);
        boolean hasMessage = qr.get( msg, gmo, maxWait );
        if (hasMessage){
            // Cached only when a message arrived, so a later messageHandled or messageNotHandled
            // call can find it by its id.
            messageCache.put( GeneralUtils.toHex(msg.messageId), msg);
            return true;
        }
        return false;
    }

    @Override
    public void messageHandled(byte[] msgId) throws MQException {
        messageCache.remove( GeneralUtils.toHex( msgId));
    }

    @Override
    public void messageNotHandled(byte[] msgId) throws MQException {
        MQMessage message = messageCache.remove( GeneralUtils.toHex( msgId));
        message.putApplicationName = "com.ibm.rational.rit"; //$NON-NLS-1$
        MQPutMessageOptions pmo = new MQPutMessageOptions();
        // MQPMO_SET_ALL_CONTEXT puts the message with its own context fields, apart from the
        // application name set above.
        pmo.options = MQC.MQPMO_SET_ALL_CONTEXT;

        realQueue.put( message, pmo );
    }

    @Override
    public int clearUnhandledMessages(final Log loggingService, boolean republishMessages ) {
        if (republishMessages){
            return republishUnhandledMessages(loggingService);
        }
        // Returns how many messages were discarded; with republishing, it returns how many puts
        // succeeded instead.
        int  count = messageCache.size();
        messageCache.clear();
        return count;
    }

    private int republishUnhandledMessages(final Log loggingService) {
        // Puts each cached message to the real queue and removes it from the cache once put; failures
        // are counted and logged, and one error reports the total.
        Collection<MQMessage> values = messageCache.values();
        int handledMessages = 0;
        int unhandledMessages = 0;

        for(MQMessage message:values){
            try {
                realQueue.put(message);
                values.remove(message);
                handledMessages++;
            } catch( MQException e ) {
                unhandledMessages++;
                LOGGER.log(Level.FINE, "Failed to republish unhandled MQ message to original destination queue", e);
            }
        }

        if (unhandledMessages > 0){
            loggingService.logError( MessageFormat.format(GHMessages.ZosDivert_failedToPassThroughMessages, Integer.valueOf(unhandledMessages)));
        }

        return handledMessages;
    }

    MQQueue getStubQueue() {
        return stubQueue;
    }

    MQQueue getRealQueue() {
        return realQueue;
    }

    /**
     * Replaces the queue handles, for example after a reconnect, while ruleId and cached messages
     * are kept.
     */
    public void resetConnections(MQQueue stubQ, MQQueue realQ) {
        this.stubQueue = stubQ;
        this.realQueue = realQ;
    }
}
