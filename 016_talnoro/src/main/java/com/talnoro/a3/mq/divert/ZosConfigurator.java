/*
 * Configures divert rules on a z/OS queue manager using MQ namelists. Each rule is its own
 * namelist holding the diverted queue, the stub queue and an empty third name, and the rule's name
 * is appended to a master rules namelist. add creates a uniquely timestamped rule namelist, fills
 * it, and appends it to the master list under a lock; remove reverses these steps, and both then
 * signal a refresh by putting a string message on a command queue. When shared queue support is
 * enabled, the rule and master namelists carry a queue manager suffix and group disposition, and a
 * shared diverted queue with a fixed stub gets one copy per group member. Invalid rules found
 * while adding are deleted on a background thread.
 */
package com.talnoro.a3.mq.divert;

import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQConnectionUtils;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Furnishes a way to configure a z/OS Queue Manager for diverting messages.
 */
public class ZosConfigurator extends AbstractDivertRuleConfigurator {
    private static final Logger LOGGER = Logger.getLogger(ZosConfigurator.class.getName());

    /**
     * First field of every command-queue message: add appends the diverted and stub queue names,
     * and notifyZOSChange always appends a queue manager name last.
     */
    private static final String GH_ZOS_DIVERT = "DIVERT";
    /**
     * Every rule namelist starts with this; createRuleNamelist appends a millisecond timestamp and
     * an optional "." plus queue manager name, e.g. RIT.DIVERTRULE.1000 or
     * RIT.DIVERTRULE.1000.QM1.
     */
    private static final String RULE_NAMELIST_BASE = "RIT.DIVERTRULE.";
    /**
     * Stub queue names starting with this are treated as temporary dynamic queues, which never get
     * rules copied across the group.
     */
    private static final String TEMP_DYNAMIC_QUEUE_PREFIX = "AMQ.";

    /**
     * Disposition codes passed to QueueManagerAdministrator; this class uses Q_MGR for local
     * rules, GROUP whenever shared queue support is enabled, and COPY when asking whether a queue
     * is shared.
     */
    public static final int MQQSGD_Q_MGR   = 0;
    public static final int MQQSGD_COPY    = 1;
    public static final int MQQSGD_SHARED  = 2;
    public static final int MQQSGD_GROUP   = 3;
    public static final int MQQSGD_PRIVATE = 4;
    public static final int MQQSGD_LIVE    = 6;

    public ZosConfigurator(String rulesNamelist, QueueManagerAdministrator qMgr) {
        super(rulesNamelist, qMgr );
    }

    /**
     * Returns false without querying MQ when shared queue support is disabled; otherwise returns
     * what checkQueueExists reports for the COPY disposition, and MQ errors propagate to the
     * caller.
     */
    private boolean isSharedQueue(String queueName) throws MQCommunicationsFailure, NotMQ7Exception, MQException, IOException{
        if (!qMgr.isSharedQueueSupportEnabled()) {
            return false;
        }
        int fastMatchUnspecifiedDisposition = MQQSGD_COPY;
        return qMgr.checkQueueExists(queueName, fastMatchUnspecifiedDisposition);
    }

