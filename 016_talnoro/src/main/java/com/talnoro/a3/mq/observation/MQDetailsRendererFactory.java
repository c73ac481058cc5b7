/*
 * Hands out a fresh MQDetailsRenderer for any observation resource, since canWorkWithResource
 * accepts every one.
 */
package com.talnoro.a3.mq.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

public class MQDetailsRendererFactory implements ObservationResourceRendererFactory {

	@Override
	public boolean canWorkWithResource(ObservationResource resource) {
		// Accepts every resource
		return true;
	}

	@Override
	public ObservationResourceRenderer getRenderer() {
		// A new instance is made per call; the renderer keeps no fields, so the instances are
		// interchangeable.
		return new MQDetailsRenderer();
	}
}
