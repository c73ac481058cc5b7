/*
 * Writes SocketOptions into a Config under fixed keys and reads them back. Reading gives either a
 * finished SocketOptions or a Builder, so a caller can adjust values before building. Options
 * missing from the config read back as false, or as null for the text options.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;

public class SocketOptionsSerialisation {
	
	/**
	 * These keys form the stored format, so renaming one makes configs saved earlier read back as
	 * defaults.
	 */
	private static final String SO_KEEPALIVE = "so_keepalive";
	
	private static final String OOBINLINE = "oobinline";
	
	private static final String SO_RCVBUF = "so_rcvbuf";

	private static final String SO_REUSEADDR = "so_reuseaddr";

	private static final String SO_SNDBUF = "so_sndbuf";

	private static final String SO_LINGER_ON = "so_linger_on";

	private static final String SO_LINGER_VAL = "so_linger_val";

	private static final String SO_TIMEOUT = "so_timeout";

	private static final String TCP_NODELAY = "tcp_nodelay";
	
	public static void saveToConfig(Config config, SocketOptions options) {
		config.set(SO_KEEPALIVE, options.so_keepalive());
		config.set(OOBINLINE, options.oobinline());
		config.set(SO_RCVBUF, options.so_rcvbuf());
		config.set(SO_REUSEADDR, options.so_reuseaddr());
		config.set(SO_SNDBUF, options.so_sndbuf());

		// Linger is stored as two keys, its flag and its time text. An instance that never set
		// linger saves false and null.
		config.set(SO_LINGER_ON, options.isSo_linger());
		config.set(SO_LINGER_VAL, options.so_linger());

		config.set(SO_TIMEOUT, options.so_timeout());
		config.set(TCP_NODELAY, options.tcp_nodelay());
	}
	
	public static SocketOptions restoreFromConfig(Config config) {
		return getBuilderFromConfig(config).build();
	}
	
	/**
	 * Text options go back in as strings without parsing, so an invalid stored value is reported
	 * only when the options are applied to a socket.
	 */
	public static SocketOptions.Builder getBuilderFromConfig(Config config) {
		SocketOptions.Builder builder = new SocketOptions.Builder();
		builder.so_keepalive(config.getBoolean(SO_KEEPALIVE, false));
		builder.oobinline(config.getBoolean(OOBINLINE, false));
		builder.so_reuseaddr(config.getBoolean(SO_REUSEADDR, false));
		builder.tcp_nodelay(config.getBoolean(TCP_NODELAY, false));
		
		builder.so_rcvbuf(config.getString(SO_RCVBUF, null));
		builder.so_sndbuf(config.getString(SO_SNDBUF, null));
		builder.so_timeout(config.getString(SO_TIMEOUT, null));
		builder.so_linger(config.getBoolean(SO_LINGER_ON, false), config.getString(SO_LINGER_VAL, null));
		
		return builder;
	}
}