    /**
     * Returns the rule id, which is the rule namelist name without any queue manager suffix and is
     * later passed to remove, or null if the master list was not updated; one of three branches
     * creates either per-member group copies, a single group copy for the local queue manager, or
     * a plain local rule.
     */
    @Override
    public String add( final Log loggingService, String divertedQueue, String stubQ, String divertedMessageQ ) throws DivertConfigurationException {
        String ruleNamelist = null;
        // Built before any MQ call so the finally block can send it whatever happens, e.g.
        // DIVERT,Q.IN,Q.STUB.
        final String notifyZOSMessageData = String.format("%s,%s,%s", GH_ZOS_DIVERT, divertedQueue, stubQ); //$NON-NLS-1$
        // Set only from addRule's result; the finally block uses it to decide whether a recorded
        // rule namelist must be deleted again.
        boolean rulesUpdated = false;
        boolean refreshAllInQsg = false;
        boolean isSharedQueue = false;
        final List<String[]> createdRules = new ArrayList<>();
        try {
            // Communication failures fall back to treating the queue as not shared, while an MQ
            // error aborts the add, flagged as a bad connection when the error suggests the
            // connection is dead.
            isSharedQueue = isSharedQueue(divertedQueue);
        } catch (MQCommunicationsFailure | NotMQ7Exception | IOException e1) {
            LOGGER.log(Level.WARNING, "Could not determine if diverted queue is shared. ", e1);
        } catch( MQException e1 ) {
        	LOGGER.log(Level.WARNING, "Error returned from MQ when inquiring whether diverted queue is shared. ", e1);
        	DivertConfigurationException.DivertConfigurationFailureReason failureCause = null;
            if(MQConnectionUtils.suggestsDeadConnection( e1 ) ) {
            	failureCause = DivertConfigurationException.DivertConfigurationFailureReason.BAD_QM_CONNECTION;
            }
            throw new DivertConfigurationException(MessageFormat.format( GHMessages.ZosConfigurator_failedInquiringOnQueueWithMQInfo, MQErrorMapper.map( e1 ) ), e1, failureCause);
        }
        try {
            if(isSharedQueue && stubQ.startsWith(TEMP_DYNAMIC_QUEUE_PREFIX)) {
                //Warn that a dynamic stub queue is not supported for a shared queue
                loggingService.logWarning(MessageFormat.format(GHMessages.ZosDivertManager_sharedQueueDynamicNotSupported, stubQ.trim()));
            }

            if (!qMgr.isSharedQueueSupportEnabled() & !qMgr.getQsgName().isEmpty()) {
                loggingService.logWarning(MessageFormat.format(GHMessages.ZosDivertManager_memberOfQSGButNoSharedQueueSupport, qMgr.getLocalQMName()));
            }
            String nlSuffix;
            String ruleNamelist_qmgr = "";
            // One timestamp is shared by every namelist created in this call, so all group members
            // get rules with the same base name that a single rule id can address.
            long now = System.currentTimeMillis();
            int qsgDisp = MQQSGD_Q_MGR;
            // Group-wide rules only when the diverted queue is shared and the stub queue is not a
            // temporary dynamic one.
            if (qMgr.isSharedQueueSupportEnabled() && (isSharedQueue) && !stubQ.startsWith(TEMP_DYNAMIC_QUEUE_PREFIX)){
                //Shared queue - a temp dynamic queue will have prefix "AMQ."
                ArrayList<String> qmgrs = qMgr.getListOfQmgrsInGroup();
                refreshAllInQsg = true;
                qsgDisp = MQQSGD_GROUP;
                // Creates, fills and registers one rule namelist per group member, each suffixed
                // with that member's name; addRule either returns true or throws, so any failure
                // ends the loop.
                for (String nlqmgr : qmgrs) {
                    nlSuffix = "." + nlqmgr;
                    ruleNamelist_qmgr = createRuleNamelist(nlSuffix, qsgDisp, now);     //for this nlName, ensures we use the same timestamp for all in QSG
                    createdRules.add(new String[] { ruleNamelist_qmgr, rulesNamelist + nlSuffix });
                    configureRule(ruleNamelist_qmgr, stubQ, divertedQueue, qsgDisp);
                    String rulesList = rulesNamelist + nlSuffix;
                    rulesUpdated = addRule(loggingService, ruleNamelist_qmgr, rulesList, qsgDisp);
                }
                createdRules.clear();
                // Example: RIT.DIVERTRULE.1000.QM2 becomes RIT.DIVERTRULE.1000, the id returned;
                // only the last member's name is stripped, and ruleNamelist stays null if the loop
                // threw.
                if (ruleNamelist_qmgr.contains(".")){
                    ruleNamelist = ruleNamelist_qmgr.substring(0, ruleNamelist_qmgr.lastIndexOf("."));  //strip off "." and qmgr
                }
            } else if (qMgr.isSharedQueueSupportEnabled()) {
                /*
                Local queue and shared queues enabled, parallel-rule used.
                */
                qsgDisp = MQQSGD_GROUP;
                nlSuffix = "." + qMgr.getLocalQMName();
                // Even a non-shared queue gets a group-disposition namelist here, suffixed only
                // with the local queue manager, and is added to that manager's suffixed master
                // list.
                ruleNamelist_qmgr = createRuleNamelist(nlSuffix, qsgDisp, now);
                configureRule(ruleNamelist_qmgr, stubQ, divertedQueue, qsgDisp);
                String rulesList = rulesNamelist + nlSuffix;
                rulesUpdated = addRule(loggingService, ruleNamelist_qmgr, rulesList, qsgDisp);
                if (ruleNamelist_qmgr.contains(".")){
                    ruleNamelist = ruleNamelist_qmgr.substring(0, ruleNamelist_qmgr.lastIndexOf("."));  //strip off "." and qmgr
                }
            } else {
                /*
                Serial-rule for this QM only.
                */
                nlSuffix = "";
                qsgDisp = MQQSGD_Q_MGR;
                // No suffix in this branch, so the namelist name is itself the rule id and the
                // master list is rulesNamelist unchanged.
                ruleNamelist = createRuleNamelist(nlSuffix, qsgDisp, now);
                configureRule(ruleNamelist, stubQ, divertedQueue, qsgDisp);
                rulesUpdated = addRule(loggingService, ruleNamelist, rulesNamelist, qsgDisp);
            }
        } finally {
            // Runs on success and on exception: when a rule id was recorded but the master list
            // was not updated, the rule namelist is deleted and null returned; a failed delete is
            // only logged, so any original exception still propagates.
            if( !rulesUpdated && ruleNamelist != null ) {
                try {
                    qMgr.deleteNameList( ruleNamelist );
                } catch( Exception ex1 ) {
                    loggingService.logWarning(MessageFormat.format(GHMessages.ZosConfigurator_failedToDeleteNamelist, ruleNamelist));
                    Logger.getLogger( getClass().getName() ).log( Level.WARNING, "Failed to delete namelist: " + ruleNamelist, ex1 ); //$NON-NLS-1$
                }
                ruleNamelist = null;
            }
            for (String[] created : createdRules) {
                removeRule(loggingService, MQQSGD_GROUP, created[0], created[1]);
            }
            // The refresh message is sent even when the add failed, with a group-wide refresh only
            // when the shared branch was entered.
            notifyZOSChange(refreshAllInQsg, notifyZOSMessageData);
        }

        return ruleNamelist;
    }

