/*
 * Wraps one Netty channel so several users can share it under one monitor. write blocks until the
 * flush completes, and close flushes before closing, after which writes throw.
 */
package com.talnoro.a3.ipsocket.netty;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class SharedChannel {
	final private Channel channel;
	private boolean closed;

	SharedChannel(Channel channel) {
		this.channel = channel;
	}

	synchronized public void write(byte[] data) {
		if( closed ) {
			throw new IllegalStateException( "Attempt to write to channel after it's been closed" );
		}

		try {
			ChannelFuture f = channel.writeAndFlush( Unpooled.wrappedBuffer( data ) );
			f.sync();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Closing waits for an empty flush, so writes issued earlier are flushed first.
	 */
	synchronized public void close() {
		channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				channel.close();
			}

		});
		closed = true;
	}

}
