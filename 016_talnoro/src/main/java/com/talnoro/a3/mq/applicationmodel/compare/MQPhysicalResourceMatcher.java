/*
 * Checks whether a transport resource points at the server described by a property map, comparing
 * host, port, channel and queue manager in that order and returning false at the first mismatch. A
 * resource that is not a TransportDefinition never matches.
 */
package com.talnoro.a3.mq.applicationmodel.compare;

import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

public class MQPhysicalResourceMatcher implements PhysicalResourceMatcher {

  @Override
  public boolean matches(EditableResource resource, Map<String,Object> resourceProperties) {
    // The transport writes its current settings into this fresh config, which is then read back by
    // key. Both host values pass through IDNUtils.encodeHost so they are compared in the same
    // form.
    Config config = new SimpleXMLConfig();
    if (resource instanceof TransportDefinition){
      String host = IDNUtils.encodeHost((String)resourceProperties.get(MQMatcherConstants.PROPERTY_HOST));
      // Port must be a String in the map; an Integer entry would throw ClassCastException.
      String port = (String) resourceProperties.get(MQMatcherConstants.PROPERTY_PORT);
      String channel = (String)resourceProperties.get(MQMatcherConstants.PROPERTY_CHANNEL);
      String queueManager = (String)resourceProperties.get(MQMatcherConstants.PROPERTY_QUEUE_MANAGER);
      
      ((TransportDefinition) resource).saveTransportState(config);
      String cHost = IDNUtils.encodeHost(config.getString("Host"));
      String cPort = config.getString("Port");
      String cChannel = config.getString("Channel");
      String cQueueManager = MQConfigProperties.getQueueManagerName(config);
      
      if (!MatcherUtils.matches(host, cHost)){
        return false;
      }
      if (!MatcherUtils.matches(port, cPort)){
        return false;
      }
      if (!MatcherUtils.matches(channel, cChannel)){
        return false;
      }
      if (!MatcherUtils.matches(queueManager, cQueueManager)){
        return false;
      }
      
      return true;
    }
    return false;
  }



}
