/*
 * Builds and tears down diverts that use three queues: a stub queue on the stub queue manager, and
 * a diverted message queue and the real queue on the shared queue manager. The stub and diverted
 * queues are either opened by name, as the real queue name plus a configured suffix, or created as
 * dynamic queues from model queues under AMQ.RIT prefixes. setQueueOpenOptions supplies the
 * suffixes and fixed-queue options that create reads, so it has to run before create when fixed
 * queues are used. On destroy the queues are closed, and whatever is left on the diverted queue is
 * either passed to the real queue or removed, depending on republishUnhandled.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link DivertFactory} implementation that diverts using a stub queue, a diverted message queue and the real queue.
 */
public class DistributedDivertFactory implements DivertFactory {

    /**
     * Labels each queue role in close-failure messages, and decides whether closing deletes the
     * queue, which happens only for a dynamic DIVERTED queue.
     */
    private enum DivertQueueType {
        STUB("stub"), DIVERTED("diverted message"), REAL("real");
        
        /**
         * A label such as "stub", which gives "Failed to close stub queue: ...", not an MQ queue
         * name.
         */
        private final String qName;
        
        private DivertQueueType(final String qName) {
            this.qName = qName;
        }
        
        public String getQName() {
            return qName;
        }
    }
    
    /**
     * Used both as the initial field value and as the fallback when a configured value is blank or
     * not a number.
     */
    public static final int DEFAULT_MODEL_Q_OPEN_OPTIONS = MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_INPUT_SHARED;
    private static final int DEFAULT_REAL_Q_OPEN_OPTIONS = MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_OUTPUT;

    /**
     * This model queue name and the next are only read when useFixedQueues is false.
     */
    private final String stubQueueModelQueue;
    private final String divertedQueueModelQueue;
    private final DivertRuleConfigurator configurator;
    /**
     * When true, leftover diverted messages go to the real queue on destroy; when false they are
     * removed.
     */
    private final boolean republishUnhandled;
    private int stubModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
    private int divertedModelQOpenOptions = DEFAULT_MODEL_Q_OPEN_OPTIONS;
    private int realQOpenOptions = DEFAULT_REAL_Q_OPEN_OPTIONS;
    /**
     * Chooses fixed versus dynamic queues in create, and also stops closeQueueLogError from asking
     * for deletion on close.
     */
    private final boolean useFixedQueues;
    /**
     * This field and the three after it are set only by setQueueOpenOptions; the fixed queue name
     * is realQueue plus suffix, so "ORDERS" with ".STUB" opens "ORDERS.STUB".
     */
    private int fixedStubQueueOpenOptions;
    private String fixedStubQueueSuffix;
    private int fixedDivertQueueOpenOptions;
    private String fixedDivertQueueSuffix;

    public DistributedDivertFactory(final String stubQueueModelQueue, final String divertedQueueModelQueue, final DivertRuleConfigurator configurator, 
                                final boolean republishUnhandled, final boolean useFixedQueues) {
        this.stubQueueModelQueue = stubQueueModelQueue;
        this.divertedQueueModelQueue = divertedQueueModelQueue;
        this.configurator = configurator;
        this.republishUnhandled = republishUnhandled;
        this.useFixedQueues = useFixedQueues;
    }
    
