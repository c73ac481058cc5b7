package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.utils.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Loads of useful stuff for finding out information about a particular Queue Manager
 */
public class QueueManager {

    /** suffix for a lock namelist */
    private static final String NAME_LIST_LOCK_SUFFIX = "_lck";

    /** The name we use for the system default model queue */
    private static final String SYSTEM_DEFAULT_MODEL_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";

    /** The mandatory prefix for all common queues */
    private static final String COMMON_PREFIX = "AMQ.";

    /** Connection to the queue manager */
    private final MQQueueManager qm;

    /**
     * PCF agent built on the same connection; every accessor, creator and deleter in this class
     * sends its commands through it.
     */
    private final PCFMessageAgent agent;

    /** Whether this queue manager is hosted on z/OS */
    private final boolean zOS;

    /** Create a new queue manager */
    public QueueManager(MQQueueManager qm) throws MQException {
        this.qm = qm;
        // The platform is read once here, so the z/OS flag is fixed for the life of this object.
        agent = new PCFMessageAgent(qm);
        // platform 1 is z/OS
        if (agent.getPlatform() == 1) {
            zOS = true;
        } else {
            zOS = false;
        }
    }

    /** Disconnect the QueueManager Information object */
    public void disconnect() throws MQException {
        // Only the PCF agent is disconnected; the MQQueueManager passed in is left for the caller
        // to manage.
        if (agent != null) {
            agent.disconnect();
        }
    }

    /** Retrieve the name of this queue manager */
    public String getName() throws MQException {
        return qm.name;
    }

    /** 
     * Check to see if a particular queue exists.
     * Some queue details we use around are taken from 
     * queue accessor methods, so this method might be
     * useful for working out whether getting those details
     * is going to succeed or not 
     * @throws NotMQ7Exception if queue manager is not at the required version
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public boolean checkQueueExists( final String queueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
        final QueueAccessor accessor = new QueueAccessor(agent);
        try {
            accessor.getDetails(queueName);
            return true;
        } catch (final MQException e) {
            // Either reason code means the queue is not there, so the answer is false; any other
            // failure is rethrown rather than taken as absence.
            if (e.reasonCode == 2085 || e.reasonCode == 3200) {
                // this is what we expect
                return false;
            } else {
                throw(e);
            }
        }
    }

    public MQQueueManager getQM() {
        return qm;
    }

    /** if the specified queue is an alias queue, this returns
     * the name of the base, otherwise will return the name that's passed to it
     * @throws ConfigurationException if the queue name represents an alias, but the alias configuration is incorrect.
     * @throws IOException If an IO error occurred whilst communicating with the queue manager */
    public String getBaseQueueFromAlias( final String queueName) throws MQException, IOException, ConfigurationException {
        // Resolves through the agent; a name that is not an alias comes back unchanged.
        return AliasQueueMapper.getBaseQueueForAlias( this, agent, queueName);
    }

