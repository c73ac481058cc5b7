/*
 * Keeps a registry of diverts under generated ids and supplies the shared steps that concrete MQ
 * divert managers use to build and tear them down. Subclasses open connections through the queue
 * manager factory and create dynamic queues from the stub model queue. They wrap the result in a
 * DivertInfo and register it with storeDivertInfo, which returns the id callers use afterwards.
 * Teardown always runs in one order: stop the divert, republish or discard its unhandled messages,
 * let the subclass close its queues, then close and disconnect the queue manager connections. When
 * no connection could be made, a shared placeholder divert is registered instead, so a later start
 * reports the connection failure.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.lang.ThrowingFactory;
import com.talnoro.utils.Wait;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A base implementation of a divert manager which shares code for creating diverts between the different
 * topologies of WebSphere MQ.
 *
 * This class is thread-safe, although subclasses need to ensure that they, too, are
 * implemented in a thread-safe manner.
 */
public abstract class AbstractDivertManager implements DivertManager {
    /** map containing all diverts registered with this divert manager */
    private final ConcurrentHashMap<String, DivertInfo> diverts = new ConcurrentHashMap<>();
    /** atomic integer used to obtain the next divert id string */
    private final AtomicInteger nextDivertId = new AtomicInteger(0);
    /** function used to create a new QM connection */
    private final ThrowingFactory<MQQueueManager, MQException> qmFactory;
    /** the name of the stub queue model queue */
    private final String stubQModelQName;
    /** true if this manager should attempt to republish unhandled messages */
    private final boolean republishUnhandled;
    /** true if this manager should not use temporary queues */
    private final boolean useFixedQueues;

    /** the default open options for model queues */
    public static final int DEFAULT_MODEL_Q_OPEN_OPTIONS =
        MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_INPUT_SHARED;

    /** the default open options for real queues */
    protected static final int DEFAULT_REAL_Q_OPEN_OPTIONS =
        MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_OUTPUT;

    /** an erroring divert to use as a placeholder */
    private static final ErroringDivert ERRORING_DIVERT = new ErroringDivert();

    /**
     * create an abstract MQ divert manager
     *
     * @param qmFactory          function to create an MQ queue manager connection
     * @param stubQModelQName    the name of the stub queue model queue
     * @param republishUnhandled true if the manager should attempt to republish unhandled messages
     * @param useFixedQueues     true if the mgr should not use temporary queues
     */
    protected AbstractDivertManager(final ThrowingFactory<MQQueueManager, MQException> qmFactory,
        final String stubQModelQName, final boolean republishUnhandled, final boolean useFixedQueues) {
        // The factory is only stored here; no connection is made until createQMConnection is
        // called.
        this.qmFactory = qmFactory;
        this.stubQModelQName = stubQModelQName;
        this.republishUnhandled = republishUnhandled;
        this.useFixedQueues = useFixedQueues;
    }

    /**
     * create a new queue manager connection
     *
     * @return queue manager connection
     *
     * @throws MQException on error
     */
    protected MQQueueManager createQMConnection() throws MQException {
        // Each call asks the factory for a new connection, and the caller owns it. Connections
        // stored in a DivertConnectionInfo are closed and disconnected by shutdownDivertConnection
        // when the divert is destroyed.
        return qmFactory.newInstance();
    }

    /**
     * get the name of the stub queue model queue
     *
     * @return stub queue model queue name
     */
    protected String getStubQModelQName() {
        return this.stubQModelQName;
    }

    /**
     * @return True if this manager should attempt to republish unhandled messages
     */
    protected boolean shouldRepublishUnhandledMessages() {
        return this.republishUnhandled;
    }

    /**
     * @return true if this mgr should not create temporary queues
     */
    protected boolean usingFixedQueues() {
        return this.useFixedQueues;
    }

