/*
 * Supplies JMS connection factories and destinations for a SIB bus. It either defers to JNDI
 * through the superclass or builds a JmsConnectionFactory directly from the "directConnection"
 * config child. The constructor reads every direct setting once, and JNDI mode is chosen unless
 * directConnection.active is true. In direct mode each lookup builds a fresh factory. When the
 * broker URL holds comma-separated endpoints, each is tried in order until one opens a connection.
 * Credentials come either from stored user and encrypted password fields or from a named identity.
 * Destinations are created through a short-lived connection and session, and temporary
 * destinations are recognised by their name prefix.
 */
package com.talnoro.a3.jms.sib;

import com.talnoro.a3.jms.utils.JMSResourceFactory;
import com.talnoro.a3.jms.utils.JMSStubbingMode;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.websphere.sib.api.jms.JmsDestination;
import com.ibm.websphere.sib.api.jms.JmsFactoryFactory;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.commons.lang.StringUtils;

public class SIBusResourceFactory extends JMSResourceFactory {
	private static final Logger LOGGER = Logger.getLogger(SIBusResourceFactory.class.getName());
	
    /**
     * Name prefixes that isTemporaryDestination matches against a destination's SIB name.
     */
    public static final String TEMP_QUEUE_PREFIX = "_Q"; //$NON-NLS-1$
    public static final String TEMP_TOPIC_PREFIX = "_T"; //$NON-NLS-1$

    // SIB specific properties
    private String busName = ""; //$NON-NLS-1$
    /**
     * The constructor overwrites these initial values from config, except the two payload flags
     * below. Keys read without a default take whatever Config.getString returns for an absent key.
     */
    private String connectionProximity = "Bus"; //$NON-NLS-1$
    private String target = ""; //$NON-NLS-1$
    private String targetSignificance = "Preferred"; //$NON-NLS-1$
    private String targetTransportChain = ""; //$NON-NLS-1$
    private String targetType = "BusMember"; //$NON-NLS-1$
    private String dSubsHome = ""; //$NON-NLS-1$
    /**
     * The static defaults are declared further down, but static finals are set before any instance
     * initializer runs.
     */
    private String nonPersistentMapping = NONPERSISTENT_MAPPING_DEFAULT;
    private String persistentMapping = PERSISTENT_MAPPING_DEFAULT;
    private String readAhead = "Default"; //$NON-NLS-1$
    private static final String SHARED_DSUBS_DEFAULT = "InCluster";
    private String shareDSubs = SHARED_DSUBS_DEFAULT;
    private String temporaryQueueNamePrefix = ""; //$NON-NLS-1$
    private String temporaryTopicNamePrefix = ""; //$NON-NLS-1$
    private String producerDoesNotModifyPayloadAfterSet = ""; //$NON-NLS-1$
    private String consumerDoesNotModifyPayloadAfterGet = ""; //$NON-NLS-1$
    
    /**
     * Set from the top-level config in the constructor, defaulting to SIBusStubbingMode.DIRECT.
     */
    private SIBusStubbingMode stubbingMode;
    
    private static final String PERSISTENT_MAPPING_DEFAULT = SIBusConstants.RELIABLE_PERSISTENT;
    private static final String NONPERSISTENT_MAPPING_DEFAULT = SIBusConstants.EXPRESS_NONPERSISTENT;
    private static final String TARGET_TYPE_DEFAULT = "BusMember"; //$NON-NLS-1$
    private static final String TARGET_SIGNIFICANCE_DEFAULT = "Preferred"; //$NON-NLS-1$
    private static final String CONNECTION_PROXIMITY_DEFAULT = "Bus"; //$NON-NLS-1$
    
    /**
     * Direct-connection credentials and endpoints, fixed at construction. The password is kept in
     * encrypted form and is only decoded in getRuntimeConnectionPassword.
     */
    private final String directUser;
    private final String directEncryptedPassword;
    private final String directBrokerUrl;
    private final String directIdentityId;
    private final boolean useDirectIdentity;

