/*
 * Runs one process-wide HTTP server that routing and recording services post back to. Each
 * WMISListener registers under a random id. Posts to /stub?id or /record?id go to that listener's
 * messageReceived, with GH- request headers as its properties, and a returned GHTesterReply
 * becomes the response; any other outcome gets an empty 200. start must run before the callback
 * getters, since they need the address and port it records, and stop clears the address. Misrouted
 * posts are reported to the global problems model instead of being thrown.
 */
package com.talnoro.a3.wmis.server;

import com.talnoro.a3.a3core.FuturePort;
import com.talnoro.a3.a3core.NamedFixedPort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.SimpleHttpServer;
import com.predic8.membrane.core.http.HeaderField;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class SubscriberServer extends SimpleHttpServer implements ProblemSource {
	/**
	 * Keyed by the UUID string from addListener and looked up by WMISProcessor for every routed
	 * post.
	 */
	private final Map<String, WMISListener> m_listeners = new ConcurrentHashMap<String, WMISListener>();
	private String m_callbackAddress = null;
	private int m_callbackPort = 0;

	/**
	 * Status code and body that a listener hands back for the HTTP response; the reason phrase
	 * written with it is always OK.
	 */
	public static class GHTesterReply {
		final byte[] content;
		final int code;

		public GHTesterReply(byte[] d, int respCode) {
			content = d;
			code = respCode;
		}
	}

	/**
	 * The static block and INSTANCE only run when this holder is first touched by getInstance or
	 * getDockerPort. INSTANCE is declared after the block, so it sees the port the block
	 * configured.
	 */
	private static class SingletonHolder {
		static final String bindAddress = System.getProperty("zaldarex.wmis.server.bindaddress");
		static int port;
		static Port dockerPort;
		static {
			final String portPropertyKey = "zaldarex.wmis.server.port";
			// The environment variable name is derived from the property key, so
			// zaldarex.wmis.server.port becomes ZALDAREX_WMIS_SERVER_PORT. The system property
			// wins when both are set.
			final String portEnvironment = portPropertyKey.toUpperCase(Locale.US).replace('.', '_');

			final String configuredPort = System.getProperty(portPropertyKey,
					System.getenv(portEnvironment));
			if (StringUtils.isNotBlank(configuredPort)) {
				try {
					port = Integer.parseInt(configuredPort);
				} catch (NumberFormatException e) {
					Logger.getLogger(SingletonHolder.class.getName()).warning(
							"Invalid port value for WMIS Subscribe Server: "
									+ configuredPort + " Will default to 0.");
				}
			}

			// When port is unset, invalid, non-positive or equal to the stub info server's default
			// port, the advertised port is a FuturePort on 9647. Otherwise the configured number
			// is named as fixed. The server itself is still built with port as read.
			if (port <= 0 || port == StubInfoServer.DEFAULT_PORT) {
				dockerPort = new FuturePort(Port.IpProtocol.TCP, 9647, portEnvironment);
			} else {
				dockerPort = new NamedFixedPort(Port.IpProtocol.TCP, port, portEnvironment);
			}
		}
		private static final SubscriberServer INSTANCE = new SubscriberServer(bindAddress, port);
	}

	public static SubscriberServer getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public Port getDockerPort() {
		return SingletonHolder.dockerPort;
	}

	static class WMISProblem extends AbstractProblem
	{
		WMISProblem(String details) {
			super(SubscriberServer.getInstance(), details, 2);
		}

		@Override
		public String getTypeDescription() {
			return "WMIS Comms";
		}
	}

	/**
	 * Simple processor that implements the {@link POSTProcessor} interface.
	 * Makes some very naive assumptions about the format of the request.
	 */
	static class WMISProcessor implements POSTProcessor {

		private static final byte[] OK_RESPONSE = "HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes();

		@Override
		public boolean processPOSTRequest(Request request, byte[] body, Socket socket)
																			throws IOException {

			final String urlPath = request.getPathAndQuery();
			if ("/ping".equals(urlPath)) {
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(OK_RESPONSE);
				outputStream.flush();
				outputStream.close();
				return true;
			}

			// Any other path is reported and returns false without writing to the socket.
			if (!(urlPath.startsWith("/record") || urlPath.startsWith("/stub"))) {
				ProblemsModel.getGlobalModel().addProblem(
						new WMISProblem("Content received on unknown URL " + urlPath));
				return false;
			}

			boolean sentResponse = false;

			// For /stub?1234 the split gives two parts and the id is 1234. A URL with no '?' or
			// with more than one falls to the missing-context problem.
			final String[] urlParts = urlPath.split("\\?");
			OutputStream outputStream = socket.getOutputStream();
			if (urlParts.length == 2) {
				String id = urlParts[1];

				final WMISListener listener = SubscriberServer.getInstance().m_listeners.get(id);
				if (listener != null) {
					// Build up the property array from the HTTP request
					Properties properties = new Properties();
					for (HeaderField field : request.getHeader()) {
						String name = field.getHeaderName().toString();
						// Only GH- headers pass through, with the prefix dropped, so GH-Foo
						// arrives as property Foo.
						if (name.startsWith("GH-")) {
							String value = field.getValue();
							properties.put(name.substring(3), value);
						}
					}

					// Can block for as long as the listener waits for its reply, holding this
					// connection open.
					GHTesterReply reply = listener.messageReceived(properties, body);
					if (reply != null) {
						// Writes an HTTP/1.0 status line carrying the listener's code, always
						// followed by OK, then the body length in bytes.
						outputStream.write(("HTTP/1.0 " + reply.code + " OK\r\nContent-Type: application/IData\r\nContent-Length: ").getBytes());
						outputStream.write(Integer.toString(reply.content.length).getBytes());
						outputStream.write("\r\n\r\n".getBytes());
						outputStream.write(reply.content);
						sentResponse = true;
					}
				} else {
					ProblemsModel.getGlobalModel().addProblem(
							new WMISProblem("No listener found for " + urlPath + " with id "
									+ id + ", message discarded."));
				}
			} else {
				ProblemsModel.getGlobalModel().addProblem(
						new WMISProblem("Content received on invalid URL " + urlPath
								+ ", missing context."));
			}

			// Every path that reaches here answers the caller, so a missing listener or a null
			// reply still ends in an empty 200.
			if (!sentResponse) {
				outputStream.write(OK_RESPONSE);
			}

			outputStream.flush();
			outputStream.close();

			return true;
		}
	}

	static class DefaultClientConnectionFactory implements ClientConnectionFactory {

		POSTProcessor[] processors;

		public DefaultClientConnectionFactory(POSTProcessor... processors ) {
			this.processors = processors;
		}
		@Override
		public ClientConnection createConnection(Socket socket) {
			// Each connection shares the same processors. GET /ping is answered with 200, and
			// every other GET gets the default handling.
			List<POSTProcessor> list = Arrays.asList(processors);
			ClientConnection res = new DefaultClientConnection(socket, list) {
				@Override
				protected void doGET(Request request) throws IOException {
					if ("/ping".equals(request.getPathAndQuery())) {
						Reply rep = new Reply();
						rep.setResponseCode(HttpURLConnection.HTTP_OK);
						rep.send(getSocket().getOutputStream());
					} else {
						super.doGET(request);
					}
				};
			};
			return res;
		}

	}


	private SubscriberServer(String bindAddress, int port) {
		super(bindAddress, port, new DefaultClientConnectionFactory(new WMISProcessor()));
	}

	@Override
	public int start() throws IOException {
		// super.start returns the port actually bound, which is kept as the callback port.
		m_callbackPort = super.start();
		String addr = getInetAddress().getHostAddress();
		if (addr == null || addr.startsWith("0")) {
			addr = InetAddress.getLocalHost().getCanonicalHostName();
		}
		m_callbackAddress = addr;
		Logger.getLogger(getClass().getName()).info(String.format("Starting WMIS Subscribe Server on http://%s:%d", m_callbackAddress, m_callbackPort));
		return m_callbackPort;
	}

	@Override
	public void stop() {
		super.stop();
		m_callbackAddress = null;
	}

	/**
	 * Valid only between start and stop. The recorded host here, and the port in getCallbackPort,
	 * pass through the proxy routing rule mapping before being returned.
	 */
	public String getCallbackAddress() {
		if (m_callbackAddress != null) {
			return ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(m_callbackAddress);
		}
		throw new RuntimeException("The server isn't running so no address is available");
	}

	public int getCallbackPort() {
		if (m_callbackAddress != null) {
			return ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(m_callbackPort);
		}
		throw new RuntimeException("The server isn't running so no address is available");
	}

	public String addListener(WMISListener subscriber) {
		// Each registration gets a fresh random UUID, so registering the same listener twice
		// yields two ids, each needing its own removeListener.
		String id = UUID.randomUUID().toString();
		m_listeners.put(id, subscriber);
		return id;
	}

	public WMISListener removeListener(String id) {
		return m_listeners.remove(id);
	}

	@Override
	public String toString() {
		return "WMIS Subscribe Server";
	}
}
