/*
 * Stand-in for the host's save-wizard step that fills an operation made from a recorded message:
 * its dependencies and the endpoint's transport, formatter and header.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

public interface OperationMetadataBuilder {

    void build(MessagingOperationDefinition operation, A3MsgNode message, MEPProperties.EndpointSetter endpoint);
}
