/*
 * Plugs MQ observation points into the observation framework. It reports availability, a fixed
 * type key and a localized display name, creates the config editor and the points, and names its
 * RDF resource package, file prefix and class loader.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.rational.rit.observation.points.ObservationPoint;
import com.ibm.rational.rit.observation.points.ObservationPointConfigEditor;
import com.ibm.rational.rit.observation.points.ObservationPointFactory;

public class MQObservationPointFactory implements ObservationPointFactory {

	@Override
	public boolean isAvailable(final String[] messageWhenUnavailable) {
		// Probes for the MQ client class without initialising it. When the class is missing, it
		// writes the reason into messageWhenUnavailable[0], so callers must pass an array of
		// length one or more.
		try {
			Class.forName("com.ibm.mq.MQC", false, getClass().getClassLoader()); //$NON-NLS-1$
			return true;
		} catch (final ClassNotFoundException e) {
			final String msg = GHMessages.MQObservationPointFactory_dependenciesNeeded;
			messageWhenUnavailable[0] = msg;
			return false;
		}
	}

	@Override
	public ObservationPointConfigEditor createConfigEditor() {
		return new MQObservationPointConfigEditor();
	}

	@Override
	public String getType() {
		return "WebSphere MQ"; //$NON-NLS-1$
	}

	@Override
	public String getTypeDisplayName() {
		return GHMessages.MQObservationPointFactory_webSphereMQ;
	}

	@Override
	public ObservationPoint createObservationPoint(final Config config, final Project project) {
		return new MQObservationPoint(config, project);
	}

	@Override
	public String getRDFPackage() {		
		return "com.talnoro.ibmmq.nls.rdf";
	}

	@Override
	public String getRDFFilePrefix() {
		return "mq";
	}

	@Override
	public ClassLoader getRDFClassloader() {
		return getClass().getClassLoader();
	}

}
