/*
 * Turns each captured TCP connection into two independent message streams, one per direction. A
 * connection start builds a StreamPacketiser per stream, and each one owns a thread that reads its
 * stream and feeds the bytes to its own packetiser. Complete messages go out through fireOnMessage
 * with direction, size, host, port and timestamp properties. The m_activeStreams list is shared by
 * the handler callbacks, the dispatch threads and tear down, so every access locks the list
 * itself. Sending always fails because the context only observes traffic.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.config.Config;
import com.talnoro.packetcapture.TCPBufferedDataStream;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.talnoro.packetcapture.TCPPacketHandlerListener;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.datetime.timeprovider.TimeProvider;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class StreamPairContext extends IPContext implements TCPPacketHandlerListener {
	
	/**
	 * Entries are added in pairs when a connection starts, and each is removed by its own thread
	 * when its read loop ends, or all are cleared at once on stop.
	 */
	List<StreamPacketiser> m_activeStreams = new LinkedList<StreamPacketiser>();
	/**
	 * Static, so ids are unique across all contexts: the first connection gets ids 0 and 1, the
	 * next 2 and 3.
	 */
	private static AtomicInteger s_trans = new AtomicInteger(0);
	
	public StreamPairContext(String hostName, int connectionPort, String packetiserType, Config packetiserConfig) {
		super(hostName, connectionPort, packetiserType, packetiserConfig, null, false);
	}

	abstract protected String getType();
	
	
	/**
	 * Empty, so subclasses can always call super.initialise().
	 */
	protected void initialise() throws GHException {}

	protected void tearDown() throws GHException {
		stopStreamPacketisers();
	}

	protected boolean send(Message headerMessage, byte[] msg) throws GHException {
		throw new GHException("Unable to send information using a stream capture based context");
	}

	protected void stopStreamPacketisers() {
		synchronized(m_activeStreams){
			for (Iterator<StreamPacketiser> itt = m_activeStreams.iterator(); itt.hasNext(); ) {
				try {
					StreamPacketiser sp = itt.next();
					// Closing the stream and interrupting the thread are how each dispatch thread
					// is told to stop. An IOException from close skips the interrupt for that
					// entry.
					sp.m_is.close();
					if (sp.m_dispatchThread != null) sp.m_dispatchThread.interrupt();
				}
				catch (IOException e) {}
			}
			// A thread that finishes after this point still calls remove, which then finds
			// nothing.
			m_activeStreams.clear();
		}
	}
	
	//TCPPacketHandler listener
	public void tcpConnectionStarted(TCPBufferedDataStream srcDataStream, TCPBufferedDataStream dstDataStream, String connectionDescription) {
		if (TCPPacketHandler.s_debug) System.out.println(getType()+"Context informed of two streams");
		synchronized(m_activeStreams){
			// Each stream also serves as its own time provider, and the source side is marked
			// inbound.
			StreamPacketiser inbound = new StreamPacketiser(srcDataStream, true, srcDataStream);
			StreamPacketiser outbound = new StreamPacketiser(dstDataStream, false, dstDataStream);
			m_activeStreams.add(inbound);
			m_activeStreams.add(outbound);
		}
	}
	
	public void tcpExceptionOccured(Throwable e) {
		e.printStackTrace();
		// Any handler error shuts down every active stream of this context.
		stopStreamPacketisers();
	}

	class StreamPacketiser implements PacketiserListener, Runnable {
		
		private final Packetiser m_packetiser;
		private Thread m_dispatchThread = null;
		private InputStream m_is = null;
		private long m_id = 0;
		private long m_read = 0;
		protected final boolean m_isInbound;
		protected final TimeProvider m_timeProvider;
		
		public StreamPacketiser(InputStream is, boolean isInbound, TimeProvider provider) {
			m_is = is;
			m_id = s_trans.getAndIncrement();
			m_isInbound = isInbound;
			m_timeProvider = provider;
			// Each direction gets its own packetiser, so partial messages from the two streams
			// never mix.
			m_packetiser = A3PacketiserUtils.getFactoryForAllTypes().create(getPacketiserType(), savePacketiserState());
			m_packetiser.addPacketiserListener(this);
			// The thread starts inside the constructor; the caller holds m_activeStreams until it
			// has added this object, so the remove at the end of run cannot come first.
			m_dispatchThread = new Thread(this, getType()+" dispatch "+m_id);
			m_dispatchThread.start();
		}

		public void run() {
			try {
				if (m_packetiser == null) return;
				boolean bContinue = true;
				while (bContinue) {
					// The single-byte read blocks until data arrives, then available() drains
					// whatever is already buffered into the same chunk.
					int byteData = m_is.read();
					if (byteData != -1) {
						int available = m_is.available();
						byte[] data = new byte[available + 1];
						data[0] = (byte) byteData;
						int read = m_is.read(data, 1, available);
						m_read += read + 1;
						// Trims the chunk when fewer bytes arrive than available() promised: with
						// 4 available but only 2 read, the chunk is cut from 5 bytes to 3, and
						// m_read grows by 3.
						if (read < available) data = Arrays.copyOf(data, read + 1);
						if (TCPPacketHandler.s_debug) System.out.println(getType()+" dispatch "+m_id+", read "+m_read+": "+new String(data));
						m_dispatchThread.setName(getType()+" dispatch "+m_id+", read "+m_read);
						try {
							m_packetiser.processBytes(data);
						} catch (Exception e) {
							System.out.println(getType()+"Exception processing bytes: "+data);
							e.printStackTrace();
						}
					} else {
						bContinue = false;
						try {
							// At end of stream the packetiser gets one last call with an empty
							// array and the flag set to true.
							m_packetiser.processBytes(new byte[0], true);
						} catch (Packetiser.PacketiserProcessingException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				
			}
			// This runs after normal end and after an IOException alike, so finished threads
			// always leave the list.
			synchronized(m_activeStreams) {
				m_activeStreams.remove(this);
			}
		}

		public void onCompleteMessage(byte[] message, boolean hadBeenFlushed) {
			if (TCPPacketHandler.s_debug) System.out.println(getType()+" dispatch onCompleteMessage");
			Message properties = new DefaultMessage();
            properties.add(new MessageField("Inbound", m_isInbound));
            properties.add(new MessageField("PacketSize", message.length));
            properties.add(new MessageField("Host", getHostName()));
            properties.add(new MessageField("Port", getConnectionPort()));
            // The timestamp is taken when the message completes, not when its first byte was read.
            properties.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(m_timeProvider.getCurrentTime()), NativeTypes.DATETIME.getType()));
			StreamPairContext.this.fireOnMessage(message, properties);
		}

		public void onInvalidData(String msg, byte[] contents) {
			StreamPairContext.this.fireOnDataError(msg, contents);
		}
	}

}
