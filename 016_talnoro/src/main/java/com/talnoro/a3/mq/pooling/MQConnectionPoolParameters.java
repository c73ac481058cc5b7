package com.talnoro.a3.mq.pooling;

import java.util.concurrent.TimeUnit;

/**
 * Parameters for initializing a {@link MQConnectionPool}.
 * 
 * 
 */
public class MQConnectionPoolParameters {

    /**
     * The type used for configuring maintenance. The enclosing parameters for the pool must dictate whether maintenance is enabled.
     * 
     * 
     */
    public static class MaintenanceParameters {
        /**
         * Immediate values are defined as case where the period and expiry is 0.
         */
        public static final MaintenanceParameters IMMEDIATE = new MaintenanceParameters(0, 0, null);

        /**
         * Interpreted in unit; a value of 0 together with a zero expiry marks immediate
         * maintenance.
         */
        public final long period;

        public final long expiry;

        public final TimeUnit unit;

        MaintenanceParameters(long period, long expiry, TimeUnit unit) {
            this.period = period;
            this.expiry = expiry;
            this.unit = unit;
        }

        /**
         * Only an all-zero period and expiry count as immediate; the unit is ignored, so
         * IMMEDIATE's null unit is never read here.
         */
        public boolean isImmediate() {
            if (period == 0 && expiry == 0) {
                return true;
            }
            return false;
        }
    }

    public final int corePoolSize;
    public final MaintenanceParameters connectionMaintenance;
    public final boolean connectionMaintenanceEnabled;
    public final MaintenanceParameters queueMaintenance;
    public final boolean queueMaintenanceEnabled;
    public final boolean cacheQueues;

    /**
     * Maintenance parameters may be null; the enabled flags decide whether they are used.
     */
    MQConnectionPoolParameters(int corePoolSize, MaintenanceParameters connectionMaintenance, boolean connectionMaintenanceEnabled, MaintenanceParameters queueMaintenance, boolean queueMaintenanceEnabled, boolean cacheQueues) {
        this.corePoolSize = corePoolSize;
        this.connectionMaintenance = connectionMaintenance;
        this.connectionMaintenanceEnabled = connectionMaintenanceEnabled;
        this.queueMaintenance = queueMaintenance;
        this.queueMaintenanceEnabled = queueMaintenanceEnabled;
        this.cacheQueues = cacheQueues;
    }
}
