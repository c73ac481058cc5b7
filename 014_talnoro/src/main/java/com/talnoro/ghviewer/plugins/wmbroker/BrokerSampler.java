/*
 * Takes one snapshot of broker statistics each time it runs as a timer task and hands it to the
 * datasource. A run creates one data object, adds one "b" row for the broker, and then adds one
 * row per configured event type ("et"), client ("c") and client group ("cg"). Each row comes from
 * a separate stats call on the datasource's connection. The whole object then goes to onData. Any
 * exception in these steps drops the whole sample: nothing reaches onData, the error is logged and
 * a HIGH alert is raised.
 */
package com.talnoro.ghviewer.plugins.wmbroker;

import com.talnoro.a3.wmbroker.WMBrokerConstants;
import com.talnoro.ghviewer.api.AlertLevelEnum;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceData;
import com.talnoro.ghviewer.api.ISubsourceRow;
import com.talnoro.utils.throwable.GHException;

import java.util.Date;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Matcher;

public class BrokerSampler extends TimerTask {

    /**
     * Supplies the connection, the configured names, the URL, the logger, the data factory and the
     * onData and onAlert callbacks; the sampler keeps no other state between runs.
     */
    private final BrokerDatasource datasource;

    public BrokerSampler(final BrokerDatasource datasource) {
        this.datasource = datasource;
    }

    @Override
    public void run() {
        try {

            // The time is taken before any stats call, so it marks the start of the run, not the
            // moment each statistic was read.
            final IDatasourceData data = datasource.getDatasourceDataFactory().createDatasourceData(new Date());
            //add broker row
            loadBrokerCounters(data);

            //add event type rows
            loadEventTypeCounters(data);

            //add client rows
            loadClientCounters(data);

            //add client group rows
            loadClientGroupCounters(data);

            //hand the sample to the datasource
            datasource.onData(data);

        } catch (GHException ex) {
            // A GHException from any loader is reported as a run error, and its message goes into
            // the HIGH alert.
            datasource.getLOG().log(Level.SEVERE, "Error running Broker sampler", ex);
            datasource.onAlert(AlertLevelEnum.HIGH, "Error running Broker sampler: " + ex.getMessage());
        } catch (DatasourceSchemaException ex) {
            // The loaders also declare DatasourceSchemaException, and it is logged as a save
            // error.
            datasource.getLOG().log(Level.SEVERE, "Error saving Broker sample", ex);
            datasource.onAlert(AlertLevelEnum.HIGH, "Error saving Broker sampler: " + ex.getMessage());
        } catch (Throwable ex) {
            datasource.getLOG().log(Level.SEVERE, "Error saving Broker sample", ex);
            datasource.onAlert(AlertLevelEnum.HIGH, "Error running Broker sampler: " + ex.getMessage());
        }
    }

