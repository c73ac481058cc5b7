/*
 * Wraps one Netty channel in a reference-counted resource. Its manager creates a SharedChannel
 * over that same channel and destroys it by closing it.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.lang.ReferenceCountedResource;

import io.netty.channel.Channel;

public class ReferenceCountedChannel {
	
	public static ReferenceCountedResource<SharedChannel> create(final Channel channel) {
		return ReferenceCountedResource.createFor(new ReferenceCountedResource.ResourceManager<SharedChannel>() {

			@Override
			public SharedChannel create() {
				return new SharedChannel(channel);
			}

			@Override
			public void destroy(SharedChannel instance) {
				instance.close();
			}
		});
	}

}
