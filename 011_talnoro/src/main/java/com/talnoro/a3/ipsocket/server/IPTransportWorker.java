/*
 * Serves one accepted connection: it reads raw bytes from the socket, feeds them to a Packetiser,
 * and forwards what the packetiser reports to the shared IPContext. The worker registers itself as
 * the packetiser's listener, so each complete message reaches onCompleteMessage and goes on as a
 * context message event with no header properties, while parse failures become data-error events.
 * The loop runs until the peer closes the stream or an IOException occurs; either way the context
 * is told the socket closed.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.a3.ipsocket.context.IPContext;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPWorker;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.binary.Hex;

public class IPTransportWorker extends TCPWorker implements PacketiserListener {
	private final Packetiser m_packetiser;
	private final IPContext m_context;

	public IPTransportWorker(Packetiser packetiser, IPContext context) {
		m_packetiser= packetiser;
		m_context= context;
	}

	public void onCompleteMessage(byte[] message, boolean hadBeenFlushed) {
		m_context.fireOnMessage(message, null);
	}

	public void onInvalidData(String errorMessage, byte[] buffer) {
		m_context.fireOnDataError(errorMessage, buffer);
	}

	@Override
	protected void processSocket(Socket so, TCPSocketCache sockets, long expires) {
		try {
			final Packetiser p= m_packetiser;
			// Without a packetiser the socket is neither cached nor read.
			if (p == null) return;

			final String key= so.getInetAddress().getHostAddress() + ":" + so.getPort();
			sockets.cacheSocket(key, so, expires);

			p.addPacketiserListener(this);
			// Each read takes at most 100 * 1024 = 102400 bytes; the packetiser is given only the
			// count actually read.
			byte[] buf= new byte[100 * 1024];
			boolean bContinue= true;
			final DataInputStream in= new DataInputStream(so.getInputStream());
			workerStarted();

			if(so instanceof SSLSocket) {
				final SSLSocket sslSocket = (SSLSocket)so;
				if(!sslSocket.getSession().isValid()) {
					try {
						sslSocket.startHandshake();
					} catch(final Exception exp) {
						// A handshake failure is reported as invalid data with an empty buffer.
						onInvalidData(MessageFormat.format(GHMessages.IPTransportWorker_acceptorSSLError, exp.getMessage()), new byte[0]);
					}
					return;
				}
			}

			while (bContinue) {
				final int size= in.read(buf);
				if (size != -1) {
					// A failure in processBytes is reported with a copy of just the bytes read and
					// the loop keeps reading, so one bad chunk does not end the connection.
					try {
						p.processBytes(buf, size);
					} catch (Exception e) {
						System.out.println("Exception processing bytes, size=" + size);
						System.out.println(new Hex().encode(buf));
						e.printStackTrace();
						onInvalidData(e.toString(), Arrays.copyOf(buf, size));
					}
				} else {
					// A read result of -1 means the peer closed its end of the stream.
					m_context.socketClosed();
					bContinue= false;
				}
			}
		} catch (IOException e) {
			m_context.socketClosed();
		}
	}

	public IPContext getContext() {
		return m_context;
	}
}