    /**
     * Returns the queue open options which should be used for the given queue type
     * @param openOptions An int in string format specifying the open options
     * @param optionsFor A name used to refer to the queue type the openOptions pertain to, this should be
     *        something that can be presented to the user
     * @param defaultOptions Default options to be used if the openOptions string is not a valid int
     * @return Queue open options
     */
    protected int getQueueOpenOptions(final String openOptions, final String optionsFor, final int defaultOptions) {
        // openOptions must not be null, since trim is called on it directly. A blank or
        // whitespace-only string returns the default without a warning. For example " 8200 "
        // parses to 8200, while "abc" logs a warning and returns defaultOptions.
        String options = openOptions.trim();
        if (options.length() > 0) {
            try {
                // Integer.parseInt accepts only signed decimal text, so a hex form such as
                // "0x2001" is rejected and the default is used.
                return Integer.parseInt(options);
            } catch (final NumberFormatException e) {
                Logger.getLogger(getClass().getName()).warning(
                    "Invalid openOptions value for " + optionsFor + " ("
                    + openOptions + ") reverting to default ("
                    + defaultOptions + ")");
            }
        }

        return defaultOptions;
    }

    /**
     * Disconnects the queue manager, if there is one; a failure is logged, not rethrown.
     */
    protected void disconnectLogError(final MQQueueManager qmgr) {
        if (qmgr == null) {
            return;
        }
        try {
            qmgr.disconnect();
        } catch (final MQException e) {
            // Nothing more can be done for this connection; the failure is logged at FINE only.
            Logger.getLogger(getClass().getName()).log(Level.FINE, "Could not disconnect queue manager", e);
        }
    }

    /**
     * close an MQ queue providing a error message if it fails.
     *
     * @param loggingService the logging service
     * @param queue          the queue to close
     * @param type           the type of queue (stub, real or diverted)
     */
    protected void closeQueueLogError(final Log loggingService, final MQQueue queue, final DivertQueueType type) {
        try {
            // Only a diverted message queue created as a temporary queue (fixed queues not in use)
            // is closed with MQCO_DELETE_PURGE, which deletes it together with any messages still
            // on it. Stub and real queues, and diverted queues in fixed mode, are closed without
            // deletion.
            int options = MQC.MQCO_NONE;
            if (type == DivertQueueType.DIVERTED && !usingFixedQueues()) {
                options = MQC.MQCO_DELETE_PURGE;
            }

            queue.setCloseOptions(options);
            queue.close();
        } catch (final MQException mqce) {
            // Close failures are never rethrown, so teardown of the remaining queues and
            // connections continues. Each failure is reported twice: to the user log with a
            // message chosen by queue type, and to java.util.logging with the reason code and
            // stack trace.
            final String msg;
            switch (type) {
            case STUB:
                msg = GHMessages.AbstractDivertManager_failedToCloseStubQueue;
                break;
            case DIVERTED:
                msg = GHMessages.AbstractDivertManager_failedToCloseDivertQueue;
                break;
            default:
                msg = GHMessages.AbstractDivertManager_failedToCloseQueue;
                break;
            }

            // The name is read from the queue object and trimmed only for display; a null name is
            // passed on as null.
            String queueName = queue.name;
            if (queueName != null) {
                queueName = queueName.trim(); //queue name typically contains trailing spaces
            }

            loggingService.logWarning(msg, queueName, MQErrorMapper.map(mqce));

            // getQName supplies the readable label, giving for example "Failed to close diverted
            // message queue: Q1 (rc=2009)" for a DIVERTED queue.
            String logMsg = "Failed to close " + type.getQName() + " queue: " + queueName + " (rc=" + mqce.reasonCode + ")";
            Logger.getLogger(getClass().getName()).log(Level.WARNING, logMsg, mqce);
        }
    }

