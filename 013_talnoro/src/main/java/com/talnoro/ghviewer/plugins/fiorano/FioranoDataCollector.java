/*
 * Polls a FioranoMQ server over JMX for queue and topic statistics and hands each sample to its
 * FioranoDatasource. initialise must run first: it connects to the MBean server and turns
 * configured names into MBean ObjectNames. startCollection then starts a background thread that
 * calls collectData every ten seconds. Each call builds one message with a timestamp, a server
 * block and one sub-message per queue and topic, and passes it to onDataCollected. stopCollection
 * ends the thread, after which collection can start again.
 */
package com.talnoro.ghviewer.plugins.fiorano;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The Fiorano Data Collector is responsible for collecting data from Fiorano
 * using JMX and sending this data to the Datasource component for posting to
 * the GHViewer model.
 */
public class FioranoDataCollector {
    // =========================================================================
    // Class Data
    // =========================================================================    
    private static Logger LOG = Logger.getLogger("Fiorano Logger");
    /**
     * This placeholder appears in both MBean name templates and is replaced by each configured
     * queue or topic name.
     */
    private static final String TEMPLATE_REPLACE_TEXT = "$1$";
    private static final String TEMPLATE_TOPIC_NAME = "Fiorano.mq.pubsub.Topics:ServiceType=Topic,Name=\"" + TEMPLATE_REPLACE_TEXT + "\"";
    private static final String TEMPLATE_QUEUE_NAME = "Fiorano.mq.ptp.Queues:ServiceType=Queue,Name=\"" + TEMPLATE_REPLACE_TEXT + "\"";
    
    
    // =========================================================================
    // Class Members
    // =========================================================================
    
    private MBeanServerConnection		m_serverConnection 	= null;
    private UpdateThread                m_updateThread; //a Thread object that will execute collectData() on a repeating schedule
    private FioranoDatasource			m_fioranoDS			= null;
    /**
     * initialise fills this with ObjectReference entries in configuration order, which is also the
     * order of queue fields in each sample. collectData reads it on the polling thread.
     */
    private Vector						m_queueNames		= new Vector();
    private Vector						m_topicNames		= new Vector();
    
    
    
    // =========================================================================
    // Constructors
    // =========================================================================
    
    /**
     * Constructs a new FioranoDataCollector that was attached to the provided
     * FioranoDatasource.
     * 
     * @param p_datasource
     *            	The encapsulating datasource plugin entity.
     */
    public FioranoDataCollector(FioranoDatasource p_datasource)
    {
        m_fioranoDS = p_datasource;
    }
    
    // =========================================================================
    // Public Methods
    // =========================================================================
    
    public void initialise(Config p_config)
        throws Exception
    {
    	// The server, queues and topics children are all required and handled in that order. The
    	// connection is made before queues is checked, so a missing queues element fails after the
    	// JMX connection exists.
    	Config tmp = p_config.getChild("server");
    	if (tmp == null)
    		throw new Exception("Failed to retrieve element: server from configuration");
    	
    	X_connectServer(tmp);
    	
    	//setup queues...
    	tmp = p_config.getChild("queues");
    	if (tmp == null)
    		throw new Exception("Failed to retrieve element: queues from configuration");

    	X_setupReferences(m_queueNames, tmp, TEMPLATE_QUEUE_NAME);
    	
    	//setup topics...
    	tmp = p_config.getChild("topics");
    	if (tmp == null)
    		throw new Exception("Failed to retrieve element: topics from configuration");
    	
    	X_setupReferences(m_topicNames, tmp, TEMPLATE_TOPIC_NAME);
    }
    
    private void X_setupReferences(Vector p_names, Config p_config, String p_template)
    	throws Exception
    {
    	Iterator itr = p_config.getChildren().iterator();
    	while (itr.hasNext())
    	{
    		Config cfg = (Config)itr.next();
    		String name = cfg.getString("name");
    		
    		// Each child element names one queue or topic. For a child named orders, the queue
    		// template gives Fiorano.mq.ptp.Queues:ServiceType=Queue,Name="orders". A name that
    		// makes an invalid ObjectName throws from the ObjectReference constructor and aborts
    		// initialise.
    		String objName = p_template.replace(TEMPLATE_REPLACE_TEXT, name);
    		ObjectReference ref = new ObjectReference(name, objName);
    		p_names.add(ref);
    	}
    }
    
