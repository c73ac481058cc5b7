/*
 * Supplies JMSDetailsRenderer to the observation summary UI. canWorkWithResource accepts every
 * resource without inspecting it, and each getRenderer call returns a new renderer instance.
 */
package com.talnoro.jms.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

public class JMSDetailsRendererFactory implements ObservationResourceRendererFactory {

    @Override
    public boolean canWorkWithResource(ObservationResource resource) {
        return true;
    }

    @Override
    public ObservationResourceRenderer getRenderer() {
        return new JMSDetailsRenderer();
    }

}
