/*
 * Netty inbound handler that feeds received bytes to a Packetiser and turns its output and channel
 * lifecycle into TcpDispatcher calls. Activation calls onConnect and each complete packet calls
 * onData. Input shutdown signals end of stream to the packetiser, and deactivation calls
 * onDisconnect.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.a3.packetiser.PacketiserListener;
import com.talnoro.tcpip.nls.GHMessages;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.socket.ChannelInputShutdownEvent;
import io.netty.util.ReferenceCountUtil;

import java.text.MessageFormat;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Network message handler that takes network data and dispatches to the 
 * supplied TcpDispatcher on a Packet-by-Packet basis
 */
public class TcpEventHandler extends ChannelInboundHandlerAdapter implements PacketiserListener {

    private final Packetiser packetiser;
    private final TcpDispatcher dispatcher;
    
    TcpEventHandler(Packetiser packetiser, TcpDispatcher dispatcher) {
        this.packetiser = packetiser;
        this.dispatcher = dispatcher;
        packetiser.addPacketiserListener(this);
    }
    
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        dispatcher.onDisconnect();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        dispatcher.onConnect(ctx.channel());
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object message) throws Exception {
        try {
            ByteBuf buf = (ByteBuf) message;
            // Heap buffers are passed without copying, starting at arrayOffset plus readerIndex;
            // for example, arrayOffset 16 and readerIndex 4 start at index 20. Direct buffers are
            // copied into a new array first.
            if( buf.hasArray() ) {
                packetiser.processBytes( buf.array(), buf.arrayOffset() + buf.readerIndex(), buf.readableBytes(), false );
            } else {
                byte[] bBuf = new byte[buf.readableBytes()];
                buf.readBytes(bBuf);
                packetiser.processBytes( bBuf, false );
            }
        }
        finally {
            // The message is consumed here and not passed further down the pipeline, so it is
            // released even if processing throws.
            ReferenceCountUtil.release(message);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // SSL failures are reported with the acceptor SSL error message
        if( cause instanceof SSLException ) {
            // SSL failures go through this handler's own onInvalidData with the acceptor SSL
            // message; other exceptions pass the raw localized message. Neither is propagated
            // further.
            onInvalidData(MessageFormat.format(GHMessages.IPTransportWorker_acceptorSSLError,cause.getLocalizedMessage()), new byte[0] );
        }
        else {
            // Netty has thrown the exception
            dispatcher.onInvalidData(cause.getLocalizedMessage(), new byte[0]);
        }
    }


    @Override
    public void onCompleteMessage(byte[] message, boolean readBoundaryBroken) {
        dispatcher.onData(message);
    }

    @Override
    public void onInvalidData(String error, byte[] bufferContents) {
        dispatcher.onInvalidData(error, bufferContents);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // An empty call flagged as end of stream tells the packetiser that no more input will
        // arrive; other user events are dropped here.
        if( evt == ChannelInputShutdownEvent.INSTANCE ) {
            packetiser.processBytes(ArrayUtils.EMPTY_BYTE_ARRAY, 0, true);
        }
    }

}
