/*
 * Holds the model queue names used by default for each kind of queue the MQ support creates. All
 * but diverted queue stubbing share the system default model queue.
 */
package com.talnoro.a3.mq;

public class DefaultModelQueueNames {

	/**
	 * Shared value behind four of the five public constants, so changing it changes all four at
	 * once.
	 */
	private static final String SYSTEM_DEFAULT_MODEL_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";
	
	/**
	 * The default model queue for recording.
	 */
	public static final String OPERATION_RECORDING = SYSTEM_DEFAULT_MODEL_QUEUE;
	
	/**
	 * The default model queue for recording transport.
	 */
	public static final String TRANSPORT_RECORDING = SYSTEM_DEFAULT_MODEL_QUEUE;
	
	/**
	 * The default model queue for stub queue stubbing.
	 */
	public static final String STUB_QUEUE_STUBBING = SYSTEM_DEFAULT_MODEL_QUEUE;
	
	/**
	 * The default model queue for diverted queue stubbing.
	 */
	public static final String DIVERTED_QUEUE_STUBBING = "SYSTEM.DURABLE.MODEL.QUEUE";
	
	/**
	 * The default model queue for operation messaging.
	 */
	public static final String OPERATION_MESSAGING = SYSTEM_DEFAULT_MODEL_QUEUE;
	
	private DefaultModelQueueNames() {
		//prevent instantiation
	}
}