    private void loadBrokerCounters(final IDatasourceData data) throws GHException, DatasourceSchemaException {
        //get stats
        final Map<String, Object> statsMap = datasource.getConnection().getBrokerStats();
        final String brokerName = datasource.getBroker();
        // The raw map is logged only at FINEST.
        datasource.getLOG().log(Level.FINEST, statsMap.toString());

        // eventLogLength is the only broker statistic checked for null, and it is stored as 0 when
        // absent.
        long eventLogLength = 0;
        if (statsMap.get("eventLogLength") != null) { //$NON-NLS-1$
            eventLogLength = (Long) statsMap.get("eventLogLength"); //$NON-NLS-1$
        }
        
        // Every other count is cast to Integer and unboxed directly. A missing entry throws
        // NullPointerException, and one of another type throws ClassCastException; either ends
        // this run in the Throwable handler.
        final int numClients = (Integer) statsMap.get("numClients"); //$NON-NLS-1$
        final int numEventTypes = (Integer) statsMap.get("numEventTypes"); //$NON-NLS-1$
        final int numEventsPublished = (Integer) statsMap.get("numEventsPublished"); //$NON-NLS-1$
        final int numEventsDelivered = (Integer) statsMap.get("numEventsDelivered"); //$NON-NLS-1$
        final int numTracesPublished = (Integer) statsMap.get("numTracesPublished"); //$NON-NLS-1$
        final int numEventsQueued = (Integer) statsMap.get("numEventsQueued"); //$NON-NLS-1$
        final int retryQueueMaxPublishes = (Integer) statsMap.get("retryQueueMaxPublishes"); //$NON-NLS-1$
        final int retryQueueMaxEvents = (Integer) statsMap.get("retryQueueMaxEvents"); //$NON-NLS-1$
        final int retryQueueNextOpSequenceNum = (Integer) statsMap.get("retryQueueNextOpSequenceNum"); //$NON-NLS-1$
        final int retryQueueNumberOfAttempts = (Integer) statsMap.get("retryQueueNumberOfAttempts"); //$NON-NLS-1$
        final int retryQueueReservedTotalPublishes = (Integer) statsMap.get("retryQueueReservedTotalPublishes"); //$NON-NLS-1$
        final int retryQueueReservedGuaranteedPublishes = (Integer) statsMap.get("retryQueueReservedGuaranteedPublishes"); //$NON-NLS-1$
        final int retryQueueReservedVolatilePublishes = (Integer) statsMap.get("retryQueueReservedVolatilePublishes"); //$NON-NLS-1$
        final int retryQueueReservedGuaranteedEvents = (Integer) statsMap.get("retryQueueReservedGuaranteedEvents"); //$NON-NLS-1$
        final int retryQueueReservedVolatileEvents = (Integer) statsMap.get("retryQueueReservedVolatileEvents"); //$NON-NLS-1$
        final int retryQueueCurrentPublishes = (Integer) statsMap.get("retryQueueCurrentPublishes"); //$NON-NLS-1$
        final int retryQueueCurrentEvents = (Integer) statsMap.get("retryQueueCurrentEvents"); //$NON-NLS-1$
        final int traceNumEventsQueued = (Integer) statsMap.get("traceNumEventsQueued"); //$NON-NLS-1$
        // Date entries are only cast, not unboxed, so an absent one becomes null here instead of
        // failing.
        final Date traceLastEventEnqueueTime = (Date) statsMap.get("traceLastEventEnqueueTime"); //$NON-NLS-1$
        // Trace queue length, byte size and highest length are unboxed from Long, so these casts
        // must match that type.
        final long traceQueueLength = (Long) statsMap.get("traceQueueLength"); //$NON-NLS-1$
        final long traceQueueByteSize = (Long) statsMap.get("traceQueueByteSize"); //$NON-NLS-1$
        final long traceQueueHighestLength = (Long) statsMap.get("traceQueueHighestLength"); //$NON-NLS-1$
        final Date traceQueueHighestLengthTime = (Date) statsMap.get("traceQueueHighestLengthTime"); //$NON-NLS-1$

        // The broker row is created before the URL check, so it is added even when host and port
        // cannot be extracted.
        final ISubsourceRow serverRow = data.createSubsourceRow("b"); //$NON-NLS-1$
        //extract host and port
        final Matcher m = WMBrokerConstants.HOST_PORT.matcher(datasource.getURL());
        // Host and port are added only when the whole URL matches HOST_PORT; group 1 is stored as
        // the host and group 2 is parsed into a long port.
        if (m.matches()) {
            serverRow.addValue("host", m.group(1)); //$NON-NLS-1$
            serverRow.addValue("port", Long.parseLong(m.group(2))); //$NON-NLS-1$
        }
        // Column names differ from the statistic names: numEventsPublished is stored as
        // num_published, retryQueueMaxPublishes as max_publishes, and the trace queue values fill
        // num_events_queued and the queue_* columns.
        serverRow.addValue("broker", brokerName); //$NON-NLS-1$
        serverRow.addValue("clients", numClients); //$NON-NLS-1$
        serverRow.addValue("event_types", numEventTypes); //$NON-NLS-1$
        serverRow.addValue("num_published", numEventsPublished); //$NON-NLS-1$
        serverRow.addValue("num_delivered", numEventsDelivered); //$NON-NLS-1$
        serverRow.addValue("num_trace_published", numTracesPublished); //$NON-NLS-1$
        serverRow.addValue("num_queued", numEventsQueued); //$NON-NLS-1$
        serverRow.addValue("max_publishes", retryQueueMaxPublishes); //$NON-NLS-1$
        serverRow.addValue("max_events", retryQueueMaxEvents); //$NON-NLS-1$
        serverRow.addValue("next_sequence", retryQueueNextOpSequenceNum); //$NON-NLS-1$
        serverRow.addValue("retry_attempts", retryQueueNumberOfAttempts); //$NON-NLS-1$
        serverRow.addValue("event_log_length", eventLogLength); //$NON-NLS-1$
        serverRow.addValue("reserved_publishes", retryQueueReservedTotalPublishes); //$NON-NLS-1$
        serverRow.addValue("guaranteed_publishes", retryQueueReservedGuaranteedPublishes); //$NON-NLS-1$
        serverRow.addValue("volatile_publishes", retryQueueReservedVolatilePublishes); //$NON-NLS-1$
        serverRow.addValue("guaranteed_events", retryQueueReservedGuaranteedEvents); //$NON-NLS-1$
        serverRow.addValue("volatile_events", retryQueueReservedVolatileEvents); //$NON-NLS-1$
        serverRow.addValue("current_publishes", retryQueueCurrentPublishes); //$NON-NLS-1$
        serverRow.addValue("current_events", retryQueueCurrentEvents); //$NON-NLS-1$
        serverRow.addValue("num_events_queued", traceNumEventsQueued); //$NON-NLS-1$
        serverRow.addValue("last_enqueue_time", traceLastEventEnqueueTime); //$NON-NLS-1$
        serverRow.addValue("queue_length", traceQueueLength); //$NON-NLS-1$
        serverRow.addValue("queue_size", traceQueueByteSize); //$NON-NLS-1$
        serverRow.addValue("queue_highest_length", traceQueueHighestLength); //$NON-NLS-1$
        serverRow.addValue("queue_highest_length_time", traceQueueHighestLengthTime); //$NON-NLS-1$
    }

