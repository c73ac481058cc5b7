package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * This class of PCFAdministrator is primarily concerned with:
 * <ul>
 *  <li>obtaining a {@link PCFMessageAgent} connected to a {@link MQQueueManager}</li>
 *  <li>creating, inspecting and deleting queues, topics, subscriptions and namelists</li>
 *  <li>discovering the queue sharing group and locking namelists</li>
 * </ul>
 */
public class QueueManagerAdministrator {

    /**
     * Lock queue names already created or treated as existing, so ensureLockQueueExists asks MQ at
     * most once per name for each instance.
     */
    private final ConcurrentHashMap<String, String> existingLockQueues = new ConcurrentHashMap<String, String>();

    /**
     * Lock queues held open for exclusive input, keyed by lock name. A lock is held for exactly as
     * long as its entry is here and the queue is open.
     */
    private final ConcurrentHashMap<String, MQQueue> namelistLockQueues = new ConcurrentHashMap<String, MQQueue>();

    private static final String SYSTEM_DEFAULT_MODEL_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";
    private static final String COMMON_PREFIX ="AMQ.";

    /*
     * These are the uppercase forms of the namelist names.
     */
    public static final String GH_INTERCEPT_NAMELIST_NAME_UC = "COM.ZALDAREX.INTERCEPT";
    public static final String GH_DIVERT_NAMELIST_NAME_UC = "RIT.DIVERT.RULES";

    /* volatile because reset() may replace the connection */
    private volatile MQQueueManager qm;

    /* volatile because reset() may replace the agent */
    private volatile PCFMessageAgent agent;

    private final boolean zOS;

    private final String pcfModelQueue;
    private final String pcfModelQueuePrefix;

    private String qsgName = "";
    private String localQMName = "";
    private final boolean sharedQueueSupportEnabled;
    private final ArrayList<String> qsgQMGRs = new ArrayList<String>();

    public static final int MQQSGD_Q_MGR = 0;
    public static final int MQQSGD_COPY = 1;
    public static final int MQQSGD_SHARED = 2;
    public static final int MQQSGD_GROUP = 3;
    public static final int MQQSGD_PRIVATE = 4;
    public static final int MQQSGD_LIVE = 6;


    /**
     * The PCF agent is connected before the platform is queried. On z/OS the sharing group is
     * discovered and the shared namelists are checked, so construction may send several PCF
     * commands.
     */
    public QueueManagerAdministrator(MQQueueManager qm, String pcfModelQueue, String pcfModelQueuePrefix) throws MQException {
        this.qm = qm;
        this.pcfModelQueue = pcfModelQueue;
        this.pcfModelQueuePrefix = pcfModelQueuePrefix;
        this.agent = new PCFMessageAgent();
        setPcfModelQueue();
        // setPcfModelQueue must run before connect, because the model queue and reply prefix take
        // effect when the agent opens its reply queue.
        this.agent.connect(qm);
        try {
            if(this.agent.getPlatform() == 1){ // z/OS
                this.zOS = true;
                if(discoverQSGAndQMGRNames()){
                    sharedQueueSupportEnabled = checkSharedQueueSupport();
                } else {
                    sharedQueueSupportEnabled = false;
                }
            }else{
                this.zOS = false;
                sharedQueueSupportEnabled = false;
            }
        } catch (MQException e) {
            try {
                this.agent.disconnect();
            } catch (MQException e2) {
                // ignore
            }
            throw e;
        }
    }

