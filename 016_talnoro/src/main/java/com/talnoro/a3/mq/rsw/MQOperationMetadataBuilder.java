/*
 * Fills an operation definition from a recorded MQ message. It adds "MQ Message" and the message's
 * transport ID as dependencies, points the endpoint at that transport with the fixed MQ formatter
 * and the message as its header, then marks the first stub endpoint's header config as a
 * non-consumer.
 */
package com.talnoro.a3.mq.rsw;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.mq.MQTransportTemplate;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.OperationMetadataBuilder;

final class MQOperationMetadataBuilder implements OperationMetadataBuilder {

    @Override
    public void build(final MessagingOperationDefinition operation, final A3MsgNode message, final MEPProperties.EndpointSetter endpoint) {
        operation.getDependencies().mutable().add("MQ Message");

        // A null transport ID is not added as a dependency but is still passed to the endpoint
        // below.
        if (message.getTransportID() != null) {
            operation.getDependencies().mutable().add(message.getTransportID());
        }

        endpoint.setTransportID(message.getTransportID());
        endpoint.setFormatterID("mq_dynamic_msg_formatter");
        // Clears the dynamic formatter ID, leaving only the fixed formatter ID set above.
        endpoint.setDynamicFormatterID(null);
        endpoint.setHeader(message);

        setStubToParticipate(operation);

    }

    /**
     * Sets the consumer type flag of the first stub endpoint's header config to false.
     * 
     * @param operation
     *            - type of {@link MessagingOperationDefinition}
     */
    private void setStubToParticipate(MessagingOperationDefinition operation) {
        MEPProperties.EndpointGetter stubEndpoint = operation.getProperties().getStubEndpointGetter(0);
        // An operation with no stub endpoint at index 0 is left unchanged.
        if (stubEndpoint != null) {
            new MQTransportTemplate().setConsumerType(stubEndpoint.getHeaderConfig(), false);
        }
    }
}
