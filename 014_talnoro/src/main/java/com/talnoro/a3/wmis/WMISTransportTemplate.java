/*
 * Describes the integration-server transport kind to the host: its display names, icon and
 * descriptions, which features it offers, and how a saved config becomes a live transport. The
 * pub/sub mapping methods copy the single "service" value between a producer's message header and
 * a consumer or monitor config, so both sides point at the same service. The template itself keeps
 * no state beyond its constant texts.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.wmis.utils.WMISConstants;
import com.talnoro.config.Config;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;
import com.wm.data.IData;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The integration-server transport kind: creates a {@link WMISTransport} from its config. A
 * producer invokes the service named in the message header; request/reply gives the service's
 * output; a consumer records a service or stubs it.
 */
public class WMISTransportTemplate extends BaseTransportTemplate {

	public static final String NAME = GHMessages.WMISTransportTemplate_webMethodsIntegrationServer;
	static final String ICON_URL = "com/talnoro/wm/images/16x16_wmintegrationserverdomain.png";
	public static final String PHYSICAL_NAME = GHMessages.WMISTransportTemplate_webMethodsIntegrationServer;
	static final String LOGICAL_NAME = GHMessages.WMISTransportTemplate_webMethodsIntegrationServerDomain;
	public static final String LOGICAL_TRANSPORT_DESCRIPTION = GHMessages.WMISTransportTemplate_connectionToYourServer;

	/**
	 * Only these three features report true; the host is told any other feature is unsupported.
	 */
	@Override
	public boolean isSupported(TransportTemplate.Feature feature) {
		switch (feature) {
		case REQUEST_REPLY:
		case CONSUMER:
		case PRODUCER:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String getTransportSchema() {
		// No transport schema is provided for this kind.
		return null;
	}

	@Override
	public Transport create(Config config) throws GHException {
		// Each call builds a fresh transport from the given config.
		return new WMISTransport(config);
	}

	@Override
	public Iterator<String> getCompiledType() {
		// The only compiled message type is the server's IData structure, given as a one-element
		// iterator.
		return Arrays.asList(IData.class.getName()).iterator();
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getTransportDescription() {
		return GHMessages.WMISTransportTemplate_configureIntegrationServerTransportServerSettings;
	}

	@Override
	public String getIconURL() {
		return ICON_URL;
	}

	@Override
	public String getLogicalName() {
		return LOGICAL_NAME;
	}

	@Override
	public String getLogicalNameNewText() {
		return GHMessages.WMISTransportTemplate_webMethodsIntegrationServerDomainNewText;
	}

	@Override
	public String getPhysicalName() {
		return PHYSICAL_NAME;
	}

	@Override
	public String getPhysicalNameNewText() {
		return GHMessages.WMISTransportTemplate_webMethodsIntegrationServerNewText;
	}

	@Override
	public String getLogicalTransportDescription() {
		return LOGICAL_TRANSPORT_DESCRIPTION;
	}

	@Override
	public String getShortDescription(Config transportConfig) {
		// The short and long descriptions are the same text.
		return getLongDescription(transportConfig);
	}

	@Override
	public String getLongDescription(Config transportConfig) {
		// The URL setting is passed through IDNUtils.decodeHost before it fills the pattern's
		// single placeholder.
		return MessageFormat.format(GHMessages.WMISTransportTemplate_longDescription,
				IDNUtils.decodeHost(transportConfig.getString(WMISConstants.URL)));
	}

	@Override
	public TransportSettings getSettings(TransportTemplate.Feature feature, Object data, Transport transport) {
		// No feature has extra settings here, so null is returned for every feature.
		return null;
	}

	/** The service a producer invokes is the one a consumer records or stubs. */
	@Override
	public void mapPubToSub(Message source, Config target) {
		// The source message must carry a "service" field whose value is a String, because the
		// value is cast without a check.
		target.set("service", (String) source.get("service").getValue());
	}

	@Override
	public void mapPubToMonitor(Message source, Config target) {
		// Monitoring uses the same mapping as subscribing, so it targets the producer's service
		// too.
		mapPubToSub(source, target);
	}

	@Override
	public void mapSubToPub(Config source, Message target) {
		// A config without a service still yields a "service" field, holding the empty string.
		target.add(new MessageField("service", source.getString("service", "")));
	}
}
