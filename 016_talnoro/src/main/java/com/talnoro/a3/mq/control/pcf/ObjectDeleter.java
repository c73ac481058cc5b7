/*
 * Deletes subscriptions, topics, queues and namelists through one shared PCF agent, routing every
 * request through deleteObject. deleteObject appends caller-supplied integer parameters given as
 * id and value pairs. Queue deletion adds parameter 1007 set to 1, retries on MQException with a
 * 100 ms pause, and treats reason 2085 as already gone. Every other deletion is sent exactly once.
 * Error replies become MQCommunicationsFailure through PCFMessageValidationHelper.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.MQCommunicationsFailure;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;
import java.util.logging.Logger;

class ObjectDeleter
{
    private final PCFMessageAgent agent;

    public ObjectDeleter(PCFMessageAgent agent)
    {
        this.agent = agent;
    }

    /**
     * Sent once with no extra parameters, so any failure reaches the caller directly.
     */
    public void deleteSubscription(String subscriptionName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectDeleter.class.getName()).fine("Deleting subscription: " + subscriptionName);

        deleteObject(179, 3152, subscriptionName);
    }

    public void deleteTopic(String topicName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectDeleter.class.getName()).fine("Deleting topic: " + topicName);

        deleteObject(173, 2092, topicName);
    }

    public void deleteQueue(String queueName) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectDeleter.class.getName()).fine("Deleting queue: " + queueName);

        int count = 0;
        MQException lastException = null;

        // Only MQException triggers a retry; MQCommunicationsFailure and IOException leave the
        // method at once. A persistent failure costs ten attempts and ten 100 ms pauses, about one
        // second, before the last exception is thrown.
        while(count < 10)
        {
            try
            {
                deleteObject(12, 2016, queueName, 1007, 1);
                // Cleared so that a success after earlier failures does not throw a stale
                // exception below.
                lastException = null;
                break;
            }
            catch(MQException e)
            {
                // Returns quietly even if earlier attempts failed with other reasons.
                if(e.getReason() == 2085)
                {
                    return;
                }
                lastException = e;
            }
            count++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops retrying; the last failure is then
                // rethrown below.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Non-null only when every attempt made ended in an MQException.
        if(lastException != null)
        {
            throw lastException;
        }
    }

    /**
     * Same retry loop as deleteQueue(String), with the disposition sent as parameter 63.
     */
    public void deleteQueue(String queueName, int qsgDisp) throws MQException, IOException, MQCommunicationsFailure
    {
        Logger.getLogger(ObjectDeleter.class.getName()).fine("Deleting queue: " + queueName);

        int count = 0;
        MQException lastException = null;

        while(count < 10)
        {
            try
            {
                deleteObject(12, 2016, qsgDisp, queueName, 1007, 1);
                lastException = null;
                break;
            }
            catch(MQException e)
            {
                if(e.getReason() == 2085)
                {
                    return;
                }
                lastException = e;
            }
            count++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if(lastException != null)
        {
            throw lastException;
        }
    }

    /**
     * Single attempt; unlike deleteQueue, reason 2085 is not treated as success here.
     */
    public void deleteNamelist(String namelistName) throws MQCommunicationsFailure, MQException, IOException
    {
        deleteObject(35, 2010, namelistName);
    }

    /**
     * The disposition travels as the option pair 63, qsgDisp.
     */
    public void deleteNamelist(String namelistName, int qsgDisp) throws MQCommunicationsFailure, MQException, IOException
    {
        deleteObject(35, 2010, namelistName, 63, qsgDisp);
    }

    /**
     * The options must alternate parameter id and value: {1007, 1} adds parameter 1007 with value
     * 1. An odd length throws IllegalStateException before anything is sent.
     */
    private void deleteObject(int deleteCommand, int objectNameParameter, String objectName, int ... options)
    throws MQException, IOException, MQCommunicationsFailure
    {
        PCFMessage cmd = new PCFMessage(deleteCommand);
        cmd.addParameter(objectNameParameter, objectName);
        if(options.length % 2 != 0)
        {
            throw new IllegalStateException("options should be supplied in pairs");
        }

        for (int k = 0; k < options.length; k = k+2) {
            cmd.addParameter(options[k], options[k+1]);
        }

        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

    /**
     * Behaves like the other deleteObject, except that parameter 63 is always added after the name
     * and before the option pairs.
     */
    private void deleteObject(int deleteCommand, int objectNameParameter, int qsgDisp, String objectName, int ... options)
        throws MQException, IOException, MQCommunicationsFailure
    {
        PCFMessage cmd = new PCFMessage(deleteCommand);
        cmd.addParameter(objectNameParameter, objectName);
        cmd.addParameter(63, qsgDisp);

        if(options.length % 2 != 0)
        {
            throw new IllegalStateException("options should be supplied in pairs");
        }

        for (int k = 0; k < options.length; k = k+2)
        {
            cmd.addParameter(options[k], options[k+1]);
        }

        PCFMessage [] responses = agent.send(cmd);
        PCFMessageValidationHelper.validateResponses(responses);
    }

}
