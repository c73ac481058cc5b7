/*
 * Stand-in for the maker's wizard page that shows the request/reply pairings found before
 * modelling, each described by the transport's renderer.
 */
package com.ibm.rational.rit.observation.model;

import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;

import java.util.List;

public abstract class AbstractReplyDestModellerWizardPage implements ModellerWizardPage {

    /** What the pairings' reply destinations are called. */
    public enum DestType {
        DESTINATION, QUEUE
    }

    private final List<PreProcessingData> m_data;
    private final ObservationResourceRenderer m_renderer;
    private final String m_title;
    private final String m_description;
    private final DestType m_destType;

    protected AbstractReplyDestModellerWizardPage(List<PreProcessingData> data, IApplicationModel appModel, ObservationResourceRenderer renderer,
            String title, String description, DestType destType) {
        m_data = data;
        m_renderer = renderer;
        m_title = title;
        m_description = description;
        m_destType = destType;
    }

    public List<PreProcessingData> getData() {
        return m_data;
    }

    public ObservationResourceRenderer getRenderer() {
        return m_renderer;
    }

    public String getTitle() {
        return m_title;
    }

    public String getDescription() {
        return m_description;
    }

    public DestType getDestType() {
        return m_destType;
    }
}
