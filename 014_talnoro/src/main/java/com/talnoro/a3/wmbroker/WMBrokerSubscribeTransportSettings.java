/*
 * Builds a readable, one-line summary of a broker subscription from its config and transport. The
 * constructor assembles the text once, and toString returns it.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.config.Config;

class WMBrokerSubscribeTransportSettings implements TransportSettings {

	private String description;
		
	public WMBrokerSubscribeTransportSettings(Config config, WMBrokerTransport transport) {

		StringBuffer desc = new StringBuffer();
		// The call passes true as the default for "publish", and a false value reads as "Receive".
		if(config.getBoolean("publish", true))
			desc.append("Subscribe to ");
		else
			desc.append("Receive ");

		desc.append(config.getString("eventType", "")).append(" on ").append(transport.getBroker()).append("@").append(transport.getURL()).append(" (");
		
		// Unlike the publish summary, only null counts as unset here, so a blank group prints
		// "client group: " with nothing after it.
		if(transport.getClientGroup() == null)
			desc.append("no client group");
		else
			desc.append("client group: ").append(transport.getClientGroup());

		desc.append(", ");
		if(transport.getClientID() == null)
			desc.append("no client ID");
		else
			desc.append("client ID: ").append(transport.getClientID());
		
		desc.append(", ");
		if(transport.getAppName() == null)
			desc.append("no app name");
		else
			desc.append("app name: ").append(transport.getAppName());
		
		desc.append(", include envelope fields: ").append(config.getBoolean("envelope", false)).append(", ");
		
		// A filter that is null or empty prints "no filter".
		if (config.getString("filter") == null || config.getString("filter", "").length() == 0)
			desc.append("no filter");
		else 
			desc.append("filter: ").append(config.getString("filter"));

		desc.append(")");
		
		description = desc.toString();
			
	}

	@Override
	public String toString() {
		return description;
	}
}
