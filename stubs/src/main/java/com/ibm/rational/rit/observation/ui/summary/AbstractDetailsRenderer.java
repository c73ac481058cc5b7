/*
 * Stand-in for the maker's summary view base: the summary line is the renderer's message.
 */
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

public abstract class AbstractDetailsRenderer implements ObservationResourceRenderer {

    protected abstract String getMessage(ObservationResource resource);

    @Override
    public String getSummary(ObservationResource resource) {
        return getMessage(resource);
    }
}
