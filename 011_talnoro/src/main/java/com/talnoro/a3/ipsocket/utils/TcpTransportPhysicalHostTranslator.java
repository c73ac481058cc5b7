/*
 * Finds the physical host of a TCP transport definition by reading its saved hostname setting.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import org.apache.commons.lang.StringUtils;

/**
 * {@link EditableResourcePhysicalHostTranslator} implementation to get physical host resource
 * for a TCP transport definition
 */
public class TcpTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
	
	/**
	 * Gets physical host for given TCP transport definition
	 * 
	 * @param editableResource the Tcp transport definition
	 * @return the physical host or <code>null</code> if physical host not found
	 */
	@Override
	public String getHost(EditableResource editableResource) {
		// The definition's state is saved into a fresh config so that TcpTransportSettings can
		// read the hostname. The cast requires a TransportDefinition. A blank hostname gives null,
		// and any other hostname is returned untrimmed.
		Config config = new SimpleXMLConfig();
		((TransportDefinition) editableResource).saveTransportState(config);
		TcpTransportSettings settings = new TcpTransportSettings(config);
		String host = settings.getHostname();
		if (StringUtils.isBlank(host)) {
			return null;
		}
		return host;
	}
	
}
