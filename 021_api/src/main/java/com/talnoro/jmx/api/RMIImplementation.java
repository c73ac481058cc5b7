package com.talnoro.jmx.api;

import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.naming.Context;

/**
 * Hook of the default provider, the JDK's RMI connector: it takes the user and password as
 * jmx.remote.credentials, not as the naming principal and credentials.
 */
public class RMIImplementation implements Implementation {

	@Override
	public void setEnvironment(Map<String, Object> env) {
		env.put(JMXConnector.CREDENTIALS, new String[] { (String) env.get(Context.SECURITY_PRINCIPAL),
				(String) env.get(Context.SECURITY_CREDENTIALS) });
	}
}
