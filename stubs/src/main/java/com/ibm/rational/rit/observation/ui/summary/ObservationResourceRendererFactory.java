/*
 * Stand-in for the maker's choice of summary view for an observed resource.
 */
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

public interface ObservationResourceRendererFactory {

    boolean canWorkWithResource(ObservationResource resource);

    ObservationResourceRenderer getRenderer();
}
