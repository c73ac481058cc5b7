/*
 * Describes the MQ transport to the host framework: its name, icon, supported features and
 * descriptions, plus a factory that builds an MQTransport from a Config. Correlation values come
 * from the GrpCoherence group of a message header, and all-zero identifiers are ignored.
 * mapSubToPub and mapPubToMonitor translate in opposite directions between a subscriber Config
 * (subQueueName, replyQueue, subFilter) and a publisher Message (queueName, GrpReport,
 * GrpCoherence, GrpConfig). Message flags decide which group and segment fields are carried
 * across. mapPubToSub runs the monitor mapping first and then overrides the consumer mode it set.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.config.Config;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MQTransportTemplate extends BaseTransportTemplate
{
	/**
	 * Two providers: the first always offers the header's correlId, and the second offers msgId
	 * only for the initial message and null otherwise.
	 */
	private static final Collection<TransportTemplate.CorrelationValueProvider> CORRELATION_PROVIDER = 
			ImmutableList.<CorrelationValueProvider>of(new CorrelationValueProvider() {
				@Override
				public Object getCorrelationValue(boolean initial, MessageFieldNode header) {
					MessageFieldNode target = MessageFieldNodes.getChildByName(header, "GrpCoherence", "correlId");
					return discardZeros(target);
				}
			}, 
			new CorrelationValueProvider() {
				@Override
				public Object getCorrelationValue(boolean initial, MessageFieldNode header) {
					if (initial) {
						MessageFieldNode target = MessageFieldNodes.getChildByName(header, "GrpCoherence", "msgId");
						return discardZeros(target);
					}
					return null;
				}
			});

	/**
	 * Returns the node's expression unless the node is missing or the expression is made only of
	 * '0' characters, so "000000" yields null while "0A01" is returned unchanged.
	 */
	private static Object discardZeros(MessageFieldNode target) {
		if (target != null) {
			String expression = target.getExpression();
			if (expression != null && !expression.matches("^0+$")) { //$NON-NLS-1$
				return expression;
			}
		}
		return null;
	}
	
	@Override
	public Collection<CorrelationValueProvider> getCorrelationValueProviders() {
		return CORRELATION_PROVIDER;
	}
	/**
	 * A single compiled type, "mq_msg"; a new iterator is created on each call, so callers never
	 * share iteration state.
	 */
	private static transient Iterable<String> COMPILED_TYPES = Collections.singleton( "mq_msg" );

    @Override
    public Iterator<String> getCompiledType() {
    	return COMPILED_TYPES.iterator();
    }

	public static final transient String TEMPLATE_ID = "com.talnoro.a3.mq.MQTransportTemplate";

	public String getName(){ return "IBM Websphere MQ"; }

	public String getIconURL(){ return "com/talnoro/ibmmq/16x16_wsmqconnection.png"; }

	/**
	 * Only request/reply, consumer, producer and Docker publishing are enabled; every other
	 * feature reports false.
	 */
	public boolean isSupported( Feature feature )
	{
		switch( feature )
		{
		case REQUEST_REPLY : return true; 
		case CONSUMER : return true;
		case PRODUCER : return true;
		case PUBLISH_TO_DOCKER : return true;
		default : return false; 
		}
	}

	public String getTransportSchema() { return null; }

	public Transport create( Config root ) throws GHException { return new MQTransport( root ); }

	public String getTransportDescription() { return GHMessages.MQTransportTemplate_configureMQtransportmessagingSettings; }
	public String getPhysicalName() { return GHMessages.MQTransportTemplate_physicalName; }
	public String getPhysicalNameNewText() { return GHMessages.MQTransportTemplate_physicalNameNewText; }
	public String getLogicalName() { return GHMessages.MQTransportTemplate_logicalName; }
	public String getLogicalNameNewText() { return GHMessages.MQTransportTemplate_logicalNameNewText; }
	public String getLogicalTransportDescription() { return GHMessages.MQTransportTemplate_aConnectionToIBMMessagingSystem; }
	public String getShortDescription(Config root){return getLongDescription(root);} 
	public String getLongDescription( Config root )
	{
		String str;
		// The configuration type defaults to CHANNEL when the key is missing, so only an explicit
		// CCDT setting takes the first branch.
		switch ((ConnectionConfigurationType) root.getEnum(ConnectionConfigurationType.class, "connectionConfigType", ConnectionConfigurationType.CHANNEL)) {
		case CCDT:
			// CCDT form: the queue manager, then "@CCDT " and the table location, for example
			// "QM1@CCDT loc".
			str = MQConfigProperties.getQueueManagerName( root ) + "@" + "CCDT " + root.getString("ccdtLocation");
			return MessageFormat.format( GHMessages.MQTransportTemplate_longDescription, str );
		default:
			try {
				// Channel form: the queue manager, channel, decoded host and port are joined by
				// "@" and ":". With no Port set, queue manager QM1, channel CH1 and host h give
				// "QM1@CH1@h:1414".
				str = MQConfigProperties.getQueueManagerName( root ) + "@" +
				root.getString( "Channel" ) + "@" +
				IDNUtils.decodeHost(root.getString( "Host" )) + ":" +
				root.getString( "Port", "1414" );
				return MessageFormat.format( GHMessages.MQTransportTemplate_longDescription, str );
			} catch (NoClassDefFoundError e) {
				String logMsg = "Unable to load MQ resource " + e.getMessage();
				Logger.getLogger(getClass().getName()).log(Level.WARNING, logMsg);
				return logMsg;
			}
		}
	}

	public TransportSettings getSettings( Feature feature, Object transportSettings, Transport transport) {
		// The transport is cast to MQTransport, so passing any other Transport type throws
		// ClassCastException.
		return new MQTransportSettings(feature, transportSettings, (MQTransport) transport);
	}

	/**
	 * Builds a display string of host, queue manager and channel, leaving out any value that is
	 * null or empty.
	 */
	private class MQTransportSettings implements TransportSettings {
		private String m_description = "";

		public MQTransportSettings( Feature f, Object settings, MQTransport transport)
		{
			String tmp = IDNUtils.decodeHost(transport.getHost());
			if( tmp != null && tmp.length() > 0){
				m_description = MessageFormat.format( GHMessages.MQTransportTemplate_host, tmp);
			}

			tmp = transport.getQueueManagerName();
			if( tmp != null && tmp.length() > 0){
				// A separator is added only when earlier text exists. With an empty host, queue
				// manager QM1 and channel CH1, the result is the queue manager text, then ", ",
				// then the channel text.
				m_description += m_description.length() > 0 ? ", " : ""; //$NON-NLS-1$
				m_description += MessageFormat.format( GHMessages.MQTransportTemplate_queueManager, tmp);
			}

			tmp = transport.getChannel();
			if( tmp != null && tmp.length() > 0){
				m_description += m_description.length() > 0 ? ", " : ""; //$NON-NLS-1$
				m_description += MessageFormat.format( GHMessages.MQTransportTemplate_channel, tmp);
			}
		}

		public String toString() {
			return m_description;
		}
	}


	/**
	 * Copies subscriber settings into a publisher message, creating GrpReport, GrpCoherence and
	 * GrpConfig only when there is something to put in them.
	 */
	public void mapSubToPub(Config config, Message root) {

		DefaultMessage.setValue(config.getString( "subQueueName" ), root, "queueName", NativeTypes.STRING); 
		String string = config.getString( "replyQueue" );
		if( string != null) {
			Message message = DefaultMessage.ensureMessage(root, "GrpReport");
			DefaultMessage.setValue(string, message, "replyQueue", NativeTypes.STRING); //$NON-NLS-1$
		}

		Config filter = config.getChild( "subFilter", null );
		if (filter != null) {
			Message coherence = DefaultMessage.ensureMessage(root, "GrpCoherence");

			DefaultMessage.setValue(filter.getString( "messageID" ), coherence, "msgId", NativeTypes.BYTE_ARRAY);
			DefaultMessage.setValue(filter.getString( "groupID" ), coherence, "grpId", NativeTypes.BYTE_ARRAY);
			DefaultMessage.setValue(filter.getString( "correlationID" ), coherence, "correlId", NativeTypes.BYTE_ARRAY); //$NON-NLS-1$

			// Each optional field that setValue reports as written adds its flag. A filter with
			// seqNumber but no offset yields only MQMF_MSG_IN_GROUP, and GrpConfig.msgFlags is
			// written only when at least one flag was added.
			int flags = 0;
			if (DefaultMessage.setValue(filter.getString( "seqNumber" ), coherence, "msgSeqNum", NativeTypes.INT)) {
				flags |= MQC.MQMF_MSG_IN_GROUP;
			}

			if (DefaultMessage.setValue(filter.getString( "offset" ), coherence, "offset", NativeTypes.INT)) {
				flags |= MQC.MQMF_SEGMENT;
			}

			if (flags > 0) {
				Message message = DefaultMessage.ensureMessage(root, "GrpConfig");
				DefaultMessage.setValue(flags, message, "msgFlags", NativeTypes.INT); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Reverse of mapSubToPub: reads the queue, queue manager, reply queue and identifiers from the
	 * message into the subscriber config. It then marks the config as a watch consumer, even when
	 * the message is null.
	 */
	public void mapPubToMonitor(Message pubMessage, Config subConfig) {
		if (pubMessage != null) {
			Config.setValue(pubMessage.getChildValue( "queueName" ), subConfig, "subQueueName");
			Config.setValue(pubMessage.getChildValue( "queueManagerName" ), subConfig, "subQueueManagerName");

			Object report = pubMessage.getChildValue( "GrpReport" );
			if (report instanceof Message) {
				Object replyQueue = ((Message)report).getChildValue("replyQueue");
				Config.setValue(replyQueue, subConfig, "replyQueue");
			}

			Object coherence = pubMessage.getChildValue( "GrpCoherence" );
			if (coherence instanceof Message) {
				Config filter = Config.ensureChild( subConfig, "subFilter" );

				Config.setValue(((Message)coherence).getChildValue( "msgId" ), filter, "messageID");
				Config.setValue(((Message)coherence).getChildValue( "grpId" ), filter, "groupID");
				Config.setValue(((Message)coherence).getChildValue( "correlId" ), filter, "correlationID");

				// If msgFlags contains a Tag, then include the GrpCoherence params
				// on the assumption that they are necessary
				int flags = 0;
				boolean forceTmp = false;

				Object configObject = pubMessage.getChildValue( "GrpConfig" );
				if (configObject instanceof Message) {
					Object msgFlags = ((Message)configObject).getChildValue( "msgFlags" );

					// msgFlags may be a number or a string. A string is trimmed and parsed, so "
					// 12 " counts as 12. An unparseable string forces both optional fields only if
					// it contains tags, and otherwise leaves flags at zero.
					if (msgFlags instanceof Number) {
						flags = ((Number)msgFlags).intValue();
					} else if (msgFlags instanceof String) {
						String str = ((String)msgFlags).trim();
						if (!str.isEmpty()) {
							try {
								flags = Integer.parseInt(str);
							} catch (NumberFormatException e) {
								if (TagUtils.containsTags(str)) {
									forceTmp = true;
								}
							}
						}
					}
				}

				// The sequence number is copied only for the in-group or last-in-group flags, and
				// the offset only for the segment or last-segment flags, unless a tag forces both.
				if (forceTmp || ((flags & (MQC.MQMF_MSG_IN_GROUP | MQC.MQMF_LAST_MSG_IN_GROUP)) > 0)) {
					Config.setValue(((Message)coherence).getChildValue( "msgSeqNum" ), filter, "seqNumber");
				}
				if (forceTmp || ((flags & (MQC.MQMF_SEGMENT | MQC.MQMF_LAST_SEGMENT)) > 0)) {
					Config.setValue(((Message)coherence).getChildValue( "offset" ), filter, "offset");
				}
			}
		}

		setConsumerType(subConfig, true);
	}

	public void mapPubToSub(Message pubMessage, Config subConfig) {
		// Order matters: mapPubToMonitor sets the watch mode, and the next call replaces it with
		// the subscriber mode.
		mapPubToMonitor(pubMessage, subConfig);
		setConsumerType(subConfig, false);
	}

	public void setConsumerType( Config subConfig, boolean isWatch ){
		if (subConfig != null) {
			// Watch consumers get mode 100 and all other consumers get 101; a null config is
			// ignored.
			subConfig.set("subMode", isWatch ? (short) 100 : (short) 101);
		}
	}

	@Override
	public MessageHeaderReuseTransformer getTransformer() {
		// A new transformer is created on every call.
		return new MQMessageHeaderReuseTransformer();
	}
}
