/*
 * A single shared HTTP server that routes CTG stub traffic. Each POST names a stub in its
 * X-GH-ActivityID header, and CTGProcessor looks that id up in the listeners map, which
 * addListener and removeListener maintain. The listener's CTGStubReply is written back as the HTTP
 * response. start records the host and port that callers read through the callback getters, and
 * stop clears them again.
 */
package com.talnoro.a3.ctg.server;

import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.SimpleHttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.w3c.jigsaw.http.Request;
import org.w3c.www.http.HeaderDescription;
import org.w3c.www.http.HeaderValue;

public class CTGStubServer extends SimpleHttpServer implements ProblemSource {

	/**
	 * This map is read from connection threads and written by add/removeListener, hence the
	 * concurrent map. A second listener under the same id replaces the first.
	 */
	private final Map<String, CTGStubListener> listeners = new ConcurrentHashMap<String, CTGStubListener>();
	private String callbackAddress = null;
	private int callbackPort = 0;

	private CTGStubServer(final String bindAddress, final int port) {
		super(bindAddress, port, new DefaultClientConnectionFactory(new CTGProcessor()));
	}

	/**
	 * The instance is built on the first getInstance call and binds to the ctg.bindaddress system
	 * property, which may be unset, with port 0.
	 */
	private static class SingletonHolder {
		static final String bindAddress = System.getProperty("ctg.bindaddress");
		static int port = 0;

		private static final CTGStubServer INSTANCE = new CTGStubServer(bindAddress, port);
	}

	public static CTGStubServer getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public int start() throws IOException {
		callbackPort = super.start();
		String addr = getInetAddress().getHostAddress();
		if (addr == null || addr.startsWith("0")) {
			addr = InetAddress.getLocalHost().getCanonicalHostName();
		}
		callbackAddress = addr;
		Logger.getLogger(this.getClass().getName()).info(String.format("Starting CICS TG Stub Server on http://%s:%d", callbackAddress, callbackPort));
		return callbackPort;
	}

	@Override
	public void stop() {
		super.stop();

		// Only the address is cleared, but both getters test it, so after stop the getters throw
		// even though the stale port value remains.
		callbackAddress = null;
	}

	public String getCallbackAddress() {
		if (callbackAddress != null) {
			return callbackAddress;
		}
		throw new RuntimeException("The server isn't running so no address is available");
	}

	public int getCallbackPort() {
		if (callbackAddress != null) {
			return callbackPort;
		}
		throw new RuntimeException("The server isn't running so no address is available");
	}

	public void addListener(final CTGStubListener listener, final String id) {
		listeners.put(id, listener);
	}

	public CTGStubListener removeListener(final String id) {
		return listeners.remove(id);
	}

	@Override
	public String toString() {
		return "CICS TG Stub Server";
	}

	/**
	 * The content becomes the HTTP body, the code goes in the status line, and headers may be null
	 * for none.
	 */
	public static class CTGStubReply {
		final byte[] content;
		final int code;
		final Map<String, String> headers;

		public CTGStubReply(final byte[] data, final int resp, final Map<String, String> replyHeaders) {
			this.content = data;
			this.code = resp;
			this.headers = replyHeaders;
		}
	}


	/**
	 * Each header whose name starts with "GH-" is copied into the properties without that prefix,
	 * so "GH-Foo: 1" becomes key "Foo". Without an X-GH-ActivityID header the lookup id stays "".
	 */
	static class CTGProcessor implements POSTProcessor {
		private static final byte[] OK_RESPONSE = "HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes();

		@Override
		public boolean processPOSTRequest(final Request request, final byte[] body, final Socket socket) throws IOException {
			String stubId = "";
			Properties properties = new Properties();
			for (Enumeration en = request.enumerateHeaderDescriptions(); en.hasMoreElements();) {
				HeaderDescription headerDesc = (HeaderDescription) en.nextElement();
				if (headerDesc.getName().startsWith("GH-")) {
					HeaderValue header = request.getHeaderValue(headerDesc);
					properties.put(headerDesc.getName().substring(3), header.getValue());
				} else if ("X-GH-ActivityID".equalsIgnoreCase(headerDesc.getName())) {
					HeaderValue header = request.getHeaderValue(headerDesc);
					stubId = (String) header.getValue();
				}
			}

			boolean sentResponse = false;

			OutputStream outputStream = socket.getOutputStream();

			CTGStubListener listener = CTGStubServer.getInstance().listeners.get(stubId);
			if (listener != null) {
				CTGStubReply response = listener.onRequest(body, properties);
				if (response != null) {
					// The response is the status line, any reply headers, then Content-Type and a
					// Content-Length taken from the content; a 5-byte content gives
					// "Content-Length: 5".
					outputStream.write(("HTTP/1.0 " + response.code + " OK\r\n").getBytes());

					Map<String, String> headers = response.headers;
					if (headers != null) {
						StringBuilder sb = new StringBuilder();
						for (Map.Entry<String, String> entry : headers.entrySet()) {
							sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
						}
						if (sb.length() > 0) {
							outputStream.write(sb.toString().getBytes());
						}
					}

					outputStream.write(("Content-Type: application/x-gh-ctg\r\nContent-Length: ").getBytes());
					outputStream.write(Integer.toString(response.content.length).getBytes());
					outputStream.write("\r\n\r\n".getBytes());
					outputStream.write(response.content);
					sentResponse = true;
				}
			} else {
				// An unknown id is recorded as a problem, yet the client still gets the fallback
				// OK response below.
				ProblemsModel.getGlobalModel().addProblem(new CTGStubProblem("No listener found for id " + stubId + ", message discarded."));
			}

			// This covers both a missing listener and a listener that returned null.
			if (!sentResponse) {
				outputStream.write(OK_RESPONSE);
			}

			outputStream.flush();
			outputStream.close();

			return true;
		}
	}


	/**
	 * Every connection gets a fixed-size list view over the same processors array.
	 */
	static class DefaultClientConnectionFactory implements ClientConnectionFactory {
		POSTProcessor[] processors;

		public DefaultClientConnectionFactory(final POSTProcessor... processors) {
			this.processors = processors;
		}

		@Override
		public ClientConnection createConnection(final Socket socket) {
			List<POSTProcessor> list = Arrays.asList(processors);
			return new DefaultClientConnection(socket, list);
		}

	}

	/**
	 * The problem's source is always the singleton server.
	 */
	static class CTGStubProblem extends AbstractProblem {
		CTGStubProblem(String details) {
			super(CTGStubServer.getInstance(), details, 2);
		}

		@Override
		public String getTypeDescription() {
			return "CICS TG VIE Comms";
		}
	}

}
