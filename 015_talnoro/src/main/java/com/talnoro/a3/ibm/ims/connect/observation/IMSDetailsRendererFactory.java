/*
 * Returns a new IMSDetailsRenderer on each request, but only for resources whose type is
 * "imsconnect" or "ims"; every other type, including a null one, is declined.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

public class IMSDetailsRendererFactory implements ObservationResourceRendererFactory {

	@Override
	public boolean canWorkWithResource(ObservationResource resource) {
		String fowardingType = (String) resource.get(IMSObservationConstants.PROPERTY_TYPE);
		if ("imsconnect".equals(fowardingType) || "ims".equals(fowardingType)) {
			return true;
		}
		return false;
	}

	@Override
	public ObservationResourceRenderer getRenderer() {
		return new IMSDetailsRenderer();
	}

}
