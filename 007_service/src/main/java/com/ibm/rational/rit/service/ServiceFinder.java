/*
 * Looks up an OSGi service by its type through the context of the bundle that loaded that type,
 * returning null when the bundle, context or service is unavailable.
 */
package com.ibm.rational.rit.service;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class ServiceFinder {
	public static <S> S getService(Class<S> clazz) {
		Bundle bundle = FrameworkUtil.getBundle(clazz);
		// getBundleContext gives null for a bundle that is not started, so both cases end in the
		// null return below.
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			return null;
		}
		ServiceReference<S> ref = context.getServiceReference(clazz);
		return ref == null ? null : context.getService(ref);
	}
}
