/*
 * Stand-in for the host's Recording Studio page of an infrastructure component's editor: shows
 * the transport's contribution and applies it.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

import java.awt.Component;

public class RecordingStudioPage implements PageProvider {

    public static final String TAB_NAME = "Recording Studio";

    private final RecordingStudioPageContibution m_contribution;
    private final InfrastructureComponentEditor m_editor;

    public RecordingStudioPage(RecordingStudioPageContibution contribution, InfrastructureComponentEditor editor) {
        m_contribution = contribution;
        m_editor = editor;
    }

    @Override
    public String getTabName() {
        return TAB_NAME;
    }

    @Override
    public Component getComponent() {
        return m_contribution.getComponent(m_editor);
    }

    @Override
    public void applyChanges() {
        m_contribution.applyChanges();
    }
}
