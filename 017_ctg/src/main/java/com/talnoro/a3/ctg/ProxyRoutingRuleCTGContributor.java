package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ActivityContributionResults;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ctg.server.CTGStubServer;
import com.talnoro.config.Config;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.IOException;
import java.util.UUID;

/**
 * Contributor for the routing rule that is injected into the proxy configuration.
 *
 * The transport creates a stub back-channel instance (the CTGStubServer) to whom
 * it expects incoming CTG requests to be sent. This contributor identifies the
 * transport as a CTG transport and encodes the CICS CTG Server and the CTG program
 * name that is being addressed. It then contributes a routing activity, to send it
 * to the stub endpoint.
 */
public class ProxyRoutingRuleCTGContributor extends ProxyRoutingRuleTransportContributor {

    /**
     * Builds a single condition matching only when both the CTG server name and the program name
     * match, so requests to the same program on another server are not routed here.
     */
    @Override
    public Proxy.Condition getCondition(Transport instance, Config subscribeConfig) throws ContributionException {

        // Assumes this contributor is only ever registered for CTG transports; any other transport
        // type throws ClassCastException here.
        CTGTransport transport = (CTGTransport) instance;

        Proxy.Condition.Builder cbServer = Proxy.Condition.newBuilder();
        cbServer.setType(Proxy.Condition.Type.SERVER_NAME);
        cbServer.setStringCondition(transport.getServer());

        Proxy.Condition.Builder cbProgram = Proxy.Condition.newBuilder();
        cbProgram.setType(Proxy.Condition.Type.PROGRAM_NAME);
        // The "Program" key must match the one the consumer pane saves; if it is absent the
        // condition is built from whatever value Config returns.
        String prog = subscribeConfig.getString("Program");
        cbProgram.setStringCondition(prog);

        Proxy.Condition.Builder cbAnd = Proxy.Condition.newBuilder();
        cbAnd.setType(Proxy.Condition.Type.AND);
        cbAnd.setFirstCondition(cbServer.build());
        cbAnd.setSecondCondition(cbProgram.build());

        return cbAnd.build();
    }


    @Override
    public ActivityContributionResult getActivity(Transport instance) throws ContributionException {
        // The stub server is a shared instance, so every CTG routing rule points at the same
        // callback endpoint.
        CTGStubServer stubServer = CTGStubServer.getInstance();

        try {
            // Started before the address and port are read, since those come from the running
            // server; a start failure is surfaced as a ContributionException.
            stubServer.start();
        } catch (IOException e) {
            throw new ContributionException("CICS TG stub server failed to start with exception", e);
        }

        String host = stubServer.getCallbackAddress();
        int port = stubServer.getCallbackPort();

        Proxy.Address.Builder addr = Proxy.Address.newBuilder();
        addr.setHost(host);
        addr.setPort(port);

        Proxy.RoutingActivity.Builder routing = Proxy.RoutingActivity.newBuilder();
        routing.addDestinations(addr);

        // A fresh random id per call, so each contributed routing activity is distinct even though
        // all share the same destination.
        String activityId = UUID.randomUUID().toString();
        routing.setId(activityId);

        Proxy.Activity.Builder activity = Proxy.Activity.newBuilder();
        activity.setType(Proxy.Activity.Type.ROUTING);
        activity.setRoutingActivity(routing);

        return ActivityContributionResults.of(activity.build());
    }

	@Override
	public Proxy.ProxyType getType(Transport instance) {
		return Proxy.ProxyType.CTG;
	}
}
