/*
 * Stand-in for the host's transport-specific part of the Recording Studio page (name as the host
 * spells it).
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;

import java.awt.Component;

public interface RecordingStudioPageContibution {

    void applyChanges();

    Component getComponent(InfrastructureComponentEditor editor);
}
