/*
 * Builds a config whose only setting points subQueueName at a reply queue, and reads a message's
 * reply-to queue name trimmed of whitespace, or null when the message has none.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.ibm.mq.MQMessage;

/**
 * Utils for the MQ recorders package.
 *
 */
final class Utils {

    public static Config createSubscribeConfig(String replyTo) {
        Config monitorConfig = new SimpleXMLConfig();
        monitorConfig.set("subQueueName", replyTo);

        return monitorConfig;
    }

    public static String getReplyToName(MQMessage message) {
        return message.replyToQueueName != null ? message.replyToQueueName.trim() : null;
    }

}
