/*
 * Decides whether an editable resource is the same physical TCP endpoint as an observed one, by
 * host and port. Only a TransportDefinition can match: its state is saved into a new XML config
 * and read back through TcpTransportSettings, so both sides are compared as host and port strings
 * after IDNUtils.encodeHost.
 */
package com.talnoro.tcpip.applicationmodel.compare;

import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

public class TCPPhysicalResourceMatcher implements PhysicalResourceMatcher {

	@Override
	public boolean matches(EditableResource comparator, Map<String, Object> physicalResourceProperties) {
		Config config=new SimpleXMLConfig();
		if (comparator instanceof TransportDefinition){
			String host=IDNUtils.encodeHost((String)physicalResourceProperties.get(TCPMatcherConstants.PROPERTY_HOST));
			String port=(String)physicalResourceProperties.get(TCPMatcherConstants.PROPERTY_PORT);
			
			((TransportDefinition)comparator).saveTransportState(config);
			TcpTransportSettings ttS = new TcpTransportSettings(config);
			String cHost=IDNUtils.encodeHost(ttS.getHostname());
			String cPort=ttS.getPort();
			 
			if (!MatcherUtils.matches(host, cHost)) return false;
			if (!MatcherUtils.matches(port, cPort)) return false;
			return true;
			
		}
		// Any other resource type never matches.
		return false;
	}


}
