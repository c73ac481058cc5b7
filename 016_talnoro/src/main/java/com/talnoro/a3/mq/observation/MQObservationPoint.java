/*
 * Connects to an MQ queue manager, registers a temporary queue and a wildcard queue filter in a
 * shared namelist, then reads observation records from that queue on a background thread. Each
 * record is turned into a JSON-LD string and passed to every registered listener. startObserving
 * opens the connection, edits the namelist and starts the worker; stopObserving clears the shared
 * flag, waits for the worker, removes its namelist entries and closes the connection, in that
 * order. The observing flag, the queue manager connection and the temporary queue are shared
 * between the caller's thread and the worker.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.mq.control.pcf.NamelistDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.exception.ConfigurationException;
import com.talnoro.a3.mq.control.pcf.exception.QmgrNameException;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;
import com.talnoro.a3.mq.credentials.override.IQMCredentialsOverrideLookup;
import com.talnoro.a3.mq.credentials.override.QMCredentialsXMLOverrideLookupFactory;
import com.talnoro.a3.mq.credentials.override.UsernameChannelCredentials;
import com.talnoro.a3.mq.ssl.MQSSLConfigurationProvider;
import com.talnoro.a3.mq.utils.DataProcessor;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.config.Config;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.observation.model.Credentials;
import com.ibm.rational.rit.observation.points.ObservationPoint;
import com.ibm.rational.rit.observation.points.ObservationPointListener;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

public class MQObservationPoint implements ObservationPoint {
	/**
	 * Static, so one override lookup serves every observation point; it can replace the channel
	 * and username per queue manager name.
	 */
	private static final IQMCredentialsOverrideLookup queueManagerCredentialsOverrideLookup = QMCredentialsXMLOverrideLookupFactory.createCredentialsOverrideLookup();
	private static final String OBSERVATION_NAMELIST = "COM.ZALDAREX.OBSERVATION";

	/**
	 * Keys of the name=value lines that processMessage reads from each observation record body.
	 */
	private final static String KEY_QUEUE_NAME = "qN";
	private final static String KEY_MESSAGE_TYPE = "mT";
	private final static String KEY_MESSAGE_PERSISTENCE = "mP";
	private final static String KEY_REPLY_QUEUE = "rQ";
	private final static String KEY_REPLY_QUEUE_MANAGER = "rQM";
	
	/**
	 * Opened by createMQQueueManager and set to null at the end of stopObserving, so a non-null
	 * value on start means an earlier run was never stopped.
	 */
	private MQQueueManager mqQueueManager;
	private final Config config;
	private final List<ObservationPointListener> listeners = new ArrayList<ObservationPointListener>();
	/**
	 * Volatile because the worker loop reads it while startObserving, stopObserving and the worker
	 * itself write it.
	 */
	private volatile boolean observing = false;
	/**
	 * Only changed inside the synchronized startObserving, so each worker thread gets a distinct
	 * name suffix.
	 */
	private int threadIndex = 0;
	/**
	 * Temporary queue created by configureNamelist; its name is the key deconfigureNamelist uses
	 * to find this point's namelist entries, and the worker thread closes it when it exits.
	 */
	private MQQueue observationQueue;
	private final TagReplacer tagReplacer;
	private final Base64 base64 = new Base64();
	private Thread messageProcessor;
	private Credentials credentials;
		
	/**
	 * Returned as the live map, not a copy, by getDataToAttachToResources.
	 */
	private final Map<String, Object> dataForResources = new HashMap<String, Object>();
	
	// Optional model queue for PCF messaging
	private final String pcfModelQueue;
	private final String pcfModelQueuePrefix;

	MQObservationPoint(Config config, Project project) {
		this.config = config;		
		this.tagReplacer = new TagDataStoreTagReplacer(new TagSupport(new ProjectTagDataStore(project)).getTagDataStore());
		// The field is static, so this affects every MQ exception in the JVM, not only this
		// instance.
		MQException.log = null;
		
		// Credentials are recorded only for a non-empty username; the password is kept as stored
		// in the config, with its encryption type marked, rather than decoded.
		String username = getConfigStringValue("Username", "");
		if (username != null && username.length() > 0) {
			String encryptedPassword = config.getString("Password", "");
			this.credentials = new Credentials(username, encryptedPassword, Credentials.EncryptType.MQ);
			dataForResources.put("credentials", credentials);
		}
		
		dataForResources.put("applicationType", getConfigStringValue("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT));
		
		// Null here means the PCF administrator uses its default model queue; the use-default flag
		// is true when absent.
		pcfModelQueue = config.getBoolean("pcfModelQueueUseDefault", true) == true ? null : config.getString("pcfModelQueue");
		pcfModelQueuePrefix = config.getString("pcfModelQueuePrefix");
	}
	
	@Override
	public synchronized void startObserving() throws Exception {
		// A second start while running is a no-op rather than opening a second connection and
		// namelist entry.
		if (observing) {
			return;
		}
		if (mqQueueManager != null) {
			// Left over from an earlier run that ended without stopObserving; a failed clean-up of
			// that run must not stop this start.
			try {
				stopObserving();
			} catch (Exception ex) {
				Logger.getLogger(MQObservationPoint.class.getName()).log(Level.WARNING, "Failed to clean up the previous observation", ex);
			}
		}
		
		// The namelist edit needs the open connection, so the connection is made first; if the
		// edit fails the connection is closed and observing stays false.
		createMQQueueManager();		
		try {
			configureNamelist();
		} catch(Exception ex) {
			closeMQQueueManager();
			throw ex;
		}
		
		observing = true;
		this.messageProcessor = new Thread(
				new Runnable() {
					@Override
					public void run() {
						// The flag is set before the thread starts, so a stopObserving call made
						// before the thread runs is not overwritten.
						getMessagesFromObservationQueue();
					}
				}
		, "WMQ Observation " + threadIndex++);
		this.messageProcessor.start();
	}
		
	@Override
	public synchronized void stopObserving() throws Exception {
		// Cleared first so the worker's loop ends after its current get, which waits at most 500
		// ms.
		observing = false;
		
		try {
			if (this.messageProcessor != null) {
				// Waits up to 2 seconds; if the worker is still running after that, clean-up
				// continues anyway.
				this.messageProcessor.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		try {
			// Must run before the connection is closed, since removing the namelist entries uses
			// mqQueueManager and observationQueue.
			deconfigureNamelist();
		} finally {
			closeMQQueueManager();
			// The fields are cleared even if the namelist clean-up throws, so the next start
			// builds fresh state.
			observationQueue = null;
			messageProcessor = null;
			mqQueueManager = null;
		}
	}
	
	@Override
	public void dispose() {
		try {
			// Failures while stopping are printed and ignored so listeners are still cleared.
			stopObserving();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		this.listeners.clear();
	}
	
	@Override
	public void addObservationListener(ObservationPointListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void clearObservationListeners() {
		this.listeners.clear();
	}
	
	@Override
	public Config getConfig() {
		return config;
	}
	
	@Override
	public String getTypeDisplayName() {
		return GHMessages.MQObservationPoint_webSphereMQ;
	}
	
	@Override
	public String getType() {
		return "WebSphere MQ";
	}

	@Override
	public Map<String, Object> getDataToAttachToResources() {
		return dataForResources;
	}
	
	@Override
	public String getResourceType() {
		return "http://jazz.net/ns/qm/rtcp/intercept/mq#";
	}

	void createMQQueueManager() throws Exception {
		String queueManagerName = getConfigStringValue("QueueManager", ""); //$NON-NLS-1$
		Hashtable<String, Object> env = createQueueManagerProperties(queueManagerName);
		MQSSLConfigurationProvider sslConfigProvider = new MQSSLConfigurationProvider();
		sslConfigProvider.loadFromConfig(config);
		// SSL properties are added last, so they overwrite any same-named keys built from the
		// connection settings.
		env.putAll(sslConfigProvider.getJNDIContextProperties());
		mqQueueManager = new MQQueueManager(queueManagerName, env);
	}	
	
	void closeMQQueueManager() {
		if (mqQueueManager != null) {
			try {
				// Close and disconnect errors are swallowed, so this can be called from clean-up
				// paths without masking an earlier exception.
				mqQueueManager.close();
				mqQueueManager.disconnect();	
			} catch (com.ibm.mq.MQException e) {}
		}
	}
	
	private void configureNamelist() throws com.ibm.mq.MQException, ConfigurationException, IOException {
		QueueManagerAdministrator queueManager = null;
		try {
			// Optional model queue for PCF messaging
			queueManager = new QueueManagerAdministrator(mqQueueManager, pcfModelQueue, pcfModelQueuePrefix);

			// The lock is taken before the existence check and namelist edit, and the finally
			// block releases it and disconnects the administrator on every exit path.
			queueManager.obtainNamelistLock(OBSERVATION_NAMELIST);
			
			// An empty queue manager name fails the start before the namelist is created or
			// changed.
			if (queueManager.getName() == null || queueManager.getName().trim().equals("")) { //$NON-NLS-1$
				throw new QmgrNameException();
			}
			
			if (!queueManager.checkNamelistExists(OBSERVATION_NAMELIST)) {
				// Create the namelist on first use
				queueManager.createNameList(OBSERVATION_NAMELIST);
			}
						
			String modelQueueName = null;		
			// A custom model queue name is used only when the use-default flag is explicitly
			// false.
			if (!getConfigBooleanValue("messagingModelQueueUseDefault", true)) { //$NON-NLS-1$
				modelQueueName = getConfigStringValue("messagingModelQueue", null);					//$NON-NLS-1$
			}
			String prefix = getConfigStringValue("messagingModelQueuePrefix", "");												//$NON-NLS-1$ //$NON-NLS-2$				
			String modelQueueOpenOptions = getConfigStringValue("messagingModelQueueOpenOptions", "");							//$NON-NLS-1$ //$NON-NLS-2$
			observationQueue = queueManager.createTemporaryQueue(modelQueueName, modelQueueOpenOptions, prefix);
				
			NamelistDetails namelist = queueManager.getNamelistDetails(OBSERVATION_NAMELIST);
			String filter = getConfigStringValue("queueFilter","");
			// A filter without a wildcard becomes a prefix match: "ORDERS" becomes "ORDERS*", and
			// "" becomes "*".
			if (filter.indexOf('*') == -1) {
				filter += '*';
			}
			filter = encodeRegex(filter);
						
			List<String> names = namelist.getNames();
			// Each observer adds three consecutive entries: the marker "2", the encoded filter,
			// then the temporary queue name; deconfigureNamelist relies on this layout.
			names.add("2"); //$NON-NLS-1$
			names.add(filter);
			names.add(observationQueue.name);
			
			queueManager.alterNamelist(OBSERVATION_NAMELIST, names);
			notifyNamelistChangeForZOS(queueManager);		
		} finally {
			if (queueManager != null) {
				queueManager.releaseNamelistLock(OBSERVATION_NAMELIST);
				queueManager.disconnect();
			}
		}
	}
	
	private void deconfigureNamelist() throws com.ibm.mq.MQException, ConfigurationException, IOException, QueueInUseException {
		// Nothing to undo if configureNamelist never created the temporary queue.
		if (observationQueue ==  null) {
			return;
		}
		QueueManagerAdministrator queueManager = null;
		try {
			// Optional model queue for PCF messaging
			queueManager = new QueueManagerAdministrator(mqQueueManager, pcfModelQueue, pcfModelQueuePrefix);
			
			// The same lock as configureNamelist, so concurrent observers do not overwrite each
			// other's entries.
			queueManager.obtainNamelistLock(OBSERVATION_NAMELIST);
			
			if (!queueManager.checkNamelistExists(OBSERVATION_NAMELIST)) {
				return;
			}
						
			NamelistDetails namelist = queueManager.getNamelistDetails(OBSERVATION_NAMELIST);
			List<String> names = namelist.getNames();
			int index = -1;
			
			for (int i=0; i<names.size(); i++) {
				String name = names.get(i);
				if (name.trim().equals(observationQueue.name.trim())) {
					// The queue name is the third entry of its triple, so the triple starts two
					// places earlier: with the queue name at position 5, the triple occupies 3, 4
					// and 5.
					index = i - 2;
					break;
				}
			}
			
			if (index >= 0) {
				// Removing at the same index three times removes the whole triple, because the
				// list shifts left after each removal.
				names.remove(index);
				names.remove(index);
				names.remove(index);
				queueManager.alterNamelist(OBSERVATION_NAMELIST, names);
			}
			
			// Sent even when no entry was found, since the namelist was still looked up under the
			// lock.
			notifyNamelistChangeForZOS(queueManager);		
		} finally {
			if (queueManager != null) {
				queueManager.releaseNamelistLock(OBSERVATION_NAMELIST);
				queueManager.disconnect();
			}
		}
	}
	
	private String getConfigStringValue(String key, String def) {
		String text = config.getString(key,def);
		if (TagUtils.containsTags(text)) {
			// Tags are resolved through the project's tag data store, so config values may refer
			// to project tags.
			return String.valueOf(tagReplacer.processTaggedString(text));
		}
		return text;
	}
	
	private int getConfigIntValue(String key, int def) {
		String text = config.getString(key);
		if (text == null) {
			return def;
		}
		
		try {
			if (TagUtils.containsTags(text)) {
				text = String.valueOf(tagReplacer.processTaggedString(text));
			}
			// A non-numeric value after tag replacement falls back to the default: "14a" with
			// default 1414 yields 1414.
			return Integer.parseInt(text);
		} catch (NumberFormatException exception) {
			return def;
		}
	}
	
	private boolean getConfigBooleanValue(String key, boolean def) {
		String text = config.getString(key);
		if (text == null) {
			return def;
		}
		if (TagUtils.containsTags(text)) {
			text = String.valueOf(tagReplacer.processTaggedString(text));
		}
		// Any value other than "true", ignoring case, gives false; the default applies only when
		// the key is absent.
		return Boolean.parseBoolean(text);
	}
	
	private void notifyNamelistChangeForZOS(QueueManagerAdministrator queueManager) throws MQException {
		if (queueManager.iszOS()) {

			// Put an empty message on the command queue so z/OS picks up the namelist change
			int sendOptions = MQC.MQOO_OUTPUT + MQC.MQOO_FAIL_IF_QUIESCING;
			// The command queue is opened for output only and closed straight after the single
			// put.
			MQQueue queue = queueManager.getQM().accessQueue("COM.ZALDAREX.COMMAND.QUEUE", sendOptions);
			
			MQMessage message = new MQMessage();
			queue.put(message);
			queue.close();
		}
	}
	
    private Hashtable<String, Object> createQueueManagerProperties(String queueManagerName) throws GHException {        
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        String channel = getConfigStringValue("Channel", "SYSTEM.DEF.SVRCONN");
        String username = getConfigStringValue("Username", "");
        // The password is deserialised here for the connection, unlike the constructor, which
        // keeps it stored as is.
        String password = DataProcessor.deserialiseData(this.config.getString("Password", ""));
        
        UsernameChannelCredentials credentialsOverride = queueManagerCredentialsOverrideLookup.getCredentialsOverride(queueManagerName);
        // An override replaces the channel and username but leaves the password from the config.
        if (credentialsOverride != null) {
        	channel = credentialsOverride.getChannel();
        	username = credentialsOverride.getUsername();
        }
        
	// Port defaults to 1414 and the host is omitted when unset, leaving its choice to the MQ
	// library.
	env.put(MQC.TRANSPORT_PROPERTY, getConfigStringValue("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT));		
	env.put(MQC.CHANNEL_PROPERTY, channel);
	env.put(MQC.PORT_PROPERTY, getConfigIntValue("Port", 1414));
	String host = getConfigStringValue("Host", null);
	if (host != null) {
		env.put(MQC.HOST_NAME_PROPERTY, host);
	}
	if (username != null && username.length() > 0) {
		env.put(MQC.USER_ID_PROPERTY, username);
	}
	
	if (!StringUtils.isBlankOrNull(password)) {
		env.put(MQC.PASSWORD_PROPERTY, password);
	}
		
        PropertiesTableModel connectionOptions = new PropertiesTableModel(new MessageProperty[] {});
        Config properties = this.config.getChild("messageProperties"); //$NON-NLS-1$
        
        if (properties != null) {
        	MessageProperty[] messageProperties = MessageProperty.getMessageProperties(properties);
        	connectionOptions.setProperties(messageProperties);
        }

        // Properties from the messageProperties child are added last, so they overwrite same-named
        // connection keys; entries with a null name or value are skipped.
        Iterator<MessageProperty> it = connectionOptions.getProperties();
        while (it.hasNext()) {
            MessageProperty prop = it.next();
            String key = prop.getName();
            Object value = prop.getNativeValue();
            if (key != null && value != null) {
                env.put(key, value);
            }
        }
        
        return env;
    }

	private void getMessagesFromObservationQueue() {
		final MQGetMessageOptions gmo = new MQGetMessageOptions();
		// The 500 ms wait bounds how long the loop can take to notice observing has been cleared.
		gmo.waitInterval = 500;
		gmo.matchOptions = MQC.MQMO_NONE;

		gmo.options = MQC.MQGMO_FAIL_IF_QUIESCING | MQC.MQGMO_WAIT; 

		// Built once per run, since includeAdmin is read only here.
		Predicate<MQMessage> ignorePredicate = createIgnorePredicate();
		
		// These values only label the JSON; the reported host defaults to "localhost" although the
		// connection omits the host when unset.
		String host = getConfigStringValue("Host", "localhost");
		int port = getConfigIntValue("Port", 1414);
		String queueManagerName = getConfigStringValue("QueueManager", "");
		String channel = getConfigStringValue("Channel", "SYSTEM.DEF.SVRCONN");	
				
		try {
			while (observing) {
				try {
					MQMessage message = new MQMessage();
					observationQueue.get(message, gmo);
					
					if (ignorePredicate.apply(message)) {
						continue;
					}
					
					processMessage(message, host, port, queueManagerName, channel);
				} catch (com.ibm.mq.MQException ex) {
					// A timed-out wait is normal and loops back to check the flag; any other MQ
					// reason code ends the worker.
					if (ex.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE) {
						// Nothing arrived within the wait interval; keep polling.
					} else {
						throw ex;
					}
				}
			}
		} catch (com.ibm.mq.MQException exception) {
			Logger.getLogger(MQObservationPoint.class.getName()).log(Level.SEVERE, "MQ API Error - " + MQErrorMapper.map(exception));
			// The flag is cleared so a later startObserving is not skipped as already running,
			// though stopObserving is still needed to undo the namelist entries.
			observing = false;
		} catch (Exception exception) {
			Logger.getLogger(MQObservationPoint.class.getName()).log(Level.SEVERE, exception.getMessage());
			observing = false;
		} finally {
			try {
				// The worker closes the temporary queue; stopObserving then closes the connection
				// after joining.
				observationQueue.close();
			} catch (MQException exception) {
				Logger.getLogger(MQObservationPoint.class.getName()).log(Level.SEVERE, "Error closing queue. " + MQErrorMapper.map(exception));
			}
		}
	}

	private void processMessage(MQMessage message, String host, int port, String queueManagerName, String channel) {
		try {
			String queueName = "";
			int messageType = 0;
			int messagePersistence = 0;			
			String replyQueueName = "";
			String replyQueueManagerName = "";
			String body = null;

			// Only string-format messages are read; any other format leaves body null and the
			// message is dropped.
			if (message.format.startsWith("MQSTR")) {
				body = message.readStringOfCharLength(message.getMessageLength());
			}
			
			// Nothing is reported for an empty record.
			if (StringUtils.isEmptyOrNull(body)) {
				return;
			}
			
			String[] lines = body.split("\\n");
			for (String line : lines) {
				// Lines with more than one '=', such as "rQ=A=B", split into three parts and are
				// ignored; unknown keys are ignored too.
				String[] nvp = line.split("=");			
				if (nvp.length == 2) {
					if (KEY_QUEUE_NAME.equals(nvp[0])) {
						queueName = nvp[1];
					} else if (KEY_MESSAGE_TYPE.equals(nvp[0])) {
						// A non-numeric value throws, which skips this record entirely via the
						// catch below.
						messageType = Integer.parseInt(nvp[1]);
					} else if (KEY_MESSAGE_PERSISTENCE.equals(nvp[0])) {
						messagePersistence = Integer.parseInt(nvp[1]);
					} else if (KEY_REPLY_QUEUE.equals(nvp[0])) {
						replyQueueName = nvp[1];
					} else if (KEY_REPLY_QUEUE_MANAGER.equals(nvp[0])) {
						replyQueueManagerName = nvp[1];
					}
				}
			}
			
			//Reply queue manager may not be set
			if (StringUtils.isEmptyOrNull(replyQueueManagerName)) {
				replyQueueManagerName = queueManagerName;
			}
			
			// Values are appended as they are into the JSON string, with port and the numeric
			// fields quoted as strings.
			StringBuilder sb = new StringBuilder(750);
			sb.append("{\"@context\": {");
			sb.append("\"intercept\":\"http://jazz.net/ns/qm/rtcp/intercept#\",");
			sb.append("\"mq\":\"http://jazz.net/ns/qm/rtcp/intercept/mq#\",");
			sb.append("\"intercept:resourcePropertyOrder\":{");
			sb.append("\"@type\": \"@id\",");
			sb.append("\"@container\": \"@list\"");
			sb.append("}},");
			sb.append("\"intercept:resourcePropertyOrder\":[");
			sb.append("\"mq:host\", \"mq:port\", \"mq:queueManager\", \"mq:channel\"");
			sb.append("],\"intercept:resource\":[");
			sb.append("{\"mq:host\":\"").append(host);
			sb.append("\",\"mq:port\":\"").append(port);
			sb.append("\",\"mq:queueManager\":\"").append(queueManagerName);
			sb.append("\",\"mq:channel\":\"").append(channel);
			sb.append("\",\"intercept:count\":1,");
			sb.append("\"intercept:invocation\":[");
			sb.append("{\"mq:queue\":\"").append(queueName);
			sb.append("\",\"mq:messageType\":\"").append(messageType);
			sb.append("\",\"mq:messagePersistence\":\"").append(messagePersistence);
			
			// Reply queues named with the "AMQ." prefix are reported only as dynamic, without
			// their name or queue manager.
			boolean dynamicReplyQueue = replyQueueName != null && replyQueueName.startsWith("AMQ.");
			
			if (dynamicReplyQueue) {
				sb.append("\",\"mq:dynamicReplyQueue\":\"true");
			} else {
				sb.append("\",\"mq:replyQueue\":\"").append(replyQueueName);
				sb.append("\",\"mq:replyQueueManager\":\"").append(replyQueueManagerName);
			}
			
			sb.append("\",\"intercept:count\":1");
			sb.append("}]}]}");
			String json = sb.toString();
			
			// Listeners run on the worker thread, one after another.
			for (ObservationPointListener ol : this.listeners) {
				ol.onObservation(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private Predicate<MQMessage> createIgnorePredicate() {
		// With includeAdmin set, no message is ignored.
		if (config.getBoolean("includeAdmin", false)) {
			return Predicates.alwaysFalse();
		}
		
		return new Predicate<MQMessage>() {
			@Override
			public boolean apply(MQMessage t) {
				// Put application types used by queue manager and publishing components
				switch (t.putApplicationType) {
					// For these put application types, a message is ignored only if it also
					// matches one of the two name checks; the case falls through to return false
					// otherwise.
					case 7:
					case 26:
					case 30:
					case 35:
						if (isDistributedAdminMessage(t) || isZosDistributedAdminMessage(t)) {
							return true;
						}
					default:
						return false;
				}
			}

			private boolean isZosDistributedAdminMessage(MQMessage t) {
				// Matches messages whose put application name starts with the connected queue
				// manager's name.
				if (mqQueueManager != null) {
					String qmgrName = mqQueueManager.name;
					if (t.putApplicationName.startsWith(qmgrName)) { 
						return true;
					}
				}
				return false;
			}

			private boolean isDistributedAdminMessage(MQMessage t) {
				if (t.putApplicationName != null &&
					t.putApplicationName.contains("amqpcsea")) {
					return true;
				}
				return false;
			}			
		};
	}
	
	private String encodeRegex(String regex) {
		// Wildcard filters are sent base64 encoded behind a '%' marker
		if (StringUtils.isBlankOrNull(regex)) {
			return "%";
		}
		
		// From configureNamelist the filter always contains '*', so it reaches the encoding path
		// below.
		if (regex.indexOf('*') == -1) {
			return regex;
		}
		
		Charset usAscii = Charset.forName("us-ascii");
		byte[] encoded = base64.encode(regex.getBytes(usAscii));
		String result = new String(encoded, usAscii);
		result = "%" + result;
		// After Base64 encoding, '+' becomes '.' and '=' becomes '_', and the result carries a
		// leading '%'.
		result = result.replaceAll("\\+", ".");
		result = result.replaceAll("=", "_");
		
		return result;
	}
}