    private void X_connectServer(Config p_config)
    	throws Exception
    {
    	//connect to server via JMX...
	 	JMXServiceURL address = null;
		try
		{
			// The /jndi/fmq path makes the RMI connector look up its stub under fmq in JNDI. The
			// lookup uses the naming factory and provider URL set below, so the configured server
			// and port decide where it connects.
			address = new JMXServiceURL("rmi", "localhost", 0, "/jndi/fmq");
		}
		catch (MalformedURLException e)
		{
		    LOG.log(Level.SEVERE, "Failed to create JMXServiceURL - " +  e);
			throw e;
		}

		String server = p_config.getString("name");
		String port = p_config.getString("port");
		String user = p_config.getString("user");
		String password = p_config.getString("password");
		
		LOG.log(Level.INFO, "Environment - server: " + server + ", port: " + port + ", user: " + user);
		
		Map environment = new HashMap();
		environment.put ("java.naming.factory.initial","com.sun.jndi.rmi.registry.RegistryContextFactory");
		environment.put ("java.naming.provider.url", "rmi://" + server + ":" + port);
		// Credentials go in as a two-element String array of user and password, the form standard
		// JMX authenticators read.
		environment.put ("jmx.remote.credentials", new String[] {user, password});
							    
		LOG.log(Level.INFO, "Attempting MBean Server connection...");

		JMXConnector connector = null;
		// Each step logs its failure and rethrows the same exception, so initialise fails with the
		// cause that stopped it.
		try
		{
			connector = JMXConnectorFactory.newJMXConnector(address, environment);
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "Failed to create JMXConnector - " +  e);
			throw e;
		}
		