    private void loadEventTypeCounters(final IDatasourceData data) throws GHException, DatasourceSchemaException {
        // A null list skips event types entirely. Each name costs one getEventTypeStats call, so
        // three configured event types mean three calls per run.
        if (datasource.getEventTypes() != null) {
            for (final String eventty : datasource.getEventTypes()) {
                //get stats
                final Map<String, Object> statsMap = datasource.getConnection().getEventTypeStats(eventty);
                datasource.getLOG().log(Level.FINEST, statsMap.toString());

                final int numEventsPublished = (Integer) statsMap.get("numEventsPublished"); //$NON-NLS-1$
                final int numEventsDelivered = (Integer) statsMap.get("numEventsDelivered"); //$NON-NLS-1$
                final Date lastEventPublishTime = (Date) statsMap.get("lastEventPublishTime"); //$NON-NLS-1$
                final Date lastEventDeliveryTime = (Date) statsMap.get("lastEventDeliveryTime"); //$NON-NLS-1$
                final int numClientSubscriptions = (Integer) statsMap.get("numClientSubscriptions"); //$NON-NLS-1$
                final int numForwardsReceived = (Integer) statsMap.get("numForwardsReceived"); //$NON-NLS-1$
                final Date lastForwardReceivedTime = (Date) statsMap.get("lastForwardReceivedTime"); //$NON-NLS-1$
                final int numGroupsCanPublish = (Integer) statsMap.get("numGroupsCanPublish"); //$NON-NLS-1$
                final int numGroupsCanSubscribe = (Integer) statsMap.get("numGroupsCanSubscribe"); //$NON-NLS-1$

                // Each event type gets its own "et" row keyed by its name in the event_type
                // column, the column that browser leaves filter on.
                final ISubsourceRow serverRow = data.createSubsourceRow("et"); //$NON-NLS-1$
                serverRow.addValue("event_type", eventty); //$NON-NLS-1$
                serverRow.addValue("num_published", numEventsPublished); //$NON-NLS-1$
                serverRow.addValue("num_delivered", numEventsDelivered); //$NON-NLS-1$
                serverRow.addValue("last_published", lastEventPublishTime); //$NON-NLS-1$
                serverRow.addValue("last_delivered", lastEventDeliveryTime); //$NON-NLS-1$
                serverRow.addValue("num_subscriptions", numClientSubscriptions); //$NON-NLS-1$
                serverRow.addValue("num_forwards", numForwardsReceived); //$NON-NLS-1$
                serverRow.addValue("last_forward", lastForwardReceivedTime); //$NON-NLS-1$
                serverRow.addValue("publish_groups", numGroupsCanPublish); //$NON-NLS-1$
                serverRow.addValue("subscribe_groups", numGroupsCanSubscribe); //$NON-NLS-1$
            }
        }
    }

