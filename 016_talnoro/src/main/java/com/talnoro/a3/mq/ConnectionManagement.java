/*
 * Maps each connection management choice to a preconfigured MQConnectionPoolBuilder. buildPool
 * hands the caller's connection factory to that builder to create an MQConnectionPool, so the
 * pool's size, queue caching and maintenance come from the chosen constant.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.mq.pooling.Connection;
import com.talnoro.a3.mq.pooling.MQConnectionPool;
import com.talnoro.a3.mq.pooling.MQConnectionPoolBuilder;
import com.talnoro.lang.ThrowingFactory;
import com.ibm.mq.MQException;

import java.util.concurrent.TimeUnit;

/**
 * The type of connection management (pool configuration).
 */
public enum ConnectionManagement {
	/**
	 * Pool of size 2 with no queue caching; connection maintenance is enabled, but no timings are
	 * set here.
	 */
	MINIMIZE_RESOURCES(MQConnectionPoolBuilder.create(2).cacheQueues(false).connectionMaintenanceEnabled(true)),
	BLANANCED(MQConnectionPoolBuilder.create(10).cacheQueues(true).connectionMaintenanceEnabled(true).connectionMaintenance(30, 15, TimeUnit.SECONDS).queueMaintenanceEnabled(true).queueMaintenance(10, 5, TimeUnit.SECONDS)),
	/**
	 * Same size and caching as BLANANCED, but its maintenance timings are given in minutes rather
	 * than seconds.
	 */
	MAXIMIZE_PERFORMANCE(MQConnectionPoolBuilder.create(10).cacheQueues(true).connectionMaintenanceEnabled(true).connectionMaintenance(10, 5, TimeUnit.MINUTES).queueMaintenanceEnabled(true).queueMaintenance(4, 2, TimeUnit.MINUTES));
	
	/**
	 * One builder per constant, reused by every buildPool call on that constant.
	 */
	private final MQConnectionPoolBuilder builder;

	ConnectionManagement(MQConnectionPoolBuilder builder) {
		this.builder = builder;
	}
	
	public MQConnectionPool buildPool(ThrowingFactory<Connection, MQException> connectionFactory) throws MQException {
		return builder.buildPool(connectionFactory);
	}
}
