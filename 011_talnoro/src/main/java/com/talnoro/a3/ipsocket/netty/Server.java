/*
 * Accepts TCP connections with Netty and hands each accepted connection to every thread that has
 * registered to take connections. The listening socket lives in a ServerContext that the resource
 * manager builds and tears down, with open() and close() driving it. Binding follows the preferred
 * port's mode. Each accepted channel gets a pipeline that optionally adds SSL, records the channel
 * and feeds bytes through a Packetiser to a fan-out dispatcher. That dispatcher makes one
 * ChannelServices per registered thread, queues each on its thread's queue for nextConnection, and
 * forwards later events to all of them. connectionLock guards the thread registry and the disposed
 * flag against concurrent registration, dispatch and dispose.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.ipsocket.context.GeneratedEvent;
import com.talnoro.a3.ipsocket.utils.IpServerSettingsUtils;
import com.talnoro.a3.ipsocket.utils.PreferredPortTuple;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Factory;
import com.talnoro.lang.ReferenceCountedResource;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.utils.BlockingQueue;
import com.talnoro.utils.EphemeralPortRange;
import com.talnoro.utils.NetUtils;
import com.talnoro.utils.StringUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class Server {

	private static final Logger LOGGER = Logger.getLogger( Server.class.getName() );

	/**
	 * Port plus mode; the mode picks the bind strategy in bootstrapBind.
	 */
	final private PreferredPortTuple prefPort;
	final private String address;
	final private Factory<Packetiser> packetiserFactory;
	final private SSLContext sslContext;
	/**
	 * True when a server trust store id is configured; it only takes effect when sslContext is
	 * non-null.
	 */
	final private boolean needClientAuth;
	final private EnumSet<GeneratedEvent> generatedEvents;
	final private SocketOptions serverSocketOptions;
	final private SocketOptions postAcceptSocketOptions;
	/**
	 * Applied as the child ALLOW_HALF_CLOSURE option; initChannel reads it back from the channel
	 * config to set the packetiser's read-until-end-of-stream mode.
	 */
	final private boolean supportHalfClosure;

	/**
	 * Holds the bootstrap (and through it both event loop groups), the group of all open channels,
	 * and the port actually bound, which stays -1 until setChannel succeeds.
	 */
	static private class ServerContext {
		final private ServerBootstrap bootstrap;
		final private ChannelGroup channelGroup;
		private int port = -1;

		public ServerContext(ServerBootstrap bootstrap, ChannelGroup channelGroup) {
			this.bootstrap = bootstrap;
			this.channelGroup = channelGroup;
		}

		public ServerBootstrap getBootstrap() {
			return bootstrap;
		}

		public ChannelGroup getChannelGroup() {
			return channelGroup;
		}

		/**
		 * Records the real local port, which matters when binding to port 0 or to a port chosen
		 * from a range; a channel with no local address is rejected with ChannelException.
		 */
		public void setChannel(Channel channel) {
			InetSocketAddress address = (InetSocketAddress) channel.localAddress();
			if (address == null) {
				throw new ChannelException("No Channel address available: " + channel);
			}
			port = address.getPort();
			// The listening channel joins the same group as accepted channels, so closing the
			// group in destroy closes the listener too.
			channelGroup.add(channel);
		}

		public int getPort() {
			return port;
		}
	}

	final private ReferenceCountedResource<ServerContext> server = ReferenceCountedResource.createFor(new ReferenceCountedResource.ResourceManager<ServerContext>() {
		@Override
		public ServerContext create() {
			// The boss group accepts connections and the worker group runs the accepted channels;
			// both are reached again in destroy through the bootstrap config.
			EventLoopGroup bossGroup = new NioEventLoopGroup();
			EventLoopGroup workerGroup = new NioEventLoopGroup();
			// This group is shared with the channel initializer, so accepted channels are added to
			// it as they become active.
			final ChannelGroup allChannels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
			ServerBootstrap b = new ServerBootstrap();
			b.channel(NioServerSocketChannel.class);
			b.group(bossGroup, workerGroup);
			b.childHandler( createChannelInitializer(allChannels) );
			b.childOption(ChannelOption.ALLOW_HALF_CLOSURE, supportHalfClosure);
			// A failure applying socket options is only logged; binding then goes ahead without
			// the remaining options.
			try {
				serverSocketOptions.apply(NettySocketOptionAppliers.SERVER_SOCKET_APPLIER, b);
				postAcceptSocketOptions.apply(NettySocketOptionAppliers.ACCEPTED_SOCKET_APPLIER, b);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
			}
			ServerContext serverContext = new ServerContext(b, allChannels);

			// ChannelException is a RuntimeException, so any bind failure shuts down both event
			// loop groups before it is rethrown and no ServerContext is returned.
			try {
				bootstrapBind(b, serverContext);
			} catch (RuntimeException ex) {
				bossGroup.shutdownGracefully();
				workerGroup.shutdownGracefully();
				throw ex;
			}

			return serverContext;
		}

		// Override modes bind exactly the preferred port and throw on BindException. Other modes
		// use the ephemeral port range when one is set, and otherwise try the preferred port and
		// fall back to port 0 on BindException.
		private void bootstrapBind(ServerBootstrap bootstrap, ServerContext serverContext) {
			if (prefPort.getPortMode() != PreferredPortTuple.PortMode.ENV_VAR_OVERRIDE &&
			   prefPort.getPortMode() != PreferredPortTuple.PortMode.SERVER_TAB_OVERRIDE) {
			   // Use the specified or ephemeral port range if set
				if (EphemeralPortRange.isSet()) {
					try {
						// Waits for each bind attempt; an IOException cause is rethrown unchanged,
						// and any other cause is wrapped in ChannelException.
						EphemeralPortRange.BindFunction<Channel> bindFunction = address -> {
							ChannelFuture future = bootstrap.bind(address);
							if(channelContainsException(future)) {
								if(future.cause() instanceof IOException) {
									throw (IOException)future.cause();
								} else {
									throw new ChannelException(future.cause());
								}
							}
							return future.channel();
						};
						// An IOException from the range helper is wrapped as ChannelException so
						// that the catch in create shuts down the event loops.
						Channel channel = EphemeralPortRange.bindToPortInRange(NetUtils.toInetAddress(address), bindFunction);
						serverContext.setChannel(channel);
					} catch (IOException e) {
						throw new ChannelException(e);
					}
				} else {
					ChannelFuture future = bootstrap.bind( NetUtils.toSocketAddress(address, prefPort.getPort()) );

					// Only a BindException triggers the fallback. For example, if preferred port
					// 8080 is taken, the server binds port 0 and setChannel records whatever port
					// the OS assigned.
					if(channelContainsException(future) && future.cause() instanceof BindException){
						// The configured port could not be bound, so fall back to an ephemeral port.
						LOGGER.info(MessageFormat.format("Could not bind to settings defined port {0}. Falling back to ephemeral port", prefPort.getPort()));
						// awaitUninterruptibly makes sure the second bind has finished before
						// setChannel reads the channel's local address.
						serverContext.setChannel(bootstrap.bind(NetUtils.toSocketAddress(address, 0)).awaitUninterruptibly().channel());
					} else {
						serverContext.setChannel(future.channel());
					}
				}
			} else {
				// Override modes bind without any fallback, because the caller asked for this
				// exact port.
				ChannelFuture future = bootstrap.bind( NetUtils.toSocketAddress(address, prefPort.getPort()) );
				if(channelContainsException(future) && future.cause() instanceof BindException){
					throw new ChannelException(future.cause());
				}
				serverContext.setChannel(future.channel());
			}
		}

		// Blocks until the future completes and reports whether it failed. If the wait is
		// interrupted, it restores the interrupt flag and returns false, treating the bind as not
		// failed.
		private boolean channelContainsException(ChannelFuture future) {
			try {
				if(future.await().cause() != null) {
					return true;
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, null, e);
				Thread.currentThread().interrupt();
			}
			return false;
		}

		@Override
		public void destroy(ServerContext instance) {
			try {
				instance.getBootstrap().config().group().shutdownGracefully();
				instance.getBootstrap().config().childGroup().shutdownGracefully();
				if (!instance.getChannelGroup().close().await(5, TimeUnit.SECONDS)) {
					LOGGER.log(Level.WARNING, "Failed to close channel group within 5 seconds");
				}
				if (!instance.getBootstrap().config().group().terminationFuture().await(5, TimeUnit.SECONDS)) {
					LOGGER.log(Level.WARNING, "Failed to shutdown group EventLoop");
				}
				if (!instance.getBootstrap().config().childGroup().terminationFuture().await(1, TimeUnit.SECONDS)) {
					LOGGER.log(Level.WARNING, "Failed to shutdown child group EventLoop");
				}
			} catch (InterruptedException ie) {
				LOGGER.log(Level.WARNING, null, ie);
				Thread.currentThread().interrupt();
			}
		}
	}, true);

	/**
	 * The SSL context is created only when SSL is enabled; a null sslContext means accepted
	 * channels get no SSL handler.
	 */
	public Server(TcpTransportSettings transportSettings, int resourcePortOverride, AuthenticationManager am) {
		this.address = IpServerSettingsUtils.getRuntimeServerBindAddress(transportSettings);
		prefPort = getPreferredPort(transportSettings, resourcePortOverride);

		packetiserFactory = createPacketiserFactory( transportSettings );

		SslSettings sslSettings = SslSettings.fromConfig( transportSettings.getSslConfig() );
		this.sslContext = sslSettings.isUseSsl() ? SslSettingsUtils.createServerContext(am, sslSettings) : null;
		this.needClientAuth = sslSettings.getServerTrustStoreId() != null;

		this.generatedEvents = GeneratedEvent.forServer(transportSettings);
		this.serverSocketOptions = transportSettings.getServerSocketOptions();
		this.postAcceptSocketOptions = transportSettings.getPostAcceptSocketOptions();
		this.supportHalfClosure = transportSettings.getServerSuportHalfClosure();
	}

	/**
	 * Precedence is a positive resourcePortOverride, then a non-blank server port, then the
	 * settings port. For example, override 0 with server port "9000" gives 9000 in
	 * SERVER_TAB_OVERRIDE mode. A non-numeric port string makes parseInt throw
	 * NumberFormatException.
	 */
	private PreferredPortTuple getPreferredPort(TcpTransportSettings transportSettings, int resourcePortOverride) {
		// An environment override binds the override port itself.
		if (resourcePortOverride > 0) {
			return new PreferredPortTuple( resourcePortOverride, PreferredPortTuple.PortMode.ENV_VAR_OVERRIDE);
		} else if (!StringUtils.isBlankOrNull(transportSettings.getServerPort())) {
			return new PreferredPortTuple( Integer.parseInt(transportSettings.getServerPort()), PreferredPortTuple.PortMode.SERVER_TAB_OVERRIDE);
		}

		return new PreferredPortTuple( Integer.parseInt(transportSettings.getPort()), PreferredPortTuple.PortMode.SETTINGS_TAB);
	}

	/**
	 * The write lock covers registration changes, dispose and the onConnect fan-out. The read lock
	 * covers queue lookups and event forwarding, so no event is dispatched while a connection is
	 * being fanned out.
	 */
	private final ReadWriteLock connectionLock = new ReentrantReadWriteLock();
	/**
	 * One queue per accepting thread, holding ChannelServices waiting to be taken by that thread
	 * through nextConnection.
	 */
	private final Map<Thread, BlockingQueue<ChannelServices>> expectedThreads = new HashMap<>();
	private boolean disposed;
	/**
	 * A thread must be registered here before it calls nextConnection; registering the same thread
	 * twice throws IllegalStateException.
	 */
	void addAcceptingThread( Thread t ) {
		connectionLock.writeLock().lock();
		try {
			if( expectedThreads.containsKey( t ) ) throw new IllegalStateException( "Already handling: " + t );
			expectedThreads.put( t, new BlockingQueue<ChannelServices>() );
		}
		finally {
			connectionLock.writeLock().unlock();
		}
	}

	/**
	 * Once disposed, this only checks that no queue is left. Otherwise it removes the thread's
	 * queue under the lock and disposes any queued connections after releasing it.
	 */
	void removeAcceptingThread( Thread t ) {
		connectionLock.writeLock().lock();
		BlockingQueue<ChannelServices> queue = null;
		try {
			queue = expectedThreads.remove(t);
			if( disposed ) {
				// Once disposed, no queue may remain for any thread
				if( queue != null ) {
					throw new IllegalStateException( "Server has been disposed, but queue for thread " + t.getName() + " still exists" );
				}
				return;
			}
		}
		finally {
			connectionLock.writeLock().unlock();
		}
		// dispose any connections still waiting to be picked up by this thread
		for (ChannelServices cs : queue.drain() ) cs.dispose();
	}

	/**
	 * Looks up the caller's queue under the read lock but dequeues outside it, so a thread blocked
	 * waiting does not hold the lock and stall onConnect. An unregistered or disposed caller gets
	 * InterruptedException.
	 */
	ChannelServices nextConnection() throws InterruptedException {
		BlockingQueue<ChannelServices> queue = null;
		connectionLock.readLock().lock();
		try {
			// get the queue, which may indicate a dispose
			queue = expectedThreads.get( Thread.currentThread() );
		}
		finally {
			connectionLock.readLock().unlock();
		}
		if( queue != null ) {
			return queue.dequeue();
		}
		else {
			throw new InterruptedException( "Server has been disposed" );
		}
	}

	void open() {
		server.open();
	}

	void close() {
		server.close();
	}

	public TransportContext createContext() {
		return new NettyServerContext(this);
	}



	/**
	 * Pipeline order per accepted socket is SSL, then Connections, then Packetiser, so the later
	 * handlers see decrypted bytes.
	 */
	private ChannelInitializer<SocketChannel> createChannelInitializer( final ChannelGroup allChannels) {
		return new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel channel) throws Exception {
				ChannelPipeline pipeline = channel.pipeline();

				if (sslContext != null) {
					SSLEngine engine = sslContext.createSSLEngine();
					engine.setUseClientMode( false );
					engine.setNeedClientAuth( needClientAuth );
					engine.setUseClientMode( false );
					SslHandler handler = createSslHandler(engine);
					pipeline.addLast( "SSL", handler );
				}

				// Adds each active accepted channel to the shared group so that destroy closes it.
				pipeline.addLast("Connections",new ChannelInboundHandlerAdapter() {
					@Override
					public void channelActive(ChannelHandlerContext ctx) throws Exception {
						allChannels.add(ctx.channel());
						super.channelActive(ctx);
					}
				});

				// Each channel gets its own packetiser; read-until-end-of-stream follows the
				// channel's ALLOW_HALF_CLOSURE setting.
				Packetiser packetiser = packetiserFactory.newInstance();
				packetiser.setReadUntilEndOfStream(channel.config().isAllowHalfClosure());

				// A new dispatcher per channel keeps its channelServices map specific to this one
				// connection.
				pipeline.addLast( "Packetiser", new TcpEventHandler( packetiser, createFanOutDispatcher() ) );
			}

		};
	}

	/**
	 * onConnect creates one ChannelServices per registered thread, all sharing one
	 * reference-counted SharedChannel. Disconnect, data and error events are then forwarded to
	 * every ChannelServices still in the map.
	 */
	private TcpDispatcher createFanOutDispatcher() {
		return new TcpDispatcher() {
			// Keyed by accepting thread; the lifecycle listener removes an entry when that
			// ChannelServices reports it.
			final Map<Thread,ChannelServices> channelServices = new HashMap<>();

			@Override
			public void onConnect(Channel channel) {
				connectionLock.writeLock().lock();
				try {
					synchronized( channelServices ) {
						ReferenceCountedResource<SharedChannel> rcr = ReferenceCountedChannel.create(channel);

						ChannelServices.LifeCycleListener ll = instance -> {
							synchronized( channelServices ) {
								channelServices.values().remove(instance);
							}
						};

						// Only threads registered at connect time receive this connection; if none
						// are registered, the map stays empty and later events reach no one.
						for (Map.Entry<Thread, BlockingQueue<ChannelServices>> entry : expectedThreads.entrySet() ) {
							// Each receiver gets its own packetiser instance from the shared
							// factory.
							ChannelServices cs = new ChannelServices( rcr, ll, generatedEvents, packetiserFactory.newInstance() );
							channelServices.put( entry.getKey(), cs );
							// The connection event is delivered before the instance is queued, so
							// it is already in place when a thread dequeues it.
							cs.onEvent( ChannelServicesEvent.connection() );

							entry.getValue().enqueue(cs);
						}
					}
				}
				finally {
					connectionLock.writeLock().unlock();
				}
			}

			@Override
			public void onDisconnect() {
				notify(ChannelServicesEvent.disconnection());
			}

			@Override
			public void onData(byte[] data) {
				notify(ChannelServicesEvent.data(data));
			}

			@Override
			public void onInvalidData(String error, byte[] bufferContents) {
				notify(ChannelServicesEvent.error(bufferContents, error));
			}

			// Holding the read lock keeps onConnect and registration changes out. Iterating a copy
			// lets the lifecycle listener remove entries during onEvent without breaking the loop.
			private void notify(ChannelServicesEvent event) {
				connectionLock.readLock().lock();
				try {
					// Iterates a copy taken under the monitor. Writers to channelServices hold
					// either the write lock or its monitor.
					ChannelServices[] targets;
					synchronized( channelServices ) {
						targets = channelServices.values().toArray( new ChannelServices[ 0 ] );
					}
					for( ChannelServices cs : targets ) {
						cs.onEvent( event );
					}
				}
				finally {
					connectionLock.readLock().unlock();
				}
			}
		};
	}

	/**
	 * Socket errors not matching the ignore rule go to the default SslHandler handling.
	 */
	private static SslHandler createSslHandler(SSLEngine engine) {
		return new SslHandler( engine ) {
			Pattern windowsIgnoreMessagePattern = Pattern.compile("^.*error: 0: recv failed.*$");
			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
				if( cause instanceof SocketException && engine.isOutboundDone() && windowsIgnoreMessagePattern.matcher(cause.getMessage()).matches() ) {
					// Ignore the receive failure reported on Windows once the outbound side is already closed
					return;
				}
				super.exceptionCaught(ctx, cause);
			}
		};
	}

	/**
	 * The packetiser config is read once; each newInstance call builds a fresh packetiser from it.
	 */
	private static Factory<Packetiser> createPacketiserFactory(TcpTransportSettings settings) {
		final Config packetiserConfig = settings.getPacketiserConfig();

		return () -> A3PacketiserUtils.getFactoryForAllTypes().create(packetiserConfig);
	}

	/**
	 * Each registered thread's queue is removed, which disposes its queued connections, and the
	 * thread is then interrupted to wake it from a blocking dequeue. The write lock is reentrant,
	 * so calling removeAcceptingThread here works. disposed is set only after the loop so that
	 * those calls drain queues normally, and later nextConnection calls throw
	 * InterruptedException.
	 */
	public void dispose() {
		// interrupt all accepting threads 
		connectionLock.writeLock().lock();
		try {
			// Iterate over a copy of the keys, as removeAcceptingThread modifies the map
			for( Thread t : expectedThreads.keySet().toArray( new Thread[ expectedThreads.size() ] ) ) {
				removeAcceptingThread(t);
				t.interrupt();
			}
			disposed = true;
		}
		finally {
			connectionLock.writeLock().unlock();
		}
	}

	/**
	 * Returns the bound port only while the resource is open, and -1 otherwise; the AtomicInteger
	 * just carries the value out of the callback.
	 */
	public int getChannelPort() {
	    AtomicInteger port = new AtomicInteger();
	    Consumer<ServerContext> callback = serverContext -> port.set(serverContext.getPort());

	    if(server.ifOpen(callback)) {
            return port.get();
        }
	    return -1;
	}

}
