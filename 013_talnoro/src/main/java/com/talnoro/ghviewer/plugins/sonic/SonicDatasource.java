/*
 * Connects the Sonic agent to the viewer's datasource framework by keeping a Config, describing
 * the offered data as a schema, and running a SonicDataCollector. prepareDatasource stores the
 * Config, and createSchema builds the agent root with broker, queue and connections sub-sources
 * and their counters. startupDatasource builds the collector from this datasource and the stored
 * Config, then starts it, and shutdownDatasource stops it. startupDatasource reads m_config, so
 * unless prepareDatasource ran first the collector receives null.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.DatasourceException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.IDatasourceSchemaFactory;
import com.talnoro.ghviewer.plugins.sonic.collector.SonicCollectorException;
import com.talnoro.ghviewer.plugins.sonic.collector.SonicDataCollector;

import java.util.logging.Level;

public class SonicDatasource extends AbstractDatasource
{
	/**
	 * Assigned only when the SonicDataCollector constructor returns in startupDatasource. It stays
	 * null before that and after a failed first startup, which is why shutdownDatasource checks
	 * it.
	 */
	private SonicDataCollector m_sonicCollector;
	/**
	 * Set only by prepareDatasource and read only by startupDatasource.
	 */
	private Config m_config;

	/**
	 * This method only stores the Config. Nothing is checked here, so configuration problems first
	 * surface as a ConfigException from the collector constructor in startupDatasource.
	 */
	@Override
	public void prepareDatasource(Config p_config) throws ConfigException
	{
		m_config = p_config;
	}

	/**
	 * Builds a new schema on each call from the framework's factory. The agent is the root source,
	 * and the three other source IDs are added as sub-sources. Then one helper per source
	 * registers its counters against that source's ID.
	 */
	@Override
	public IDatasourceSchema createSchema() throws ConfigException
	{
		try
		{
			final IDatasourceSchemaFactory factory = getDatasourceSchemaFactory();
			final IDatasourceSchema schema = factory.createDatasourceSchema(SonicCounterNames.SS_AGENT,
					SonicCounterNames.SS_AGENT_FRIENDLY, SonicCounterNames.SS_AGENT_DESC);

			schema.addSubSource(SonicCounterNames.SS_BROKER, SonicCounterNames.SS_BROKER_FRIENDLY,
					SonicCounterNames.SS_BROKER_DESC);
			schema.addSubSource(SonicCounterNames.SS_QUEUE, SonicCounterNames.SS_QUEUE_FRIENDLY,
					SonicCounterNames.SS_QUEUE_DESC);
			schema.addSubSource(SonicCounterNames.SS_CONNS, SonicCounterNames.SS_CONNS_FRIENDLY,
					SonicCounterNames.SS_CONNS_DESC);

			// Add counters to each source
			X_addAgentCounters(schema);
			X_addBrokerCounters(schema);
			X_addQueueCounters(schema);
			X_addConnectionCounters(schema);

			return schema;
		}
		catch (DatasourceSchemaException e)
		{
			// A DatasourceSchemaException from the factory or from any add call is logged at
			// SEVERE with its stack trace. It is then rethrown as ConfigException, the only
			// checked exception this method declares. Callers therefore see a schema failure as a
			// configuration failure, and no partial schema is returned.
			final String msg = "Failed to create sonicDatasource schema";
			getLOG().log(Level.SEVERE, msg, e);
			throw new ConfigException(msg, e);
		}
	}

	/**
	 * Registers the agent's two MRV counters, domain and container, with trailing arguments 4,
	 * 256, 5. The six metric counters follow with 0, -1, 10. Only the two memory counters pass a
	 * Unit, through the overload with one more argument.
	 */
	private void X_addAgentCounters(final IDatasourceSchema p_schema) throws DatasourceSchemaException
	{
		final String id = SonicCounterNames.SS_AGENT;
		p_schema.addCounter(id, SonicCounterNames.AGENT_MRV_DOMAIN, SonicCounterNames.AGENT_MRV_DOMAIN_FRIENDLY,
				SonicCounterNames.AGENT_MRV_DOMAIN_DESC, 4, 256, 5);
		p_schema
				.addCounter(id, SonicCounterNames.AGENT_MRV_CONTAINER, SonicCounterNames.AGENT_MRV_CONTAINER_FRIENDLY,
						SonicCounterNames.AGENT_MRV_CONTAINER_DESC, 4, 256, 5);
		p_schema.addCounter(id, SonicCounterNames.AGENT_POOLWAITS, SonicCounterNames.AGENT_POOLWAITS_FRIENDLY,
				SonicCounterNames.AGENT_POOLWAITS_DESC, 0, -1, 10);
		p_schema.addCounter(id, SonicCounterNames.AGENT_MAXPOOLSIZE, SonicCounterNames.AGENT_MAXPOOLSIZE_FRIENDLY,
				SonicCounterNames.AGENT_MAXPOOLSIZE_DESC, 0, -1, 10);
		p_schema.addCounter(id, SonicCounterNames.AGENT_POOLSIZE, SonicCounterNames.AGENT_POOLSIZE_FRIENDLY,
				SonicCounterNames.AGENT_POOLSIZE_DESC, 0, -1, 10);
		p_schema.addCounter(id, SonicCounterNames.AGENT_TOTALTHREADS, SonicCounterNames.AGENT_TOTALTHREADS_FRIENDLY,
				SonicCounterNames.AGENT_TOTALTHREADS_DESC, 0, -1, 10);
		p_schema.addCounter(id, SonicCounterNames.AGENT_MAXMEMUSAGE, SonicCounterNames.AGENT_MAXMEMUSAGE_FRIENDLY,
				SonicCounterNames.AGENT_MAXMEMUSAGE_DESC, 0, -1, 10, SonicCounterNames.AGENT_MAXMEMUSAGE_UNIT);
		p_schema.addCounter(id, SonicCounterNames.AGENT_MEMUSAGE, SonicCounterNames.AGENT_MEMUSAGE_FRIENDLY,
				SonicCounterNames.AGENT_MEMUSAGE_DESC, 0, -1, 10, SonicCounterNames.AGENT_MEMUSAGE_UNIT);
	}

	/**
	 * Registers one MRV counter, the broker name, with 4, 256, 5. The seven metric counters follow
	 * with 0, -1, 10, all with a Unit except the connections count.
	 */
	private void X_addBrokerCounters(final IDatasourceSchema p_schema) throws DatasourceSchemaException
	{
		final String id = SonicCounterNames.SS_BROKER;
		p_schema.addCounter(id, SonicCounterNames.BROKER_MRV_BROKER, SonicCounterNames.BROKER_MRV_BROKER_FRIENDLY,
				SonicCounterNames.BROKER_MRV_BROKER_DESC, 4, 256, 5);

		p_schema.addCounter(id, SonicCounterNames.BROKER_APP_MSG_RECEIVED,
				SonicCounterNames.BROKER_APP_MSG_RECEIVED_FRIENDLY, SonicCounterNames.BROKER_APP_MSG_RECEIVED_DESC, 0,
				-1, 10, SonicCounterNames.BROKER_APP_MSG_RECEIVED_UNIT);
		p_schema.addCounter(id, SonicCounterNames.BROKER_APP_MSG_DELIVERED,
				SonicCounterNames.BROKER_APP_MSG_DELIVERED_FRIENDLY, SonicCounterNames.BROKER_APP_MSG_DELIVERED_DESC,
				0, -1, 10, SonicCounterNames.BROKER_APP_MSG_DELIVERED_UNIT);

		p_schema.addCounter(id, SonicCounterNames.BROKER_BYTES_RECEIVED,
				SonicCounterNames.BROKER_BYTES_RECEIVED_FRIENDLY, SonicCounterNames.BROKER_BYTES_RECEIVED_DESC, 0, -1,
				10, SonicCounterNames.BROKER_BYTES_RECEIVED_UNIT);
		p_schema.addCounter(id, SonicCounterNames.BROKER_BYTES_DELIVERED,
				SonicCounterNames.BROKER_BYTES_DELIVERED_FRIENDLY, SonicCounterNames.BROKER_BYTES_DELIVERED_DESC, 0,
				-1, 10, SonicCounterNames.BROKER_BYTES_DELIVERED_UNIT);

		p_schema.addCounter(id, SonicCounterNames.BROKER_CONNS_COUNT, SonicCounterNames.BROKER_CONNS_COUNT_FRIENDLY,
				SonicCounterNames.BROKER_CONNS_COUNT_DESC, 0, -1, 10);
		p_schema.addCounter(id, SonicCounterNames.BROKER_CONNS_REJECTED,
				SonicCounterNames.BROKER_CONNS_REJECTED_FRIENDLY, SonicCounterNames.BROKER_CONNS_REJECTED_DESC, 0, -1,
				10, SonicCounterNames.BROKER_CONNS_REJECTED_UNIT);

		p_schema.addCounter(id, SonicCounterNames.BROKER_TOPIC_SIZE, SonicCounterNames.BROKER_TOPIC_SIZE_FRIENDLY,
				SonicCounterNames.BROKER_TOPIC_SIZE_DESC, 0, -1, 10, SonicCounterNames.BROKER_TOPIC_SIZE_UNIT);
	}

	/**
	 * Registers two MRV counters, broker and queue name, then five queue metrics, each with its
	 * Unit.
	 */
	private void X_addQueueCounters(final IDatasourceSchema p_schema) throws DatasourceSchemaException
	{
		final String id = SonicCounterNames.SS_QUEUE;
		p_schema.addCounter(id, SonicCounterNames.QUEUE_MRV_BROKER, SonicCounterNames.QUEUE_MRV_BROKER_FRIENDLY,
				SonicCounterNames.QUEUE_MRV_BROKER_DESC, 4, 256, 5);
		p_schema.addCounter(id, SonicCounterNames.QUEUE_MRV_QUEUE, SonicCounterNames.QUEUE_MRV_QUEUE_FRIENDLY,
				SonicCounterNames.QUEUE_MRV_QUEUE_DESC, 4, 256, 5);

		p_schema.addCounter(id, SonicCounterNames.QUEUE_DELIVERED, SonicCounterNames.QUEUE_DELIVERED_FRIENDLY,
				SonicCounterNames.QUEUE_DELIVERED_DESC, 0, -1, 10, SonicCounterNames.QUEUE_DELIVERED_UNIT);
		p_schema.addCounter(id, SonicCounterNames.QUEUE_RECEIVED, SonicCounterNames.QUEUE_RECEIVED_FRIENDLY,
				SonicCounterNames.QUEUE_RECEIVED_DESC, 0, -1, 10, SonicCounterNames.QUEUE_RECEIVED_UNIT);

		p_schema.addCounter(id, SonicCounterNames.QUEUE_MAX_DEPTH, SonicCounterNames.QUEUE_MAX_DEPTH_FRIENDLY,
				SonicCounterNames.QUEUE_MAX_DEPTH_DESC, 0, -1, 10, SonicCounterNames.QUEUE_MAX_DEPTH_UNIT);

		p_schema.addCounter(id, SonicCounterNames.QUEUE_MSG_COUNT, SonicCounterNames.QUEUE_MSG_COUNT_FRIENDLY,
				SonicCounterNames.QUEUE_MSG_COUNT_DESC, 0, -1, 10, SonicCounterNames.QUEUE_MSG_COUNT_UNIT);
		p_schema.addCounter(id, SonicCounterNames.QUEUE_MSG_SIZE, SonicCounterNames.QUEUE_MSG_SIZE_FRIENDLY,
				SonicCounterNames.QUEUE_MSG_SIZE_DESC, 0, -1, 10, SonicCounterNames.QUEUE_MSG_SIZE_UNIT);
	}

	/**
	 * Registers two MRV counters, broker and connection name, then the two per-second message
	 * rates with their Units.
	 */
	private void X_addConnectionCounters(final IDatasourceSchema p_schema) throws DatasourceSchemaException
	{
		final String id = SonicCounterNames.SS_CONNS;
		p_schema.addCounter(id, SonicCounterNames.CONNS_MRV_BROKER, SonicCounterNames.CONNS_MRV_BROKER_FRIENDLY,
				SonicCounterNames.CONNS_MRV_BROKER_DESC, 4, 256, 5);
		p_schema.addCounter(id, SonicCounterNames.CONNS_MRV_CONN, SonicCounterNames.CONNS_MRV_CONN_FRIENDLY,
				SonicCounterNames.CONNS_MRV_CONN_DESC, 4, 256, 5);

		p_schema.addCounter(id, SonicCounterNames.CONNS_MSG_RECEIVED, SonicCounterNames.CONNS_MSG_RECEIVED_FRIENDLY,
				SonicCounterNames.CONNS_MSG_RECEIVED_DESC, 0, -1, 10, SonicCounterNames.CONNS_MSG_RECEIVED_UNIT);
		p_schema.addCounter(id, SonicCounterNames.CONNS_MSG_DELIVERED, SonicCounterNames.CONNS_MSG_DELIVERED_FRIENDLY,
				SonicCounterNames.CONNS_MSG_DELIVERED_DESC, 0, -1, 10, SonicCounterNames.CONNS_MSG_DELIVERED_UNIT);
	}

	/**
	 * Creates the collector from this datasource and the stored Config, then starts it. A
	 * ConfigException or SonicCollectorException from the constructor is logged at SEVERE with
	 * only its message and rethrown as DatasourceException wrapping the cause. In that case the
	 * field is not assigned and start is not called.
	 */
	@Override
	public void startupDatasource() throws DatasourceException
	{
		try
		{
			m_sonicCollector = new SonicDataCollector(this, m_config);
		}
		catch (final ConfigException e)
		{
			final String msg = "Failed to create SonicDataCollector, ConfigException - " + e.getMessage();
			getLOG().log(Level.SEVERE, msg);
			throw new DatasourceException(msg, e);
		}
		catch (final SonicCollectorException e)
		{
			final String msg = "Failed to create SonicDataCollector, SonicCollectorException - " + e.getMessage();
			getLOG().log(Level.SEVERE, msg);
			throw new DatasourceException(msg, e);
		}

		if (m_sonicCollector != null)
		{
			m_sonicCollector.start();
		}
	}

	/**
	 * Stops the collector only if a startup created one. Before any startup, or after a failed
	 * first startup, this does nothing. The field keeps its reference after stop.
	 */
	@Override
	public void shutdownDatasource() throws DatasourceException
	{
		if (m_sonicCollector != null)
		{
			m_sonicCollector.stop();
		}
	}
}
