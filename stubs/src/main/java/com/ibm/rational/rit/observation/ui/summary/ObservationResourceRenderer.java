/*
 * Stand-in for the maker's summary view of an observed resource.
 */
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

import javax.swing.ImageIcon;

public interface ObservationResourceRenderer {

    String getResourceType();

    String getSummary(ObservationResource resource);

    String getDescriptionForResource(ObservationResource resource);

    String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation);

    ImageIcon getIcon();
}
