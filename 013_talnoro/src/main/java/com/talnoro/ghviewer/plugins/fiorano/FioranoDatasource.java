/*
 * Connects the Fiorano collector to the viewer's datasource framework. prepareDatasource only
 * keeps the configuration. startupDatasource creates a FioranoDataCollector, which connects and
 * resolves queue and topic names, then starts its polling thread; shutdownDatasource stops that
 * thread. createSchema describes a server root with queue and topic sub-sources, and each
 * collected message is wrapped as datasource data and passed to onData.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.DatasourceException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.impl.DefaultDatasourceData;

import java.util.logging.Level;

/**
 * The Fiorano Datasource collects FioranoMQ server, queue and topic
 * statistics over JMX and publishes them as datasource data.
 */
public class FioranoDatasource extends AbstractDatasource
{

	// =========================================================================
	// Class Members
	// =========================================================================

	private FioranoDataCollector m_dataCollector;
	/**
	 * prepareDatasource sets this, and it is read only when startup initialises the collector, so
	 * prepare must come first.
	 */
	private Config m_config;

	// =========================================================================
	// Public Methods
	// =========================================================================

	/**
	 * {@inheritDoc}
	 */
	public void prepareDatasource(Config p_config) throws ConfigException
	{
		m_config = p_config;
	}

	/**
	 * {@inheritDoc}
	 */
	public IDatasourceSchema createSchema() throws ConfigException
	{
		// These IDs and the counter IDs below are the same strings the collector uses as field
		// names in each message. Those are queue and topic for the sub-messages, and name,
		// consumers, producers and the rest inside them.
		String rootSSID = "server";
		String queueSSID = "queue";
		String topicSSID = "topic";

		try
		{
			IDatasourceSchema schema = getDatasourceSchemaFactory().createDatasourceSchema(rootSSID, "Fiorano Server", "Fiorano Server");
			schema.addSubSource(queueSSID, "Fiorano Queues", "Fiorano Queues");
			schema.addSubSource(topicSSID, "Fiorano Topics", "Fiorano Topics");
			
			//server fields...
			schema.addCounter(rootSSID, "serverId", "Server Id", "Fiorano Server Identification", 
				4, 20, 645);
		
			//queue fields...
			schema.addCounter(queueSSID, "name", "Queue Name", "The name of the FioranoMQ queue", 
				4, 56, 513);
			
			schema.addCounter(queueSSID, "consumers", "Active Consumers", "The number of active consumers", 
				0, 10, 6);

			schema.addCounter(queueSSID, "producers", "Active Producers", "The number of active producers", 
				0, 10, 6);

			schema.addCounter(queueSSID, "deliverable", "Deliverable Messages", "The number of deliverable messages", 
				0, 10, 6);

			schema.addCounter(queueSSID, "undeleted", "Undeleted Messages", "The number of undeleted messages", 
				0, 10, 6);
			
			schema.addCounter(queueSSID, "status", "Status", "Queue status", 
				4, 256, 6);

			
			//topic fields...
			schema.addCounter(topicSSID, "name", "Topic Name", "The name of the FioranoMQ topic", 
				4, 56, 513);
			
			schema.addCounter(topicSSID, "consumers", "Active Consumers", "The number of active consumers", 
				0, 10, 6);

			schema.addCounter(topicSSID, "producers", "Active Producers", "The number of active producers", 
				0, 10, 6);

			schema.addCounter(topicSSID, "passiveConsumers", "Passive Durable Consumers", "The number of passive durable consumers", 
				0, 10, 6);

			schema.addCounter(topicSSID, "status", "Status", "Queue status", 
				4, 256, 6);
			
			return schema;
		}
		catch (DatasourceSchemaException ex)
		{
			// Schema errors surface as ConfigException, the only checked exception this method
			// declares.
			throw new ConfigException("Failed to create FioranoDatasource schema", ex);
		}
	}

	private void X_initialise() throws DatasourceException
	{
		try
		{
            // Every startup builds a new collector and replaces the stored reference. Any failure,
            // such as a refused JMX connection or a missing config element, is logged and rethrown
            // as DatasourceException.
            m_dataCollector = new FioranoDataCollector(this);
            m_dataCollector.initialise(m_config);
		}
		catch (Exception e)
		{
			String msg = "Error initialising Fiorano Datasource";
			getLOG().log(Level.SEVERE, msg, e);
			throw new DatasourceException(msg, e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void startupDatasource() throws DatasourceException
	{
		getLOG().log(Level.FINE, "Starting Fiorano datasource...");

        X_initialise();
        // This is reached only when initialise succeeded, because X_initialise throws otherwise.
        m_dataCollector.startCollection();
            
		getLOG().log(Level.FINE, "Fiorano datasource running");
	}



	/**
	 * {@inheritDoc}
	 */
	public void shutdownDatasource() throws DatasourceException
	{
		getLOG().log(Level.FINE, "Stopping Fiorano datasource...");
        // Stops the collector created by the most recent startup, so startup must have run first.
        m_dataCollector.stopCollection();
		getLOG().log(Level.FINE, "Fiorano datasource stopped");
	}


	/**
	 * Synchronously handles the collection of data by the Fiorano data
	 * collector by notifying any observers that new data has been published.
	 * 
	 * @param p_message
	 *            The data published from Fiorano.
	 */
	public synchronized void onDataCollected(Message p_message)
	{
		getLOG().log(Level.FINEST, "fiorano data: " + p_message);
		try
		{
			// Called on the collector's polling thread and synchronized, so samples are wrapped
			// and passed on one at a time. If data cannot be created, the failure is logged and
			// the sample is dropped.
			DefaultDatasourceData data = (DefaultDatasourceData) getDatasourceDataFactory().createDatasourceData(null);
			data.setMessage(p_message);
			onData(data);
		}
		catch (DatasourceSchemaException e)
		{
			getLOG().log(Level.SEVERE, "Failed to create IDatasourceData for Fiorano Datasource", e);
		}

	}

}