    /**
     * gets the details for the queue identified by queueName
     * @param queueName
     * @return the queue details
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws NotMQ7Exception if queue manager is not at the required version
     * @see QueueAccessor#getDetails(String)
     */
    public QueueDetails getQueueDetails( final String queueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception {
        final QueueAccessor accessor = new QueueAccessor(agent);
        final QueueDetails details = accessor.getDetails(queueName);
        return details;
    }

    /**
     * @param topicName
     * @return the topic details
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQException If something went wrong communicating with MQ
     * @see TopicAccessor#getDetails(String)
     */
    public TopicDetails getTopicDetails( final String topicName) throws MQException, IOException {
        final TopicAccessor accessor = new TopicAccessor(agent);
        return accessor.getDetails(topicName);
    }

    /** Create a local queue
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public void createLocalQueue( final String recordingQueueName) throws MQException, IOException, MQCommunicationsFailure {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createLocalQueue(recordingQueueName);
    }

    /**
     * @param modelQueueName
     * @param modelQueueOpenOptions
     * @param prefix
     *            the prefix that should be used to identify the dynamic queue
     *            (AMQ.{prefix}.* is the usual convention)
     * @return a temporary (dynamic) queue, the caller must close
     * @throws MQException
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws ConfigurationException if the queue name represents an alias, but the alias configuration is incorrect.
     */
    public MQQueue createTemporaryQueue( final String modelQueueName, final String modelQueueOpenOptions, final String prefix)
                    throws MQException, IOException, ConfigurationException {
        // if .openOptions is not set or it's not a number then stick
        // to the default
        int receiveOptions = MQC.MQOO_INPUT_AS_Q_DEF;
        // A null, blank or non-numeric value keeps MQOO_INPUT_AS_Q_DEF; only a parseable integer
        // overrides it.
        if (modelQueueOpenOptions != null) {
            final String options = modelQueueOpenOptions.trim();
            try {
                if (options.length() > 0) {
                    receiveOptions = Integer.parseInt(options);
                }
            } catch (final NumberFormatException e) {
                Logger.getLogger(getClass().getName()).warning("Invalid open options for temporary queue (" + modelQueueOpenOptions
                                + "), reverting to MQOO_INPUT_AS_Q_DEF");
            }
        }
        String dynamicQueueName;
        String actualPrefix = prefix;
        // A null prefix is treated like a blank one, so the name falls back to "AMQ.*".
        if (actualPrefix == null) {
            actualPrefix = "";
        }
        actualPrefix = actualPrefix.trim();
        if (actualPrefix.isEmpty()) {
            dynamicQueueName = COMMON_PREFIX + "*";
        } else {
            // Example: prefix " RIT " gives "AMQ.RIT.*"; the queue manager fills in the "*" when
            // it creates the dynamic queue.
            dynamicQueueName = COMMON_PREFIX + actualPrefix + ".*";
        }
        // A blank model queue name falls back to SYSTEM.DEFAULT.MODEL.QUEUE. The returned queue is
        // open and the caller must close it.
        final MQQueue tmp = qm.accessQueue(
            StringUtils.isBlank(modelQueueName) ? SYSTEM_DEFAULT_MODEL_QUEUE : modelQueueName, receiveOptions, null, dynamicQueueName, null);
        return tmp;
    }

    /** Create a local topic
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public void createTopic( final String topicName, final String topicString) throws MQException, IOException, MQCommunicationsFailure {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createTopicObject(topicName, topicString);
    }

    /**
     * Create a subscription
     * @param name subscription name
     * @param topicName topic name
     * @param destination destination queue
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @see ObjectCreator#createSubscription(String, String, String)
     */
    public void createSubscription( final String name, final String topicName, final String destination) throws MQException, IOException , MQCommunicationsFailure {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createSubscription(name, topicName, destination);
    }

    /**
     * set the alias target
     * @param name alias name
     * @param value name of the target object
     * @param targetType the type of object the target is
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws NotMQ7Exception if queue manager is not at the required version
     */
    public void setAliasTarget( final String name, final String value, final QueueDetails.TargetType targetType) throws MQException, IOException , MQCommunicationsFailure, NotMQ7Exception {
        final QueueAccessor accessor = new QueueAccessor(agent);
        accessor.alterAliasTarget(name, value, targetType);
    }

    /**
     * delete a subscription
     * @param name subscription name
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public void deleteSubscription( final String name) throws MQException, IOException , MQCommunicationsFailure {
        final ObjectDeleter deleter = new ObjectDeleter(agent);
        deleter.deleteSubscription(name);
    }

    /** delete a topic
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public void deleteTopic( final String name) throws MQException, IOException , MQCommunicationsFailure {
        final ObjectDeleter deleter = new ObjectDeleter(agent);
        deleter.deleteTopic(name);
    }

    /**
     * @param queueName
     */
    public void deleteMessagesFromQueue(String queueName) throws MQException, MQCommunicationsFailure {
        // Opened shared for input so other readers of the queue are not locked out while it is
        // drained.
        int receiveOptions = MQC.MQOO_INPUT_SHARED;

        MQQueue queue = null;
        try {
            queue = qm.accessQueue(queueName, receiveOptions);
            final MQGetMessageOptions gmo = new MQGetMessageOptions();
            // No match options, so each get takes the next message whatever its ids.
            gmo.matchOptions = MQC.MQMO_NONE;
            // One message object is reused for every get; only removing the messages matters, not
            // their content.
            MQMessage received = new MQMessage();
            try {
                // Runs until a get fails; an empty queue ends the loop with MQRC_NO_MSG_AVAILABLE,
                // which is the normal exit.
                while (true) {
                    queue.get(received, gmo);
                }
            } catch (final MQException e) {
                if (e.reasonCode != MQC.MQRC_NO_MSG_AVAILABLE) {
                    e.printStackTrace();
                }
            }
        } catch (final MQException e) {
            // Reasons 2052 and 2085 return quietly, so draining a queue that is not there is not an
            // error.
            if (e.getReason() == 2052 || e.getReason() == 2085) {
                // we can treat this exception as not actually being an exception
                // as the queue does not exist no one can be putting to it and
                // so it is empty by default
                return;
            }
            throw(e);
        } finally {
            if (queue != null) {
                // Runs on both the normal path and the error path; queue stays null if the open
                // itself failed.
                queue.close();
            }
        }
    }

    /**
     * @param queueName
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     */
    public void deleteQueue( final String queueName) throws MQException, IOException, MQCommunicationsFailure {
        final ObjectDeleter deleter = new ObjectDeleter(agent);
        try {
            deleter.deleteQueue(queueName);
        } catch (final MQException e) {
            // Reasons 2052 and 2085 are swallowed, so deleting a queue that is already gone
            // succeeds silently.
            if (e.getReason() != 2052 && e.getReason() != 2085) {
                throw(e);
            }
        }
    }
    
    /**
     * gets the details of a namelist
     * @param namelistName
     * @return the details of a namelist
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     */
    public NamelistDetails getNamelistDetails( final String namelistName) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        final NamelistDetails details = accessor.getDetails(namelistName);
        return details;
    }

