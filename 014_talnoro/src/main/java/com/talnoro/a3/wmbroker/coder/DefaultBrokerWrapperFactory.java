/*
 * Creates a new, unconnected DefaultBrokerWrapper on every call; callers must connect it first.
 */
package com.talnoro.a3.wmbroker.coder;

import com.talnoro.a3.wmbroker.BrokerWrapper;
import com.talnoro.a3.wmbroker.BrokerWrapperFactory;

public class DefaultBrokerWrapperFactory implements BrokerWrapperFactory {

	@Override
	public BrokerWrapper createBrokerWrapper() {
		return new DefaultBrokerWrapper();
	}

}
