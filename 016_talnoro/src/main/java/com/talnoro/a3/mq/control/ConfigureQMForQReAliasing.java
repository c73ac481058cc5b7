/*
 * Turns an alias queue into a recording point by retargeting it at a new topic, so messages put to
 * the alias reach both the original target queue and a recording queue through two subscriptions.
 * deconfigure reverses this, recovering the original target from the topic string. Every call goes
 * through the single administrator passed in.
 */
package com.talnoro.a3.mq.control;

import com.talnoro.a3.mq.control.pcf.QueueDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.TopicDetails;
import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.talnoro.a3.mq.control.pcf.exception.NotAnAliasException;
import com.talnoro.a3.mq.control.pcf.exception.NotMQ7Exception;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFException;

import java.io.IOException;

public class ConfigureQMForQReAliasing {
    
    private QueueManagerAdministrator qm;
    
    public ConfigureQMForQReAliasing(final QueueManagerAdministrator qm) {
        this.qm = qm;
    }

    /**
     * Throws NotAnAliasException for a non-alias queue. An alias that already targets a topic is
     * left alone, and both branches return suggestedRecordQueueName.
     */
    public String configure(final String interceptQueue, final String suggestedRecordQueueName) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception, NotAnAliasException, QueueInUseException {
        final QueueDetails details = qm.getQueueDetails(interceptQueue);
        if (!details.isAlias()) {
            throw new NotAnAliasException(interceptQueue);
        } else {
            String recordingQueueName;
            if (details.getTargetType() != QueueDetails.TargetType.Topic) {
                final String targetQueueName = details.getTargetName();
                // For alias "APP.IN" targeting "APP.Q": topic "APP.IN_GH" with string
                // "com.zaldarex.tester.APP.Q", and subscriptions "APP.IN_GHA" to APP.Q and
                // "APP.IN_GHR" to the recording queue.
                final String ghTopicName = String.format("%s_GH", interceptQueue);
                final String ghTopicString = String.format("com.zaldarex.tester.%s", targetQueueName);
                final String appSubscriptionName = String.format("%s_GHA", interceptQueue);
                final String recordingSubscriptionName = String.format("%s_GHR", interceptQueue);
                recordingQueueName = suggestedRecordQueueName;
                // Each create tolerates an object that already exists, so a rerun after a partial
                // failure carries on with the remaining steps.
                try {
                    qm.createLocalQueue(recordingQueueName);
                } catch (PCFException e) {                    
                    ignoreIfAlreadyExists(e);
                }
                try {
                    qm.createTopic(ghTopicName, ghTopicString);
                } catch (PCFException e) {                    
                    ignoreIfAlreadyExists(e);
                }                
                try {
                    qm.createSubscription(appSubscriptionName, ghTopicName, targetQueueName);
                } catch (PCFException e) {                    
                    ignoreIfAlreadyExists(e);
                }                
                try {
                    qm.createSubscription(recordingSubscriptionName, ghTopicName, recordingQueueName);
                } catch (PCFException e) {                    
                    ignoreIfAlreadyExists(e);
                }
                try {
                    // The alias is retargeted only after both subscriptions exist, so until then
                    // messages keep going straight to the original queue.
                    qm.setAliasTarget(interceptQueue, ghTopicName, QueueDetails.TargetType.Topic);
                } catch (PCFException e) {
                    coerce(e, interceptQueue);
                }
            } else {
                recordingQueueName = suggestedRecordQueueName;
            }
            return recordingQueueName;
        }
    }

    /**
     * Always throws: reason 4004 becomes QueueInUseException for the alias, and anything else is
     * rethrown.
     */
    private void coerce(final PCFException e, final String queue)
            throws QueueInUseException, PCFException {
        // reason code 4004: the queue is in use
        if (e.reasonCode == 4004) {
            throw new QueueInUseException(queue);
        } else {
            throw e;
        }
    }

    /**
     * Any other reason code is rethrown.
     */
    private void ignoreIfAlreadyExists(final PCFException e) throws PCFException {
        // reason codes 4001 and 3311 report an already existing object
        if ((e.reasonCode != 4001) && (e.reasonCode != 3311)) {
            throw e;
        }
    }

    /**
     * Does nothing when the queue is not an alias, and refuses with QueueInUseException while the
     * record queue has open input handles.
     */
    public void deconfigure(final String interceptQueue, final String recordQueue) throws MQException, IOException, MQCommunicationsFailure, NotMQ7Exception, QueueInUseException  {
        final QueueDetails details = this.qm.getQueueDetails(interceptQueue);
        if (details.isAlias()) {
            if (isQueueInUse(this.qm, recordQueue)) {
                throw new QueueInUseException(recordQueue);
            } else {
                final String ghTopicName = details.getTargetName();
                final TopicDetails topicDetails = this.qm.getTopicDetails(ghTopicName);
                final String topicString = topicDetails.getTopicString();
                // "com.zaldarex.tester.APP.Q" gives "APP.Q", the queue the alias pointed at before
                // configure.
                final String targetQueueName = topicString.replaceAll("com.zaldarex.tester.", "");
                final String appSubscriptionName = String.format("%s_GHA", interceptQueue);
                final String recordingSubscriptionName = String.format("%s_GHR", interceptQueue);
                // The alias is restored before the subscriptions and the topic it targets are
                // deleted.
                this.qm.setAliasTarget(interceptQueue, targetQueueName, QueueDetails.TargetType.Queue);
                this.qm.deleteSubscription(appSubscriptionName);
                this.qm.deleteSubscription(recordingSubscriptionName);
                this.qm.deleteTopic(ghTopicName);
                // The record queue is emptied before it is deleted.
                this.qm.deleteMessagesFromQueue(recordQueue);
                this.qm.deleteQueue(recordQueue);
            }
        }
    }

    private static boolean isQueueInUse(final QueueManagerAdministrator qm, final String queueName) throws MQCommunicationsFailure, MQException, IOException, NotMQ7Exception {
        final QueueDetails details = qm.getQueueDetails(queueName);
        // The queue counts as in use when it has at least one open input handle; output handles
        // are not checked.
        if (details.getOpenInputCount() > 0) {
            return true;
        } else {
            return false;
        }
    }
	
	
}
