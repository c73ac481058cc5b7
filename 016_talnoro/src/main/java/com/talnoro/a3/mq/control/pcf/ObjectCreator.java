/*
 * Sends PCF create requests for queues, topic objects, subscriptions and namelists through one
 * shared agent. Each method builds one request from its arguments plus fixed parameters, sends it
 * synchronously, and hands the replies to PCFMessageValidationHelper. An error reply therefore
 * surfaces as MQCommunicationsFailure, and an agent failure as MQException. No method checks first
 * whether the object exists, so that outcome comes only from the queue manager's reply.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.logging.Logger;

class ObjectCreator
{
    private final PCFMessageAgent agent;

    public ObjectCreator(PCFMessageAgent agent)
    {
        this.agent = agent;
    }


    /**
     * Parameter 20 is fixed at 1, the same type value for which QueueAccessor reads an open input
     * count.
     */
    public void createLocalQueue(String recordingQueueName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create recording queue: " + recordingQueueName);

        PCFMessage cmd = new PCFMessage(11);
        cmd.addParameter(2016, recordingQueueName);
        cmd.addParameter(20, 1);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * Same request as createLocalQueue, plus parameter 63 fixed at 2 and parameter 2039 fixed at
     * "APPL1"; callers cannot choose either value.
     */
    public void createSharedQueue(String recordingQueueName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create recording queue: " + recordingQueueName);

        PCFMessage cmd = new PCFMessage(11);
        cmd.addParameter(2016, recordingQueueName);
        cmd.addParameter(20, 1);
        cmd.addParameter(63, 2);
        cmd.addParameter(2039, "APPL1");

        PCFMessage [] responses = agent.send(cmd);

        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * The name and the string go in parameters 2092 and 2094, the same pair AliasQueueMapper reads
     * back when resolving a topic alias.
     */
    public void createTopicObject(String topicName, String topicString) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create topic : " + topicName + " with string " + topicString);

        PCFMessage cmd = new PCFMessage(172);
        cmd.addParameter(2092, topicName);
        cmd.addParameter(2094, topicString);

        PCFMessage [] responses = agent.send(cmd);

        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * The name goes in 3152 and the target in 3154, the parameters AliasQueueMapper matches on. A
     * subscription created here under a topic name plus "A" is therefore one it can resolve.
     */
    public void createSubscription(String subscriptionName, String topicName, String targetQueueName)
        throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create subscription: " + subscriptionName + " on topic " + topicName + " to target queue " + targetQueueName);

        PCFMessage cmd = new PCFMessage(177);
        cmd.addParameter(3152, subscriptionName);
        cmd.addParameter(2092, topicName);
        cmd.addParameter(3154, targetQueueName);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

    public void createNamelist(String namelistName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create namelist: " + namelistName);

        PCFMessage cmd = new PCFMessage(34);
        cmd.addParameter(2010, namelistName);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * Same as createNamelist(String), with the disposition sent as parameter 63.
     */
    public void createNamelist(String namelistName, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectCreator.class.getName()).fine("create namelist: " + namelistName);

        PCFMessage cmd = new PCFMessage(34);
        cmd.addParameter(2010, namelistName);
        cmd.addParameter(63, qsgDisp);
        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

}
