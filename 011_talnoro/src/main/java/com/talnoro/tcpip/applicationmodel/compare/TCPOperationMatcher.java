package com.talnoro.tcpip.applicationmodel.compare;

import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;

import java.util.Map;

//Matching of operations is not performed. For two produces to be equal their
//physical resources have to be the same.

public class TCPOperationMatcher implements OperationMatcher {

	@Override
	public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter epg, Map<String, Object> endpointProperties) {
		// Always true, so every operation matches. Only the host and port comparison in the
		// physical resource matcher decides a match.
		return true;
	}

	@Override
	public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter epg, Map<String, Object> endpointProperties) {
		return true;
	}

}
