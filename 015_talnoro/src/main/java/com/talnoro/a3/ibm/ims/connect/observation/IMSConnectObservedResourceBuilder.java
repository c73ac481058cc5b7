/*
 * Turns an observed TCP intercept resource, given as a property map, into an IMS Connect
 * transport. Only maps whose type property is "imsconnect" or "ims" are accepted; build then makes
 * a physical transport from the host and port, a logical resource named host:port, and binds the
 * two.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.net.IDNUtils;
import com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder;

import java.util.Map;

public class IMSConnectObservedResourceBuilder extends AbstractObservationResourceBuilder {

	private static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/tcp#host";
	private static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/tcp#port";
	private static final String PROPERTY_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";
	
	@Override
	public boolean canWorkWithResource(Map<String, String> resource) {
		String fowardingType = resource.get(PROPERTY_TYPE);
		// A missing type is null, which fails both equals checks, so the map is rejected.
		if (!("imsconnect".equals(fowardingType) || "ims".equals(fowardingType))) {
			return false;
		}
		return true;
	}

	@Override
	public String build(Map<String, String> resource) {
		final String host = resource.get(PROPERTY_HOST);
		final String port = resource.get(PROPERTY_PORT);

		return createResource("ims_connect_transport", host, port);
	}
	
	private String createResource(String type, String host, String port) {
		// Host "mainframe" and port "9999" give the name "mainframe:9999"; the name keeps the raw
		// host, while the Host setting gets the IDN-encoded one.
		String name = host + ":" + port;
		
		Config config = new SimpleXMLConfig();
		config.set("Host", IDNUtils.encodeHost(host));
		config.set("Port", port);
		
		String physicalItemId = createPhysicalTransport(type, config);
		String logicalItemId = createLogicalResource(type, name);
		
		addBinding(logicalItemId, physicalItemId);
		
		// The caller receives the physical item's id, not the logical one.
		return physicalItemId;
	}
}