    /**
     * Rebuilds the per-queue-manager names from ruleId; MQ and communication errors are logged and
     * swallowed, so stopping a divert never throws them.
     */
    @Override
    public void remove( final Log loggingService, String ruleId ) {
        int qsgDisp = qMgr.isSharedQueueSupportEnabled() ? MQQSGD_GROUP : MQQSGD_Q_MGR;
        boolean refreshAllInQsg = false;
        String notifyZOSMessageData = GH_ZOS_DIVERT;
        try {
            if (qMgr.isSharedQueueSupportEnabled() ){
                // The local copy of the rule tells whether it was group wide; its names follow
                // configureRule's order, index 0 the diverted queue and index 1 the stub queue.
                NamelistDetails NLDetails = qMgr.getNamelistDetails(ruleId + "." + qMgr.getLocalQMName(), qsgDisp); //$NON-NLS-1$
                boolean isSharedQ = NLDetails.getNames().size() <1 ? false : isSharedQueue(NLDetails.getNames().get(0)); //use first queue name, which should be a shared queue
                boolean isStubQFixed;
                if (NLDetails.getNames().size() <1){
                    isStubQFixed = false;
                } else if (NLDetails.getNames().get(1).startsWith(TEMP_DYNAMIC_QUEUE_PREFIX)) {
                    //Shared queue - a temp dynamic queue will have prefix "AMQ."
                    isStubQFixed = false;
                } else {
                    isStubQFixed = true;
                }
                List<String> l = null;
                // Only a shared diverted queue with a fixed stub queue got a copy on every member
                // in add, so only then are all members' copies removed and all members notified.
                if (isSharedQ && isStubQFixed) {
                    refreshAllInQsg = true;
                    l = qMgr.getListOfQmgrsInGroup();
                } else {
                    l = Collections.singletonList(qMgr.getLocalQMName());
                }
                //Delete from the group refresh
                for( String nlqmgr: l ){
                    removeRule( loggingService, qsgDisp,  ruleId + "." + nlqmgr, rulesNamelist +"."+nlqmgr); //$NON-NLS-1$
                }
            } else {
                //Serial-rule to non-QSG Q Manager.
                removeRule( loggingService, qsgDisp, ruleId, rulesNamelist);
            }
            // Reached only if every removal step ran without throwing; removeRule itself logs its
            // own failures.
            notifyZOSChange(refreshAllInQsg, notifyZOSMessageData);
        } catch (MQCommunicationsFailure | MQException | IOException |NotMQ7Exception e) {
            logException(loggingService, e);
        }
    }

