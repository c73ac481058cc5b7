/*
 * Stand-in for the host's exception of a logical transport bound to no physical transport.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModel;

public class UnboundTransportException extends OperationMonitorProviderException {

    public UnboundTransportException(ApplicationModel model, String transportId) {
        super("Transport " + transportId + " is not bound to a physical transport", null);
    }
}
