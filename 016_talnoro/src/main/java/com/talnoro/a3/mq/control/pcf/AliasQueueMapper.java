/*
 * Resolves a queue name to the queue that actually receives its messages. getBaseQueueForAlias is
 * the entry point: it reads the queue's details through the supplied administrator and returns a
 * non-alias name unchanged, or an alias's target when that target is a queue. Any other alias is
 * followed through the PCF agent. A chain of requests maps the alias's target to its string, lists
 * the subscriptions on it, and returns the destination of the subscription named after that
 * target.
 */
package com.talnoro.a3.mq.control.pcf;

import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.NoSubscriptionFoundException;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;

public final class AliasQueueMapper
{
    /**
     * Private constructor; only static methods are offered.
     */
    private AliasQueueMapper()
    {
    }

    /**
     * Looks up the subscriptions on the topic's string and returns the destination queue of the
     * subscription whose name is the topic name followed by "A".
     */
    private static String getTargetQueue(PCFMessageAgent agent, String topic)
    throws MQException, IOException, ConfigurationException
    {

        PCFMessage cmd = new PCFMessage(174);
        cmd.addParameter(2092, topic);
        // Only the first response is read, and the string it carries in parameter 2094 becomes the
        // filter of the next request.
        PCFMessage [] responses = agent.send(cmd);
        String topicString = responses[0].getStringParameterValue(2094);

        cmd = new PCFMessage(183);
        cmd.addParameter(2094, topicString);
        cmd.addParameter(1302, 1296);
        responses = agent.send(cmd);
        // For example, topic "ORDERS" matches only a subscription named "ORDERSA".
        String targetSubName = topic + "A";
        // Each listed subscription id costs one more request, and the loop stops at the first
        // exact name match, so the earliest reply wins.
        for (int i = 0; i < responses.length; i++) {
            byte [] subId = responses[i].getBytesParameterValue(7016);
            cmd = new PCFMessage(176);
            cmd.addParameter(7016, subId);
            PCFMessage [] sub = agent.send(cmd);
            String subName = sub[0].getStringParameterValue(3152);
            if (targetSubName.equals(subName)) {
                return sub[0].getStringParameterValue(3154);
            }
        }
        // Reached when no reply matched, including when the listing returned no entries.
        throw new NoSubscriptionFoundException("Could not find a suitable subscription for " + topic);
    }

    static String getBaseQueueForAlias(QueueManagerAdministrator qm, PCFMessageAgent agent, String queueName)
        throws MQException, IOException, ConfigurationException
    {
        QueueDetails qd = qm.getQueueDetails(queueName);
        if (!qd.isAlias()) {
            return queueName;
        }
        // Any other target type, including an unset one, falls through to the topic lookup.
        if (qd.getTargetType() == QueueDetails.TargetType.Queue) {
            return qd.getTargetName();
        }
        return getTargetQueue(agent, qd.getTargetName());
    }
}
