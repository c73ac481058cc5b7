/*
 * Assembles the protobuf Proxy messages that TCP routing rules use: a match condition on a remote
 * host and port, and a routing activity that sends traffic to one address.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ActivityContributionResults;
import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * A utility class to build protobuf message structures for the A3 comms proxy rules
 *
 * @see Proxy
 */
public class ProxyUtils {

	/**
	 * Two leaf conditions, HOST on the string and PORT on the int, are joined under an AND
	 * condition, so a connection matches only when both hold.
	 */
	public static Proxy.Condition buildCondition(String remoteHostName, int remoteHostPort) {
		Proxy.Condition.Builder cbHost = Proxy.Condition.newBuilder();
		cbHost.setType(Proxy.Condition.Type.HOST);
		cbHost.setStringCondition(remoteHostName);

		Proxy.Condition.Builder cbPort = Proxy.Condition.newBuilder();
		cbPort.setType(Proxy.Condition.Type.PORT);
		cbPort.setIntCondition(remoteHostPort);

		Proxy.Condition.Builder cbAnd = Proxy.Condition.newBuilder();
		cbAnd.setType(Proxy.Condition.Type.AND);
		cbAnd.setFirstCondition(cbHost.build());
		cbAnd.setSecondCondition(cbPort.build());

		return cbAnd.build();
	}

	/**
	 * A single destination address goes into a ROUTING activity, and the activity is returned as
	 * an immediate result, not a deferred one.
	 */
	public static ActivityContributionResult buildRoutingActivity(String host, int port) {
		Proxy.Address.Builder address = Proxy.Address.newBuilder();
		address.setHost(host);
		address.setPort(port);

		Proxy.RoutingActivity.Builder routing = Proxy.RoutingActivity.newBuilder();
		routing.addDestinations(address.build());

		Proxy.Activity.Builder activity = Proxy.Activity.newBuilder();
		activity.setType(Proxy.Activity.Type.ROUTING);
		activity.setRoutingActivity(routing);
    	return ActivityContributionResults.of(activity.build());
	}
}
