/*
 * Lets recording use a VIE proxy for CICS Transaction Gateway traffic. It checks that an
 * operation's transport is bound to a CTG transport, and builds the proxy filter condition from
 * that transport's server and the operation's Program header. It also converts each recorded proxy
 * event into a transport monitor event. canProvideMonitorDefinition and getCondition both read
 * only the first test endpoint getter of the operation's properties.
 */
package com.talnoro.a3.ctg.recording;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.ctg.CTGTransport;
import com.talnoro.a3.ctg.utils.ProtoBufContentUtils;
import com.talnoro.eventmonitor.DefaultTransportMonitorEvent;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.TransportMonitorEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.providers.VIEBasedMonitorDefinitionProvider;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CTGMonitorDefinitionProvider extends VIEBasedMonitorDefinitionProvider
{
    @Override
    public Set<String> getMonitorableTypes()
    {
        // A new set is built on each call, so a caller that changes it does not affect later
        // results.
        return new HashSet<>(Arrays.asList("infrastructure_component_resource", "ctg_transport"));
    }

    @Override
    public boolean canProvideMonitorDefinition(final Project project, final Recordable operationDefinition,
            final TransportResolver transportResolver) throws OperationMonitorProviderException
    {
        // Operations without properties are refused here, before the endpoint lookup dereferences
        // them.
        if (operationDefinition.getProperties() == null)
        {
            return false;
        }
        String logicalTransportId =
                operationDefinition.getProperties().getTestEndpointGetter(0)
                        .getTransportID();

        // The logical ID is mapped to its physical binding in the project's current environment.
        // Only a physical item of type "ctg_transport" qualifies, and a physical ID with no
        // application item gives false.
        String physicalTransportId = EnvironmentUtils.getPhysicalBinding(logicalTransportId,
                project.getEnvironmentRegistry().getEnvironment());

        IApplicationItem physicalItem = project.getApplicationModel().getItem(physicalTransportId);
        if (physicalItem != null)
        {
            return "ctg_transport".equals(physicalItem.getType());
        }
        return false;
    }

    @Override
    public String getMonitorSourceType()
    {
        return "CTG";
    }

    @Override
    public MonitorEvent createEvent(final String source, final String correlationId, final List<PairValue<String, String>> properties,
            final Proxy.RecordedEvent event) throws Exception
    {
        // Only events carrying a CTG payload are accepted; any other event throws instead of
        // producing a monitor event.
        if (!event.hasCtgRecordedEvent())
        {
            throw new Exception("CICS TG Monitor recieved a non-CICS TG event");
        }

        Proxy.CTGRecordedEvent ctgEvent = event.getCtgRecordedEvent();
        A3Message message = ProtoBufContentUtils.getMessageFromEvent(ctgEvent);
        // REQUEST maps to REQUEST and RESPONSE to REPLY; any other event type stays UNKNOWN.
        TransportMonitorEvent.DirectionType direction = TransportMonitorEvent.DirectionType.UNKNOWN;
        switch (ctgEvent.getType())
        {
        case REQUEST:
            direction = TransportMonitorEvent.DirectionType.REQUEST;
            break;
        case RESPONSE:
            direction = TransportMonitorEvent.DirectionType.REPLY;
            break;
        default:
            break;
        }

        String program = "Unknown program";
        if (ctgEvent.hasProgram())
        {
            program = ctgEvent.getProgram();
        }

        String server = "unknown server";
        if (ctgEvent.hasServer())
        {
            server = ctgEvent.getServer();
        }

        // For example, program "PAYPROG" on server "CICS1" gives "PAYPROG on CICS1". With neither
        // field set, the result is "Unknown program on unknown server".
        String description = program + " on " + server;
        MonitorEvent monitorEvent =
                new DefaultTransportMonitorEvent(message, description, event.getTimestamp(), correlationId, direction);
        return monitorEvent;
    }

    @Override
    public Proxy.ProxyType getProxyType()
    {
        return Proxy.ProxyType.CTG;
    }

    @Override
    protected Proxy.Condition getCondition(final Recordable recordableResource, final Project project,
            final TransportResolver transportResolver) throws OperationMonitorProviderException
    {
        String logicalID = recordableResource.getProperties().getTestEndpointGetter(0).getTransportID();

        // An unbound transport cannot be resolved to a server, so the exception names the logical
        // transport's item instead.
        if (!transportResolver.isBound(logicalID))
        {
            throw new OperationMonitorProviderException("Transport '" + project.getApplicationModel().getItem(logicalID).getName() + "' is not bound in this environment");
        }

        // The resolved transport must be a CTGTransport, or the cast throws ClassCastException.
        CTGTransport transport = (CTGTransport) transportResolver.resolve(logicalID);
        String server = transport.getServer();

        Proxy.Condition.Builder serverCondition = Proxy.Condition.newBuilder();
        serverCondition.setType(Proxy.Condition.Type.SERVER_NAME);
        serverCondition.setStringCondition(server);

        // Resources that are not messaging operations are filtered by server name alone.
        if (!(recordableResource instanceof MessagingOperationDefinition))
        {
            return serverCondition.build();
        }
        MessagingOperationDefinition op = (MessagingOperationDefinition) recordableResource;
        String program = null;

        MEPProperties.EndpointGetter testEndpointGetter = op.getProperties().getTestEndpointGetter(0);
        MessageFieldNode headerNode = testEndpointGetter.getHeaderNode();
        if (headerNode != null && headerNode.getChildCount() > 0)
        {
            List<MessageFieldNode> childrenRO = headerNode.getChildrenRO();
            // The first direct child of the header named "Program" supplies the program name. Its
            // value must be a String for the cast to work, and nested children are not searched.
            for (MessageFieldNode node : childrenRO)
            {
                if ("Program".equals(node.getName()))
                {
                    program = (String) node.getValue();
                    break;
                }
            }
        }

        // A missing Program header, or a blank or null value, stops the condition with an error
        // naming the operation.
        if (StringUtils.isBlankOrNull(program))
        {
            String opId = op.getID();
            String opName = project.getApplicationModel().getItem(opId).getName();
            throw new OperationMonitorProviderException("Unable to determine program name for operation '" + opName + "'");
        }

        Proxy.Condition.Builder programCondition = Proxy.Condition.newBuilder();
        programCondition.setType(Proxy.Condition.Type.PROGRAM_NAME);
        programCondition.setStringCondition(program);

        // The AND condition needs both parts to match. For example, it selects only traffic for
        // program PAYPROG on server CICS1.
        Proxy.Condition.Builder andCondition = Proxy.Condition.newBuilder();
        andCondition.setType(Proxy.Condition.Type.AND);
        andCondition.setFirstCondition(serverCondition);
        andCondition.setSecondCondition(programCondition);

        return andCondition.build();
    }

}
