/*
 * Adds WebLogic JMX remote connector settings to the given environment map, replacing any values
 * already stored under the same keys.
 */
package com.talnoro.jmx.wl;

import com.talnoro.jmx.api.Implementation;

import java.util.Map;

public class WLImplementation implements Implementation {

	@Override
	public void setEnvironment(Map<String, Object> env) {

		env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
		// Provider classes are looked up through the class loader that loaded this class.
		env.put("jmx.remote.protocol.provider.class.loader", WLImplementation.class.getClassLoader());
		env.put("jmx.remote.x.request.waiting.timeout", new Long(10000));
	}
}
