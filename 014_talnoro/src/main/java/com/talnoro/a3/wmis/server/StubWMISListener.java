package com.talnoro.a3.wmis.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmis.WMISTransport;
import com.talnoro.a3.wmis.server.SubscriberServer.GHTesterReply;
import com.talnoro.a3.wmis.utils.WMISWrapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wm.nls.GHMessages;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Exchanger;
import java.util.logging.Logger;

public class StubWMISListener extends WMISListener {

	/** Start the simulator service */
	private static final String START_SIMULATOR_SERVICE = "ZaldaRex.route:startRouting";

	/** Stop the simulator service */
	private static final String STOP_SIMULATOR_SERVICE = "ZaldaRex.route:stopRouting";

	public StubWMISListener(WMISWrapper connection,
			WMISTransport transport, TransportListener listener, MessageFormatter formatter, String service, String stubID) {
		super(connection, transport, listener, formatter, service);
	}

	/**
	 * Builds a round-robin routing activity whose only destination is the callback host and port,
	 * tagged with wmisID. It is serialized to bytes and passed under the key routingActivity to
	 * the start service; remote failures surface as GHException through invoke.
	 */
	public void start(String wmisID, String callbackURL, int callbackPort) throws GHException {
		Logger.getLogger(getClass().getName()).info("Starting simulator for " + m_service + " using " + callbackURL + ":" + callbackPort + " (" + wmisID + ")");

		final Proxy.RoutingActivity.Builder routerConfiguration = Proxy.RoutingActivity.newBuilder()
			.setService(m_service)
			.setStrategy(Proxy.RoutingActivity.Strategy.ROUND_ROBIN)
			.addDestinations(
					Proxy.Address.newBuilder().setHost(callbackURL).setPort(callbackPort)
						)
				.setId(wmisID);

		final Map<String, Object> startSimulatorArgs = new HashMap<String, Object>();
		startSimulatorArgs.put("routingActivity", routerConfiguration.build().toByteArray());

		invoke(m_connection, START_SIMULATOR_SERVICE, startSimulatorArgs);
	}

	/**
	 * The routing to end is identified both by the id that was given to start and by the service
	 * name.
	 */
	public void stop(String wmisID) throws GHException {
		Logger.getLogger(getClass().getName()).info("Stopping simulator for " + m_service + " (" + wmisID + ")");

		final Map<String, Object> stopSimulatorArgs = new HashMap<String, Object>();
		stopSimulatorArgs.put("id", wmisID);
		stopSimulatorArgs.put("serviceName", m_service);

		invoke(m_connection, STOP_SIMULATOR_SERVICE, stopSimulatorArgs);
	}

	@Override
	public GHTesterReply messageReceived(Properties properties, byte[] data) {
		// An empty body yields null, which makes SubscriberServer answer with its plain empty 200
		// response rather than a reply body.
		if (data.length == 0) {
			return null;
		}

		try {
			IDataCoder bincoder = new IDataBinCoder();

			IData idata = bincoder.decodeFromBytes(data);

			A3Message message = m_formatter.decompile(idata);

			message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(),
					NativeTypes.DATETIME.getType()));
			//keep the original IData alongside the message
			message.addProperty("WMISPipeline", idata);

			// The exchanger travels on the message, so whichever consumer handles the event can
			// hand back the reply by exchanging on it.
			Exchanger<GHTesterReply> response = new Exchanger<SubscriberServer.GHTesterReply>();
			message.addProperty("WMISExchanger", response);

			TransportEvent evt = new TransportEvent(m_transport, message, m_transport.getDisplayName());
			getListener().onMessage(evt);



			// Blocks this server thread, with no timeout, until another thread exchanges a
			// GHTesterReply; the null passed here is what that other thread receives.
			return response.exchange(null);
		} catch (IOException e) {
			TransportEvent event = new TransportEvent(m_transport, MessageFormat.format(GHMessages.StubWMISListener_errorDecoding, new Object[] { e.getMessage() }), m_transport.getDisplayName());
			getListener().onMessage(event);
		} catch (GHException e) {
			TransportEvent event = new TransportEvent(m_transport, MessageFormat.format(GHMessages.StubWMISListener_errorDecompiling, new Object[] { e.getMessage() }), m_transport.getDisplayName());
			getListener().onMessage(event);
		} catch (InterruptedException e) {
			TransportEvent event = new TransportEvent(m_transport, MessageFormat.format(GHMessages.StubWMISListener_responseWaitWasInterrupted, new Object[] { e.getMessage() }), m_transport.getDisplayName());
			getListener().onMessage(event);
		} catch (Throwable e) {
			//catch-all for stray runtime exceptions to make sure we always
			//reply to the caller.
		}

		return new GHTesterReply(data, HttpURLConnection.HTTP_OK);
	}
}