    /**
     * Verifies that the master namelist exists, then appends the rule while the namelist is
     * locked; returns true or throws, never false.
     */
    private boolean addRule( final Log loggingService, final String ruleList, final String rulesList, final int qsgDisp) throws DivertConfigurationException {
        try {
            if ( !qMgr.checkNamelistExists(rulesList, qsgDisp) ) {
                throw new DivertConfigurationException( MessageFormat.format(GHMessages.ZosConfigurator_rulesNamelistDoesNotExist, rulesList), null );
            }

            // The callback edits and returns the same list; any names removeInvalidRules hands
            // back are deleted by scheduleCleanRules on another thread, so add is not held up by
            // the cleanup.
            qMgr.alterLockedNamelist(rulesList, qsgDisp, new QueueManagerAdministrator.LockedNamelistAlterCommand() {
                @Override
                public List<String> execute(final List<String> names) {
                    List<String> removedNames = removeInvalidRules(names);
                    if (removedNames != null) {
                        scheduleCleanRules(loggingService, removedNames);
                    }
                    // The new rule is appended at the end without checking whether it is already
                    // listed.
                    names.add(ruleList);
                    return names;
                }
            });
            return true;
        } catch( MQException e ) {
            throw new DivertConfigurationException( MessageFormat.format(GHMessages.ZosConfigurator_failedAddingRuleWithMQInfo, rulesList, MQErrorMapper.map( e )), e );
        } catch (MQCommunicationsFailure | IOException | QueueManagerAdministrator.CannotLockNamelistException e) {
            throw new DivertConfigurationException( MessageFormat.format(GHMessages.ZosConfigurator_failedAddingRule, rulesList), e );
        }
    }

    /**
     * Deletes the given rule namelists in a new thread and then signals the
     * change on the command queue.
     *
     * @param removedNames
     */
    private void scheduleCleanRules( final Log loggingService, final List<String> removedNames) {
        new Thread("zOS MQ Configurator - scheduleCleanRules") { //$NON-NLS-1$
            @Override
            public void run() {
                // Each failed delete is logged and skipped; a single local-only refresh is sent
                // after all deletions have been attempted.
                boolean refreshAllInQsq = false;
                String notifyZOSMessageData = GH_ZOS_DIVERT;
                for (String name : removedNames) {
                    try {
                        qMgr.deleteNameList(name);
                    } catch (MQCommunicationsFailure | MQException | IOException e) {
                        logException(loggingService, e);
                    }
                }
                notifyZOSChange(refreshAllInQsq, notifyZOSMessageData);
            }
        }.start();
    }

