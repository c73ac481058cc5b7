/*
 * Stand-in for the host's application model of a project: its operations, by id.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.component.model.MessagingOperationDefinition;

import java.util.Map;

public interface IApplicationModel {

    Map<String, MessagingOperationDefinition> getOperations();
}
