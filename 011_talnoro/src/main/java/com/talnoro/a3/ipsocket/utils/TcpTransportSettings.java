/*
 * Holds TCP transport settings read from a config tree with general, client and server children,
 * plus ssl, kerberos, recording and packetiser sub-configs that are kept as raw configs. The
 * constructor reads hostnames, ports, flags and socket options into final fields once, and keeps a
 * clone of the whole input for saveState and the child-config getters. The nested ConfigBuilder
 * writes the same child names and keys that the constructor reads back. All fields are fixed at
 * construction, so the getters never change their results.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;

public class TcpTransportSettings implements IpServerSettings {
	private static final String GENERAL = "general";

	private static final String CLIENT	= "client";

	private static final String SERVER	= "server";

	private static final String KERBEROS	= "kerberos";

	private static final String SSL		= "ssl";

	private static final String RECORDING	= "recording";

	private static final String PACKETISER	= "packetiser";

	private static final String HOSTNAME = "hostname";

	private static final String PORT = "port";

	private static final String BIND_ADDRESS = "bindAddress";

	private static final String GENERATE_MESSAGE_ON_CONNECTION = "generateMessageOnConnection";

	private static final String GENERATE_MESSAGE_ON_DISCONNECTION = "generateMessageOnDisconnection";

	private static final String SUPPORT_HALF_CLOSURE = "supportHalfClosure";

	private final SocketOptions clientSocketOptions;

	private final SocketOptions serverSocketOptions;

	/**
	 * Options for sockets the server accepts: the server's own options with the receive buffer
	 * size cleared.
	 */
	private final SocketOptions postAcceptSocketOptions;

	private final String hostname;

	private final String port;

	private final String proxyHostname;

	private final String proxyPort;

	private final String serverBindAddress;

	private final String serverPort;

	private final boolean serverGenerateMessageOnConnection;

	private final boolean serverGenerateMessageOnDisconnection;

	private final boolean serverSupportHalfClosure;

	private final boolean clientGenerateMessageOnDisconnection;

	/**
	 * A blank config of the same kind as the input. It is the fallback for missing children, and
	 * getChildConfig compares against it by identity.
	 */
	private final Config emptyConfig;

	private final Config config;

	/**
	 * Each method adds one named child. client and server first add the host/port and socket
	 * options, then merge extra flags into that same child with updateChild.
	 */
	public static class ConfigBuilder extends com.talnoro.config.ConfigBuilder {
		public ConfigBuilder(final Config config) {
			super(config);
		}

		public void ssl(final ConfigSaver sslSettings) {
			addChild(SSL, sslSettings);
		}

		public void recording(final ConfigSaver recordingSettings) {
			addChild(RECORDING, recordingSettings);
		}

		public void kerberos(final ConfigSaver kerberosSettings) {
			addChild(KERBEROS, kerberosSettings);
		}

		public void general(final String hostname, final String port) {
			addChild(GENERAL, ConfigSavers.create2ItemSerialiser(HOSTNAME, hostname, PORT, port));
		}


		/**
		 * The proxy host and port go under the client child's hostname and port keys, which is
		 * where the constructor reads proxyHostname and proxyPort.
		 */
		public void client(final String proxyHost, final String proxyPort, final SocketOptions options, final boolean generateMessageOnDisconnection) {
			addChild(CLIENT, ConfigSavers.createSocketOptionsSerialiser(ConfigSavers.create2ItemSerialiser(HOSTNAME, proxyHost, PORT, proxyPort), options));

			updateChild(CLIENT, new ConfigSaver() {
				@Override
				public void saveState(final Config config) {
					config.set(GENERATE_MESSAGE_ON_DISCONNECTION, generateMessageOnDisconnection);
				}
			});
		}


		/**
		 * Both message flags are stored as their string form, for example "true".
		 * supportHalfClosure is then set as a boolean through a second update of the same server
		 * child.
		 */
		public void server(final String bindAddress, final String port, final SocketOptions options, final boolean generateMessageOnConnection, final boolean generateMessageOnDisconnection, final boolean supportHalfClosure) {
			addChild(SERVER, ConfigSavers.createSocketOptionsSerialiser(ConfigSavers.create2ItemSerialiser(BIND_ADDRESS, bindAddress, PORT, port), options));
			updateChild(SERVER, ConfigSavers.create2ItemSerialiser(GENERATE_MESSAGE_ON_CONNECTION, String.valueOf(generateMessageOnConnection), GENERATE_MESSAGE_ON_DISCONNECTION, String.valueOf(generateMessageOnDisconnection)));

			updateChild(SERVER, new ConfigSaver() {
				@Override
				public void saveState(final Config config) {
					config.set(SUPPORT_HALF_CLOSURE, supportHalfClosure);
				}
			});

		}


		public void packetiser(final ConfigSaver paceketiserSettings) {
			addChild(PACKETISER, paceketiserSettings);
		}

	}

	public TcpTransportSettings(final Config config) {
		// The blank config must exist before the getChild calls below, because they pass it as the
		// default.
		this.emptyConfig = config.createNew();
		this.config = config.clone();

		// A missing child yields emptyConfig, so its string reads fall back to getString's own
		// default and the boolean reads below fall back to false.
		final Config general = config.getChild(GENERAL, emptyConfig);
		this.hostname = general.getString(HOSTNAME);
		this.port = general.getString(PORT);

		final Config client = config.getChild(CLIENT, emptyConfig);
		this.proxyHostname = client.getString(HOSTNAME);
		this.proxyPort = client.getString(PORT);
		this.clientSocketOptions = SocketOptionsSerialisation.restoreFromConfig(client);
		this.clientGenerateMessageOnDisconnection = client.getBoolean(GENERATE_MESSAGE_ON_DISCONNECTION, false);

		final Config server = config.getChild(SERVER, emptyConfig);
		this.serverBindAddress = server.getString(BIND_ADDRESS);
		this.serverPort = server.getString(PORT);
		this.serverGenerateMessageOnConnection = server.getBoolean(GENERATE_MESSAGE_ON_CONNECTION, false);
		this.serverGenerateMessageOnDisconnection = server.getBoolean(GENERATE_MESSAGE_ON_DISCONNECTION, false);
		this.serverSupportHalfClosure = server.getBoolean(SUPPORT_HALF_CLOSURE, false);

		// When the server child is absent or empty, options are not read from it, and a plain
		// builder is used instead.
		final SocketOptions.Builder serverBuilder = server.isEmpty() ? new SocketOptions.Builder() : SocketOptionsSerialisation.getBuilderFromConfig(server);

		// Address reuse is forced on for the listening socket whatever the config says.
		this.serverSocketOptions = serverBuilder.so_reuseaddr(true).build();
		// The cast selects the String overload of so_rcvbuf. This runs after serverSocketOptions
		// is built, so only the post-accept options are built with the null receive buffer.
		this.postAcceptSocketOptions = serverBuilder.so_rcvbuf((String)null).build();
	}

	public SocketOptions getClientSocketOptions() {
		return this.clientSocketOptions;
	}

	public SocketOptions getServerSocketOptions() {
		return this.serverSocketOptions;
	}

	public SocketOptions getPostAcceptSocketOptions() {
		return this.postAcceptSocketOptions;
	}


	@Override
	public String getHostname() {
		return this.hostname;
	}

	@Override
	public String getPort() {
		return this.port;
	}

	public String getProxyHostname() {
		return this.proxyHostname;
	}

	public String getProxyPort() {
		return this.proxyPort;
	}

	@Override
	public String getServerBindAddress() {
		return this.serverBindAddress;
	}

	@Override
	public String getServerPort() {
		return this.serverPort;
	}

	public boolean getServerGenerateMessageOnConnection() {
		return this.serverGenerateMessageOnConnection;
	}

	public boolean getServerGenerateMessageOnDisonnection() {
		return this.serverGenerateMessageOnDisconnection;
	}

	public boolean getServerSuportHalfClosure() {
		return this.serverSupportHalfClosure;
	}

	public boolean getClientGenerateMessageOnDisonnection() {
		return this.clientGenerateMessageOnDisconnection;
	}

	/**
	 * The packetiser, kerberos, recording and ssl getters all go through getChildConfig on the
	 * retained clone.
	 */
	public Config getPacketiserConfig() {
		return getChildConfig(this.config, PACKETISER);
	}

	public Config getKerberosConfig() {
		return getChildConfig(this.config, KERBEROS);
	}

	public Config getRecordingConfig() {
		return getChildConfig(this.config, RECORDING);
	}

	public Config getSslConfig() {
		return getChildConfig(this.config, SSL);
	}

	/**
	 * Clears the target first and then copies in the config captured at construction. Values read
	 * into fields are never written back separately.
	 */
	public void saveState(final Config config) {
		config.clear();
		this.config.copyTo(config);
	}

	/**
	 * If the child is missing, the shared blank config is returned as is. Otherwise the caller
	 * gets child.clone() rather than the child held inside the stored config.
	 */
	private Config getChildConfig(final Config config, final String name) {
		final Config child = config.getChild(name, this.emptyConfig);
		if(child == this.emptyConfig) {
			return child;
		}
		return child.clone();
	}

}
