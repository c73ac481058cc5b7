/*
 * An immutable record of one channel occurrence, built only through four factories, one for each
 * type. Each factory stamps the creation time in milliseconds. The accessors check the type: data
 * exists only for DATA and ERROR, and the message only for ERROR.
 */
package com.talnoro.a3.ipsocket.netty;

public class ChannelServicesEvent {

	private final Type type;
	private final byte[] data;
	private final String message;
	private final long timestamp;

	private ChannelServicesEvent(Type type, byte[] data, String message) {
		this.type = type;
		this.data = data;
		this.message = message;
		// Taken at construction rather than at delivery, so events that wait in a queue keep their
		// original time.
		this.timestamp = System.currentTimeMillis();
	}
	
	public static ChannelServicesEvent connection() {
		return new ChannelServicesEvent(Type.CONNECTION, null, null);
	}

	public static ChannelServicesEvent disconnection() {
		return new ChannelServicesEvent(Type.DISCONNECTION, null, null);
	}

	public static ChannelServicesEvent data(byte[] data) {
		return new ChannelServicesEvent(Type.DATA, data, null);
	}

	public static ChannelServicesEvent error(byte[] data, String message) {
		return new ChannelServicesEvent(Type.ERROR, data, message);
	}

	public Type getType() {
		return this.type;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Throws IllegalStateException for CONNECTION and DISCONNECTION. The stored array is returned
	 * as is, and it is null if the factory was given null.
	 */
	public byte[] getData() {
		switch(this.type) {
		case DATA:
		case ERROR:
			return this.data;
		default:
			throw new IllegalStateException(this.type +  " does not have data");
		}
	}
	
	public String getMessage() {
		switch(this.type) {
		case ERROR:
			return this.message;
		default:
			throw new IllegalStateException(this.type +  " does not have data");
		}
	}

	
	public enum Type {
		CONNECTION,
		DISCONNECTION,
		DATA,
		ERROR;
	}

}