    /**
     * create an MQ queue
     *
     * @param qMgr        the queue manager connection to use
     * @param modelQueue  the name of the model queue
     * @param queue       the name of the dynamic queue to be created from the
     *                    model.
     * @param openOptions the options with which to open the queue
     *
     * @return the queue
     *
     * @throws MQException if any error occurs connecting
     */
    protected static MQQueue createQueue(final MQQueueManager qMgr,
                                         final String modelQueue, final String queue,
                                         final int openOptions) throws MQException {
        // The model queue is opened with the dynamic name queue + '*', so the queue manager
        // completes the name with a unique suffix. For example, "STUB.ORDERS" yields a dynamic
        // queue whose name starts with "STUB.ORDERS". The null queue manager name means the
        // connected queue manager is used.
        return qMgr.accessQueue(modelQueue, openOptions, null, queue + '*', null);
    }

    /**
     * Clear the unhandled message from the divert, with or without republish attempts
     *
     * @param loggingService        Logging service
     * @param divert                Divert being stopped
     */
    protected void clearDivertedMessages(final Log loggingService, final Divert divert) {
        // The same republish flag drives the divert's behaviour and the wording of the warning, so
        // the log says "passed through" when republishing and "discarded" otherwise. A count of
        // zero produces no warning.
        final int numUnhandledMessages = divert.clearUnhandledMessages(
            loggingService, shouldRepublishUnhandledMessages());

        if (numUnhandledMessages != 0) {
            final String unhandledMessagesMsg = shouldRepublishUnhandledMessages() ?
                GHMessages.AbstractDivertManager_numUnhandledMessagesPassedThrough
                : GHMessages.AbstractDivertManager_numUnhandledMessagesDiscarded;

            loggingService.logWarning(
                    MessageFormat.format(unhandledMessagesMsg, numUnhandledMessages));
        }
    }

    /**
     * shutdown a divert connection
     *
     * @param connectionInfo the connection information
     *
     * @throws MQException if there is a failure in shutting down a queue
     *                     manager connection
     */
    protected static void shutdownDivertConnection(final DivertConnectionInfo connectionInfo) throws MQException {
        // Either connection may be null, and each is checked separately. Because of the finally
        // block, the shared connection is still closed and disconnected if closing the stub
        // connection throws. If both fail, the exception from the shared connection is the one
        // that propagates.
        final MQQueueManager stubQmgr = connectionInfo.stubQmgr;
        final MQQueueManager sharedQmgr = connectionInfo.sharedQmgr;

        try {
            if (stubQmgr != null) {
                stubQmgr.close();
                stubQmgr.disconnect();
            }
        } finally {
            if (sharedQmgr != null) {
                sharedQmgr.close();
                sharedQmgr.disconnect();
            }
        }
    }

    /**
     * create a new divert id string which is unique to the divert manager
     *
     * @return next available divert ID string
     */
    private String getNextDivertId() {
        // Produces "divertId.0", "divertId.1" and so on. getAndIncrement gives each concurrent
        // caller a distinct number, and numbers are not handed out again after a divert is
        // destroyed.
        return "divertId." + nextDivertId.getAndIncrement();
    }

    /**
     * store the divert information and create a unique id for the newly created divert
     *
     * @param divertInfo the divert information to store
     *
     * @return a string representing the id of the newly created divert
     */
    protected String storeDivertInfo(final DivertInfo divertInfo) {
        final String divertId = getNextDivertId();

        // The id is new, so this put always adds an entry and never replaces an existing one.
        diverts.put(divertId, divertInfo);

        return divertId;
    }

    @Override
    public final void destroyDivert(final Log loggingService, final String divertId) {
        // Removing before any cleanup means that when two threads destroy the same id, only one
        // receives the info and does the work. Unknown or already destroyed ids are ignored.
        final DivertInfo divertInfo = diverts.remove(divertId);

        if (divertInfo != null) {
            final Divert divert = divertInfo.divert;
            // The divert is stopped first, so for DistributedDivert its routing rule is removed
            // before its pending messages are handled.
            divert.stop(loggingService);

            // Messages are cleared before the queues are closed because republishing puts them to
            // the real queue, which must still be open.
            clearDivertedMessages(loggingService, divert);

            // connectionInfo is null for placeholders made by createUnconnectedDivertInfo, so for
            // those only the stop and clear steps run, and both do nothing.
            if (divertInfo.connectionInfo != null) {
                // Queues are closed before their queue manager connections are disconnected,
                // because they were opened on those connections.
                closeQueueConnections(loggingService, divertInfo.connectionInfo);

                try {
                    shutdownDivertConnection(divertInfo.connectionInfo);
                } catch (final MQException e) {
                    // The map entry was already removed, so a failed disconnect is only logged and
                    // the id is gone regardless.
                    loggingService.logError(e, GHMessages.AbstractDivertManager_failedToCloseStubQMConnection);
                }
            }
        }
    }