    /**
     * Returns true whenever a non-empty sharing group name was read, even if listing its members
     * failed. In that case qsgQMGRs may be empty or partial.
     */
    private boolean discoverQSGAndQMGRNames() throws MQException{
        try {
            // inquire the queue manager for its queue sharing group name
            final PCFMessage cmd = new PCFMessage(2);
            cmd.addParameter(1001, 2040);
            final PCFMessage[] responses = agent.send(cmd);
            PCFMessageValidationHelper.validateResponses(responses);
            PCFMessage pcfMessage = responses[0];
            qsgName = pcfMessage.getStringParameterValue(2040).trim();
            localQMName = pcfMessage.getStringParameterValue(2015).trim();
        } catch (MQException e) {
            // Reasons 2085 and 3200 are swallowed and leave qsgName empty, so the method reports
            // that this is not a sharing group. Any other MQ reason propagates out of the
            // constructor.
            if(e.reasonCode != 2085 && e.reasonCode != 3200){
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MQCommunicationsFailure e) {
            e.printStackTrace();
        }

        if(!qsgName.isEmpty()){
            try {
                // list the queue managers in the queue sharing group
                final PCFMessage cmd = new PCFMessage(119);
                final PCFMessage[] responses = agent.send(cmd);
                PCFMessageValidationHelper.validateResponses(responses);
                // The final response is skipped, so only the responses before it are taken as
                // member entries. A single response yields an empty member list.
                for(int i = 0; i < responses.length-1; i++){
                    qsgQMGRs.add(responses[i].getStringParameterValue(2015).trim());
                }
                return true;
            } catch (MQException e) {
                if(e.reasonCode != 2085 && e.reasonCode != 3200){
                    throw e;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MQCommunicationsFailure e) {
                e.printStackTrace();
            }
            return true;
        } else {
            //not a qsg
            return false;
        }
    }

    private boolean checkSharedQueueSupport() throws MQException {
        if(!qsgName.equals("")){
            // Namelist names are the uppercase base name, a dot, and the trimmed queue manager
            // name. For example, QM1 gives COM.ZALDAREX.INTERCEPT.QM1.
            final String recordNameList = GH_INTERCEPT_NAMELIST_NAME_UC.toUpperCase() + "." + localQMName.trim();
            final String divertNameList = GH_DIVERT_NAMELIST_NAME_UC.toUpperCase() + "." + localQMName.trim();
            try {
                // The non-short-circuit & makes both local namelist checks run, so both are always
                // sent before the result is decided.
                if(checkNamelistExists(recordNameList, MQQSGD_COPY) &
                   checkNamelistExists(divertNameList, MQQSGD_COPY)
                   ){
                    //for each QMGR in the qsg
                    for(String  nlQmgr: qsgQMGRs){
                        // The local queue manager is skipped because it was checked above. Every
                        // other member must have both COPY namelists, or support is false.
                        if(!nlQmgr.equals(localQMName.trim())){
                            final String otherQMRecordNameList = GH_INTERCEPT_NAMELIST_NAME_UC.toUpperCase() + "." + nlQmgr;
                            final String otherQMDivertNameList = GH_DIVERT_NAMELIST_NAME_UC.toUpperCase() + "." + nlQmgr;
                            if(!checkNamelistExists(otherQMRecordNameList, MQQSGD_COPY) ||
                               !checkNamelistExists(otherQMDivertNameList, MQQSGD_COPY)
                               ){
                                //if the namelist doesn't exist for one of the qmgrs in the qsg then it is false
                                return false;
                            }
                        }
                    }
                    //if the namelist exists for local and all of the other QMGRs in the qsg then it is true
                    return true;
                } else {
                    //if the namelist doesn't exist for this qmgr then it is false
                    return false;
                }
            } catch (MQCommunicationsFailure | IOException e) {
                e.printStackTrace();
            }
        }
        // A communications or IO failure during the checks also ends here, so support is reported
        // as disabled rather than thrown.
        return false;
    }

    public String getQsgName(){
        return qsgName;
    }

    public String getLocalQMName(){
        return localQMName;
    }

    /**
     * This returns the live internal list, not a copy, so callers can change the member set seen
     * by this instance.
     */
    public ArrayList<String> getListOfQmgrsInGroup(){
        return qsgQMGRs;
    }

    public void disconnect() throws MQException {
        if (agent != null) {
            agent.disconnect();
        }
    }

    public String getName() throws MQException {
        return qm.name;
    }

    public boolean checkQueueExists(String queueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
        QueueAccessor accessor = new QueueAccessor(agent);
        try {
            accessor.getDetails(queueName);
            return true;
        } catch (MQException e) {
            // Reasons 2085 and 3200 both mean the queue was not found. Any other reason is
            // rethrown.
            if (e.reasonCode == 2085 || e.reasonCode == 3200) {
                return false;
            } else {
                throw e;
            }
        }
    }

    public boolean checkQueueExists(String queueName, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
        QueueAccessor accessor = new QueueAccessor(agent);
        try {
            accessor.getDetails(queueName, qsgDisp);
            return true;
        } catch (MQException e) {
            if (e.reasonCode == 2085 || e.reasonCode == 3200) {
                return false;
            } else {
                throw e;
            }
        }
    }


    /**
     * @return the MQ Queue Manager that this class uses.
     */
    public MQQueueManager getQM() {
        return qm;
    }

    public String getBaseQueueFromAlias(final String queueName) throws MQException, IOException, ConfigurationException {
        return AliasQueueMapper.getBaseQueueForAlias(this, agent, queueName);
    }

    public QueueDetails getQueueDetails(String queueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
        QueueAccessor accessor = new QueueAccessor(agent);
        QueueDetails details = accessor.getDetails(queueName);
        return details;
    }


    public TopicDetails getTopicDetails(String topicName) throws MQException, IOException {
        TopicAccessor accessor = new TopicAccessor(agent);
        return accessor.getDetails(topicName);
    }

    public void createLocalQueue(String recordingQueueName) throws MQException, IOException, MQCommunicationsFailure {
        ObjectCreator creator = new ObjectCreator(agent);
        creator.createLocalQueue(recordingQueueName);
    }

    public void createSharedQueue(String recordingQueueName) throws MQException, IOException, MQCommunicationsFailure {
        ObjectCreator creator = new ObjectCreator(agent);
        creator.createSharedQueue(recordingQueueName);
    }

    public MQQueue createTemporaryQueue(String modelQueueName, String modelQueueOpenOptions, String prefix) throws MQException, IOException,
        ConfigurationException {
        // Open options default to input-as-queue-definition. A blank value keeps this default, and
        // a non-numeric value keeps it after logging a warning.
        int receiveOptions = MQC.MQOO_INPUT_AS_Q_DEF;

        if (modelQueueOpenOptions != null) {
            String options = modelQueueOpenOptions.trim();
            try {
                if (options.length() > 0) {
                    receiveOptions = Integer.parseInt(options);
                }
            } catch (NumberFormatException e) {
                Logger.getLogger(getClass().getName()).warning("Invalid open options for temporary queue (" + modelQueueOpenOptions
                    + "), reverting to MQOO_INPUT_AS_Q_DEF");
            }
        }

        if(prefix == null){
            prefix ="";
        }

        String dynamicQueueName;
        prefix = prefix.trim();
        if(prefix.isEmpty()) {
            // The trailing * lets the queue manager complete the dynamic name. For example, prefix
            // X gives AMQ.X.*, and no prefix gives AMQ.*.
            dynamicQueueName = COMMON_PREFIX + "*";
        } else {
            dynamicQueueName = COMMON_PREFIX + prefix + ".*";
        }

        // A blank model queue name falls back to SYSTEM.DEFAULT.MODEL.QUEUE. The caller owns the
        // returned queue and must close it.
        MQQueue tmp = qm.accessQueue(StringUtils.isBlank(modelQueueName) ? SYSTEM_DEFAULT_MODEL_QUEUE : modelQueueName, receiveOptions, null, dynamicQueueName, null);
        return tmp;
    }

    /**
     * creates an MQ topic with the given name and topic string
     *
     * @param topicName
     * @param topicString
     * @throws IOException
     * @throws MQException
     * @throws MQCommunicationsFailure
     */
    public void createTopic(String topicName, String topicString) throws MQException, IOException, MQCommunicationsFailure {
        ObjectCreator creator = new ObjectCreator(agent);
        creator.createTopicObject(topicName, topicString);
    }

    /**
     * creates an MQ subscription named <code>subscriptionName</code> on the
     * topic <code>topicName</code> with its destination given by
     * <code>targetQueueName</code>
     *
     * @param subscriptionName
     * @param topicName
     * @param targetQueueName
     * @throws IOException
     * @throws MQException
     * @throws MQCommunicationsFailure
     */
    public void createSubscription(String subscriptionName, String topicName, String targetQueueName) throws MQException, IOException,
        MQCommunicationsFailure {
        ObjectCreator creator = new ObjectCreator(agent);
        creator.createSubscription(subscriptionName, topicName, targetQueueName);
    }

    public void setAliasTarget(String aliasName, String target, QueueDetails.TargetType targetType) throws MQException, IOException, MQCommunicationsFailure,
        NotMQ7Exception {
        QueueAccessor accessor = new QueueAccessor(agent);
        accessor.alterAliasTarget(aliasName, target, targetType);
    }

    private void setPcfModelQueue(){
        if(StringUtils.isNotBlank(pcfModelQueue)){
            agent.setModelQueueName(pcfModelQueue);
        }

        if(StringUtils.isNotBlank(pcfModelQueuePrefix)){
            agent.setReplyQueuePrefix(pcfModelQueuePrefix);
        }
    }


    /* ------------------ deletion ------------------ */

    /**
     * Deletes the provided subscription
     *
     * @param subscriptionName
     * @throws MQException
     * @throws IOException
     * @throws MQCommunicationsFailure
     */
    public void deleteSubscription(String subscriptionName) throws MQException, IOException, MQCommunicationsFailure {
        ObjectDeleter deleter = new ObjectDeleter(agent);
        deleter.deleteSubscription(subscriptionName);
    }

    public void deleteTopic(String topicName) throws MQException, IOException, MQCommunicationsFailure {
        ObjectDeleter deleter = new ObjectDeleter(agent);
        deleter.deleteTopic(topicName);
    }

    /**
     * Deletes all messages in the provided queue
     *
     * @param queueName
     * @throws MQException
     * @throws MQCommunicationsFailure
     */
    public void deleteMessagesFromQueue(String queueName) throws MQException, MQCommunicationsFailure {
        int receiveOptions = MQC.MQOO_INPUT_SHARED;

        MQQueue queue = null;
        try{
            queue= qm.accessQueue(queueName, receiveOptions);

            MQGetMessageOptions gmo = new MQGetMessageOptions();
            gmo.matchOptions = MQC.MQMO_NONE;
            MQMessage received = new MQMessage();

            // Messages are drained one at a time until a get fails. MQRC_NO_MSG_AVAILABLE is the
            // normal end. Any other failure is printed and rethrown.
            while(true){
                try{
                    queue.get(received, gmo);
                }catch(MQException e){
                    if (e.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE){
                        e.printStackTrace();
                        throw e;
                    }
                    break;
                }
            }
        }catch(MQException e){
            // Reasons 2052 and 2085 on open make this a no-op, so clearing a queue that is not there
            // is not an error.
            if(e.getReason() == 2052 || e.getReason() == 2085) //ignore non existent queues
            {
                return;            }

            throw e;
        }finally{
            if(queue != null){
                queue.close();
            }
        }
    }

    /**
     * Delete a queue
     *
     * @param queueName
     * @throws MQException
     * @throws IOException
     * @throws MQCommunicationsFailure
     */
    public void deleteQueue(String queueName) throws MQException, IOException, MQCommunicationsFailure {
        ObjectDeleter deleter = new ObjectDeleter(agent);
        try{
            deleter.deleteQueue(queueName);
        }catch(MQException e){
            // Reasons 2052, 2085 and 3200 are ignored, so deleting a queue that is not there
            // succeeds quietly.
            if(e.getReason() != 2052 && e.getReason() != 2085 && e.getReason() != 3200) //ignore non existent queues
            {
                throw e;
            }
        }
    }

    /**
     * Delete a queue
     *
     * @param queueName to delete
     * @param qsgDisp
     * @throws MQException
     * @throws IOException
     * @throws MQCommunicationsFailure
     */
    public void deleteQueue(String queueName, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure {
        ObjectDeleter deleter = new ObjectDeleter(agent);
        try{
            deleter.deleteQueue(queueName,qsgDisp);
        }catch(MQException e){
            if(e.getReason() != 2052 && e.getReason() != 2085 && e.getReason() != 3200) //ignore non existent queues
            {
                throw e;
            }
        }
    }

    public NamelistDetails getNamelistDetails(final String namelistName) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        final NamelistDetails details = accessor.getDetails(namelistName);
        return details;
    }

    // qsgDisp is one of the MQQSGD_* values.
    public NamelistDetails getNamelistDetails(final String namelistName, final int qsgDisp) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        final NamelistDetails details = accessor.getDetails(namelistName, qsgDisp);
        return details;
    }

    public void alterNamelist(final String namelistName, List<String> names) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        accessor.alterNamelist(namelistName, names);
    }

