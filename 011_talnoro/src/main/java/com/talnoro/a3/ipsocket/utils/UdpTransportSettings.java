/*
 * Reads and writes UDP transport settings from a config with general, client and server children.
 * The constructor copies mode, addresses, ports and buffer sizes into final fields and keeps a
 * clone of the input for saveState. ConfigBuilder writes the same keys, and its methods return the
 * builder so calls chain. The socket-option getters build new SocketOptions on every call from the
 * stored buffer-size strings.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSaver;

public class UdpTransportSettings implements IpServerSettings {
	private static final String GENERAL = "general";

	private static final String CLIENT	= "client";

	private static final String SERVER = "server";

	private static final String HOSTNAME = "hostname";

	private static final String PORT = "port";

	private static final String BINDADDRESS = "bindAddress";

	private static final String UDP_MODE = "udpMode";

	private static final String MULTICAST_PORT = "multicastPort";

	private static final String MULTICAST_GROUP = "multicastGroup";

	private static final String SNDBUF_SIZE = "sndbufSize";

	private static final String RCVBUF_SIZE = "rcvbufSize";

	/**
	 * The clone taken at construction; saveState copies this out unchanged.
	 */
	private final Config config;

	private final UdpMode udpMode;

	private final String hostname;

	private final String port;

	private final String multicastGroup;

	private final String multicastPort;

	/**
	 * The client fields hold the local endpoint; the remote target is hostname and port from the
	 * general child.
	 */
	private final String clientBindAddress;

	private final String clientPort;

	private final String clientSendBufferSize;

	private final String clientReceiveBufferSize;

	private final String bindAddress;

	private final String serverPort;

	private final String serverSendBufferSize;

	private final String serverReceiveBufferSize;

	public static class ConfigBuilder extends com.talnoro.config.ConfigBuilder {
		public ConfigBuilder(final Config config) {
			super(config);
		}

		/**
		 * Hosts, ports, group and mode all go in the general child. The mode is set as the enum,
		 * which the constructor reads back with getEnum.
		 */
		public ConfigBuilder general(final UdpMode mode, final String host, final String port, final String multicastGroup, final String multicastPort) {
			addChild(GENERAL, new ConfigSaver() {
				@Override
				public void saveState(final Config config) {
					config.set(HOSTNAME, host);
					config.set(PORT, port);
					config.set(MULTICAST_GROUP, multicastGroup);
					config.set(MULTICAST_PORT, multicastPort);
					config.set(UDP_MODE, mode);
				}
			});
			return this;
		}

		/**
		 * The bind address and port are added first, then the buffer sizes are merged into the
		 * same client child by updateChild. server below follows the same pattern.
		 */
		public ConfigBuilder client(final String bindAddress, final String port, final String sndbufSize, final String rcvbufSize) {
			addChild(CLIENT, ConfigSavers.create2ItemSerialiser(BINDADDRESS, bindAddress, PORT, port));
			updateChild(CLIENT, ConfigSavers.create2ItemSerialiser(SNDBUF_SIZE, sndbufSize, RCVBUF_SIZE, rcvbufSize));
			return this;
		}

		public ConfigBuilder server(final String bindAddress, final String port, final String sndbufSize, final String rcvbufSize) {
			addChild(SERVER, ConfigSavers.create2ItemSerialiser(BINDADDRESS, bindAddress, PORT, port));
			updateChild(SERVER, ConfigSavers.create2ItemSerialiser(SNDBUF_SIZE, sndbufSize, RCVBUF_SIZE, rcvbufSize));
			return this;
		}
	}

	public UdpTransportSettings(final Config config) {
		this.config = config.clone();

		// A missing child becomes a fresh blank config, so every read below falls back to its
		// default.
		final Config general = config.getChild(GENERAL, config.createNew());
		// With no stored mode, the settings default to UNICAST.
		this.udpMode = general.getEnum(UdpMode.class, UDP_MODE, UdpMode.UNICAST);
		// hostname and port use getString without a default, unlike the other values here, which
		// default to "".
		this.hostname = general.getString(HOSTNAME);
		this.port = general.getString(PORT);
		this.multicastGroup = general.getString(MULTICAST_GROUP, "");
		this.multicastPort = general.getString(MULTICAST_PORT, "");

		final Config client = config.getChild(CLIENT, config.createNew());
		this.clientBindAddress = client.getString(BINDADDRESS, "");
		this.clientPort = client.getString(PORT, "");
		this.clientSendBufferSize = client.getString(SNDBUF_SIZE, "");
		this.clientReceiveBufferSize = client.getString(RCVBUF_SIZE, "");

		final Config server = config.getChild(SERVER, config.createNew());
		this.bindAddress = server.getString(BINDADDRESS, "");
		this.serverPort = server.getString(PORT, "");
		this.serverSendBufferSize = server.getString(SNDBUF_SIZE, "");
		this.serverReceiveBufferSize = server.getString(RCVBUF_SIZE, "");
	}

	public UdpMode getUdpMode() {
		return this.udpMode;
	}

	public String getMulticastGroup() {
		return this.multicastGroup;
	}

	public String getMulticastPort() {
		return this.multicastPort;
	}

	@Override
	public String getPort() {
		return this.port;
	}

	@Override
	public String getHostname() {
		return this.hostname;
	}

	@Override
	public String getServerBindAddress() {
		return this.bindAddress;
	}

	@Override
	public String getServerPort() {
		return this.serverPort;
	}

	public String getClientBindAddress() {
		return this.clientBindAddress;
	}

	public String getClientPort() {
		return this.clientPort;
	}

	/**
	 * The unicast client options are the only set here that leaves address reuse unset.
	 */
	public SocketOptions getClientSocketOptions() {
		return SocketOptions.builder()
				.so_rcvbuf(this.clientReceiveBufferSize)
				.so_sndbuf(this.clientSendBufferSize)
				.build();
	}

	/**
	 * Server options force address reuse on, with buffer sizes passed through as stored, including
	 * "" when unset.
	 */
	public SocketOptions getServerSocketOptions() {
		return SocketOptions.builder()
				.so_rcvbuf(this.serverReceiveBufferSize)
				.so_sndbuf(this.serverSendBufferSize)
				.so_reuseaddr(true)
				.build();
	}

	/**
	 * Like the client options, but with address reuse forced on.
	 */
	public SocketOptions getMulticastClientSocketOptions() {
		return SocketOptions.builder()
				.so_rcvbuf(this.clientReceiveBufferSize)
				.so_sndbuf(this.clientSendBufferSize)
				.so_reuseaddr(true)
				.build();
	}

	/**
	 * Builds exactly the same options as getServerSocketOptions.
	 */
	public SocketOptions getMulticastServerSocketOptions() {
		return SocketOptions.builder()
				.so_rcvbuf(this.serverReceiveBufferSize)
				.so_sndbuf(this.serverSendBufferSize)
				.so_reuseaddr(true)
				.build();
	}

	public String getClientSendBufferSize() {
		return this.clientSendBufferSize;
	}

	public String getClientReceiveBufferSize() {
		return this.clientReceiveBufferSize;
	}

	public String getServerSendBufferSize() {
		return this.serverSendBufferSize;
	}

	public String getServerReceiveBufferSize() {
		return this.serverReceiveBufferSize;
	}

	/**
	 * Clears the target and then copies in the config captured at construction.
	 */
	public void saveState(final Config config){
		config.clear();
		this.config.copyTo(config);
	}

}