    @Override
    public void setQueueOpenOptions(final String stubModelQOpenOptions, final String divertedModelQOpenOptions, final String realQOpenOptions,
                                    final String fixedStubQueueOpenOptions, final String fixedStubQueueSuffix,
                                    final String fixedDivertQueueOpenOptions, final String fixedDivertQueueSuffix) {
        
        this.stubModelQOpenOptions = getQueueOpenOptions(stubModelQOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
        this.divertedModelQOpenOptions = getQueueOpenOptions(divertedModelQOpenOptions, "diverted model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
        this.realQOpenOptions = getQueueOpenOptions(realQOpenOptions, "pass through queue", DEFAULT_REAL_Q_OPEN_OPTIONS);
        // Added after parsing, so the real queue options always include it, whether the value came
        // from configuration or the default.
        this.realQOpenOptions |= MQC.MQOO_SET_ALL_CONTEXT;
        
        this.fixedStubQueueOpenOptions = getQueueOpenOptions(fixedStubQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
        this.fixedStubQueueSuffix = fixedStubQueueSuffix;
        this.fixedDivertQueueOpenOptions = getQueueOpenOptions(fixedDivertQueueOpenOptions, "stub model queue", DEFAULT_MODEL_Q_OPEN_OPTIONS);
        this.fixedDivertQueueSuffix = fixedDivertQueueSuffix;
    }
    
    /**
     * Trims the value and parses it as a decimal int, so " 12 " gives 12. A blank value returns
     * the default without a warning, while a value such as "abc" logs a warning and then returns
     * the default.
     */
    private int getQueueOpenOptions(final String openOptions, final String optionsFor, final int defaultOptions) {
        final String options = openOptions.trim();
        if(options.length()>0){
            try{
                return Integer.parseInt(options);
            }catch(final NumberFormatException e){
                Logger.getLogger(getClass().getName()).warning("Invalid openOptions value for " + optionsFor + " (" + openOptions + ") reverting to default (" + defaultOptions + ")");
            }
        }
        return defaultOptions;
    }
    
    /**
     * Opens the stub, diverted and real queues in that order. If one fails, every queue already
     * opened is closed before a DivertCreationException carrying the MQ reason code is thrown, so
     * a failed create leaves none of its queues open.
     */
    @Override
    public final DistributedDivert create(final Log loggingService, final MQQueueManager stubQmgr, final MQQueueManager sharedQmgr,
                                          final String realQueue) throws DivertCreationException {
        
        final MQQueue stubQ;
        MQQueue divertedMessageQ = null;

        if(useFixedQueues){
            try{
                stubQ = stubQmgr.accessQueue(realQueue + fixedStubQueueSuffix, fixedStubQueueOpenOptions);
            } catch(final MQException e) {
                throw new DivertCreationException("Failed to open queue for stub : " + realQueue + fixedStubQueueSuffix + ", rc=" + e.reasonCode, e);
            }
        } else {
            try {
                // The queue manager fills in the "*" of the prefix to name the new dynamic queue.
                stubQ = createQueue(stubQmgr, stubQueueModelQueue, "AMQ.RIT.STUB.", stubModelQOpenOptions);
            } catch (final MQException mqe) {
                throw new DivertCreationException("Failed to create queue for stub using model queue: " + stubQueueModelQueue + ", rc=" + mqe.reasonCode, mqe);
            }
        }
        if(useFixedQueues){
            try{
                divertedMessageQ = sharedQmgr.accessQueue(realQueue + fixedDivertQueueSuffix, fixedDivertQueueOpenOptions);
            } catch (final MQException mqe) {
                // The stub queue is already open at this point, so it is closed before the throw.
                closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
                throw new DivertCreationException("Failed to open diverted message queue: " + realQueue + fixedDivertQueueSuffix + ", rc=" + mqe.reasonCode, mqe);
            }
        } else {
            try {
                divertedMessageQ = createQueue(sharedQmgr, divertedQueueModelQueue, "AMQ.RIT.DIVERTED.", this.divertedModelQOpenOptions);
            } catch (final MQException mqe) {
                closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
                throw new DivertCreationException("Failed to create diverted message queue using model queue: " + divertedQueueModelQueue + ", rc=" + mqe.reasonCode, mqe);
            }
        }
        final MQQueue realQ;
        try {
            realQ = sharedQmgr.accessQueue(realQueue, realQOpenOptions);
        } catch (final MQException mqe) {
            closeQueueLogError(loggingService, stubQ, DivertQueueType.STUB);
            // Closed as DIVERTED, so a dynamic diverted queue is also deleted here.
            closeQueueLogError(loggingService, divertedMessageQ, DivertQueueType.DIVERTED);
            throw new DivertCreationException("Failed to connect to real queue: " + realQueue + ", rc=" + mqe.reasonCode, mqe);
        }
        
        return new DistributedDivert(configurator, stubQ, divertedMessageQ, realQ, stubQmgr, sharedQmgr);
    }
    
    @Override
    public void destroy(final Log loggingService, final Divert divertIn) {
        
        // Only a DistributedDivert has its queues closed and drained; any other Divert is only
        // stopped, and stop runs in both cases.
        if (divertIn instanceof DistributedDivert) {
            final DistributedDivert divert = (DistributedDivert)divertIn;
            closeQueueLogError(loggingService, divert.getStubQueue(), DivertQueueType.STUB);
            // Draining runs before the real queue is closed because pass-through puts onto it, and
            // the diverted queue is closed last because it is the one being read.
            clearDivertedMessages(loggingService, divert);
            closeQueueLogError(loggingService, divert.getRealQueue(), DivertQueueType.REAL);
            closeQueueLogError(loggingService, divert.getDivertedMessageQueue(), DivertQueueType.DIVERTED);
        }
        divertIn.stop(loggingService);
    }

    /**
     * Reads the diverted queue until it is empty or an error stops the loop. Each get asks for a
     * zero-length buffer, and the count of messages passed through or removed is logged once at
     * the end.
     */
    private void clearDivertedMessages(final Log loggingService, final DistributedDivert divert) {
        MQMessage msg;
        int handledMessages = 0;
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        if(!republishUnhandled){
            // accept truncated messages so they can be removed without reading the body
            gmo.options = 64;
        }
        while(true){
            // A fresh message for each get clears the MsgId filled in by the previous get, so that
            // id does not narrow the next read.
            msg = new MQMessage();
            try{
                // Without republishing, the truncation-accepting option makes this get remove a
                // non-empty message and throw MQRC_TRUNCATED_MSG_ACCEPTED, which is counted below.
                divert.getDivertedMessageQueue().get(msg, gmo, 0);
                if(republishUnhandled){
                    // A zero-length message has been removed by the get, so it is passed through here.
                    try {
                        divert.getRealQueue().put(msg);
                    }catch(final MQException mqe2){
                        loggingService.logError("Pass through failed: "+mqe2.getMessage(), new Object[0]);
                        // Stops draining at the first failed put; the remaining messages are left
                        // on the diverted queue.
                        break;
                    }
                    handledMessages++;
                }
            }catch(final MQException mqe){
                // An empty queue ends the loop quietly through the break below, and anything else
                // is handled by mode.
                if(mqe.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE){
                    if(republishUnhandled){
                        // Reason 2080 is a truncation that was not accepted; in that case the
                        // message stays on the queue and its descriptor is filled in, so it is read
                        // again in full by its MsgId and put to the real queue.
                        if(mqe.reasonCode != 2080){
                            loggingService.logError("Failed to read MsgId for pass through: "+mqe.getMessage(), new Object[0]);
                        }else{
                            try {
                                divert.getDivertedMessageQueue().get(msg, gmo);
                                divert.getRealQueue().put(msg);
                                handledMessages++;
                                // Goes back for the next message instead of reaching the break.
                                continue;
                            }catch(final MQException mqe2){
                                loggingService.logError("Pass through failed: "+mqe2.getMessage(), new Object[0]);
                            }
                        }
                    }else if(mqe.reasonCode == MQC.MQRC_TRUNCATED_MSG_ACCEPTED){
                        handledMessages++;
                        continue;
                    }else{
                        loggingService.logError("Failed to delete message from diverted queue: "+mqe.reasonCode, new Object[0]);
                    }
                }
                // Reached on an empty queue, on any logged error, and after a failed full re-read,
                // so draining stops.
                break;
            }
        }
        // For example, 3 in pass-through mode logs "3 messages passed through", and 1 in delete
        // mode logs "1 message deleted".
        if(handledMessages!=0){
            final StringBuilder sb = new StringBuilder();
            sb.append(handledMessages+" message");
            if(handledMessages>1){
                sb.append("s");
            }
            if(republishUnhandled){
                sb.append(" passed through");
            }else{
                sb.append(" deleted");
            }
            loggingService.logWarning(sb.toString(), new Object[0]);
        }
    }
    
    /**
     * Failures are logged to both loggers and not rethrown, so destroy and the failure paths of
     * create still close the other queues.
     */
    private void closeQueueLogError(final Log loggingService, final MQQueue queue, final DivertQueueType type) {
        try {
            int options = 0;
            // Fixed queues are always closed with no options, so they are never deleted.
            if (type == DivertQueueType.DIVERTED && !useFixedQueues) {
                // delete the dynamic diverted message queue on close
                options = 1;
            }
            queue.setCloseOptions(options);
            queue.close();
        } catch (final MQException mqce) {
            
            final String msg = "Failed to close " + type.getQName() + " queue: " + queue.name + " (rc=" + mqce.reasonCode + ")";
            Logger.getLogger(DistributedDivertFactory.class.getName()).log(Level.WARNING, msg, mqce);
            loggingService.logWarning(msg, new Object[0]);
        }
    }
    
    /**
     * The model queue is the name that gets opened, and prefix plus "*" is the dynamic name, so
     * "AMQ.RIT.STUB." becomes "AMQ.RIT.STUB.*".
     */
    private static MQQueue createQueue(final MQQueueManager qMgr, final String modelQueue, final String prefix, final int openOptions) throws MQException {
        return qMgr.accessQueue(modelQueue, openOptions, null, prefix + "*", null);
    }

    @Override
    public int getRealQOptionOptions() {
        // Includes the MQOO_SET_ALL_CONTEXT bit that setQueueOpenOptions adds.
        return realQOpenOptions;
    }
    
}