    private void loadClientCounters(final IDatasourceData data) throws GHException, DatasourceSchemaException {
        // Same pattern as event types, but stats are fetched by client id, and each row also
        // carries queue counts with Long queue lengths and byte sizes.
        if (datasource.getClients() != null) {
            for (final String client : datasource.getClients()) {
                //get stats
                final Map<String, Object> statsMap = datasource.getConnection().getClientStatsById(client);
                datasource.getLOG().log(Level.FINEST, statsMap.toString());

                final int numEventsPublished = (Integer) statsMap.get("numEventsPublished"); //$NON-NLS-1$
                final int numEventsDelivered = (Integer) statsMap.get("numEventsDelivered"); //$NON-NLS-1$
                final int numEventsQueued = (Integer) statsMap.get("numEventsQueued"); //$NON-NLS-1$
                final int numEventsRetrieved = (Integer) statsMap.get("numEventsRetrieved"); //$NON-NLS-1$
                final int numEventsUnacked = (Integer) statsMap.get("numEventsUnacked"); //$NON-NLS-1$
                final Date lastEventPublishTime = (Date) statsMap.get("lastEventPublishTime"); //$NON-NLS-1$
                final Date lastEventDeliveryTime = (Date) statsMap.get("lastEventDeliveryTime"); //$NON-NLS-1$
                final Date lastEventQueueTime = (Date) statsMap.get("lastEventQueueTime"); //$NON-NLS-1$
                final Date lastEventRetrieveTime = (Date) statsMap.get("lastEventRetrieveTime"); //$NON-NLS-1$
                // These three are unboxed from Long, so an absent or differently typed value ends
                // the run.
                final long queueLength = (Long) statsMap.get("queueLength"); //$NON-NLS-1$
                final long queueByteSize = (Long) statsMap.get("queueByteSize"); //$NON-NLS-1$
                final long queueHighestLength = (Long) statsMap.get("queueHighestLength"); //$NON-NLS-1$
                final Date queueHighestLengthTime = (Date) statsMap.get("queueHighestLengthTime"); //$NON-NLS-1$

                // The client column holds the id passed to getClientStatsById. The highest queue
                // length is stored here as high_queue_length, unlike queue_highest_length in the
                // broker row.
                final ISubsourceRow serverRow = data.createSubsourceRow("c"); //$NON-NLS-1$
                serverRow.addValue("client", client); //$NON-NLS-1$
                serverRow.addValue("num_published", numEventsPublished); //$NON-NLS-1$
                serverRow.addValue("num_delivered", numEventsDelivered); //$NON-NLS-1$
                serverRow.addValue("num_queued", numEventsQueued); //$NON-NLS-1$
                serverRow.addValue("num_retrieved", numEventsRetrieved); //$NON-NLS-1$
                serverRow.addValue("num_unacked", numEventsUnacked); //$NON-NLS-1$
                serverRow.addValue("last_published", lastEventPublishTime); //$NON-NLS-1$
                serverRow.addValue("last_delivered", lastEventDeliveryTime); //$NON-NLS-1$
                serverRow.addValue("last_queued", lastEventQueueTime); //$NON-NLS-1$
                serverRow.addValue("last_retrieved", lastEventRetrieveTime); //$NON-NLS-1$
                serverRow.addValue("queue_length", queueLength); //$NON-NLS-1$
                serverRow.addValue("queue_size", queueByteSize); //$NON-NLS-1$
                serverRow.addValue("high_queue_length", queueHighestLength); //$NON-NLS-1$
                serverRow.addValue("high_queue_length_time", queueHighestLengthTime); //$NON-NLS-1$
            }
        }
    }

    private void loadClientGroupCounters(final IDatasourceData data) throws GHException, DatasourceSchemaException {
        // Client groups carry only publish and delivery counts and times; a null list adds no "cg"
        // rows.
        if (datasource.getClientGroups() != null) {
            for (final String clientGroup : datasource.getClientGroups()) {
                //get stats
                final Map<String, Object> statsMap = datasource.getConnection().getClientGroupStats(clientGroup);
                datasource.getLOG().log(Level.FINEST, statsMap.toString());

                final int numEventsPublished = (Integer) statsMap.get("numEventsPublished"); //$NON-NLS-1$
                final int numEventsDelivered = (Integer) statsMap.get("numEventsDelivered"); //$NON-NLS-1$
                final Date lastEventPublishTime = (Date) statsMap.get("lastEventPublishTime"); //$NON-NLS-1$
                final Date lastEventDeliveryTime = (Date) statsMap.get("lastEventDeliveryTime"); //$NON-NLS-1$

                // Rows of all four kinds share one data object, so a failure here also discards
                // the broker, event type and client rows already added in this run.
                final ISubsourceRow serverRow = data.createSubsourceRow("cg"); //$NON-NLS-1$
                serverRow.addValue("client_group", clientGroup); //$NON-NLS-1$
                serverRow.addValue("num_published", numEventsPublished); //$NON-NLS-1$
                serverRow.addValue("num_delivered", numEventsDelivered); //$NON-NLS-1$
                serverRow.addValue("last_published", lastEventPublishTime); //$NON-NLS-1$
                serverRow.addValue("last_delivered", lastEventDeliveryTime); //$NON-NLS-1$
            }
        }
    }
}