    // qsgDisp is one of the MQQSGD_* values.
    public void alterNamelist(final String namelistName, List<String> names, int qsgDisp) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        accessor.alterNamelist(namelistName, names, qsgDisp);
    }

    public boolean checkNamelistExists(final String namelistName) throws MQCommunicationsFailure, IOException, MQException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        return accessor.checkExists(namelistName);
    }

    // qsgDisp is one of the MQQSGD_* values.
    public boolean checkNamelistExists(final String namelistName, final int qsgDisp) throws MQCommunicationsFailure, IOException, MQException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        return accessor.checkExists(namelistName, qsgDisp);
    }

    public void createNameList(final String namelistName) throws MQCommunicationsFailure, MQException, IOException {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createNamelist(namelistName);
    }

    // qsgDisp is one of the MQQSGD_* values.
    public void createNameList(final String namelistName, int qsgDisp) throws MQCommunicationsFailure, MQException, IOException {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createNamelist(namelistName, qsgDisp);
    }

    public void deleteNameList(final String namelistName) throws MQCommunicationsFailure, MQException, IOException {
        // A null or empty name does nothing and sends no PCF command.
        if (namelistName != null && namelistName.length() > 0) {
            final ObjectDeleter deleter = new ObjectDeleter(agent);
            deleter.deleteNamelist(namelistName);
        }
    }

    // qsgDisp is one of the MQQSGD_* values.
    public void deleteNameList(final String namelistName, final int qsgDisp) throws MQCommunicationsFailure, MQException, IOException {
        if (namelistName != null && namelistName.length() > 0) {
            final ObjectDeleter deleter = new ObjectDeleter(agent);
            deleter.deleteNamelist(namelistName, qsgDisp);
        }
    }

    /**
     * Creates (if necessary) a queue with the given queueName.
     * Note: this executes queries/commands against MQ.
     *
     * @param lockQueueName The queue to be created
     */
    private void ensureLockQueueExists(final String lockQueueName) {
        // Fast path. After one successful or tolerated attempt, later locks on the same name skip
        // the PCF create.
        if (existingLockQueues.containsKey(lockQueueName)) {
            return;
        }

        try {
            // With shared queue support the lock queue is shared across the sharing group, so the
            // lock covers all members. Otherwise it is local to this queue manager.
            if (isSharedQueueSupportEnabled()){
                createSharedQueue(lockQueueName);
            } else {
                createLocalQueue(lockQueueName);
            }
            existingLockQueues.put(lockQueueName, lockQueueName);
        } catch (MQCommunicationsFailure | IOException e) {
            Logger
                .getLogger(getClass().getName())
                .log(Level.WARNING, "Failed to create locking queue: " + lockQueueName, e);
        } catch (MQException e) {
            // A non-failure completion code, such as a warning, still counts as created.
            if (e.completionCode != 2) {
                /*
                 * not a failure - mark the queue as existing
                 */
                existingLockQueues.put(lockQueueName, lockQueueName);
            } else {
                // Reasons 2100, 4001 and 2035 are all treated as "exists": already present, or
                // creation not permitted. A later open then decides whether locking works. Other
                // failures are only logged, so the next call retries creation.
                if (e.reasonCode == 2100
                    || e.reasonCode == 4001
                    || e.reasonCode == 2035) {


                    /*
                     * the queue already exists, or this user is not authorised
                     * to create it - treat it as existing
                     */
                    existingLockQueues.put(lockQueueName, lockQueueName);

                } else {
                    Logger
                        .getLogger(getClass().getName())
                        .log(Level.WARNING, "Failed to create locking queue: " + lockQueueName, e);
                }
            }
        }
    }

    /**
     * Verify access to a queue. A simple call to "open" with the specified options is done, the queue
     * is then immediately closed.
     *
     * @param queueName The name of the queue to verify access to.
     * @param accessType The options to perform the "open" with.
     * @throws MQException Thrown if access to the queue is not allowed.
     */
    public void verifyQueueAccess(String queueName, int accessType) throws MQException {
        MQQueue q = null;
        try {
            q = qm.accessQueue(queueName, accessType);
        } catch (MQException e) {
            Logger
                .getLogger(getClass().getName())
                .log(Level.WARNING, "Not able to access queue: " + queueName, e);
            throw e;
        } finally {
            if (q != null) {
                try {
                    q.close();
                } catch (MQException e) {
                    Logger
                        .getLogger(getClass().getName())
                        .log(Level.WARNING, "Failed to close queue: " + queueName, e);
                }
            }
        }
    }

    public boolean canOpenQueueForExclusiveInput(String queueName) throws MQException {
        MQQueue q = null;
        try {
            // Option 4 is exclusive input. If another handle has the queue open for input, the
            // open fails with 2042.
            q = qm.accessQueue(queueName, 4); // exclusive input
        } catch (MQException e) {
            /*
             * if this failed with reason 2042 (object in use) then the queue is already
             * being read exclusively so return false
             */
            if (e.completionCode == 2 && e.reasonCode != 2042) {
                Logger
                    .getLogger(getClass().getName())
                    .log(Level.WARNING, "Failed to open queue with MQOO_INPUT_EXCLUSIVE: " + queueName, e);
                throw e;
            } else {
                Logger
                    .getLogger(getClass().getName())
                    .log(Level.FINEST, "Queue already in use: " + queueName, e);
                return false;
            }
        } finally{
            if (q != null) {
                try {
                    q.close();
                } catch (MQException e) {
                    Logger
                        .getLogger(getClass().getName())
                        .log(Level.WARNING, "Failed to close queue: " + queueName, e);
                }
            }
        }
        return true;
    }

    private boolean throwingObtainNamelistLock(String namelistName) throws CannotLockNamelistException {
        final String lockName = createNamelistLockName(namelistName);

        ensureLockQueueExists(lockName);
        boolean ret = false;
        // At most 20 attempts with 250 ms sleeps between busy failures, about 4.75 s in total,
        // before giving up with false.
        int retryCount = 20;
        do {
            try {
                // the lock is held by keeping the lock queue open for exclusive input
                namelistLockQueues.put(lockName, qm.accessQueue(lockName, 4));
                Logger.getLogger(getClass().getName()).log(Level.FINEST, "Namelist lock obtained using queue: " + lockName);
                ret = true;
            } catch (MQException e) {
                Logger.getLogger(getClass().getName()).log(Level.FINEST, "Failed to obtain lock, rc: " + e.reasonCode);
                if (e.completionCode == 2 && e.reasonCode == 2042) {
                    // The sleep is skipped on the last attempt, so the loop ends without a final
                    // wait.
                    if(--retryCount>0){
                        try {
                            Logger.getLogger(getClass().getName()).log(Level.FINEST, "Will retry locking in 250ms");
                            Thread.sleep(250L);
                        } catch (InterruptedException e1) {
                            // The interrupt flag is restored and the loop exits with ret still
                            // false.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } else {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Could not lock namelist as could not access the queue: " + lockName, e);
                    // Any open failure other than 2042 is not retried. It is raised as
                    // CannotLockNamelistException.
                    throw new CannotLockNamelistException(MessageFormat.format(GHMessages.QueueManagerAdministrator_couldNotAccessQueue, lockName), e);
                }
            }
        } while (!ret && retryCount > 0);

        return ret;
    }

    public boolean obtainNamelistLock(String namelistName){
        try {
            return throwingObtainNamelistLock(namelistName);
        } catch (CannotLockNamelistException e) {
            // Both an access failure and running out of retries come back as false, so callers
            // cannot tell them apart.
            return false;
        }
    }

    public boolean releaseNamelistLock(String namelistName){
        try {
            String lockName = createNamelistLockName(namelistName);
            MQQueue q = namelistLockQueues.remove(lockName);
            // Returns false if this instance holds no lock under that name, for example a double
            // release.
            if(q == null) {return false;}
            q.close();
            return true;
        } catch (MQException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            return false;
        }
    }

    public interface LockedNamelistAlterCommand {
        /**
         * @param names Existing list of namelist names to be operated on
         * @return The modified list of names - or null if no changes were made.
         */
        List<String> execute(final List<String> names);
    }

    public static class CannotLockNamelistException extends Exception {

        private static final long serialVersionUID = -1765473444853964391L;

        public CannotLockNamelistException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public CannotLockNamelistException() {}

    }

    /**
     * The read, modify and write are done under the namelist lock, so concurrent editors using the
     * same lock queue cannot lose each other's changes. A null result from cmd skips the write.
     */
    public void alterLockedNamelist(final String namelistName, final LockedNamelistAlterCommand cmd) throws MQCommunicationsFailure, MQException, IOException, CannotLockNamelistException{
        if(throwingObtainNamelistLock(namelistName)){
            try{
                NamelistDetails details = getNamelistDetails(namelistName);
                List<String> updatedNames = cmd.execute(details.getNames());
                if(updatedNames != null) {
                    alterNamelist(namelistName, updatedNames);
                }
            } finally {
                // The lock is released even if reading, the command or the alter throws.
                releaseNamelistLock(namelistName);
            }
        } else {
            throw new CannotLockNamelistException();
        }
    }

    public void alterLockedNamelist(final String namelistName, int qsgDisp, final LockedNamelistAlterCommand cmd) throws MQCommunicationsFailure, MQException, IOException, CannotLockNamelistException{
        if(throwingObtainNamelistLock(namelistName)){
            try{
                // The details are read without qsgDisp, and only the alter uses it.
                NamelistDetails details = getNamelistDetails(namelistName);
                List<String> updatedNames = cmd.execute(details.getNames());
                if(updatedNames != null) {
                    alterNamelist(namelistName, updatedNames, qsgDisp);
                }
            } finally {
                releaseNamelistLock(namelistName);
            }
        } else {
            throw new CannotLockNamelistException();
        }
    }

    private String createNamelistLockName(String namelistName) {
        // The 4-character _LCK suffix must fit the 48-character queue name limit, so a namelist
        // name can be at most 44 characters long.
        if(namelistName.length() + 4 > 48){
            throw new IllegalArgumentException(namelistName + " is too long, it can be a maximum of " + (48-4) + " characters");
        }
        return namelistName + "_LCK";
    }

    public boolean iszOS() {
        return zOS;
    }

    public boolean isSharedQueueSupportEnabled() {
        return sharedQueueSupportEnabled;
    }

    public void reset(MQQueueManager newConnection) throws MQException {
        MQQueueManager oldQm = qm;
        PCFMessageAgent oldAgent = agent;

        // The new agent is built and connected before anything old is closed. On failure the old
        // pair is restored and still works.
        try {
            qm = newConnection;
            agent = new PCFMessageAgent();
            setPcfModelQueue();
            agent.connect(qm);
        } catch(MQException e){
            /* a connection exception occurred while connecting to QM, revert back to old state */
            qm = oldQm;
            agent = oldAgent;
            throw e;
        }
        // The old connections are closed only after the swap succeeded. Errors while closing them
        // are ignored, so reset still succeeds.
        try{
            oldAgent.disconnect();
        }catch(Exception e){
            // ignore
        }
        try{
            oldQm.disconnect();
        }catch(Exception e){
            // ignore
        }
    }

    public boolean connectionIsHealthy() {
        return PCFHealthCheck.performHealthCheck(agent);
    }

    public List<NamelistDetails> getMatchingNamelistDetails(final String wildcardNameToMatch) throws MQCommunicationsFailure, MQException, IOException {
        return new NamelistAccessor(agent).getMatchingDetails(wildcardNameToMatch);
    }

}
