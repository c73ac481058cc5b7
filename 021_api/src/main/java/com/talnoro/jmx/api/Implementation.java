/*
 * Provider hook that adds entries to the JMX connection environment map.
 */
package com.talnoro.jmx.api;

import java.util.Map;

public interface Implementation {
	void setEnvironment(Map<String, Object> env);
}
