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

    /** The fields of an invocation the view shows: label and property name. */
    protected java.util.List<com.talnoro.utils.PairValue<String, String>> getDisplayedInvocationFields() {
        return java.util.Collections.emptyList();
    }
}
