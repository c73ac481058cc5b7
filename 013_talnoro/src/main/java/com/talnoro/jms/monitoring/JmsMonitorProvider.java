/*
 * Supplies recording monitors for the three JMS transport types. canProvideMonitorDefinition
 * accepts a recordable only when its transport is one of those types and its saved recording mode
 * is PROXY. getMonitorDetails resolves the transport and builds a "|"-separated destination
 * filter. For an infrastructure component, the filter comes from its recording settings. For a
 * messaging operation, it comes from endpoint 0's JMS headers and endpoint 1's header config. The
 * filter is widened with a wildcard when no operation destination was found. It is then wrapped in
 * a recording-mode VIEMonitorEventSource fed by a JmsEventSupport. getChild is a helper shared
 * with JmsEventSupport.
 */
package com.talnoro.jms.monitoring;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSRecordingMode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.javaagent.ext.jms.shared.JmsConditions;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JmsMonitorProvider implements OperationMonitorProvider {

	public JmsMonitorProvider() {
		super();
	}

	@Override
	public Set<String> getMonitorableTypes() {
		// A new unmodifiable set is built on each call; isRecordable checks transport types
		// against it.
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("jms_destination_transport", "jms_topic_transport", "jms_queue_transport")));
	}

	@Override
	public IMonitorDefinition getMonitorDetails( final Recordable recordable, final Project project, final TransportResolver transportResolver, final SecurityContext securityContext ) throws OperationMonitorProviderException {
        final String transportId;
        // An infrastructure component is itself the transport, so its own ID is used. Other
        // recordables take the transport ID of test endpoint 0.
        if(!(recordable instanceof InfrastructureComponentDefinition)){
            transportId = recordable.getProperties().getTestEndpointGetter(0).getTransportID();
        }else{
            transportId = recordable.getID();
        }

        final JMSTransport<?> transport = (JMSTransport<?>) transportResolver.resolve( transportId );
        if ( transport == null ) {
            // An unresolved transport stops monitor creation with an UnboundTransportException.
            throw new UnboundTransportException(project.getApplicationModel(), transportId );
        }

        final MonitorDefinition monitorDefinition = new MonitorDefinition(project, recordable);

        // This flag is never cleared on the infrastructure-component path, so that path's filter
        // always goes through makeWildcardRecordingFilter.
        boolean wildcardNeeded = true;
        String destinationsFilter = "";

        if(recordable instanceof InfrastructureComponentDefinition){

            final Config recordingSettings = ((InfrastructureComponentDefinition) recordable).getRecordingSettings();
            // The default is an empty filter when the settings lack "destinationsFilter".
            destinationsFilter = recordingSettings.getString("destinationsFilter", "");

        }else if(recordable instanceof MessagingOperationDefinition){

            final MEPType mep = MessagingOperationDefinition.getMEPType(recordable);
            // Operations that receive (IN_ONLY, IN_OUT, IN_OUT_PUBLISH) take their destination
            // from the JMS headers of test endpoint 0.
            if ( mep == MEPType.IN_ONLY || mep == MEPType.IN_OUT || mep == MEPType.IN_OUT_PUBLISH) {
                final MEPProperties.EndpointGetter getter = ((MessagingOperationDefinition) recordable).getProperties().getTestEndpointGetter( 0 );
                final MessageFieldNode headerNode = getter.getHeaderNode();

                try {
                    final Message message = MessageFieldConversionUtils.createMessageField(headerNode).getMessageValue();

                    final MessageField jmsHeaders = message.get("jmsHeaderFields");
                    if (jmsHeaders != null && jmsHeaders.containsMessage()) {
                        final JMSMessageHeaders headers = new JMSMessageHeaders((Message) jmsHeaders.getValue());
                        destinationsFilter = headers.getDestinationName();
                        // Only IN_OUT adds a reply part. A temporary reply destination adds
                        // "|__TmpReplyDest__". Otherwise a non-empty reply name is appended: for
                        // example, "ORDERS" with reply "ORDERS.REPLY" gives "ORDERS|ORDERS.REPLY".
                        if (mep == MEPType.IN_OUT) {
                            if (headers.isCreateTemporary()) {
                                destinationsFilter += "|__TmpReplyDest__";
                            } else {
                                final String reply = headers.getReplyDestinationName();
                                if (reply != null && !reply.isEmpty()) {
                                    destinationsFilter += "|" + reply;
                                }
                            }
                        }
                        // Once JMS header fields were found, the wildcard is dropped, even if the
                        // destination and reply parts are empty.
                        wildcardNeeded = false;
                    }
                } catch (final Exception e) {
                    // Header conversion failures are wrapped, so callers deal with only one
                    // exception type.
                    throw new OperationMonitorProviderException(e.getLocalizedMessage(), e);
                }

            }

            // Operations that send (IN_OUT_PUBLISH, OUT_ONLY) also add the "JMSDestination" from
            // endpoint 1's header config. For IN_OUT_PUBLISH, "ORDERS" plus "ORDERS.OUT" gives
            // "ORDERS|ORDERS.OUT".
            if ( mep == MEPType.IN_OUT_PUBLISH || mep == MEPType.OUT_ONLY) {
                final MEPProperties.EndpointGetter getter = ((MessagingOperationDefinition)recordable).getProperties().getTestEndpointGetter( 1 );

                final Config headerConfig = getter.getHeaderConfig();
                if (headerConfig != null){
                    final String destName = headerConfig.getString("JMSDestination");
                    if(destName != null && !destName.isEmpty()){

                        if(destinationsFilter.isEmpty()){
                            destinationsFilter = destName;
                        }else{
                            destinationsFilter += "|" + destName;
                        }
                        wildcardNeeded = false;
                    }
                }

            }
        }

        // The filter is trimmed before the wildcard decision and the condition are built from it.
        destinationsFilter = destinationsFilter.trim();
        if (wildcardNeeded) {
            destinationsFilter = JmsConditions.makeWildcardRecordingFilter(destinationsFilter);
        }

        // The condition also depends on whether the transport looks destinations up in JNDI.
        final Proxy.Condition condition = JmsConditions.toCondition(destinationsFilter, transport.getJMSResourceFactory().isDestinationInJndi());

        try {
            final MonitorableEventSource source = new VIEMonitorEventSource( new ProjectExternalProxySource( project ), condition,
                new JmsEventSupport(true), VIEMonitorEventSource.Mode.RECORDING, securityContext.getSecurityToken() );
            monitorDefinition.addSource(source, new SimpleXMLConfig());

            return monitorDefinition;

        } catch ( final MalformedURLException e ) {
            // A MalformedURLException raised while creating the event source is wrapped in the
            // provider's own exception type.
            throw new OperationMonitorProviderException(e.getLocalizedMessage(), e);
        }
	}

    @Override
    public boolean canProvideMonitorDefinition( final Project project, final Recordable od, final TransportResolver transportResolver) throws OperationMonitorProviderException {
        // The monitor can capture events from recordable if it is a JMS_*_TRANSPORT in use Streaming Proxy recording mode
        if(od.getProperties() == null){
            // A recordable without properties cannot be monitored; neither can recordables of
            // other types.
            return false;
        }

        if(od instanceof InfrastructureComponentDefinition){
            return isRecordable(project, od.getID());
        } else if(od instanceof MessagingOperationDefinition){
            return isRecordable(project, od.getProperties().getTestEndpointGetter(0).getTransportID());
        }

        return false;
    }

    /**
     * Finds the physical resource behind the logical ID. It is recordable only if that resource is
     * a TransportDefinition of a monitorable type whose saved "recordingMode" is PROXY; a null ID
     * gives false.
     */
    private boolean isRecordable(final Project project, final String logicalTransportId) {
        if(logicalTransportId != null) {
            final EditableResource er = DomainModelUtils.getPhysicalResource(logicalTransportId, project);
            if(er instanceof TransportDefinition){
                final TransportDefinition def = (TransportDefinition) er;
                if ( getMonitorableTypes().contains(def.getType()) ) {
                    final Config config = new SimpleXMLConfig();
                    def.saveTransportState(config);
                    return (JMSRecordingMode.PROXY == (config.getEnum(JMSRecordingMode.class, "recordingMode")));
                }
            }
        }
        return false;
    }

    /**
     * Returns the named child message, or a new empty DefaultMessage that is not attached to the
     * container, so callers never receive null.
     */
    static Message getChild(final Message container, final String name) {
        Message message = container.getChildMessage(name);
        if (message == null) {
            message = new DefaultMessage();
        }
        return message;
    }

}
