/*
 * Offers TCPDetailsRenderer for resources whose type property is exactly tcp or tcps, the same
 * test that TCPObservationModeller applies.
 */
package com.talnoro.tcpip.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

public class TCPDetailsRendererFactory implements
		ObservationResourceRendererFactory {

	@Override
	public boolean canWorkWithResource(ObservationResource modellableResource) {
		String type= (String)modellableResource.get(TCPObservationConstants.PROPERTY_TYPE);
		if ("tcp".equals(type) || "tcps".equals(type)){ //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	@Override
	public ObservationResourceRenderer getRenderer() {
		// TCPDetailsRenderer declares no fields, so a fresh one per call shares nothing.
		return new TCPDetailsRenderer();
	}

}
