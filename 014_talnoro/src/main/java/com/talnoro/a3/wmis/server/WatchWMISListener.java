package com.talnoro.a3.wmis.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmis.WMISTransport;
import com.talnoro.a3.wmis.common.MetaDataDecoratedIDataCoder;
import com.talnoro.a3.wmis.server.SubscriberServer.GHTesterReply;
import com.talnoro.a3.wmis.utils.WMISUtils;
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
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class WatchWMISListener extends WMISListener {

	protected Proxy.RecordingActivity.Pipeline m_recordPipeline;
	private final boolean m_recordStreams;

	/** Start the recorder service */
	private static final String START_RECORDER_SERVICE = "ZaldaRex.record:startRecording";

	/** Stop the recorder service */
	private static final String STOP_RECORDER_SERVICE = "ZaldaRex.record:stopRecording";

	public WatchWMISListener(WMISWrapper connection,
			WMISTransport transport, TransportListener listener, MessageFormatter formatter, String service, boolean recordInput, boolean recordOutput, boolean recordStreams) {
		super(connection, transport, listener, formatter, service);

		// Both flags give BOTH and recordInput alone gives IN. recordOutput alone, and also
		// neither flag, give OUT.
		if (recordInput && recordOutput) {
			m_recordPipeline = Proxy.RecordingActivity.Pipeline.BOTH;
		} else {
			m_recordPipeline = recordInput ? Proxy.RecordingActivity.Pipeline.IN : Proxy.RecordingActivity.Pipeline.OUT;
		}
		m_recordStreams = recordStreams;
	}

	@Override
	public void start(String wmisID, String callbackHost, int callbackPort) throws GHException {
		Logger.getLogger(getClass().getName()).info("Starting recorder for " + m_service + " using " + callbackHost + ":" + callbackPort + " (" + wmisID + ")");

		final Proxy.RecordingActivity.Builder recConfiguration = Proxy.RecordingActivity.newBuilder()
				.setService(m_service)
				.setPipeline(m_recordPipeline)
				.setStreams(m_recordStreams)
				.setAddress(
					Proxy.Address.newBuilder().setHost(callbackHost).setPort(callbackPort))
					.setId(wmisID);

		final Map<String, Object> startRecorderArgs = new HashMap<String, Object>();
		// The activity travels as serialized bytes under the key recordingActivity, the same shape
		// the stub uses for routing.
		startRecorderArgs.put("recordingActivity", recConfiguration.build().toByteArray());

		invoke(m_connection, START_RECORDER_SERVICE, startRecorderArgs);
	}

	@Override
	public void stop(String wmisID) throws GHException {
		Logger.getLogger(getClass().getName()).info("Stopping recorder for " + m_service + " (" + wmisID + ")");

		final Map<String, Object> stopRecorderArgs = new HashMap<String, Object>();
		stopRecorderArgs.put("id", wmisID);
		stopRecorderArgs.put("serviceName", m_service);

		invoke(m_connection, STOP_RECORDER_SERVICE, stopRecorderArgs);
	}

	@Override
	public GHTesterReply messageReceived(Properties properties, byte[] data) {
		// Empty posts are dropped without any event being sent to the listener.
		if (data.length == 0) {
			return null;
		}

		try {
			// Parse out the recorder message
			Proxy.WMISRecordedEvent event = Proxy.WMISRecordedEvent.parseFrom(data);

			processRecordedMessage(event);
		} catch (Throwable e) {

			TransportEvent event = new TransportEvent(m_transport, MessageFormat.format(GHMessages.WatchWMISListener_errorParsingTheRecorderMessage, new Object[] { e.getMessage() }), m_transport.getDisplayName());
			getListener().onMessage(event);
		}

		return null;
	}

	private IData getRecordedIData(Proxy.WMISRecordedEvent event) throws IOException {
		IDataCoder coder = new IDataBinCoder();

		IData ret = coder.decodeFromBytes(event.getData().toByteArray());

		// Metadata-decorated payloads need a second decode pass to get the plain IData back.
		if (event.getIncludesMetadata()) {
			ret = MetaDataDecoratedIDataCoder.decode(ret);
		}
		return ret;
	}

	private void processRecordedMessage(Proxy.WMISRecordedEvent event)
			throws IOException, GHException {

		IData idata = getRecordedIData(event);

		A3Message message = m_formatter.decompile(idata);
		boolean isInput = event.getIsInput();

		Message header = message.getHeader();

		header.add(new MessageField("service", m_service));

		header.add(new MessageField("recordInput", isInput));

		// recordOutput is always the negation of recordInput, so each message is marked with
		// exactly one direction.
		header.add(new MessageField("recordOutput", !isInput));

		header.add(new MessageField("host", event.getSourceIS()));

		header.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(event.getTimestamp()), NativeTypes.DATETIME.getType()));

		if (event.getIsException()) {
			//The message is a recorded exception so we should re-flag the exception and set the name
			MessageField exception = message.getBody().get("Exception");
			// The cast selects String.valueOf(Object), so a null value becomes the text null.
			String exClass = String.valueOf((Object) exception.getValue());
			WMISUtils.setExceptionMetaData(message, exClass);
		} else {
			// For service pkg.sub:svc, an input event is named INPUT__pkg_sub_svc, since both dots
			// and colons become underscores.
			String possibleName = m_service;
			possibleName = possibleName.replaceAll("\\.", "_");
			possibleName = possibleName.replaceAll(":", "_");
			message.setName((isInput ? "INPUT" : "OUTPUT") + "__" + possibleName);
		}

		TransportEvent tme = new TransportEvent(m_transport, message, m_transport.getDisplayName());

		//fire transport event
		getListener().onMessage(tme);
	}
}
