/*
 * Decides whether an endpoint's MQ header settings agree with a map of expected properties keyed
 * by the MQMatcherConstants names, with any absent key read as null. The producer check turns the
 * header node into a message and compares queue and queue manager, then the optional report,
 * coherence and config groups in turn, returning false at the first mismatch. The consumer check
 * compares only the subscribed queue name from the header config. Each comparison goes through
 * MatcherUtils.matches.
 */
package com.talnoro.a3.mq.applicationmodel.compare;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

public class MQOperationMatcher implements OperationMatcher {



  @Override
  public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter getter, Map<String, Object> properties) {

    // The casts fix the expected types: queue names as String, message type and persistence as
    // Integer, and the dynamic flag as Boolean. A value stored with another type throws
    // ClassCastException here.
    String queue = (String)properties.get(MQMatcherConstants.PROPERTY_QUEUE);
    String queueManager = (String)properties.get(MQMatcherConstants.PROPERTY_QUEUE_MANAGER);
    Integer messageType = (Integer)properties.get(MQMatcherConstants.PROPERTY_MESSAGE_TYPE);
    Integer messagePersistence = (Integer)properties.get(MQMatcherConstants.PROPERTY_MESSAGE_PERSISTENCE);

    String replyQueue = (String)properties.get(MQMatcherConstants.PROPERTY_REPLY_QUEUE);
    String replyQueueManager = (String)properties.get(MQMatcherConstants.PROPERTY_REPLY_QUEUE_MANAGER);
    Boolean isDynamicReply = (Boolean)properties.get(MQMatcherConstants.PROPERTY_DYNAMIC_REPLY_QUEUE);

    final MessageFieldNode headerNode = getter.getHeaderNode();
    // With no header to inspect, the endpoint matches only when nothing is asked for: an empty map
    // gives true and any entry gives false.
    if(headerNode == null) {
      return properties.isEmpty();
    }

    final Message msg = MessageFieldConversionUtils.createMessageField(headerNode).getMessageValue();

    MessageField fQueue = msg.getChild("queueName");
    if (!MatcherUtils.matches(queue, fQueue)){
      return false;
    }

    MessageField fQueueManager = msg.getChild("queueManagerName");
    if (!MatcherUtils.matches(queueManager, fQueueManager)){
      return false;
    }

    boolean matchedReply = false;
    MessageField report = msg.getChild("GrpReport");
    if(report != null) {
      Object val = report.getValue();
      if(val instanceof Message){
        Message rptMsg = (Message)val;
        matchedReply = true;
        // When a dynamic reply queue is requested, only the replyQueueIsDynamic flag is compared,
        // and any reply queue names in the map are ignored.
        if (Boolean.TRUE.equals(isDynamicReply)){
          if (!MatcherUtils.matches(true, rptMsg.getChild("replyQueueIsDynamic"))){
            return false;
          }
        } else {
          if (!MatcherUtils.matches(replyQueue, rptMsg.getChild("replyQueue"))){
            return false;
          }
          if (!MatcherUtils.matches(replyQueueManager, rptMsg.getChild("replyQueueMgr"))){
            return false;
          }
        }
      }
    }
    // A header without a report group cannot meet a reply expectation, so setting any of the three
    // reply properties makes the endpoint fail.
    if (!matchedReply){
      if (isDynamicReply != null || replyQueue != null || replyQueueManager != null){
        return false;
      }
    }

    boolean matchedCoherence = false;
    MessageField coherence = msg.getChild("GrpCoherence");
    if(coherence != null) {
      Object val = coherence.getValue();
      if(val instanceof Message){
        Message cohMsg = (Message)val;
        matchedCoherence = true;
        if (!MatcherUtils.matches(messageType, cohMsg.getChild("msgType"))){
          return false;
        }
      }
    }
    if (!matchedCoherence){
      if (messageType != null){
        return false;
      }
    }

    boolean matchedConfig = false;
    MessageField configMessage = msg.getChild("GrpConfig");
    if(configMessage != null) {
      Object val = configMessage.getValue();
      if(val instanceof Message){
        Message confMsg = (Message)val;
        matchedConfig = true;
        if (!MatcherUtils.matches(messagePersistence, confMsg.getChild("persistence"))){
          return false;
        }
      }
    }
    if (!matchedConfig){
      if (messagePersistence != null){
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter getter, Map<String, Object> properties) {
    String queue = (String)properties.get(MQMatcherConstants.PROPERTY_QUEUE);

    // Once a config exists, only the queue property is checked; other entries in the map do not
    // affect the result.
    Config stubConfig = getter.getHeaderConfig();
    if(stubConfig == null) {
      return properties.isEmpty();
    }

    String cQueue = stubConfig.getString("subQueueName");
    if (!MatcherUtils.matches(queue, cQueue)){
      return false;
    }

    return true;
  }

}