    @Override
    protected final boolean isRuleInvalid( NamelistDetails details ) {
        List<String> ruleDetails = details.getNames();
        if( ruleDetails.size() !=3 ){
            return true;
        }
        if (qMgr.isSharedQueueSupportEnabled()){
            try {           //Validation of local rule.
                boolean isShared = isSharedQueue(ruleDetails.get(0));
                boolean isDynam = ruleDetails.get(1).startsWith(TEMP_DYNAMIC_QUEUE_PREFIX);
                if (isShared && !isDynam){
                    // The exclusive-open result is returned as is, so true here marks the rule
                    // invalid.
                    return qMgr.canOpenQueueForExclusiveInput(ruleDetails.get(1));
                } else if (isDynam && !details.getNamelistName().toUpperCase().endsWith(qMgr.getName().toUpperCase())) {
                    return false;   //Dynamic queues of other qmgrs are left alone.
                }
            } catch (MQCommunicationsFailure | NotMQ7Exception | IOException e) {
                LOGGER.log(Level.WARNING, "Could not determine validy of rule stubbing queue: " + ruleDetails.get(0), e); //$NON-NLS-1$
                // When validity cannot be determined, the rule is kept rather than removed.
                return false;
            } catch (MQException e){
                // failed completion with reason 2085 or 3200: the stub queue was not found
                if(e.getCompCode() == 2 && (e.getReason() == 2085 || e.getReason() == 3200)) {
                    Logger.getLogger( getClass().getName() ).log( Level.FINEST, "stub queue not found (rc=" + e.reasonCode + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    return true;
                }
                return false;
            }
        }
        return isStubQueueInvalid( ruleDetails.get( 1 ));
    }

    /**
     * Replaces the namelist contents with diverted queue, stub queue and an empty third name;
     * isRuleInvalid rejects any rule that does not have exactly these three entries.
     */
    private void configureRule(String ruleNamelist, String stubQ, String divertedQueue, int qsgDisp) throws DivertConfigurationException {
        try {
            qMgr.alterNamelist(ruleNamelist, Arrays.asList(divertedQueue, stubQ, ""), qsgDisp); //$NON-NLS-1$
        } catch( MQException e ) {
            throw new DivertConfigurationException( MessageFormat.format(GHMessages.ZosConfigurator_failedAlteringNamelistWithMQInfo, ruleNamelist, MQErrorMapper.map( e )), e );
        } catch (MQCommunicationsFailure | IOException e) {
            throw new DivertConfigurationException( MessageFormat.format(GHMessages.ZosConfigurator_failedAlteringNamelist, ruleNamelist), e );
        }
    }

    /**
     * Tries up to ten consecutive timestamps: with now=1000 and suffix .QM1 it tries
     * RIT.DIVERTRULE.1000.QM1, then .1001.QM1, up to .1009.QM1, returning the first that
     * createNamelist reports as new and throwing if all ten already exist.
     */
    private String createRuleNamelist( String nlSuffix, int qsgDisp, long now) throws DivertConfigurationException {
        for( int i = 0; i < 10; i++ ) {
            String namelist = RULE_NAMELIST_BASE + (now + i) + nlSuffix;
            if ( createNamelist( namelist, qsgDisp ) ) {
                return namelist;
            }
        }

        throw new DivertConfigurationException( GHMessages.ZosConfigurator_failedToCreateNewNamelist, null );
    }

    /**
     * Creates a namelist locally or across the QSG, depending on qsgDisp.
     *
     * @param namelistName
     * @param qsgDisp The disposition of the namelist, either to store in the local QM, or at
     * Group level. {@link #MQQSGD_Q_MGR} or {@link #MQQSGD_GROUP}.
     * @return true if namelist is created, otherwise false - naming collision
     * because generated name already exists.
     * @throws DivertConfigurationException
     */
    private boolean createNamelist( final String namelistName, final int qsgDisp ) throws DivertConfigurationException {
        try {
            qMgr.createNameList(namelistName, qsgDisp);
            return true;
        } catch (MQException mqErr) {
            // Only the already-exists reasons return false, so createRuleNamelist moves on to the
            // next name; any other MQ error aborts the add.
            switch( mqErr.reasonCode ) {
                // the object already exists
                case 2100:
                case 4001:
                    return false;

                default:
                    DivertConfigurationException.DivertConfigurationFailureReason failureCause = null;
                    if( MQConnectionUtils.suggestsDeadConnection( mqErr ) ) {
                    	failureCause = DivertConfigurationException.DivertConfigurationFailureReason.BAD_QM_CONNECTION;
                    }
                    throw new DivertConfigurationException(MessageFormat.format( GHMessages.ZosConfigurator_failedToCreateNewRuleNamelistWithMQInfo, MQErrorMapper.map( mqErr )), mqErr, failureCause );
            }
        } catch (MQCommunicationsFailure | IOException e) {
            throw new DivertConfigurationException(GHMessages.ZosConfigurator_failedToCreateNewRuleNamelist, e );
        }
    }

    /**
     * This will signal on the command queue to say to refresh from the z/OS
     * table. This will refresh either all qmgrs that can access a shared Queue if
     * refreshAllInQsg is true, otherwise just signals for the refresh on the local
     * qmgr.
     *
     * @param refreshAllInQsg
     * @param messageData
     */
    @SuppressWarnings("resource") // MQQueueManager
    private void notifyZOSChange(boolean refreshAllInQsg, final String messageData) {
        int sendOptions = 8208; // open for output, fail if quiescing
        MQQueueManager qmgr = qMgr.getQM();
        // Without a live MQQueueManager no notification is sent at all.
        if( qmgr != null ) {
            MQQueue queue = null;

            try {       //Refresh Group
                // Group refresh: each member's suffixed command queue gets a message whose last
                // field names that member, e.g. DIVERT,Q.IN,Q.STUB,QM2.
                if (refreshAllInQsg){
                    ArrayList<String> qmgrs = qMgr.getListOfQmgrsInGroup();
                    for(String cmdQueueSuffix : qmgrs){
                        String cmdQueue = "COM.ZALDAREX.COMMAND.QUEUE".concat(".").concat(cmdQueueSuffix);
                        queue = qMgr.getQM().accessQueue(cmdQueue,  sendOptions);
                        MQMessage message = new MQMessage();
                        message.format = MQC.MQFMT_STRING;
                        message.writeString(messageData + ","+ cmdQueueSuffix);
                        queue.put(message);
                        queue.close();
                        queue = null;
                    }
                }
                // The local queue manager is always notified as well, so a group refresh sends it
                // a second message; the command queue name carries a suffix only when shared queue
                // support is enabled.
                if (qMgr.isSharedQueueSupportEnabled()){
                    String cmdQueue = "COM.ZALDAREX.COMMAND.QUEUE".concat(".").concat(qMgr.getLocalQMName());
                    queue = qMgr.getQM().accessQueue(cmdQueue,  sendOptions);

                    MQMessage message = new MQMessage();
                    message.format = MQC.MQFMT_STRING;
                    message.writeString(messageData + ","+ qMgr.getLocalQMName());
                    queue.put(message);
                    queue.close();
                    queue = null;
                } else {        //just signal a change locally
                    queue = qmgr.accessQueue("COM.ZALDAREX.COMMAND.QUEUE", sendOptions);

                    MQMessage message = new MQMessage();
                    message.format = MQC.MQFMT_STRING;
                    message.writeString(messageData + ","+ qMgr.getLocalQMName());
                    queue.put(message);
                    queue.close();
                    queue = null;
                }
            } catch (MQException | IOException e1) {
                LOGGER.log(Level.WARNING,"Exception sending to command queue", e1); //$NON-NLS-1$
                /*
                 * Ignore this case, we still want to carry on
                 * configuring.
                 */
            } finally {
                if(queue != null) {
                    try {
                        queue.close();
                    } catch (MQException e) {
                        LOGGER.log(Level.WARNING,"Failed to close command queue", e); //$NON-NLS-1$
                    }
                }
            }
        }
    }


    /**
     * The stack trace goes to the java logger, and only the message text goes to the user-facing
     * Log.
     */
    private static void logException( final Log loggingService, final Exception e ) {
        LOGGER.log( Level.WARNING, null, e );
        loggingService.logWarning( e.getMessage() );
    }

    @Override
    public void reset(MQQueueManager newConnection) throws MQException {
        qMgr.reset(newConnection);
    }

    @Override
    public boolean isHealthy() {
        return qMgr.connectionIsHealthy();
    }

    @Override
    protected String getRuleNamelistBase() {
        return RULE_NAMELIST_BASE;
    }

    @Override
    protected void removeInvalidRuleNamelist( final Log loggingService, final NamelistDetails details ) {
        String ruleNamelist = details.getNamelistName();
        String masterRuleNamelist = rulesNamelist;
        int qsgDisp = MQQSGD_Q_MGR;
        // RIT.DIVERTRULE.1000.QM1 splits into four parts, so parts[3] is QM1, giving master list
        // rulesNamelist.QM1 with group disposition; the three-part RIT.DIVERTRULE.1000 keeps
        // rulesNamelist and Q_MGR.
        String ruleParts[] = ruleNamelist.split("\\."); //$NON-NLS-1$

        //RIT.DIVERTRULE.ts is a local rule; RIT.DIVERTRULE.ts.QMGR is a group rule
        //listed in the master namelist for that qmgr.
        if(ruleParts.length > 3){
            masterRuleNamelist = String.format("%s.%s", rulesNamelist, ruleParts[3]); //$NON-NLS-1$
            qsgDisp = MQQSGD_GROUP;
        }
        removeRule( loggingService, qsgDisp, ruleNamelist, masterRuleNamelist );
    }

    /**
     * Deletes the rule namelist before unlinking it from the master list, so a failed delete
     * leaves the master list untouched; the callback returns null when the name was not listed,
     * and all failures are only logged.
     */
    private void removeRule( final Log loggingService, final int qsgDisp, final String ruleNamelist, final String masterRuleNamelist ) {

        try {
            qMgr.deleteNameList(ruleNamelist, qsgDisp);
            qMgr.alterLockedNamelist(masterRuleNamelist, qsgDisp, new QueueManagerAdministrator.LockedNamelistAlterCommand() {
                @Override
                public List<String> execute(List<String> names) {
                    if (names.remove(ruleNamelist)) {
                        return names;
                    } else {
                        return null;
                    }
                }
            });
        } catch (MQCommunicationsFailure | MQException | IOException | QueueManagerAdministrator.CannotLockNamelistException e) {
            logException(loggingService, e);
        }
    }

}