    public SIBusResourceFactory(Config config) {
        super(config);
        // A missing child yields an empty config, so every read below falls back to its default.
        Config direct = config.getChild("directConnection", config.createNew()); //$NON-NLS-1$
        
        // Direct settings are still read in JNDI mode, but the getters ignore them while isJndi()
        // is true.
        usingJndi = !direct.getBoolean("active", false); //$NON-NLS-1$

        setBusName(direct.getString(SIBusConstants.BUS_NAME_PROPERTY));
        setTarget(direct.getString(SIBusConstants.TARGET_PROPERTY));
        setTargetType(direct.getString(SIBusConstants.TARGET_TYPE_PROPERTY, TARGET_TYPE_DEFAULT));
        setTargetSignificance(direct.getString(SIBusConstants.TARGET_SIGNIFICANCE_PROPERTY, TARGET_SIGNIFICANCE_DEFAULT));
        setConnectionProximity(direct.getString(SIBusConstants.CONNECTION_PROXIMITY_PROPERTY, CONNECTION_PROXIMITY_DEFAULT));
        setTargetTransportChain(direct.getString(SIBusConstants.TARGET_INBOUND_TRANSPORT_CHAIN_PROPERTY));
        
        directBrokerUrl = direct.getString("brokerURL", ""); //$NON-NLS-1$ //$NON-NLS-2$
        directUser = direct.getString("userName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        directEncryptedPassword = direct.getString("password", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Identity credentials are used only when directCredentialsType equals exactly
        // "userIdentity"; the literal on the left makes an absent value safely false.
        useDirectIdentity = "userIdentity".equals(direct.getString("directCredentialsType"));
        directIdentityId = direct.getString("directIdentity", null);
        
        setDurableSubscriptionHome(direct.getString(SIBusConstants.DSUBS_HOME_PROPERTY));
        setNonPersistentMapping(direct.getString(SIBusConstants.NONPERSISTENT_MESSAGE_RELIABILITY_PROPERTY,
        		NONPERSISTENT_MAPPING_DEFAULT));
        setPersistentMapping(direct.getString(SIBusConstants.PERSISTENT_MESSAGE_RELIABILITY_PROPERTY,
                PERSISTENT_MAPPING_DEFAULT));
        setReadAhead(direct.getString(SIBusConstants.READ_AHEAD_PROPERTY, "Default")); //$NON-NLS-1$
        setTemporaryQueueNamePrefix(direct.getString(SIBusConstants.TEMPORARY_QUEUE_NAME_PREFIX_PROPERTY));
        setTemporaryTopicNamePrefix(direct.getString(SIBusConstants.TEMPORARY_TOPIC_NAME_PREFIX_PROPERTY));
        setShareDurableSubscriptions(direct.getString(SIBusConstants.SHARE_DSUBS_PROPERTY,
                SHARED_DSUBS_DEFAULT));

        
        // The stubbing mode comes from the top-level config, not from directConnection.
        setSIBusStubbingMode(config.getEnum(SIBusStubbingMode.class, SIBusConstants.STUBBING_MODE_PROPERTY, SIBusStubbingMode.getDefault()));
    }

    @Override
    public boolean destinationRequiresType() {
        // A type is needed only when destinations are not taken from JNDI.
        if(isJndi() && isDestinationInJndi()) {
            return false;
        }
        return true;
    }
    
    @Override
    public Destination createDestination(String destinationName, int type, boolean overrideJNDILookup) throws GHException {
        // commons-lang trim returns null for null, so a null name gets past this line.
        destinationName = StringUtils.trim(destinationName);
        // overrideJNDILookup forces direct creation through a session even when JNDI would supply
        // the destination.
        if(!overrideJNDILookup && isJndi() && isDestinationInJndi()) {
            return super.createDestination(destinationName, type, overrideJNDILookup);
        }
        
        Connection c = null;
        try {
            // A full connection is opened just to create the destination object, and the finally
            // block always closes it.
            c = createConnection(lookupConnectionFactory(), getRuntimeConnectionUser(), getRuntimeConnectionPassword());
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            switch(type) {
            // queue
            case 0:
                return s.createQueue(destinationName);
            // topic
            case 1:
                Topic topic = s.createTopic(destinationName);
                return topic;
            default:
                // This GHException is not a JMSException, so it escapes unchanged; the connection
                // is still closed in finally.
                throw new GHException(GHMessages.SIBusResourceFactory_UnkownDestTypeError);
            }
        } catch (JMSException e) {
            throw new GHException(MessageFormat.format(GHMessages.SIBusResourceFactory_CouldNotCreateDestError, destinationName, e.getMessage()), e);
        } finally {
            // Close failures are swallowed so they neither replace the returned destination nor
            // hide an exception already in flight.
            try { if(c != null) { c.close(); } } catch (JMSException e2) {}
        }
    }
    
    @Override
    public ConnectionFactory lookupConnectionFactory(ConnectionContext ctx) throws GHException {
        // The connection context is used only on the JNDI path.
        if(isJndi()) {
            return super.lookupConnectionFactory(ctx);
        }
        
        try {
            // Errors are wrapped in GHException. NoClassDefFoundError is an Error rather than an
            // Exception, so it needs its own catch for when the SIB client classes cannot be
            // loaded.
            return processConnectionFactory();
        } catch (Exception ex) {
            throw new GHException(MessageFormat.format(GHMessages.SIBusResourceFactory_FailedToConnectError, ex.getMessage(), ex), ex);
        } catch (NoClassDefFoundError err) {
            throw new GHException(MessageFormat.format(GHMessages.SIBusResourceFactory_NoClassFoundError, err.getMessage()));
        }
    }
    
    /**
     * Creates the connection factory, trying each alternate provider in turn when several are configured.
     * @return the connection factory for the first usable broker
     * @throws Exception 
     */
    private ConnectionFactory processConnectionFactory() throws Exception {
        // Get Broker URL
        String brokers = getBrokerUrl();
        // A single endpoint is returned without a test connection; only lists of several endpoints
        // are probed.
        ConnectionFactory factory = null;
        // Search for a valid connection
        if (brokers.indexOf(",") != -1) {
            // Try alternate providers until a connection can be made
            factory = processBrokers(brokers.split(","));
        } else {
        	factory = createConnectionFactory(brokers);
        }
        return factory;
    }
    
    private ConnectionFactory processBrokers(String[] brokers) throws Exception {
        // Try alternate providers until a connection can be made
        ConnectionFactory factory = null;

        // A short test connection, opened with the factory's own credentials, proves the endpoint
        // works. The first success stops the loop, and any exception clears the factory, is
        // logged, and moves on to the next endpoint.
        for (String broker : brokers) {
            try {
            	factory = createConnectionFactory(broker);
                Connection connection = factory.createConnection();
                connection.close();
                break;
            } catch (Exception e) {
                factory = null;
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            }
        }
        // Reached only when every endpoint failed; lookupConnectionFactory wraps this in a
        // GHException.
        if (factory == null ) {
            throw new Exception(GHMessages.SIBusResourceFactory_FailedToConnectToProvidersError);
        }
        return factory;
    }

	/**
	 * Builds a new factory on each call. User and password are set only when both are non-blank,
	 * and in identity mode each getter call resolves the identity again.
	 */
	private ConnectionFactory createConnectionFactory(String broker) throws JMSException {
		JmsConnectionFactory factory = JmsFactoryFactory.getInstance().createConnectionFactory();
		
		// Set connection factory properties
		if (StringUtils.isNotBlank(getRuntimeConnectionUser()) && StringUtils.isNotBlank(getRuntimeConnectionPassword())) {
		    factory.setUserName(StringUtils.trim(getRuntimeConnectionUser()));
		    factory.setPassword(getRuntimeConnectionPassword());
		}
		
		factory.setBusName(StringUtils.trim(getBusName()));
		factory.setProviderEndpoints(StringUtils.trim(broker));
		factory.setConnectionProximity(StringUtils.trim(getConnectionProximity()));
		factory.setTarget(StringUtils.trim(getTarget()));
		factory.setTargetSignificance(StringUtils.trim(getTargetSignificance()));
		factory.setTargetTransportChain(StringUtils.trim(getTargetTransportChain()));
		factory.setTargetType(StringUtils.trim(getTargetType()));

		// Only the durable subscription home is skipped when blank. The other settings are passed
		// even when blank, trimmed to empty, or null.
		if (StringUtils.isNotBlank(getDurableSubscriptionHome())) {
		    factory.setDurableSubscriptionHome(StringUtils.trim(getDurableSubscriptionHome()));
		}

		factory.setNonPersistentMapping(StringUtils.trim(getNonPersistentMapping()));
		factory.setPersistentMapping(StringUtils.trim(getPersistentMapping()));
		factory.setReadAhead(StringUtils.trim(getReadAhead()));
		factory.setTemporaryQueueNamePrefix(StringUtils.trim(getTemporaryQueueNamePrefix()));
		factory.setTemporaryTopicNamePrefix(StringUtils.trim(getTemporaryTopicNamePrefix()));
		factory.setShareDurableSubscriptions(StringUtils.trim(getShareDurableSubscriptions()));
		return factory;
	}
    
    
    @Override
    public String getBrokerUrl() {
        // In JNDI mode the broker URL comes from the superclass, not from directConnection.
        if(isJndi()) {
            return super.getBrokerUrl();
        }
        return directBrokerUrl;
    }
    
    @Override
	public String getRuntimeConnectionUser() {
		// Resolution order: JNDI user, then the identity's user, then the stored direct user. An
		// unresolved identity user is logged but still returned as null or empty.
		if (isJndi())
			return super.getRuntimeConnectionUser();

		if (useDirectIdentity) {
			String u = getUsernameFromIdentity(directIdentityId);

			if (u == null || u.isEmpty()) {
				LOGGER.log(Level.WARNING,
						"SIB transport is configured to use an identity for direct connection but the identity user cannot be resolved");
			}
			
			return u;
		}
		
		return directUser;
	}

    
    @Override
	public String getRuntimeConnectionPassword() {
		if (isJndi()) {
			return super.getRuntimeConnectionPassword();
		}
		
		// An unresolved identity password is logged and still returned, so the factory then gets
		// no credentials.
		if (useDirectIdentity) {
			String p = getPasswordFromIdentity(directIdentityId);
			
			if (p == null || p.isEmpty()) {
				LOGGER.log(Level.WARNING,
						"SIB transport is configured to use an identity for direct connection but the identity password cannot be resolved");
			}
			
			return p;
		}

		// The stored value is encrypted, so it is decoded here on each call.
		return GeneralUtils.getPlainTextPassword(directEncryptedPassword);
	}

    
    public String getDirectBrokerUrl() {
		return directBrokerUrl;
	}
    
    public String getDirectUser() {
		return directUser;
	}
    
    /**
     * Returns the stored encrypted form, not the plain-text password.
     */
    public String getDirectPassword() {
		return directEncryptedPassword;
	}
    
    public boolean isUseDirectIdentity() {
		return useDirectIdentity;
	}
    
    public String getDirectIdentityId() {
		return directIdentityId;
	}
	
	public String getBusName() {
        return busName;
    }
    
    public void setBusName(String busName) {
        this.busName = busName;
    }
    
    public String getConnectionProximity() {
        return connectionProximity;
    }
    
    public void setConnectionProximity(String connectionProximity) {
        this.connectionProximity = connectionProximity;
    }
    
    public String getTarget() {
        return target;
    }
    
    public void setTarget(String target) {
        this.target = target;
    }
    
    public String getTargetSignificance() {
        return targetSignificance;
    }
    
    public void setTargetSignificance(String targetSignificance) {
        this.targetSignificance = targetSignificance;
    }
    
    public String getTargetTransportChain() {
        return targetTransportChain;
    }
    
    public void setTargetTransportChain(String targetTransportChain) {
        this.targetTransportChain = targetTransportChain;
    }
    
    public String getTargetType() {
        return targetType;
    }
    
    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getConsumerDoesNotModifyPayloadAfterGet() {
        return consumerDoesNotModifyPayloadAfterGet;
    }
    

    public void setConsumerDoesNotModifyPayloadAfterGet(String consumerDoesNotModifyPayloadAfterGet) {
        this.consumerDoesNotModifyPayloadAfterGet = consumerDoesNotModifyPayloadAfterGet;
    }
    

    public String getDurableSubscriptionHome() {
        return dSubsHome;
    }
    

    public void setDurableSubscriptionHome(String durableSubscriptionHome) {
        this.dSubsHome = durableSubscriptionHome;
    }
    

    public String getNonPersistentMapping() {
        return nonPersistentMapping;
    }
    

    public void setNonPersistentMapping(String nonPersistentMapping) {
        this.nonPersistentMapping = nonPersistentMapping;
    }
    

    public String getPersistentMapping() {
        return persistentMapping;
    }
    

    public void setPersistentMapping(String persistentMapping) {
        this.persistentMapping = persistentMapping;
    }
    

    public String getProducerDoesNotModifyPayloadAfterSet() {
        return producerDoesNotModifyPayloadAfterSet;
    }
    

    public void setProducerDoesNotModifyPayloadAfterSet(String producerDoesNotModifyPayloadAfterSet) {
        this.producerDoesNotModifyPayloadAfterSet = producerDoesNotModifyPayloadAfterSet;
    }
    

    public String getReadAhead() {
        return readAhead;
    }
    

    public void setReadAhead(String readAhead) {
        this.readAhead = readAhead;
    }
    

    public String getShareDurableSubscriptions() {
        return shareDSubs;
    }
    

    public void setShareDurableSubscriptions(String shareDurableSubscriptions) {
        this.shareDSubs = shareDurableSubscriptions;
    }
    

    public String getTemporaryQueueNamePrefix() {
        return temporaryQueueNamePrefix;
    }
    

    public void setTemporaryQueueNamePrefix(String temporaryQueueNamePrefix) {
        this.temporaryQueueNamePrefix = temporaryQueueNamePrefix;
    }
    

    public String getTemporaryTopicNamePrefix() {
        return temporaryTopicNamePrefix;
    }
    

    public void setTemporaryTopicNamePrefix(String temporaryTopicNamePrefix) {
        this.temporaryTopicNamePrefix = temporaryTopicNamePrefix;
    }
    
    
    /**
     * @return {@link JMSStubbingMode#DIRECT}
     */
    @Override
    public JMSStubbingMode getJMSStubbingMode() {
        // Always DIRECT, whatever SIB stubbing mode is configured.
        return JMSStubbingMode.DIRECT;
    }
    
    public SIBusStubbingMode getSIBusStubbingMode() {
        return stubbingMode;
    }
    
    public void setSIBusStubbingMode(SIBusStubbingMode stubbingMode) {
        this.stubbingMode = stubbingMode;
    }
    
    /**
     * In JNDI mode the bus name is read from the looked-up factory. A failed lookup is logged, and
     * it or a non-SIB factory yields "". In direct mode the configured value is returned
     * untrimmed.
     */
    public String lookupBusName() {
        if(isJndi()) {
            ConnectionFactory cf = null;
            try {
                cf = lookupConnectionFactory();
            } catch (GHException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            }
            if (cf instanceof JmsConnectionFactory) {
            	return ((JmsConnectionFactory)cf).getBusName();
            }
            return ""; //$NON-NLS-1$
        }
        
        return getBusName();
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.jms.utils.JMSResourceFactory#isTemporaryQueue(javax.jms.Destination)
     */
    @Override
    public boolean isTemporaryQueue(Destination destination) {
        return isTemporaryDestination(destination, TEMP_QUEUE_PREFIX);
    }

    /* (non-Javadoc)
     * @see com.talnoro.a3.jms.utils.JMSResourceFactory#isTemporaryTopic(javax.jms.Destination)
     */
    @Override
    public boolean isTemporaryTopic(Destination destination) {
        return isTemporaryDestination(destination, TEMP_TOPIC_PREFIX);
    }
    
    /**
     * A null destination is not temporary; any non-JmsDestination throws ClassCastException.
     * Example: a name starting "_Q" matches TEMP_QUEUE_PREFIX.
     */
    private boolean isTemporaryDestination(Destination destination, String prefix) {
        if(destination == null) {
            return false;
        }
        return ((JmsDestination) destination).getDestName().startsWith(prefix);
    }
}
