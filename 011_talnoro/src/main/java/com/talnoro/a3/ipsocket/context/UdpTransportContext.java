/*
 * Gives UDP contexts shared open, send and receive behaviour, while subclasses supply the socket,
 * the remote address and the receive packet. Every public entry point first calls initialise,
 * which runs the subclass's doInitialise at most once. After that, send wraps the bytes in a
 * datagram addressed to getRemoteAddress. Receive waits on the shared packet until the Wait runs
 * out, copies the bytes out and decodes them. It then attaches a header with the receive time,
 * sender host and port, plus the sender's address as a property that the server uses to spawn
 * reply contexts.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Abstract base class for the UDP transport contexts. Provides mechanisms for
 * sending and receiving bytes.
 *
 */
public abstract class UdpTransportContext extends AbstractTransportContext {

    /**
     * Tracks the one-time setup: UNINITIALISED until the first attempt, then FAILED or
     * INITIALIASED, and neither of those ever goes back to UNINITIALISED.
     */
    private enum InitState {
        UNINITIALISED,
        INITIALIASED,
        FAILED;
    }

    /**
     * 65535 is the largest value the 16-bit UDP length field can hold, so the receive buffer can
     * hold any datagram.
     */
    private static final int DATAGRAM_DATA_SIZE = 65535;

    private InitState initialised = InitState.UNINITIALISED;

    protected static final String REPLY_SOCKET_ADDRESS_PROPERTY = "replyaddress";

    // header info
    public static final String HOST_FIELD = "host";
    public static final String PORT_FIELD = "port";