    /** 
     * sets the contents of a namelist
     * @param namelistName 
     * @param names the names of the queues in the namelist
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     */
    public void alterNamelist( final String namelistName, final List<String> names) throws MQCommunicationsFailure, MQException, IOException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        accessor.alterNamelist(namelistName, names); 
    }    
    
    /**
     * Determines whether the namelist specufied exists
     * @param namelistName
     * @return true if it exists false otherwise
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     */
    public boolean checkNamelistExists( final String namelistName) throws MQCommunicationsFailure, IOException, MQException {
        final NamelistAccessor accessor = new NamelistAccessor(agent);
        return accessor.checkExists(namelistName);
    }
    
    /**
     * create a namelist
     * @param namelistName
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     */
    public void createNameList( final String namelistName) throws MQCommunicationsFailure, MQException, IOException {
        final ObjectCreator creator = new ObjectCreator(agent);
        creator.createNamelist(namelistName);
    }
    
    /**
     * delete a namelist
     * @param namelistName
     * @throws MQCommunicationsFailure  If something went wrong communicating with MQ
     * @throws IOException If an IO error occurred whilst communicating with the queue manager
     */
    public void deleteNameList( final String namelistName) throws MQCommunicationsFailure, MQException, IOException    {
        // A null or empty name is a no-op instead of a request to the queue manager.
        if (namelistName != null && namelistName.length() > 0) {
            final ObjectDeleter deleter = new ObjectDeleter(agent);
            deleter.deleteNamelist(namelistName);
        }
    }

    /**
     * obtainNamelistLock - attempts to lock a namelist. The namelist is assumed 
     * to already exist, the lock is implemented by creating an additional 
     * namelist. The return code will indicate whether the locking was successful or not. 
     * @param namelistName
     * @return true if the namelist has been locked false otherwise
     */
    public boolean obtainNamelistLock( final String namelistName) {
        // Throws IllegalArgumentException before any retry if the name is too long for the lock
        // suffix.
        final String lockName = createNamelistLockName(namelistName);
        boolean ret = false;

        // Up to 20 create attempts 250ms apart, so a held lock is waited on for roughly 5 seconds
        // before giving up.
        int retryCount = 20;
        final ObjectCreator creator = new ObjectCreator(agent);
        while (!ret && retryCount > 0) {
            try {
                // Creating the lock namelist is the lock itself: only one caller can create it,
                // and any others get an error while it exists.
                creator.createNamelist(lockName);
                ret = true;
            } catch (final MQCommunicationsFailure e) {
                // return false
                break;
            } catch (final MQException e) {
                // failed because the lock namelist already exists
                if (e.completionCode == 2 && (e.reasonCode == 2100 || e.reasonCode == 4001)) {
                    // wait for 250ms and try again, or fail
                    if (--retryCount > 0) {
                        try {
                            Thread.sleep(250);
                        } catch (final InterruptedException e1) {
                            // Restores the interrupt flag so the caller can still see it; the lock
                            // is reported as not obtained.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        // Retries the create after the wait; the counter was already decremented
                        // in the test above.
                        continue;
                    }
                    // return false
                    break;
                }
                // return false
                break;
            } catch (final IOException e) {
                // return false
                break;
            }
        }

        return ret;
    }

    /**
     * This releases the locked namelist
     * @param namelistName
     * @return true if the custom namelist has been unlocked, false otherwise
     */
    public boolean releaseNamelistLock( final String namelistName) {
        boolean ret = false;
        final ObjectDeleter deleter = new ObjectDeleter(agent);
        try {
            // Deletes whatever lock namelist exists under this name, whoever created it.
            deleter.deleteNamelist(createNamelistLockName(namelistName));
            ret = true;
        } catch (final MQCommunicationsFailure e) {
            // Failures are logged and reported as false; nothing is thrown to the caller.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        } catch (final MQException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        } catch (final IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        } 
        return ret;
    }

    /**
     * An exception to indicate that the namelist could not be locked
     */
    public static class CannotLockNamelistException extends Exception {

        /** serializable object */
        private static final long   serialVersionUID   = -1765473444853964391L;
    }

    /**
     * Callback that takes the current namelist names and returns their replacement, or null to
     * leave the namelist unchanged.
     */
    public interface LockedNamelistAlterCommand {
        /**
         * is called with the current list of queue names. The list of names should be updated
         * 
         * If null is returned the namelist will not be updated.
         * 
         * @param names
         */
        List<String> execute( List<String> names);
    }

    /** 
     * alters the contents of a namelist while holding its lock
     * @param namelistName the name of the namelist to alter
     * @param cmd is dealt the contents of the namelist
     * @see CannotLockNamelistException
     */
    public void alterLockedNamelist( final String namelistName, final LockedNamelistAlterCommand cmd) throws MQCommunicationsFailure, MQException, IOException,
                    CannotLockNamelistException {
        // Throws CannotLockNamelistException if the lock cannot be taken; the namelist is then
        // neither read nor changed.
        if (obtainNamelistLock(namelistName)) {
            try {
                final NamelistDetails details = getNamelistDetails(namelistName);
                // Read, change and write all happen while the lock is held, so callers that also
                // use this method cannot overwrite each other.
                final List<String> updatedNames = cmd.execute(details.getNames());
                if (updatedNames != null) {
                    alterNamelist(namelistName, updatedNames);
                }
            } finally {
                // Released even when the read, the callback or the write throws; a failed release
                // is only logged.
                releaseNamelistLock(namelistName);
            }
        } else {
            throw(new CannotLockNamelistException());
        }
    }

    /**
     * creates the namelist lock name from existing namelist name
     * 
     * @param namelistName
     * @return the name
     */
    private String createNamelistLockName( final String namelistName) {
        // the lock name must fit within the 48 character MQ object name length
        if (namelistName.length() + NAME_LIST_LOCK_SUFFIX.length() > 48) {
            // Example: the suffix has 4 characters, so names may be at most 44 characters long.
            throw new IllegalArgumentException(namelistName + " is too long, it can be a maximum of "
                            + (48 - NAME_LIST_LOCK_SUFFIX.length()) + " characters");
        }

        if (zOS) {
            // On z/OS the suffix is upper-cased ("_LCK"); elsewhere it is kept as "_lck".
            return namelistName + NAME_LIST_LOCK_SUFFIX.toUpperCase();
        } 
        return namelistName + NAME_LIST_LOCK_SUFFIX;
    }
    
    public boolean iszOS() {
        return zOS;
    }
}
