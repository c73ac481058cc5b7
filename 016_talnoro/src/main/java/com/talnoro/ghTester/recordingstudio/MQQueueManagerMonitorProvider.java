/*
 * Decides whether a recordable component can be recorded at queue-manager level and builds its
 * monitor definition. A component qualifies when it is an infrastructure component whose first
 * test endpoint's transport is logically an MQ transport. getMonitorDetails then resolves that
 * transport, picks the component's recording settings or an empty config, and wraps a new
 * MQQueueManagerEventSource, but only with MQ7 client support.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.utils.MQVersion;
import com.talnoro.a3.mq.utils.VersionSupport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MQQueueManagerMonitorProvider implements OperationMonitorProvider {

    /**
     * Also returned by MQQueueManagerEventSource.getMonitorSourceType, which links the event
     * source to this provider.
     */
    public static final String MONITORABLE_SOURCE_TYPE = "MQ-QueueManager";

    /**
     * Each call returns a new mutable set.
     */
    public Set<String> getMonitorableTypes(){
        Set<String> ret = new HashSet<String>();
        ret.addAll(Arrays.asList(new String[]{"infrastructure_component_resource", "mq_transport"}));
        return ret;
    }

    public boolean canProvideMonitorDefinition(final Project definitionsProject, 
    		final Recordable od, final TransportResolver transportResolver) throws OperationMonitorProviderException
    {
        // Components without properties cannot supply the endpoint needed for the transport
        // lookup.
        if (od.getProperties() == null){
            return false;
        }

        // Only the transport ID of the first test endpoint getter is checked.
        if (od instanceof InfrastructureComponentDefinition){            
            final String logicalTransID = od.getProperties().getTestEndpointGetter(0).getTransportID();
            String logicalItemType = LogicalComponentUtils.getLogicalItemType(logicalTransID, definitionsProject);
            if ("mq_transport".equals(logicalItemType)){
                return true;
            }
        }

        return false;
    }

    public IMonitorDefinition getMonitorDetails(final Recordable sourceDefinition, final Project definitionsProject,
                                                final TransportResolver transportResolver,
                                                SecurityContext securityContext)
            throws OperationMonitorProviderException {

    	
    	// The same first-endpoint transport ID that canProvideMonitorDefinition checked, now
    	// resolved to a bound transport.
    	String logicalTransID = sourceDefinition.getProperties().getTestEndpointGetter(0).getTransportID();
        Transport t = transportResolver.resolve(logicalTransID);

        if(t == null) {
            throw new UnboundTransportException(definitionsProject.getApplicationModel(), logicalTransID);
        }
        
        // The cast relies on the caller having passed canProvideMonitorDefinition, which accepts
        // only InfrastructureComponentDefinition.
        final Config recordCfg = ((InfrastructureComponentDefinition) sourceDefinition).getRecordingSettings();
        
        Config configToUse;
        
        // An empty config ensures addMonitor receives a non-null Config, so its own defaults
        // apply.
        if (recordCfg!=null) {
        	configToUse = recordCfg;
        } else {
        	configToUse = new SimpleXMLConfig();
        }
        
        // Any other client version is rejected, so no event source is created.
        if (VersionSupport.getVersion()==MQVersion.V7) {
	        MonitorableEventSource mes = new MQQueueManagerEventSource((MQTransport)t);
	        return new MonitorDefinition(definitionsProject, sourceDefinition).addSource(mes, configToUse);
        } else {
        	throw new OperationMonitorProviderException("Queue Manager recording is only supported with MQ7 client jars");
        }
    }
}