    @Override
    public final void destroyAllDiverts(final Log loggingService) {
        // The iterator over a ConcurrentHashMap key set is weakly consistent, so removals made by
        // destroyDivert during the loop cause no ConcurrentModificationException. Diverts
        // registered while the loop runs may or may not be destroyed.
        diverts.keySet().stream().forEach(id -> destroyDivert(loggingService, id));
    }

    /**
     * close the queue connections owned by the divert
     * @param loggingService Logging service
     * @param connectionInfo Connection information
     */
    protected abstract void closeQueueConnections(Log loggingService, DivertConnectionInfo connectionInfo);

    /**
     * get the divert information by divert id
     *
     * @param divertId the divert id string to find info for
     *
     * @return the divert info object for the matching divert id
     */
    protected DivertInfo getDivertInfo(final String divertId) {
        // Returns null for ids that were never stored or have been destroyed.
        return diverts.get(divertId);
    }

    /**
     * update the divert information for the divert with the given id
     * @param divertId Divert id
     * @param divertInfo New divert information to store
     */
    protected void updateDivertInfo(final String divertId, final DivertInfo divertInfo) {
        // Unlike storeDivertInfo, this keeps the caller's id and replaces the entry. If the id was
        // destroyed meanwhile, put adds it back.
        diverts.put(divertId, divertInfo);
    }

    @Override
    public Divert getDivert(final String divertId) {
        // Returns null rather than throwing when the id is unknown.
        final DivertInfo divertInfo = getDivertInfo(divertId);
        if (divertInfo != null) {
            return divertInfo.divert;
        }

        return null;
    }

    /**
     * create a dummy divert connection to notify the user of the connection error
     * @param realQName The "real" queue name used to derive the divert queue names
     * @return New DivertInfo containing the connection information
     */
    protected DivertInfo createUnconnectedDivertInfo(final String realQName) {
        // All placeholders share one ErroringDivert, and both the connection info and the queue
        // manager name are null. destroyDivert therefore skips connection cleanup for them, and
        // starting one throws a DivertConfigurationException with reason BAD_QM_CONNECTION.
        return new DivertInfo(ERRORING_DIVERT, realQName, null, null);
    }

    /**
     * Returns true if the divert is for a successfully connected non-filler divert
     * @param divert Divert to check
     * @return True if this is a valid divert
     */
    protected boolean isValidDivert(final Divert divert) {
        // The instanceof test identifies the shared placeholder, so a registered but unconnected
        // divert counts as invalid, just like a missing one.
        if (divert == null || divert instanceof ErroringDivert) {
            return false;
        }

        return true;
    }

    /**
     * Filler divert representing the fact that no connection was available
     *
     * This default implementation of start() throws a connection exception which should
     * be propagated to the user.
     */
    private static class ErroringDivert implements Divert {
        /**
         * start always fails, so the earlier connection failure reaches the user as a
         * configuration error with reason BAD_QM_CONNECTION.
         */
        @Override
        public void start(final Log loggingService) throws DivertConfigurationException {
            // we couldn't connect to MQ before
            throw new DivertConfigurationException("The divert could not be started because no connection is available",
                null, DivertConfigurationException.DivertConfigurationFailureReason.BAD_QM_CONNECTION);
        }

        @Override
        public void stop(final Log loggingService) {
            // do nothing
        }

