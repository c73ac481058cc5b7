/*
 * Gives the network host of an application server resource: its hostname, or "localhost" when that
 * is blank.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.mq.appserver.MQAppServerEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class MQAppServerPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(EditableResource editableResource) {
        // Passing any other resource type causes a ClassCastException here.
        MQAppServerEditableResource server = (MQAppServerEditableResource) editableResource;
        return server.getProperties().getHostnameOrDefaultIfEmpty();
    }
}
