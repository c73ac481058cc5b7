/*
 * Collects pool settings through chained setters and turns them into MQConnectionPoolParameters,
 * or straight into a QueueCachingPool built with a given connection factory. Core pool size is
 * fixed at creation, and every other setting stays false or null until its setter is called. The
 * only derived value is connection maintenance: enabling it without giving a period and expiry
 * substitutes IMMEDIATE.
 */
package com.talnoro.a3.mq.pooling;

import com.talnoro.lang.ThrowingFactory;
import com.ibm.mq.MQException;

import java.util.concurrent.TimeUnit;

/**
 * Builds a {@link MQConnectionPool}.
 *
 */
public class MQConnectionPoolBuilder {

    private final int corePoolSize;
    private MQConnectionPoolParameters.MaintenanceParameters connectionMaintenance;
    private boolean connectionMaintenanceEnabled;
    private MQConnectionPoolParameters.MaintenanceParameters queueMaintenance;
    private boolean queueMaintenanceEnabled;
    private boolean cacheQueues;

    private MQConnectionPoolBuilder(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public static MQConnectionPoolBuilder create(int corePoolSize) {
        return new MQConnectionPoolBuilder(corePoolSize);
    }

    public MQConnectionPoolBuilder connectionMaintenance(long period, long expiry, TimeUnit timeUnit) {
        this.connectionMaintenance = new MQConnectionPoolParameters.MaintenanceParameters(period, expiry, timeUnit);
        return this;
    }

    public MQConnectionPoolBuilder connectionMaintenanceEnabled(boolean flag) {
        this.connectionMaintenanceEnabled = flag;
        return this;
    }

    public MQConnectionPoolBuilder queueMaintenance(long period, long expiry, TimeUnit timeUnit) {
        this.queueMaintenance = new MQConnectionPoolParameters.MaintenanceParameters(period, expiry, timeUnit);
        return this;
    }

    public MQConnectionPoolBuilder queueMaintenanceEnabled(boolean flag) {
        this.queueMaintenanceEnabled = flag;
        return this;
    }

    public MQConnectionPoolBuilder cacheQueues(boolean flag) {
        this.cacheQueues = flag;
        return this;
    }

    public MQConnectionPoolParameters buildParameters() {
        // Example: connectionMaintenanceEnabled(true) with no connectionMaintenance call yields
        // IMMEDIATE (period 0, expiry 0). Queue maintenance gets no such default, so enabling it
        // alone passes null.
        MQConnectionPoolParameters.MaintenanceParameters connMainteneanceParams = (connectionMaintenanceEnabled && connectionMaintenance == null) ? MQConnectionPoolParameters.MaintenanceParameters.IMMEDIATE : connectionMaintenance;
        return new MQConnectionPoolParameters(corePoolSize, connMainteneanceParams, connectionMaintenanceEnabled, queueMaintenance, queueMaintenanceEnabled, cacheQueues);
    }

    public MQConnectionPool buildPool(ThrowingFactory<Connection, MQException> connectionFactory) throws MQException {
        // Each call builds fresh parameters, so one builder can produce several pools; pool
        // construction may throw MQException.
        return new QueueCachingPool(connectionFactory, buildParameters());
    }
}