        @Override
        public boolean receive(final MQMessage msg, final MQGetMessageOptions gmo, final Wait maxWait,
                        final QueueReaderCancel cancel) throws MQException {
            // this should never be called since  we failed to connect to MQ when we were meant to so any
            // random value to describe the connection is broken should do
            throw new MQException("", "", MQC.MQRC_CONNECTION_BROKEN, 0);
        }

        @Override
        public void messageHandled(final byte[] mqDispatchedMsgId) throws MQException {
            // do nothing, no message was ever diverted
        }

        @Override
        public void messageNotHandled(final byte[] mqDispatchedMsgId) throws MQException {
            // do nothing, no message was ever diverted
        }

        @Override
        public int clearUnhandledMessages(final Log loggingService, final boolean republishMessages) {
            // Because this returns zero, clearDivertedMessages logs no warning when a placeholder
            // is destroyed.
            return 0; // return 0 since no messages were ever handled
        }
    }

    /**
     * a "struct" containing the different pieces of information required to divert the messages
     * from a queue.
     */
    protected class DivertInfo {
        /** the divert object itself */
        final Divert divert;

        /** the real queue name to which normal messages should be sent after diverting */
        final String realQueueName;

        /** the information about the queue manager connections being used for the divert */
        final DivertConnectionInfo connectionInfo;

        /** the name of the queue manager given to the divert by the user */
        final String realQueueQmgr;

        /**
         * constructor
         *
         * @param divert          the divert
         * @param realQueueName   the real queue name string
         * @param connectionInfo  the connection information associated with the divert
         * @param realQueueQmgr the name of the queue manager given by the user for the real queue
         */
        protected DivertInfo(final Divert divert, final String realQueueName,
            final DivertConnectionInfo connectionInfo, final String realQueueQmgr) {
            // All fields are final, so a DivertInfo is never changed after creation; new
            // information is registered by replacing the whole object through updateDivertInfo.
            this.divert = divert;
            this.realQueueName = realQueueName;
            this.connectionInfo = connectionInfo;
            this.realQueueQmgr = realQueueQmgr;
        }
    }

    /**
     * a "struct" which contains the information about the connections used by the divert
     */
    protected class DivertConnectionInfo {
        /** the queue manager connection on which the stub queue exists */
        final MQQueueManager stubQmgr;

        /** the queue manager connection on which the diverted queue and real queue exist */
        final MQQueueManager sharedQmgr;

        /** the stub queue */
        final MQQueue stubQ;

        /** the diverted message queue */
        final MQQueue divertQ;

        /** the real queue given by the user */
        final MQQueue realQ;

        /**
         * constructor
         *
         * @param stubQmgr   The queue manager connection on which the stub queue was created
         * @param sharedQmgr The queue manager connection on which the diverted message
         *                   and real queues were created
         * @param stubQ      The stub queue
         * @param divertQ    The diverted message queue
         * @param realQ      The real queue
         */
        protected DivertConnectionInfo(final MQQueueManager stubQmgr,
            final MQQueueManager sharedQmgr,
            final MQQueue stubQ, final MQQueue divertQ, final MQQueue realQ) {
            // Either queue manager may be null; shutdownDivertConnection checks each one. The
            // queues are closed by the subclass in closeQueueConnections, not by this class.
            this.stubQmgr = stubQmgr;
            this.sharedQmgr = sharedQmgr;
            this.stubQ = stubQ;
            this.divertQ = divertQ;
            this.realQ = realQ;
        }
    }

    /**
     * enumeration representing the different types of MQ Queue
     *
     */
    protected enum DivertQueueType {
        /** stub queue */
        STUB("stub"),

        /** diverted message queue */
        DIVERTED("diverted message"),

        /** real queue */
        REAL("real");

        /** the queue name string */
        private final String qName;

        /**
         * constructor
         *
         * @param qName the name of the queue type
         */
        private DivertQueueType(final String qName) {
            // qName is only a label for log messages, not an MQ queue name.
            this.qName = qName;
        }

        /**
         * @return the name of the queue type
         */
        public String getQName() {
            return qName;
        }
    }
}