		try
		{
			connector.connect(environment);
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "Failed to connect to JMXConnector - " +  e);
			throw e;
		}
		
		try
		{
			m_serverConnection = connector.getMBeanServerConnection();
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, "Failed to get MBean server connection - " +  e);
			throw e;
		}
		
		LOG.log(Level.INFO, "MBean Server connection established");
    }
    
    /**
     * Starts This Fiorano collector collecting data from the MBean Server.
     */
    public synchronized void startCollection()
    {
        // A second start while a thread exists does nothing, so a collector never runs more than
        // one polling thread.
        if (m_updateThread != null)
            return;
        
        m_updateThread = new UpdateThread();
        m_updateThread.start();
    }
    
    /**
     * Stops this Fiorano collector from collecting data from the MBean Server.
     */
    public synchronized void stopCollection()
    {
        // The interrupt ends a ten-second sleep at once; clearing the flag ends the loop if the
        // thread is inside collectData instead. Dropping the reference lets startCollection create
        // a new thread later.
        m_updateThread.interrupt();
        m_updateThread.setContinue(false);
        m_updateThread = null;
    }
    
    /**
     * Polls the Fiorano MBean server for data. Once the data has been
     * collected, it is posted to the host Datasource 
     */
    public synchronized void collectData()
    {
    	// Any exception, such as one failed attribute read, is logged and drops the whole sample.
    	// onDataCollected is not called for that round.
    	try
    	{
	        // create a basic message for the data collected.
	        Message newDataMessage = new DefaultMessage();
	        // add a timestamp field to the new data message
	        newDataMessage.add(new MessageField("time", new Date()));

	        //add server details
	        newDataMessage.add(new MessageField("server", X_createServerMessage(), NativeTypes.MESSAGE.getType()));
	        
	        //add queue details
	        Iterator itr = m_queueNames.iterator();
	        while (itr.hasNext())
	        {
	        	ObjectReference ref = (ObjectReference)itr.next();
	        	// Every queue is added under the same field name, queue, so a sample holds one
	        	// repeated field per configured queue.
	        	newDataMessage.add(new MessageField("queue", X_createQueueMessage(ref), NativeTypes.MESSAGE.getType()));
	        }
	        
	        //add topic details
	        itr = m_topicNames.iterator();
	        while (itr.hasNext())
	        {
	        	ObjectReference ref = (ObjectReference)itr.next();
	        	newDataMessage.add(new MessageField("topic", X_createTopicMessage(ref), NativeTypes.MESSAGE.getType()));
	        }
	        
	        //tell the datasource that the new data had arrived.
	        m_fioranoDS.onDataCollected(newDataMessage);
    	}
    	catch (Exception e)
    	{
    		LOG.log(Level.SEVERE, "Error while collecting Fiorano data - " + e);
    	}
    }
    
    private Message X_createTopicMessage(ObjectReference p_objRef)
		throws Exception
	{
		Message msg = new DefaultMessage();
		msg.add(new MessageField("name", p_objRef.m_name));

		ObjectName objName = p_objRef.m_objName;
		// Each attribute is fetched with its own getAttribute call on the shared connection, so
		// every topic costs four remote reads per poll.
		Object temp = m_serverConnection.getAttribute(objName, "NumberOfActiveConsumers");
		msg.add(new MessageField("consumers", temp));
		
		temp = m_serverConnection.getAttribute(objName, "NumberOfActiveProducers");
		msg.add(new MessageField("producers", temp));
		
		temp = m_serverConnection.getAttribute(objName, "StateString");
		msg.add(new MessageField("status", temp));
		
		temp = m_serverConnection.getAttribute(objName, "NumberOfPassiveDurableConsumers");
		msg.add(new MessageField("passiveConsumers", temp));
		
		return msg;
	}   
    
    private Message X_createQueueMessage(ObjectReference p_objRef)
		throws Exception
	{
		Message msg = new DefaultMessage();
		msg.add(new MessageField("name", p_objRef.m_name));

		ObjectName objName = p_objRef.m_objName;
		// Queues report deliverable and undeleted message counts where topics report passive
		// durable consumers. These field names are the counter IDs declared in the datasource
		// schema.
		Object temp = m_serverConnection.getAttribute(objName, "NumberOfActiveConsumers");
		msg.add(new MessageField("consumers", temp));
		
		temp = m_serverConnection.getAttribute(objName, "NumberOfActiveProducers");
		msg.add(new MessageField("producers", temp));
		
		temp = m_serverConnection.getAttribute(objName, "StateString");
		msg.add(new MessageField("status", temp));
		
		temp = m_serverConnection.getAttribute(objName, "NumberOfDeliverableMessages");
		msg.add(new MessageField("deliverable", temp));
		
		temp = m_serverConnection.getAttribute(objName, "NumberOfUndeletedMessages");
		msg.add(new MessageField("undeleted", temp));
		
		return msg;
	}    

    private Message X_createServerMessage()
	{
		Message msg = new DefaultMessage();
		// The server identifier is a fixed value, not read from the MBean server.
		msg.add(new MessageField("serverId", "server1"));
		return msg;
	}
    
    /**
     * Pairs a configured display name with its parsed ObjectName. It is built once in initialise
     * and reused on every poll.
     */
    private class ObjectReference
    {
		String		m_name;
		ObjectName	m_objName;
		
		public ObjectReference(String p_name, String p_objName)
			throws Exception
		{
			m_name = p_name;
			m_objName = new ObjectName(p_objName);
		}
    }
    
    // =======================================================================
    // Inner Class: UpdateThread
    // =======================================================================

    /**
     * The Fiorano data collector thread - repeatedly collects data and posts
     * it to the datasource.
     */
    private class UpdateThread extends Thread
    {
        public UpdateThread()
        {
            super("Fiorano Data Collection Thread");
        }
        
        private boolean m_continue = true;

        public void setContinue(boolean running)
        {
            m_continue = running;
        }
        
        /**
         * Collects immediately, then every 10000 ms. An interrupt during the sleep breaks the
         * loop, and setContinue(false) stops it before the next collection.
         */
        public void run()
        {
            LOG.log(Level.FINE, "Started Alert table refresh thread");
            while (m_continue)
            {
                collectData();

                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e)
                {
                    break;

                }
            }
            LOG.log(Level.FINE, "Exiting Alert table refresh thread");
        }
    } // End Inner Class

}
