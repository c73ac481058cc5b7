/*
 * Reports the host a UDP transport resource targets. It saves the resource's transport state,
 * reads it as UdpTransportSettings, and takes the multicast group in multicast mode or the
 * hostname otherwise. A blank, empty or null result is returned as null.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import org.apache.commons.lang.StringUtils;

public class UdpTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost(final EditableResource editableResource) {
		final Config config = new SimpleXMLConfig();
		((TransportDefinition)editableResource).saveTransportState(config);

		final UdpTransportSettings settings = new UdpTransportSettings(config);
		String host = settings.getHostname();
		if(settings.getUdpMode() == UdpMode.MULTICAST) {
			host = settings.getMulticastGroup();
		}
		if (StringUtils.isBlank(host)) {
			return null;
		} else {
			return host;
		}
	}

}
