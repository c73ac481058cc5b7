/*
 * Describes the broker transport to the framework through fixed names, descriptions and an icon,
 * the features it supports, and factories for the transport and its publish or subscribe settings.
 * The map methods copy eventType, filter and envelope between a publishing message and a
 * subscriber or monitor config, so one side can be set up from the other.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;
import com.talnoro.config.Config;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class WMBrokerTransportTemplate extends BaseTransportTemplate {

	static final String NAME = GHMessages.WMBrokerTransportTemplate_webMethodsBroker;
	static final String ICON_URL = "com/talnoro/wm/images/16x16_wmbrokerdomain.png";
	static final String PHYSICAL_TRANSPORT_DESCRIPTION = GHMessages.WMBrokerTransportTemplate_phycicalTransportDescription;
	static final String LOGICAL_TRANSPORT_DESCRIPTION = GHMessages.WMBrokerTransportTemplate_logicalTransportDescription;

	static final String PHYSICAL_NAME = GHMessages.WMBrokerTransportTemplate_webMethodsBroker;
	static final String LOGICAL_NAME = GHMessages.WMBrokerTransportTemplate_webMethodsBrokerDomain;

	@Override
	public boolean isSupported(TransportTemplate.Feature feature) {
		// Only REQUEST_REPLY, CONSUMER and PRODUCER report true, and any other feature falls
		// through to false.
		switch(feature) {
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
		return null;
	}

	@Override
	public Transport create(Config config) throws GHException {
		return new WMBrokerTransport(config);
	}

	@Override
	public Iterator<String> getCompiledType() {
		// A single-element iterator that lists only the BrokerEventAccess class name.
		return Arrays.asList(BrokerEventAccess.class.getName()).iterator();
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getTransportDescription() {
		return PHYSICAL_TRANSPORT_DESCRIPTION;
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
		return GHMessages.WMBrokerTransportTemplate_webMethodsBrokerDomainNewText;
	}

	@Override
	public String getPhysicalName() {
		return PHYSICAL_NAME;
	}

	@Override
	public String getPhysicalNameNewText() {
		return GHMessages.WMBrokerTransportTemplate_webMethodsBrokerNewText;
	}

	@Override
	public String getLogicalTransportDescription() {
		return LOGICAL_TRANSPORT_DESCRIPTION;
	}

	@Override
	public String getShortDescription(Config transportConfig) {
		// The short description is the same text as the long one.
		return getLongDescription(transportConfig);
	}

	/**
	 * The decoded host form of "url" is shown, so internationalised host names read as typed. A
	 * "%" in the broker name or URL is kept as it is.
	 */
	@Override
	public String getLongDescription(Config transportConfig) {
		// The broker name is passed as argument 0 and the decoded host of "url" as argument 1 of
		// the localised pattern.
		return MessageFormat.format(GHMessages.WMBrokerTransportTemplate_webMethodsBrokerLongDescription,
				transportConfig.getString("broker"),
				IDNUtils.decodeHost(transportConfig.getString("url")));
	}

	@Override
	public TransportSettings getSettings(TransportTemplate.Feature feature, Object data, Transport transport) {
		// Any feature other than PRODUCER, including CONSUMER and REQUEST_REPLY, gets subscribe
		// settings. In that case data must be a Config, and for PRODUCER it must be an A3Message,
		// or the cast throws ClassCastException.
		if ( feature == TransportTemplate.Feature.PRODUCER ) {
			return new WMBrokerPublishTransportSettings((A3Message)data, (WMBrokerTransport)transport);
		}
		return new WMBrokerSubscribeTransportSettings((Config)data, (WMBrokerTransport)transport);
	}

	@Override
	public void mapPubToSub(Message source, Config target) {
		// The casts need eventType and filter to hold Strings and envelope to hold a Boolean, and
		// a null envelope value fails unboxing with a NullPointerException.
		target.set("eventType", (String) source.get("eventType").getValue());
		target.set("filter", (String) source.get("filter").getValue());
		target.set("envelope", ((Boolean) source.get("envelope").getValue()).booleanValue());
	}

	@Override
	public void mapPubToMonitor(Message source, Config target) {
		target.set("eventType", (String) source.get("eventType").getValue());
		// A monitor takes only the event type, with the filter cleared and the envelope turned off
		// whatever the publisher set.
		target.set("filter", "");
		target.set("envelope", false);
	}

	@Override
	public void mapSubToPub(Config source, Message target) {
		target.add(new MessageField("eventType", source.getString("eventType", "")));
		target.add(new MessageField("filter", source.getString("filter", "")));

		// destClient is added only when non-empty, while every other field is always added,
		// defaulting to "" for text, false for envelope and true for publish.
		String destClient = source.getString("destClient", "");
		if(!StringUtils.isEmpty(destClient)) {
			target.add(new MessageField("destClient", destClient));
		}

		target.add(new MessageField("envelope", source.getBoolean("envelope", false)));
		target.add(new MessageField("publish", source.getBoolean("publish", true)));
	}

}