    /**
     * @See {@link com.talnoro.a3.a3core.AbstractTransportContext#open()
     */
    @Override
    public synchronized void open() throws GHException {

        try {
            initialise();

        } catch (final SocketException | UnknownHostException e) {
            throw new GHException(e.getLocalizedMessage(), e);

        } catch (final IOException e) {
            throw new GHException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * @See {@link com.talnoro.a3.a3core.AbstractTransportContext#isOpen()
     */
    @Override
    public synchronized boolean isOpen() {
        // Only a completed doInitialise counts as open; a failed attempt stays FAILED, and close
        // does not change the state.
        if(this.initialised == InitState.INITIALIASED) {
            return true;
        }
        return false;
    }

    /**
     * @See {@link com.talnoro.a3.a3core.AbstractTransportContext#close()
     */
    @Override
    public synchronized void close() throws GHException {
        final DatagramSocket s = getSocket();
        if (s != null) {
            s.close();
        }
    }

    /**
     * Send Data - is synchronised against close
     * @param data
     * @throws SocketException
     * @throws IOException
     */
    public synchronized void send(final byte[] data) throws SocketException, IOException {
        initialise();
        // The whole array is sent as one datagram, so a 100-byte array becomes one 100-byte
        // packet.
        final DatagramPacket packet = new DatagramPacket(data, data.length, getRemoteAddress());
        getSocket().send(packet);
    }

    /**
     * Configures the so timeout on the socket according to the Wait instance
     * @param maxWait
     * @throws SocketException
     */
    private void configureTimeout(final Wait maxWait) throws SocketException {
        // A socket timeout of 0 means block with no limit, which matches a Wait that never
        // expires.
        if (maxWait.isForever()) {
            getSocket().setSoTimeout(0);

        } else {
            // The remaining time goes straight to the socket timeout, so a Wait with 250 left
            // gives setSoTimeout(250).
            int remaining = (int) maxWait.remaining();
            // A timeout of 0 would wait forever, so use the smallest
            // non-zero timeout instead
            if (remaining == 0) {
                remaining = 1;
            }
            getSocket().setSoTimeout(remaining);
        }
    }

    /**
     * Receive a message. We don't need to synchronise since the receive is
     * local to the calling thread and we synchronise on the receive udp packet.
     * @param formatter
     * @param maxWait
     * @return A message
     * @throws SocketException
     * @throws IOException
     * @throws GHException
     * @See {@link com.talnoro.a3.a3core.AbstractTransportContext#receive(MessageFormatter, Wait)
     */
    @Override
    public final A3Message receive(final MessageFormatter formatter, final Wait maxWait) throws SocketException,
            IOException, GHException {

        // Opens on first use, so a receive without an earlier open still creates the socket.
        initialise();

        byte[] data = null;
        Date now;
        SocketAddress sendingSocketAddress;

        DatagramPacket receivePacket = getReceivePacket();
        // Locking the shared packet keeps two threads from filling the same buffer at once;
        // everything read from it stays inside the lock, because the next receive overwrites it.
        synchronized (receivePacket) {

            configureTimeout(maxWait);

            try {
                getSocket().receive(receivePacket);
                now = GHDate.createDateTime();

            } catch (final SocketTimeoutException e) {
                // A timeout is not an error: null tells the caller that nothing arrived within
                // maxWait.
                return null;
            }

            int len = receivePacket.getLength();
            int offset = receivePacket.getOffset();

            // Copies only the received bytes at the packet's offset, so a 10-byte datagram gives a
            // 10-byte array and not the whole 65535-byte buffer.
            data = new byte[len];
            System.arraycopy(receivePacket.getData(), offset, data, 0, len);
            sendingSocketAddress = receivePacket.getSocketAddress();
        }

        // Ensure that there is a formatter to be used
        A3Message msg;
        MessageFormatter actionFormat = formatter;
        // With no formatter, the raw byte formatter decodes the bytes.
        if(actionFormat == null) {
            actionFormat = RawByteArrayMessageFormatter.INSTANCE;
        }
        msg = actionFormat.decompile(data);

        msg.setHeader(buildHeader(now, sendingSocketAddress));
        // createSpawnedContextFor in UdpServerContext reads this property to know where a reply
        // should go.
        msg.addProperty(REPLY_SOCKET_ADDRESS_PROPERTY, sendingSocketAddress);
        return msg;
    }

    /**
     * Synchronised in case we open in one thread and go to send in another
     * @throws SocketException
     * @throws UnknownHostException
     * @throws IOException
     */
    private synchronized void initialise() throws SocketException, UnknownHostException, IOException {
        // Both FAILED and INITIALIASED return at once, so a failed doInitialise is not retried;
        // later calls go on with whatever socket the subclass holds.
        if (this.initialised != InitState.UNINITIALISED) {
            return;
        }
        // Set before doInitialise so that, if it throws, the state is already FAILED and the
        // exception goes to the caller.
        this.initialised = InitState.FAILED;

        doInitialise();
        this.initialised = InitState.INITIALIASED;
    }

    /**
     * Builds a message header based on received data time and sender details
     * @param now
     * @param socket
     * @return the header message
     */
    private static Message buildHeader(final Date now, final SocketAddress socket) {
        // For an InetSocketAddress, getHostString gives the host name or literal address without a
        // reverse lookup.
        if (socket instanceof InetSocketAddress) {
            InetSocketAddress addr = (InetSocketAddress) socket;
            return buildHeader(now, addr.getHostString(), addr.getPort());

        } else {
            // Other address types have no host or port to report, so the host field names the
            // address class and the port is -1.
            return buildHeader(now, "Not known for: " + socket.getClass().getName(), -1);
        }
    }

    /**
     * Builds a message header based on received data time and sender details
     * @param now
     * @param srcHost
     * @param srcPort
     * @return the header message
     */
    public static Message buildHeader(final Date now, final String srcHost, final int srcPort){
        Message ret = new DefaultMessage();
        ret.add(new MessageField("rcvdTimestamp", now, NativeTypes.DATETIME.getType()));
        ret.add(new MessageField(HOST_FIELD, srcHost));
        ret.add(new MessageField(PORT_FIELD, srcPort));

        return ret;
    }

    /**
     * Does the actual initialisation of the state
     */
    protected abstract void doInitialise() throws SocketException, UnknownHostException, IOException;

    /**
     * @return A UDP socket
     */
    protected abstract DatagramSocket getSocket();

    /**
     * @return A socket address for use in send operations
     */
    protected abstract SocketAddress getRemoteAddress();

    /**
     * @return DatagramPacket to use during receive operations
     */
    protected abstract DatagramPacket getReceivePacket();

    /**
     * @return A packet with a buffer large enough for any datagram
     */
    protected DatagramPacket createReceivePacket() {
        // One fresh buffer, meant to be kept and reused by a subclass, as UdpServerContext does
        // during doInitialise.
        return new DatagramPacket(new byte[DATAGRAM_DATA_SIZE], DATAGRAM_DATA_SIZE);
    }
}
