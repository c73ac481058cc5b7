/*
 * Describes JMS transports to the host framework and maps between message headers and subscriber
 * or monitor configuration. Concrete subclasses supply the actual transport through
 * createTransport. The mapping methods move the destination in and out of the "jmsHeaderFields"
 * child message. Correlation providers draw values from that same header, and the nested settings
 * classes format a readable summary of destination and JNDI details.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.jms.utils.JMSConfigSettings;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public abstract class JMSTransportTemplate extends BaseTransportTemplate {

    public static final String JMS_HEADER_SOAP_ACTION = "SOAPJMS_soapAction";  //$NON-NLS-1$
    /** JMS Header Field containing the contentType of the SOAP message */
    public static final String JMS_HEADER_CONTENT_TYPE = "SOAPJMS_contentType";  //$NON-NLS-1$
    public static final String TEMPLATE_ID = "jms.transport.temaplate";

    /**
     * The first provider always reports JMSCorrelationID when the header has it. The second
     * reports JMSMessageID only for the initial message, and returns null otherwise.
     */
    private static final Collection<TransportTemplate.CorrelationValueProvider> CORRELATION_PROVIDER = ImmutableList.of(
        new TransportTemplate.CorrelationValueProvider() {
            @Override
            public Object getCorrelationValue(boolean initial, MessageFieldNode header) {
                // The path is header, then jmsHeaderFields, then the named field. A null result
                // means the field is absent.
                MessageFieldNode child = MessageFieldNodes.getChildByName( header, new String[] { "jmsHeaderFields", "JMSCorrelationID" } );
                if (child != null) {
                    return child.getExpression();
                }
                return null;
            }
        },
        new TransportTemplate.CorrelationValueProvider() {
            @Override
            public Object getCorrelationValue(boolean initial, MessageFieldNode header) {
                if (initial) {
                    MessageFieldNode child = MessageFieldNodes.getChildByName( header, new String[] { "jmsHeaderFields", "JMSMessageID" } );
                    if (child != null) {
                        return child.getExpression();
                    }
                }
                return null;
            }
        });

    @Override
    public Collection<TransportTemplate.CorrelationValueProvider> getCorrelationValueProviders() {
        return CORRELATION_PROVIDER;
    }

    @Override
   public Iterator<String> getCompiledType() {
        return Collections.singletonList("jms.message").iterator();
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/jms/16x16_jms.png";
    }

    @Override
    public boolean isSupported(TransportTemplate.Feature feature) {
        // Only these four features are supported. Every other feature falls through to false.
        switch (feature) {
            case REQUEST_REPLY:
                return true;
            case CONSUMER:
                return true;
            case PRODUCER:
                return true;
            case PUBLISH_TO_DOCKER:
                return true;
        }
        return false;
    }

    @Override
    public String getTransportSchema() {
        // The buffer is never written to, so the schema is always an empty string.
        StringBuffer sb = new StringBuffer(2048);
        return sb.toString();
    }

    @Override
    public final Transport create(Config config) throws GHException {
        return createTransport( config);
    }

    protected abstract Transport createTransport(Config config);


    @Override
   public TransportSettings getSettings(TransportTemplate.Feature feature, Object settings, Transport transport) {
    	// For PRODUCER the settings object must be an A3Message. For every other feature it must
    	// be a Config, or the cast fails.
    	if( feature == TransportTemplate.Feature.PRODUCER ) {
    		return new JMSPublisherTransportSettings( (A3Message) settings, (JMSTransport)transport);
    	}
    	else {
    		return new JMSSubscriberTransportSettings( (Config) settings, (JMSTransport)transport);
    	}
    }

    @Override
    public String getShortDescription(Config config) {
    	return getLongDescription(config);
    }

    @Override
    public String getLongDescription( Config config ) {
    	// A missing or empty "url" is replaced by a localized "no provider URL" message before the
    	// host is decoded.
    	String host = config.getString( "url", null ); //$NON-NLS-1$

    	if( StringUtils.isEmpty( host ) )
            host = GHMessages.JMSTransportTemplate_noProviderUrlDefined1;

        // Produces the template name followed by the decoded host in square brackets.
        return new StringBuilder( String.valueOf( getName() ) ).append( " [" ).append( IDNUtils.decodeHostWithinURI( host ) ).append( "]" ).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void mapPubToSub( Message source, Config target ) {
        try {
            target.clear();

			MessageField childHeaders = source.get( "jmsHeaderFields" );
			// The destination is copied only when jmsHeaderFields exists and holds a message with
			// a value. Otherwise only the base mapping runs, on the already-cleared target.
			if ( childHeaders != null && childHeaders.containsMessage() && childHeaders.getValue() != null ) {
                final JMSMessageHeaders jmsheaders = new JMSMessageHeaders( (Message) source.get( "jmsHeaderFields" ).getValue());

            	String destination = jmsheaders.getDestinationName();
                target.set( "JMSDestination", destination);

            	int typeInt = jmsheaders.getDestinationTypeInt();
            	// The value -1 means no destination type was found, so JMSDestinationType is left
            	// unset.
            	if(typeInt != -1)
            		target.set( "JMSDestinationType", typeInt);
            }
            // The base mapping runs after the JMS fields are set, on the same target.
            super.mapPubToSub( source, target );
        } catch( Exception e ) {
            // Failures are printed and not rethrown, so the target may be left cleared or partly
            // filled.
            e.printStackTrace();
        }
    }

    @Override
    public void mapPubToMonitor(Message source, Config target) {
        try {
            target.clear();

            MessageField childHeaders = source.get( "jmsHeaderFields" );
            if (childHeaders != null && childHeaders.containsMessage() && childHeaders.getValue() != null) {
                JMSMessageHeaders jmsHeaders = new JMSMessageHeaders((Message) source.get("jmsHeaderFields").getValue());
                String destination = jmsHeaders.getDestinationName();
                target.set("JMSDestination", destination);
                String replyDestination = jmsHeaders.getReplyDestinationName();
                target.set("replyDestination", replyDestination);
                // The SOAP action selector and filter are added only when the headers are present
                // and a messageProperties child holds SOAPJMS_soapAction.
                Message msgProperties = source.getChildMessage("messageProperties");
                if (msgProperties != null) {
                    String soapAction = msgProperties.getChildString(JMS_HEADER_SOAP_ACTION);
                    if (soapAction != null) {
                        // Single quotes are doubled by escapeSql. A soapAction of it's becomes the
                        // selector SOAPJMS_soapAction = 'it''s'.
                        target.set("messageSelector", String.format("%s = '%s'", JMS_HEADER_SOAP_ACTION, StringEscapeUtils.escapeSql(soapAction)));
                        // Alongside the server-side selector, a "filter" child holds
                        // messageProperties with the raw soapAction, so matching can also be done
                        // on the client side.
                        Config filter = target.createNew( MONITOR_CLIENT_SIDE_FILTER );
                        target.addChild( filter );
                        Config filterMessageProps = target.createNew( "messageProperties" );
                        filter.addChild( filterMessageProps );
                        filterMessageProps.set(JMS_HEADER_SOAP_ACTION, soapAction);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The name of the client-side filter child built by mapPubToMonitor.
     */
    public static final String MONITOR_CLIENT_SIDE_FILTER = "filter";

    @Override
    public void mapSubToPub( Config source, Message target ) {
        try {
            // Only the destination name is taken from the config. It becomes the single field of a
            // new jmsHeaderFields message.
            JMSConfigSettings jmsConfig = new JMSConfigSettings( source );
            String destinationName = jmsConfig.getDestinationName();

            MessageField destinationField = new MessageField();
            destinationField.setName( "JMSDestination" );
            destinationField.setValue( destinationName, NativeTypes.STRING.getType() );
            MessageField field = new MessageField();
            field.setName( "jmsHeaderFields" );
            DefaultMessage headerMessage = new DefaultMessage();
            headerMessage.add( destinationField );
            field.setValue( headerMessage, NativeTypes.MESSAGE.getType() );
            // The header field is added before the base mapping runs. Any failure is swallowed
            // silently.
            target.add( field );

            super.mapSubToPub( source, target );
        } catch (Exception e) {
        }
    }

    /**
     * Formats the destination plus the JNDI initial context factory, URL and connection factory
     * once, at construction, and returns that text from toString.
     */
    private class JMSPublisherTransportSettings implements TransportSettings {

    	private String m_settings = "";

        public JMSPublisherTransportSettings(A3Message message, JMSTransport jmsTransport) {
            String destination = "N/A"; // all is in message header.

            // The destination stays "N/A" unless jmsHeaderFields contains a JMSDestination, whose
            // value must be a String.
            MessageField headers = message.getHeader().get("jmsHeaderFields");
            if( headers != null ) {
                Message headerMessage = (Message) headers.getValue();
                MessageField temp = headerMessage.getChild("JMSDestination");
                if( temp != null ) {
                    destination = (String) temp.getValue();
                }
            }

            String initialContextFactory = jmsTransport.getJMSResourceFactory().getJndiInitialContextFactory();

            String url = jmsTransport.getJMSResourceFactory().getJndiUrl();

            String connectionFactory = jmsTransport.getJMSResourceFactory().getJndiConnectionFactory();

            StringBuffer b = new StringBuffer();
            b.append(MessageFormat.format( GHMessages.JMSTransportTemplate_settingDetails1, destination, initialContextFactory, url, connectionFactory ));

            m_settings = b.toString();
        }

        @Override
        public String toString() {
            return m_settings;
        }

    }

    /**
     * Like the publisher summary, but the destination comes from the config's JMSDestination,
     * defaulting to "N/A".
     */
    private class JMSSubscriberTransportSettings implements TransportSettings {

    	private String m_settings = "";

        public JMSSubscriberTransportSettings(Config config, JMSTransport jmsTransport) {
            String destination = config.getString("JMSDestination",  "N/A");

            String initialContextFactory = jmsTransport.getJMSResourceFactory().getJndiInitialContextFactory();
            String url = jmsTransport.getJMSResourceFactory().getJndiUrl();
            String connectionFactory = jmsTransport.getJMSResourceFactory().getJndiConnectionFactory();

            StringBuffer b = new StringBuffer();
            b.append(MessageFormat.format( GHMessages.JMSTransportTemplate_settingDetails2, destination, initialContextFactory, url, connectionFactory ));

            m_settings = b.toString();
        }

        @Override
        public String toString() {
            return m_settings;
        }
    }

    @Override
    public String getConnectionSpecificLongDescription( Config config )
    {
        Config connectionConfig = config.getChild( "directConnection" );
        String ctype = null;
        String host = null;

        // An active directConnection reports a non-JNDI broker URL. Anything else reports the JNDI
        // provider URL.
        if(connectionConfig != null && connectionConfig.getBoolean("active", false)) { //$NON-NLS-1$
            ctype = "Non JNDI"; //$NON-NLS-1$
            host = IDNUtils.decodeHostWithinURI( connectionConfig.getString( "brokerURL", null ) ); //$NON-NLS-1$
            if( StringUtils.isEmpty( host ) )
                host = GHMessages.JMSTransportTemplate_noBrokerUrlDefined;
        }
        else {
            ctype = "JNDI"; //$NON-NLS-1$
            // The host is decoded before the empty check, so a missing "url" falls back to the
            // localized message.
            host = IDNUtils.decodeHostWithinURI( config.getString( "url", null ) ); //$NON-NLS-1$
            if( StringUtils.isEmpty( host ) )
                host = GHMessages.JMSTransportTemplate_noProviderUrlDefined2;
        }

        // The result looks like the name followed by " [JNDI:" or " [Non JNDI:", then the host and
        // "]".
        StringBuilder b = new StringBuilder();
        b.append( getName() );
        b.append( " [" ); //$NON-NLS-1$
        b.append( ctype );
        b.append( ':' );
        b.append( host );
        b.append( "]" ); //$NON-NLS-1$

        return b.toString();
    }

    @Override
    public JMSMessageHeaderReuseTransformer getTransformer() {
        // A new transformer is returned on each call.
        return new JMSMessageHeaderReuseTransformer();
    }


}
