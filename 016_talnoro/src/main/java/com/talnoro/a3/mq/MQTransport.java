/*
 * Connects the test tool to an IBM MQ queue manager. It puts messages, receives them by take or
 * browse, sends requests with optional dynamic reply queues and answers them, records traffic
 * through a recorder chosen by configuration, and supports stubbing by diverting queues and
 * handing messages back for pass-through. restoreState first tears down all live state through
 * reinitialise, then reads the connection, option mask, SSL, correlation, reconnect and stubbing
 * settings. Connections are made lazily: X_ensureQueueManagersAreStarted builds the pool and a
 * separate administration queue manager, and the PCF administrator, alias transformer and divert
 * manager all come from that admin connection. A background daemon thread drains sptQueue so
 * divert cleanup after stubbing can run off the caller's thread.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3GUI.PropertiesTableModel;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CorrelationField;
import com.talnoro.a3.a3core.CorrelationMode;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.NoResponseActionTransportListener;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.a3.jms.ssl.SSLConfigurationProvider;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.credentials.override.IQMCredentialsOverrideLookup;
import com.talnoro.a3.mq.credentials.override.MQQueueManagerCredentialsOverrideLookupException;
import com.talnoro.a3.mq.credentials.override.QMCredentialsXMLOverrideLookupFactory;
import com.talnoro.a3.mq.credentials.override.UsernameChannelCredentials;
import com.talnoro.a3.mq.divert.DistributedDivertManager;
import com.talnoro.a3.mq.divert.DistributedMQConfigurator;
import com.talnoro.a3.mq.divert.Divert;
import com.talnoro.a3.mq.divert.DivertConfigurationException;
import com.talnoro.a3.mq.divert.DivertManager;
import com.talnoro.a3.mq.divert.DivertRuleConfigurator;
import com.talnoro.a3.mq.divert.ZosConfigurator;
import com.talnoro.a3.mq.divert.ZosDivertManager;
import com.talnoro.a3.mq.message.MQHeaderProcessor;
import com.talnoro.a3.mq.pooling.Connection;
import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.a3.mq.pooling.MQConnectionPool;
import com.talnoro.a3.mq.pooling.MQPoolWorkExecutor;
import com.talnoro.a3.mq.pooling.PoolWorkUnit;
import com.talnoro.a3.mq.pooling.Queue;
import com.talnoro.a3.mq.recording.MQBrowseBasedRecorder;
import com.talnoro.a3.mq.recording.MQMirrorQBasedRecorder;
import com.talnoro.a3.mq.recording.MQProxyBasedRecorder;
import com.talnoro.a3.mq.recording.MQRecorder;
import com.talnoro.a3.mq.recording.MQRoutingBasedRecorder;
import com.talnoro.a3.mq.resiliency.MQReconnectAdvisor;
import com.talnoro.a3.mq.resiliency.MQReconnectAdvisorFactory;
import com.talnoro.a3.mq.resiliency.MQReconnectParameters;
import com.talnoro.a3.mq.ssl.MQSSLConfigurationProvider;
import com.talnoro.a3.mq.utils.AbstractMessageReceiver;
import com.talnoro.a3.mq.utils.AliasNameTransformer;
import com.talnoro.a3.mq.utils.DataProcessor;
import com.talnoro.a3.mq.utils.DirectMessageReceiver;
import com.talnoro.a3.mq.utils.DivertMessageReceiver;
import com.talnoro.a3.mq.utils.MQ6AliasNameTransformer;
import com.talnoro.a3.mq.utils.MQ7AliasNameTransformer;
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.a3.mq.utils.MQConfigProperties;
import com.talnoro.a3.mq.utils.MQErrorMapper;
import com.talnoro.a3.mq.utils.MQLogger;
import com.talnoro.a3.mq.utils.MQMessageToA3MessageCoverter;
import com.talnoro.a3.mq.utils.MQTransportMessageListener;
import com.talnoro.a3.mq.utils.MQVersion;
import com.talnoro.a3.mq.utils.QFilter;
import com.talnoro.a3.mq.utils.QListener;
import com.talnoro.a3.mq.utils.QueueReaderCancel;
import com.talnoro.a3.mq.utils.VersionSupport;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.MQQueueManagerEventSource;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.ThrowingFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.net.TestConnectionDiagnosticTool;
import com.talnoro.utils.recording.MqRecordingMode;
import com.talnoro.utils.throwable.GHException;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.rational.rit.spi.common.util.Log;
import com.ibm.rational.rit.spibridge.common.DelegatingLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * Transport implementation for WebSphere MQ.
 */
public final class MQTransport extends DefaultTransport implements TransportAuthenticationManager, MonitorableEventSource, Supervisor, MQMessageToA3MessageCoverter
{
	private static final Logger LOG = Logger.getLogger(MQTransport.class.getName());
	/**
	 * Queue-sharing-group disposition values. getQueueNames passes MQQSGD_ALL (-1) as the
	 * disposition argument when the administrator reports z/OS.
	 */
	public static final int MQQSGD_ALL = -1;

	public static final int MQQSGD_Q_MGR = 0;
	public static final int MQQSGD_COPY = 1;
	public static final int MQQSGD_SHARED = 2;
	public static final int MQQSGD_GROUP = 3;
	public static final int MQQSGD_PRIVATE = 4;
	public static final int MQQSGD_LIVE = 6;

	/**
	 * Built on first use by X_ensureQueueManagersAreStarted and closed and nulled by
	 * X_closeQueueManagers. receive, putMessage and getManagedQueue read it directly, so they
	 * expect the transport to have been started first.
	 */
	private MQConnectionPool connectionPool;
	/**
	 * Adapts createQueueManager to a factory that may only throw MQException. A GHException that
	 * wraps an MQException is unwrapped, so the pool and divert managers see the real reason code.
	 * Any other failure becomes an MQException that carries only the message text, with zero
	 * codes.
	 */
	private final ThrowingFactory<MQQueueManager, MQException> qmFactory= new ThrowingFactory<MQQueueManager, MQException>()
	{
		@Override
		public MQQueueManager newInstance() throws MQException
		{
			try
			{
				return createQueueManager();
			}
			catch (final GHException ex)
			{
				if (ex.getCause() instanceof MQException)
				{
					throw (MQException) ex.getCause();
				}
				throw new MQException(ex.getLocalizedMessage(), "", 0, 0);
			}
			catch (final Exception ex)
			{
				throw new MQException(ex.getLocalizedMessage(), "", 0, 0);
			}
		}
	};

	/** Handles QM connections that utilise a channel.  For instance, looks up different credentials per QM. */
	private final static IQMCredentialsOverrideLookup queueManagerCredentialsOverrideLookup = QMCredentialsXMLOverrideLookupFactory.createCredentialsOverrideLookup();

	public static final String MONITORABLE_SOURCE_TYPE = "_com.talnoro.a3.mq"; //$NON-NLS-1$
	public static final String DIVERT_A3_MSG_PROPERTY = "com.talnoro.a3.mq.MQTransport__divert"; //$NON-NLS-1$
	public static final String SYSTEM_DEFAULT_MODEL_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE"; //$NON-NLS-1$

	/**
	 * createTemporaryQueue builds dynamic queue name patterns from this prefix. For example,
	 * prefix "TEST" gives "AMQ.TEST.*" and an empty prefix gives "AMQ.*".
	 */
	public static final String COMMON_PREFIX = "AMQ."; //$NON-NLS-1$
	/**
	 * Defaults that setStubbingOptions uses for fixed stub and divert queue suffixes when the
	 * configuration names none.
	 */
	public static final String DEFAULT_STUB_QUEUE_SUFFIX = ".STUB"; //$NON-NLS-1$
	public static final String DEFAULT_DIVERT_QUEUE_SUFFIX = ".DIVERT"; //$NON-NLS-1$
	public static final transient String DEFAULT_APPLICATION_NAME = "Integration Tester"; //$NON-NLS-1$
	public static final transient int DEFAULT_PORT_NO = 1414;
	public static final transient String DEFAULT_CHANNEL = "SYSTEM.DEF.SVRCONN"; //$NON-NLS-1$
	/**
	 * Default open, get and put option bit masks. restoreState falls back to each one when its
	 * config value is missing or blank. It also assigns the default just before throwing on an
	 * unparsable value.
	 */
	public static final int DEFAULT_QO_READ = MQC.MQOO_FAIL_IF_QUIESCING | MQC.MQOO_INPUT_SHARED;
	public static final int DEFAULT_QO_WRITE = MQC.MQOO_OUTPUT;
	public static final int DEFAULT_QO_BROWSE = MQC.MQOO_BROWSE | MQC.MQOO_FAIL_IF_QUIESCING;
	public static final int DEFAULT_TEMP_DEST_MODEL_QO = MQC.MQOO_INPUT_SHARED;
	public static final int DEFAULT_Q_GET_TAKE = MQC.MQGMO_FAIL_IF_QUIESCING;
	public static final int DEFAULT_Q_BROWSE_FIRST = MQC.MQGMO_BROWSE_FIRST | MQC.MQGMO_FAIL_IF_QUIESCING;
	public static final int DEFAULT_Q_BROWSE_NEXT = MQC.MQGMO_BROWSE_NEXT | MQC.MQGMO_FAIL_IF_QUIESCING;
	public static final int DEFAULT_Q_PUT = MQC.MQPMO_NONE;
	/**
	 * Current option masks, overwritten by restoreState. receive pairs m_QGetTake with m_QORead in
	 * take mode and m_QBrowseFirst with m_QOBrowse in browse mode. X_put applies m_QPut, and
	 * putMessage opens queues with m_QOWrite.
	 */
	private int m_QORead = DEFAULT_QO_READ;
	private int m_QOWrite = DEFAULT_QO_WRITE;
	private int m_QOBrowse = DEFAULT_QO_BROWSE;
	private int m_QGetTake = DEFAULT_Q_GET_TAKE;
	private int m_QBrowseFirst = DEFAULT_Q_BROWSE_FIRST;
	private int m_QBrowseNext = DEFAULT_Q_BROWSE_NEXT;
	private int m_QPut = DEFAULT_Q_PUT;

	/**
	 * Written to the transport-type entry of the connection environment, and only for CHANNEL
	 * connections.
	 */
	private String m_ApplicationType = MQC.TRANSPORT_MQSERIES_CLIENT;
	/**
	 * Reason codes treated as retryable when reconnectOnNotAuthorized is set. They are read once
	 * at class load from a comma-separated system property, with whitespace trimmed. A non-numeric
	 * entry throws from parseInt and makes class initialisation fail.
	 */
	private static final Set<Integer> NOT_AUTHORIZED_CODES = Stream.of(System.getProperty("com.ibm.rational.rit.mq.reconnect", "2035,2016").split(",")).map(String::trim).map(Integer::parseInt).collect(Collectors.toSet()); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Maps each take-mode transport listener to the QListener reading for it. It is a plain
	 * HashMap, so every access synchronizes on the map itself.
	 */
	private final transient Map<TransportListener, QListener> m_queueListeners = new HashMap<>();
	/**
	 * Maps browse-mode listeners to the recorder monitor id registered for them, so
	 * removeMessageListener can remove that monitor. It is cleared when the recorder is disposed.
	 */
	private final transient Map<TransportListener, String> m_watchListenerIds = new ConcurrentHashMap<>();
	private transient MQLogger m_MQLogger = null;

	private String m_applicationName = DEFAULT_APPLICATION_NAME;

	/**
	 * CHANNEL or CCDT. It selects which MQQueueManager constructor newQueueManager uses, and
	 * whether host, port and channel go into the environment. It stays null until restoreState
	 * sets it.
	 */
	private ConnectionConfigurationType m_connectionConfigurationType;

	private String m_channel = null;

	/**
	 * Used only for CCDT connections. The location is tried as a URL, then as a file path. The
	 * pattern is passed as the queue manager name.
	 */
	private String m_ccdtLocation;
	private String m_ccdtQueueManagerPattern;

	private String m_host = null;

	private String m_password = null;
	private String m_pcfModelQueue = null;
	private String m_pcfModelQueuePrefix = null;

	/**
	 * User-supplied extra environment entries. createQueueManagerProperties copies them last, so a
	 * key here replaces the channel, credential or host value set before it. SSL properties, added
	 * afterwards in createQueueManager, still take precedence over it.
	 */
	private final PropertiesTableModel m_connectionOptions = new PropertiesTableModel(new MessageProperty[] {});

	private String m_queueManagerName = null;

	private String m_username = null;
	private ConnectionManagement m_connectionManagement;
	private int m_port = DEFAULT_PORT_NO;
	private AuthenticationManager m_authenticationManager = null;
	private SSLConfigurationProvider m_sslConfigProvider;
	/**
	 * Built once for the configured recording mode by getRecorder, and disposed and nulled by
	 * reinitialise.
	 */
	private MQRecorder m_recorder = null;
	/** A lock guarding the recorder. */
	private final Object m_recorderLock = new Object();

	/**
	 * The whole transport config kept from restoreState. It is read later for the recording mode
	 * and the reply model queue keys. issueQmgrCommands treats null as not yet configured.
	 */
	private Config m_monitorConfig;

	/**
	 * PCF administrator, created only under version 7 support from m_queueManagerForAdmin. While
	 * it is null, queue listing, diverts and pass-through are unavailable.
	 */
	private QueueManagerAdministrator m_queueAdmin;
	/**
	 * Starts as the version 6 transformer when connecting, and is replaced by the version 7 one
	 * once an administrator exists. X_getResponseConfig uses it to map reply queue names.
	 */
	private AliasNameTransformer m_aliasNameTransformer;
	/**
	 * A connection kept outside the pool for administration. It is created by
	 * X_ensureQueueManagersAreStarted and disconnected by X_closeQueueManagers.
	 */
	private MQQueueManager m_queueManagerForAdmin;

	/**
	 * Ordered list of MQMD id fields that getAutoCorrelationId tries when copying a request id
	 * into a reply or building a reply filter. The chosen CorrelationMode's order decides which id
	 * is tried first.
	 */
	private List<CorrelationField> autoCorrelationMode = CorrelationMode.CORRELATION_ID_THEN_MESSAGE_ID.order();

	/** Queue for S and PT commands */
	private final ArrayBlockingQueue<Runnable> sptQueue = new ArrayBlockingQueue<>(100);

	/** Thread to interpret S and PT commands. */
	private Thread backgroundSPTThread;

	private boolean treatMqStringAsBytes;

	/**
	 * Shared cancel flag handed to each receiver. reinitialise sets the old flag and swaps in a
	 * fresh one, so receivers holding the old flag can see the cancel while later receivers start
	 * with a clear flag.
	 */
	private QueueReaderCancel queueReaderCancel;

	/**
	 * Built by restoreReconnectAdvisorState. It decides whether a failed MQ call should be
	 * retried. Receivers are given it, and startDiverting consults it.
	 */
	private MQReconnectAdvisor reconnectAdvisor;

	/**
	 * Built lazily by getDivertManager under the transport's monitor. clearDiverts destroys it
	 * together with all its diverts.
	 */
	private DivertManager divertManager;

	/**
	 * DIRECT turns off diverts and pass-through. EXIT_FIXED also sets isFixedStubQueues.
	 */
	private StubbingType stubbingMode = StubbingType.DIRECT;
	private String stubQModelQueue;
	private String divertedQModelQueue;
	private boolean republishUnhandled;

	private String stubModelQOpenOptions;
	private String divertedModelQOpenOptions;
	private String ptQueueOpenOptions;
	/**
	 * A Boolean rather than a boolean, so null can mean not yet detected. isZos caches the result
	 * and setZos can override it.
	 */
	private Boolean isZos;

	private boolean isFixedStubQueues;
	private String fixedStubQueueOpenOptions;
	private String fixedStubQueueSuffix;
	private String fixedDivertQueueOpenOptions;
	private String fixedDivertQueueSuffix;

	/**
	 * The configured ConnectionManagement picks the pool kind. The connection factory given to it
	 * wraps qmFactory, so pooled connects use createQueueManager.
	 */
	private MQConnectionPool createCachingPool() throws MQException
	{
		return m_connectionManagement.buildPool(JavaApiConnectionFactory.create(qmFactory));
	}

	public MQTransport()
	{
		super();
		// Setting the IBM MQ classes' static exception log to null turns off their own exception
		// logging. The field is static, so this affects the whole JVM and is repeated each time a
		// transport is constructed.
		MQException.log = null;
	}

	/**
	 * Creates a transport from an XML document.
	 *
	 * @param config
	 *            The Config source for the transport config
	 * @throws ConfigException
	 */
	public MQTransport(Config config) throws ConfigException
	{
		// restoreState resets and rebuilds all state, including the SPT worker thread, through
		// reinitialise.
		this();
		restoreState(config);
	}

	
	/**
	 * @param applicationName
	 *            The applicationName to set.
	 */
	public void setApplicationName(String applicationName)
	{
		m_applicationName = applicationName;
	}

	/**
	 * @see com.talnoro.a3.a3core.DefaultTransport#saveState(com.talnoro.config.Config)
	 */
	@Override
	public Config saveState(Config config)
	{
		// Writes the connection settings under the keys restoreState reads. The password goes
		// through DataProcessor.serialiseData. If that fails, the error is logged and the Password
		// entry is left out rather than failing the save.
		Config ret = super.saveState(config);

		ret.set("Host", X_getHost()); //$NON-NLS-1$
		ret.set("Port", X_getPort()); //$NON-NLS-1$
		ret.set("Channel", X_getChannel()); //$NON-NLS-1$
		ret.set("QueueManager", X_getQueueManagerName()); //$NON-NLS-1$
		ret.set("ApplicationName", X_getApplicationName()); //$NON-NLS-1$
		ret.set("Username", X_getUsername()); //$NON-NLS-1$

		// The CCDT settings are saved as they are. When they are absent, restoreState defaults
		// them to empty strings and CHANNEL.
		ret.set("connectionConfigType", m_connectionConfigurationType); //$NON-NLS-1$
		ret.set("ccdtLocation", m_ccdtLocation); //$NON-NLS-1$
		ret.set("ccdtQmPattern", m_ccdtQueueManagerPattern); //$NON-NLS-1$


		try
		{
			ret.set("Password", DataProcessor.serialiseData(X_getPassword())); //$NON-NLS-1$
		}
		catch (GHException e)
		{
			logMessage(e.getMessage());
		}

		// Connection options are added as a child of the config passed in, not of ret. The two are
		// the same only when super.saveState returns its argument.
		Config properties = config.createNew("messageProperties"); //$NON-NLS-1$
		MessageProperty.serialiseMessageProperties(properties, this.m_connectionOptions.getPropertiesArray());
		config.addChild(properties);

		return ret;
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#isAvailable()
	 */
	@Override
	public boolean isAvailable()
	{
		// Connecting is part of the check: it builds the pool and admin connection if needed, so
		// the first call may block on network I/O. Any failure is logged, stored as the
		// availability error and reported as false.
		try
		{
			X_ensureQueueManagersAreStarted();

			if (!super.isAvailable())
			{
				return false;
			}

			try
			{
				// Called for its side effect of creating the PCF administrator when stubbing is
				// on. Its result is discarded, and a failure here is ignored, so pass-through
				// problems do not mark the transport unavailable.
				supportsPassThrough();
			}
			catch (GHException e)
			{

			}
			
			return true;
		}
		catch (Exception e)
		{
			LOG.log(Level.WARNING, null, e);
			logMessage(e.getMessage());
			setAvailabilityError(e.getMessage());
			return false;
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.DefaultTransport#testTransport(StringBuilder)
	 */
	@Override
	public boolean testTransport(StringBuilder buffer)
	{
		// Network diagnostics need a host and port. They are skipped for CCDT connections, where
		// the channel table supplies the endpoints.
		boolean result = super.testTransport(buffer);

		if (!result && m_connectionConfigurationType != ConnectionConfigurationType.CCDT)
		{
			TestConnectionDiagnosticTool.carryOutDiagnostics(X_getHost(), Integer.toString(X_getPort()), buffer);
		}

		return result;
	}

	/**
	 * Synchronized so concurrent callers build at most one pool and one admin connection. Each
	 * piece is created only while it is null, so calls after a success do little. The admin
	 * connection is made apart from the pool and is followed by removeOldRules, which needs it.
	 * Every failure is rethrown as GHException, and MQ reason 2540 gets the invalid-channel
	 * message.
	 */
	private synchronized void X_ensureQueueManagersAreStarted() throws Exception
	{
		try
		{
			if (connectionPool == null)
			{
				logMessage("IBM MQ classes for Java v9.2.0.11"); //$NON-NLS-1$
				logMessage(MessageFormat.format(GHMessages.MQTransport_javaVersion, System.getProperty("java.version"))); //$NON-NLS-1$
				// An empty name means the default queue manager. X_getQueueManagerName turns null
				// into empty, so unset names also take this branch.
				if (X_getQueueManagerName().equals("")) //$NON-NLS-1$
				{
					logMessage("Connecting default queue manager..."); //$NON-NLS-1$
				}
				else
				{
					logMessage("Connecting to queue manager \"" + X_getQueueManagerName() + "\"..."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				connectionPool = createCachingPool();
				logMessage("Connected..."); //$NON-NLS-1$
			}

			if (m_queueManagerForAdmin == null)
			{
				m_queueManagerForAdmin = createQueueManager();
				removeOldRules();
			}

			if (m_aliasNameTransformer == null)
			{
				// A placeholder. getQueueManagerAdministrator replaces it once a version 7
				// administrator exists.
				m_aliasNameTransformer = new MQ6AliasNameTransformer();
			}
		}
		catch (MQException e)
		{
			LOG.log(Level.SEVERE, "Error connecting to queue managers", e); //$NON-NLS-1$
			// check to see if its channel problem
			if (e.reasonCode == 2540)
			{
				throw new GHException(MessageFormat.format(GHMessages.MQTransport_invalidChannel, e.getMessage()), e);
			}
			throw new GHException(e.getMessage(), e);
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Error connecting to queue managers", e); //$NON-NLS-1$
			throw new GHException(e.getMessage(), e);
		}
	}

	private void removeOldRules()
	{
		// Runs only when the recording or stubbing settings call for queue manager commands.
		// Without an administrator the configurator is null and nothing is removed. An MQException
		// is logged at FINE and does not stop the connection.
		if (issueQmgrCommands())
		{
			try
			{
				final DivertRuleConfigurator configurator = createDivertRuleConfigurator(getQueueManagerAdministrator());
				if (configurator != null)
				{
					configurator.removeOldRules();
				}
			}
			catch (final MQException e)
			{
				LOG.log(Level.FINE, "Failed to remove stale divert rules", e); //$NON-NLS-1$
			}
		}
	}

	private QueueManagerAdministrator getQueueManagerAdministrator() throws MQException
	{
		// Creates the administrator once, and only when the detected MQ support is version 7 and
		// the admin connection exists. Otherwise it returns whatever is cached, which may be null.
		// Creating it also installs the version 7 alias transformer backed by it.
		if (m_queueAdmin == null && VersionSupport.getVersion() == MQVersion.V7)
		{
			if (m_queueManagerForAdmin != null)
			{
				m_queueAdmin = new QueueManagerAdministrator(m_queueManagerForAdmin, m_pcfModelQueue, m_pcfModelQueuePrefix);
				m_aliasNameTransformer = new MQ7AliasNameTransformer(m_queueAdmin);
			}
		}
		return m_queueAdmin;
	}

	/** Lookup matching queue names on the current queue manager.
	 * @param initialCharacters first characters of the names to lookup
	 * @return a list of all matching queue names
	 * @throws Exception
	 * @throws MQException
	 */
	public List<String> getQueueNames(String initialCharacters) throws Exception, MQException
	{
		X_ensureQueueManagersAreStarted();
		final QueueManagerAdministrator manager = getQueueManagerAdministrator();
		// Without an administrator no lookup is possible, so an empty list is returned instead of
		// an error.
		if (manager == null)
		{
			return new ArrayList<>();
		}
		// A separate locator is built on the administrator's queue manager, with the same PCF
		// model queue settings, and is disconnected after the lookup.
		final QueueNameLocator locator = new QueueNameLocator(manager.getQM(), m_pcfModelQueue, m_pcfModelQueuePrefix);
		List<String> names = new ArrayList<>();
		// On z/OS the sharing-group disposition MQQSGD_ALL is passed as well. On other platforms
		// only the name prefix is used.
		if (manager.iszOS())
		{
			names = locator.getNames(initialCharacters, MQTransport.MQQSGD_ALL);
		}
		else
		{
			names = locator.getNames(initialCharacters);
		}
		locator.disconnect();
		return names;
	}

	/**
	 * @param channel
	 *            The channel to set.
	 */
	public void setChannel(String channel)
	{
		m_channel = channel;
	}


	/** @return a description for display in property boxes */
	@Override
	public String getDescription()
	{
		return "(" + getType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param config
	 *            the configuration to extract the settings from
	 * @see com.talnoro.a3.a3core.Transport#restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState(Config config) throws ConfigException
	{
		// A null config leaves the transport untouched, live connections included.
		if (config == null)
		{
			return;
		}

		// Tears down connections, listeners, recorder and diverts before the new settings are
		// applied, so no connection opened with the old host or credentials is reused.
		reinitialise();

		setHost(config.getString("Host")); //$NON-NLS-1$
		setPort(config.getInt("Port", DEFAULT_PORT_NO)); //$NON-NLS-1$
		setQueueManagerName(MQConfigProperties.getQueueManagerName(config));
		setChannel(config.getString("Channel")); //$NON-NLS-1$

		this.m_ccdtLocation = config.getString("ccdtLocation", ""); //$NON-NLS-1$
		this.m_ccdtQueueManagerPattern = config.getString("ccdtQmPattern", ""); //$NON-NLS-1$
		this.m_connectionConfigurationType = config.getEnum(ConnectionConfigurationType.class, "connectionConfigType", ConnectionConfigurationType.CHANNEL); //$NON-NLS-1$

		setUsername(config.getString("Username")); //$NON-NLS-1$
		setApplicationName(config.getString("ApplicationName")); //$NON-NLS-1$
		// Defaults to BLANANCED when the key is absent. createCachingPool uses it to decide the
		// pool kind.
		m_connectionManagement = config.getEnum(ConnectionManagement.class, "connectionManagement", ConnectionManagement.BLANANCED); //$NON-NLS-1$

		// Decodes the stored password with the counterpart of the serialiser used in saveState.
		setPassword(DataProcessor.deserialiseData(config.getString("Password"))); //$NON-NLS-1$

		m_ApplicationType = config.getString("ApplicationType", MQConfigProperties.APPLICATION_TYPE_CLIENT); //$NON-NLS-1$ // default to client so that attribute is optional in the configuration

		// Every option mask follows the same rule. Missing or blank keeps the default, and a
		// decimal integer replaces it. Anything else resets it to the default and throws
		// ConfigException, which ends restoreState early and leaves the later settings (SSL,
		// stubbing, correlation, reconnect) unapplied. For example, "8194" becomes 8194, while
		// "0x2002" fails because parseInt accepts only decimal.
		String value = config.getString("QORead"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QORead = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QORead = DEFAULT_QO_READ;

				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueRead, value));
			}
		}
		else
			m_QORead = DEFAULT_QO_READ;

		value = config.getString("QOWrite"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QOWrite = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QOWrite = DEFAULT_QO_WRITE;

				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueWrite, value));
			}
		}
		else
			m_QOWrite = DEFAULT_QO_WRITE;

		value = config.getString("QOBrowse"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QOBrowse = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QOBrowse = DEFAULT_QO_BROWSE;

				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueBrowse, value));
			}
		}
		else
			m_QOBrowse = DEFAULT_QO_BROWSE;

		value = config.getString("QGetTake"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QGetTake = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QGetTake = DEFAULT_Q_GET_TAKE;

				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueGet, value));
			}
		}
		else
			m_QGetTake = DEFAULT_Q_GET_TAKE;

		value = config.getString("QPut"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QPut = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QPut = DEFAULT_Q_PUT;
				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueuePut, value));
			}
		}
		else
		{
			m_QPut = DEFAULT_Q_PUT;
		}

		value = config.getString("QBrowseFirst"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QBrowseFirst = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QBrowseFirst = DEFAULT_Q_BROWSE_FIRST;

				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueBrowseFirst, value));
			}
		}
		else
			m_QBrowseFirst = DEFAULT_Q_BROWSE_FIRST;

		value = config.getString("QBrowseNext"); //$NON-NLS-1$
		if (value != null && value.trim().length() > 0)
		{
			try
			{
				m_QBrowseNext = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				m_QBrowseNext = DEFAULT_Q_BROWSE_NEXT;
				throw new ConfigException(MessageFormat.format(GHMessages.MQTransport_invalidQueueBrowseNext, value));
			}
		}
		else
			m_QBrowseNext = DEFAULT_Q_BROWSE_NEXT;

		// Loads the SSL settings into the provider. createQueueManager later merges its properties
		// into each connection environment.
		setSSLConfigOptions(config);

		// The whole config is kept for later lookups of the recording mode and reply model queue
		// keys.
		m_monitorConfig = config;

		setStubbingOptions(config);

		// choose which MQMD ids are used to correlate responses with requests
		if (config.getBoolean("disableMsgIDCorrelationIDMapping", false))
		{
			// disableMsgIDCorrelationIDMapping takes precedence over correlationIDStrategy. Only
			// an explicit MESSAGE_ID strategy selects message ids alone. Any other or absent
			// strategy falls back to correlation id then message id.
			setAutoCorrelationMode(CorrelationMode.NONE);
		}
		else if (CorrelationMode.MESSAGE_ID == config.getEnum(CorrelationMode.class, "correlationIDStrategy")) //$NON-NLS-1$
		{
			setAutoCorrelationMode(CorrelationMode.MESSAGE_ID);
		}
		else
		{
			setAutoCorrelationMode(CorrelationMode.CORRELATION_ID_THEN_MESSAGE_ID);
		}

		Config properties = config.getChild("messageProperties"); //$NON-NLS-1$
		if (properties != null)
		{
			MessageProperty[] messageProperties = MessageProperty.getMessageProperties(properties);
			this.m_connectionOptions.setProperties(messageProperties);
		}

		treatMqStringAsBytes = config.getBoolean("treatMQSTRAsBytes", false); //$NON-NLS-1$

		restoreReconnectAdvisorState(config);

		// The PCF model queue is set only when the user turned off the default. Otherwise the
		// field keeps its earlier value, because reinitialise does not clear it.
		if (!config.getBoolean("pcfModelQueueUseDefault", true)) //$NON-NLS-1$
		{
			setPcfModelQueue(config.getString("pcfModelQueue")); //$NON-NLS-1$
		}
		setPcfModelQueuePrefix(config.getString("pcfModelQueuePrefix")); //$NON-NLS-1$
	}

	private void restoreReconnectAdvisorState(final Config config) throws ConfigException
	{
		// Without attemptQMReconnect the advisor is built from NO_RESILIENCY. With it, infinite
		// retries are encoded as -1 attempts, and the interval is read in seconds and converted to
		// milliseconds, so 5 becomes 5000. Not-authorized codes are retryable only when
		// reconnectOnNotAuthorized is set. A missing or non-numeric count or interval reaches
		// parseInt and becomes ConfigException.
		MQReconnectParameters reconnectParams = MQReconnectParameters.NO_RESILIENCY;
		final boolean shouldRetryConnection = config.getBoolean("attemptQMReconnect", false); //$NON-NLS-1$
		if (shouldRetryConnection)
		{
			final int maxRetryAttempts;
			try
			{
				if (config.getBoolean("reconnectQMInfiniteRetries", false)) //$NON-NLS-1$
				{
					maxRetryAttempts = -1;
				}
				else
				{
					maxRetryAttempts = Integer.parseInt(config.getString("reconnectQMMaxRetries")); //$NON-NLS-1$
				}
			}
			catch (final NumberFormatException e)
			{
				throw new ConfigException(GHMessages.MQTransport_invalidResilientConnectionMaxRetryValue);
			}

			final long retryAttemptInterval;
			try
			{
				final int retryIntervalSeconds = Integer.parseInt(config.getString("reconnectQMRetryInterval")); //$NON-NLS-1$
				retryAttemptInterval = retryIntervalSeconds * 1000;
			}
			catch (final NumberFormatException e)
			{
				throw new ConfigException(GHMessages.MQTransport_invalidResilientConnectionRetryIntervalValue);
			}

			final boolean retryOnNotAuthorized = config.getBoolean("reconnectOnNotAuthorized", false); //$NON-NLS-1$
			reconnectParams = new MQReconnectParameters(true, maxRetryAttempts, retryAttemptInterval, retryOnNotAuthorized ? NOT_AUTHORIZED_CODES : Collections.<Integer>emptySet());
		}
		reconnectAdvisor = MQReconnectAdvisorFactory.create(reconnectParams);
	}

	/**
	 * @param host
	 *            The host to set.
	 */
	public void setHost(String host)
	{
		m_host = host;
	}

	public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig)
	{
		// Browse-mode subscriptions leave messages on the queue, so only non-browse modes report
		// queue semantics.
		return !X_isInBrowseMode(subscribeConfig);
	}

	private boolean X_isInBrowseMode(Config config)
	{
		final short mode = X_extractSubscriberMode(config);
		if (mode == 100) // Browse
		{
			return true;
		}
		return false;
	}

	private short X_extractSubscriberMode(Config config)
	{
		// Defaults to 100 (browse) when subMode is absent. addMessageListener instead defaults an
		// absent subMode to 101 (take), so a config without subMode is treated differently by the
		// two paths.
		return config.getShort("subMode", (short) 100);
	}

	public void setMQLogger(MQLogger logger)
	{
		m_MQLogger = logger;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password)
	{
		m_password = password;
	}

	/**
	 * Sets the model queue used by the queue manager administrator.
	 * @param pcfModelQueue the model queue name to use
	 */
	public void setPcfModelQueue(String pcfModelQueue)
	{
		m_pcfModelQueue = pcfModelQueue;
	}

	/**
	 * Sets the dynamic queue prefix used by the queue manager administrator.
	 * @param pcfModelQueuePrefix the model queue prefix to use
	 */
	public void setPcfModelQueuePrefix(String pcfModelQueuePrefix)
	{
		m_pcfModelQueuePrefix = pcfModelQueuePrefix;
	}

	/**
	 * @param port
	 *            The port to set.
	 */
	public void setPort(int port)
	{
		// Negative ports fall back to 1414. Zero and positive values are kept as given.
		m_port = (port < 0 ? DEFAULT_PORT_NO : port);
	}

	/**
	 * @param queueManagerName
	 *            The queueManagerName to set.
	 */
	public void setQueueManagerName(String queueManagerName)
	{
		m_queueManagerName = queueManagerName;
	}

	/**
	 * @param username
	 *            The username to set.
	 */
	public void setUsername(String username)
	{
		m_username = username;
	}

	private void setAutoCorrelationMode(CorrelationMode mode)
	{
		// A null mode is treated as NONE.
		if (mode == null)
		{
			mode = CorrelationMode.NONE;
		}
		autoCorrelationMode = mode.order();
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#messageListenersAreEqual
	 */
	@Override
	public boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2, Config listenerConfig2)
	{
		// Two listener configs match only when both name the same queue, use the same sub mode and
		// build equal filters. A null queue name on either side, or a filter that fails to parse,
		// counts as different.
		String qName1 = listenerConfig1.getString("subQueueName"); //$NON-NLS-1$
		String qName2 = listenerConfig2.getString("subQueueName"); //$NON-NLS-1$

		if (qName1 != null && qName2 != null && qName1.equals(qName2))
		{
			short subMode1 = X_extractSubscriberMode(listenerConfig1);
			short subMode2 = X_extractSubscriberMode(listenerConfig2);

			if (subMode1 != subMode2)
			{
				return false;
			}

			try
			{
				QFilter qFilter1 = new QFilter(listenerConfig1.getChild("subFilter")); //$NON-NLS-1$
				QFilter qFilter2 = new QFilter(listenerConfig2.getChild("subFilter")); //$NON-NLS-1$

				return qFilter1.equals(qFilter2);
			}
			catch (ConfigException e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#addMessageListener
	 */
	@Override
	public void addMessageListener(CallingContext context, final TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException
	{
		addMessageListener(context, listener, configuration, formatter, null, null);
	}

	/**
	 * Adds a listener, optionally reading from an already opened dynamic reply queue.
	 */
	private void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter, Queue dynamicReplyQueue, MQQueueManager dynamicReplyQueueManager) throws GHException
	{
		// An absent subMode means take (101) here. 100 is browse, and any other value is rejected
		// below.
		short mode = configuration.getShort("subMode", (short) 101); //$NON-NLS-1$
		String qName = configuration.getString("subQueueName"); //$NON-NLS-1$

		if (qName == null || qName.length() == 0)
		{
			throw new GHException(GHMessages.MQTransport_plzSpeifyQName);
		}

		QFilter qFilter = new QFilter(configuration.getChild("subFilter")); //$NON-NLS-1$

		if (formatter == null)
		{
			throw new GHException(GHMessages.MQTransport_noFormatter);
		}

		if (mode == 101)
		{
			X_addMessageListener(listener, qName, formatter, qFilter, QListener.QRecv.GET, dynamicReplyQueue, dynamicReplyQueueManager);
		}
		else if (mode == 100) // current browse mode
		{
			// A dynamic reply queue is already open on its own connection, while browse listeners
			// go through a recorder monitor rather than a queue reader, so the two cannot be
			// combined.
			if (dynamicReplyQueue != null)
			{
				throw new GHException(GHMessages.MQTransport_dynamicSubscribeModeNotValid);
			}
			X_addWatchMessageListener(listener, formatter, qName, qFilter, configuration);
		}
		else
		{
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_browseTakeProperty, mode));
		}
	}

	private void X_addWatchMessageListener(final TransportListener listener, MessageFormatter formatter, String qName, QFilter qFilter, Config configuration) throws GHException
	{
		// Browse listeners are served by a recorder monitor under a fresh unique id. Monitor
		// events go to the transport listener as messages, and errors go to it as events carrying
		// only the error text.
		final MonitorEventListener mel = new MonitorEventListener()
		{
			@Override
			public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent ume)
			{
				TransportEvent transportMessageEvent = new TransportEvent(this, ume.getUnmaskedMessage(), getID());
				listener.onMessage(transportMessageEvent);
			}
			@Override
			public void information(String id, String infoMessage, int type, Throwable t)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, t);
				listener.onMessage(new TransportEvent(this, t.getMessage(), getID()));
			}
		};

		final String id = new UID().toString();

		try
		{
			// No id is passed to getRecorder, which uses the id only in its error reports.
			getRecorder(null).addMonitor(id, configuration, mel, false);
		}
		catch (Exception ex)
		{
			throw new GHException(ex);
		}
		// The id is stored only after addMonitor succeeds, so a failed registration leaves nothing
		// to remove.
		m_watchListenerIds.put(listener, id);
	}

	// watcher specific code
	/**
	 * Registers a monitor based on details in the supplied Config, using the
	 * specified monitor listener.
	 */
	@Override
	public void addMonitor(final String id, final Config configuration, final MonitorEventListener listener, final DirectionType initialDirection, final SecurityContext securityContext) throws EventMonitorException
	{
		// isAvailable also connects, so this is where a recording session first opens the queue
		// manager. Its stored error text is reused in the exception.
		if (!isAvailable())
		{
			throw new EventMonitorException(id, MessageFormat.format(GHMessages.MQTransport_transportNotAvailable, getAvailabilityError()), null);
		}

		if (StringUtils.isBlank(configuration.getString("subQueueName"))) //$NON-NLS-1$
		{
			throw new EventMonitorException(GHMessages.MQTransport_noQueueNameWasSpecified);
		}

		try
		{
			// Monitor exceptions pass through unchanged. Any other failure is wrapped with a
			// generic could-not-start message.
			getRecorder(id).addMonitor(id, configuration, listener, true);
		}
		catch (final EventMonitorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new EventMonitorException(id, GHMessages.MQTransport_couldNotStartMonitorMQ, ex);
		}

	}

	private MQRecorder getRecorder(String id) throws EventMonitorException
	{
		// The mode is read from the saved config on every call, but the recorder is built only
		// once under m_recorderLock. A later mode change takes effect only after reinitialise
		// disposes the recorder. Mirror, dynamic mirror and alias modes refuse version 6 support,
		// and alias mode passes the administrator, which may be null.
		final MqRecordingMode mode = m_monitorConfig.getEnum(MqRecordingMode.class, "rType", MqRecordingMode.getUsersDefault()); //$NON-NLS-1$
		synchronized (m_recorderLock)
		{
			if (m_recorder == null)
			{

				switch (mode)
				{
				case BROWSE:
					m_recorder = new MQBrowseBasedRecorder(this);
					break;
				case PROXY:
					m_recorder = new MQProxyBasedRecorder(this);
					break;
				case MIRROR:
					if (VersionSupport.getVersion() == MQVersion.V6)
					{
						throw new EventMonitorException(id, GHMessages.MQTransport_monitorOnlySupportMQ);
					}
					m_recorder = new MQMirrorQBasedRecorder(this, false, null, null, "");
					break;
				case DYNAMIC_MIRROR:
					if (VersionSupport.getVersion() == MQVersion.V6)
					{
						throw new EventMonitorException(id, GHMessages.MQTransport_monitorOnlySupportMQ7);
					}
					String modelQueue = null;
					// The dynamic mirror uses the default model queue unless the user turned that
					// off. In that case the configured name, possibly null, is passed on.
					if (!m_monitorConfig.getBoolean("useDefaultModelQueue", true)) //$NON-NLS-1$
					{
						modelQueue = m_monitorConfig.getString("modelQueue", null); //$NON-NLS-1$
					}
					final String openOptions = m_monitorConfig.getString("recordingModelQueueOpenOptions", ""); //$NON-NLS-1$
					final String prefix = m_monitorConfig.getString("recordingDynamicQueuePrefix", ""); //$NON-NLS-1$
					m_recorder = new MQMirrorQBasedRecorder(this, true, modelQueue, openOptions, prefix);
					break;
				case ALIAS:
					if (VersionSupport.getVersion() == MQVersion.V6)
					{
						throw new EventMonitorException(id, GHMessages.MQTransport_monitorUsingAliasOnlySupportMQ);
					}
					try
					{
						m_recorder = new MQRoutingBasedRecorder(this, getQueueManagerAdministrator());
					}
					catch (MQException e)
					{
						throw new EventMonitorException(id, GHMessages.MQTransport_couldNotStartMq, e);
					}
					break;
				default:
					throw new EventMonitorException(MessageFormat.format(GHMessages.MQTransport_notStartMqUnsuppotedRecordingType, mode));
				}
			}
		}
		return m_recorder;
	}

	/**
	 * @return the type of monitorable source this is
	 */
	@Override
	public String getMonitorSourceType()
	{
		return MONITORABLE_SOURCE_TYPE;
	}

	/**
	 * Deregisters the monitor with the specified ID.
	 */
	@Override
	public boolean removeMonitor(String monitorId) throws EventMonitorException
	{
		// With no recorder nothing is registered, so false is returned.
		if (m_recorder != null)
		{
			return m_recorder.removeMonitor(monitorId);
		}
		return false;
	}

	@Override
	public void delete()
	{
		// reinitialise starts a fresh SPT worker, which is then interrupted and dropped, so a
		// deleted transport keeps no worker of its own running.
		super.delete();
		reinitialise();
		backgroundSPTThread.interrupt();
		backgroundSPTThread = null;
	}
	public void reinitialise()
	{
		// Returns the transport to an unconnected state and starts a new SPT worker. The cancel
		// flag is set before anything closes, so in-flight receives can see it. Pending SPT jobs
		// are discarded, and the old worker is interrupted and given 20 ms to exit before its
		// replacement starts.
		logMessage("disconnecting...");
		if (queueReaderCancel != null)
		{
			queueReaderCancel.set(true);
		}
		queueReaderCancel = new QueueReaderCancel();

		if (m_recorder != null)
		{
			m_recorder.dispose();
			m_recorder = null;
			// Browse listener ids refer to monitors of the disposed recorder, so they are dropped
			// with it.
			m_watchListenerIds.clear();
		}

		clearDiverts();
		X_removeAllMessageListeners();
		X_closeQueueManagers();
		logMessage("disconnected queue manager.");

		sptQueue.clear();
		if (backgroundSPTThread != null)
		{
			backgroundSPTThread.interrupt();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e1)
			{
			}
		}

		backgroundSPTThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						// The long poll timeout only limits how often the loop wakes while idle.
						// Interruption from reinitialise or delete ends the loop.
						final Runnable poll = sptQueue.poll(1000, TimeUnit.SECONDS);
						if (poll != null)
						{
							poll.run();
						}
					}
				}
				catch (final InterruptedException e)
				{
					// wake up and die!
				}
			}
		});

		backgroundSPTThread.setName("MQ Background SPT Thread");
		// A daemon thread, so a leftover worker does not keep the JVM alive.
		backgroundSPTThread.setDaemon(true);
		backgroundSPTThread.start();

	}

	private synchronized void X_closeQueueManagers()
	{
		// Synchronized like X_ensureQueueManagersAreStarted, so closing cannot interleave with
		// connecting. It closes in dependency order: the pool, then the administrator, then the
		// admin queue manager it was built on. The fields are nulled even when a disconnect fails,
		// so the next start rebuilds everything.
		if (connectionPool != null)
		{
			connectionPool.close();
			connectionPool = null;
		}
		if (m_queueAdmin != null)
		{
			try
			{
				m_queueAdmin.disconnect();
			}
			catch (MQException e)
			{
				Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, new StringBuilder().append("MQ API Error - ").append(MQErrorMapper.map(e)).toString()); //$NON-NLS-1$
			}
		}
		m_queueAdmin = null;
		m_aliasNameTransformer = null;

		X_disconnectQM(m_queueManagerForAdmin);
		m_queueManagerForAdmin = null;
	}

	private void X_disconnectQM(MQQueueManager qm)
	{
		// Null is ignored. An MQ error is logged rather than thrown, so cleanup paths can call
		// this. If close fails, disconnect is skipped because both share one try.
		try
		{
			if (qm != null)
			{
				qm.close();
				qm.disconnect();
			}
		}
		catch (MQException e)
		{
			Logger.getLogger(MQQueueManagerEventSource.class.getName()).log(Level.SEVERE, new StringBuilder().append("MQ API Error - ").append(MQErrorMapper.map(e)).toString()); //$NON-NLS-1$
		}
	}

	public void logMessage(String message)
	{
		// A no-op logger is installed on first use when none was set, so callers need no null
		// check.
		if (m_MQLogger == null)
		{
			m_MQLogger = new MQLogger()
			{
				@Override
				public void logMessage(String message)
				{
					// Do Nothing
				}
			};
		}

		m_MQLogger.logMessage(message);
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#publish
	 */
	@Override
	public boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message incomingMessage) throws GHException
	{
		// The queue name must be present and non-blank. A queueManagerName header field, when set,
		// routes the put to that queue manager; otherwise putMessage uses the transport default.
		MessageField qField = message.getHeader().getChild("queueName"); //$NON-NLS-1$

		if (MessageField.isValueBlank(qField))
		{
			throw new GHException(GHMessages.MQTransport_noQueue);
		}

		final String qmgrName = getQueueManagerNameFromMessage(message);
		X_put(qField.getValue().toString(), qmgrName, message, formatter);
		return true;
	}

	@Override
	public A3Message receive(final CallingContext callingContext, Config configuration, final MessageFormatter formatter, final Wait maxWait) throws GHException
	{
		if (formatter == null)
		{
			throw new GHException(GHMessages.MQTransport_noFormatterSpecfied);
		}

		// Take mode uses the configured get options with the read open options. Browse mode uses
		// browse-first options with the browse open options.
		final short subscriberMode = X_extractSubscriberMode(configuration);

		int getOptions;
		int openOptions;
		if (subscriberMode == 101) // Take
		{
			getOptions = m_QGetTake;
			openOptions = getQORead();
		}
		else if (subscriberMode == 100) // Browse
		{
			getOptions = m_QBrowseFirst;
			openOptions = getQOBrowse();
		}
		else
		{
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_browseTakeProperty, subscriberMode));
		}

		final String qName = configuration.getString("subQueueName"); //$NON-NLS-1$

		if (qName == null || qName.length() == 0)
		{
			throw new GHException(GHMessages.MQTransport_enterAQName);
		}

		final QFilter qFilter = new QFilter(configuration.getChild("subFilter")); //$NON-NLS-1$
		final Log executionLog = callingContext.getLog();
		final String divertId = configuration.getString("divertId", null); //$NON-NLS-1$

		final AbstractMessageReceiver receiver;
		// A divertId means a stub reads from a divert created earlier, so the receiver goes
		// through the divert manager instead of the connection pool.
		if (divertId != null)
		{
			DivertManager manager = null;
			try
			{
				manager = getDivertManager();
			}
			catch (MQException e)
			{
				LOG.warning("Could not get divert manager for transport that previously assigned a divert to a stub."); //$NON-NLS-1$
				throw new GHException(GHMessages.MQTransport_failedToGetDivertInformation, e);
			}
			receiver = new DivertMessageReceiver(executionLog, qName, qFilter, maxWait, queueReaderCancel, reconnectAdvisor, this, formatter, getOptions, manager, divertId);
		}
		else
		{
			receiver = new DirectMessageReceiver(executionLog, qName, qFilter, maxWait, queueReaderCancel, reconnectAdvisor, this, formatter, getOptions, connectionPool, openOptions);
		}

		return receiver.receiveMessage();
	}

	/**
	 * Turns the native MQ message into a A3Message
	 * @param queueName the name of the queue this message came from
	 * @param formatter the formatter that will be used to decompile the message
	 * @param mqMessage the message that was received
	 * @param receivedTime the time the message was received
	 * @param subQmgr the name of queue manager the message was received on
	 * @param operationReplyQueueName the reply queue name of the operation
	 * @return the a3 representation of the mq message
	 * @throws GHException if the message could not be extracted
	 * @throws IOException if the message could not be read
	 */
	@Override
	public A3Message convertToA3Message(final String queueName,
			final MessageFormatter formatter,
			final MQMessage mqMessage,
			final long receivedTime,
			final String subQmgr,
			final String operationReplyQueueName) throws GHException, IOException
	{

		A3Message m;
		// The body is decoded according to the formatter. String formatters get the remaining
		// payload as text, byte[] formatters get its raw bytes, the dynamic formatter reads the
		// MQMessage itself honouring treatMqStringAsBytes, and other formatters get the MQMessage.
		if (formatter.getCompiledType().equals("java.lang.String")) //$NON-NLS-1$
		{
			m = formatter.decompile(mqMessage.readString(mqMessage.getDataLength()));
		}
		else if (formatter.getCompiledType().equals("byte[]")) //$NON-NLS-1$
		{
			byte[] srcData = new byte[mqMessage.getDataLength()];
			mqMessage.readFully(srcData);
			m = formatter.decompile(srcData);
		}
		else if (formatter instanceof MQDynamicFormatter)
		{
			m = ((MQDynamicFormatter) formatter).decompile(mqMessage, treatMqStringAsBytes);
		}
		else
		{
			m = formatter.decompile(mqMessage);
		}

		// Formatters may return a message without a header, so a fresh one is attached before the
		// MQMD fields are added.
		if (!m.hasHeader())
		{
			m.setHeader(new DefaultMessage());
		}

		Message header = m.getHeader();
		// The MQMD fields are decoded first. The queue and queue manager names follow, and the
		// receive timestamp is inserted at index 0, so it is the first header field.
		MQHeaderProcessor.decompile(mqMessage, header);
		header.add(new MessageField("queueName", queueName)); //$NON-NLS-1$
		header.add(new MessageField("queueManagerName", subQmgr)); //$NON-NLS-1$

		m.getHeader().add(0, new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType())); //$NON-NLS-1$
		return m;
	}

	private void X_closeQueue(Queue queue)
	{
		// Accepts null and logs rather than throws, so it can run in cleanup without hiding the
		// original error.
		if (queue != null)
		{
			try
			{
				queue.close();
			}
			catch (MQException me)
			{
				LOG.log(Level.WARNING, "Failed to close queue", me); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#sendRequest
	 */
	@Override
	public boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException
	{
		// When GrpReport.replyQueueIsDynamic is true, a temporary reply queue is opened on its own
		// new queue manager connection, and its generated name is written into the request's reply
		// fields before the put. The reply listener then owns that queue and connection; when no
		// response is expected they are closed at once. On any failure both are closed, the
		// listener gets an error event, and the exception is rethrown as GHException.
		Queue dynamicReplyQueue = null;
		MQQueueManager dynamicReplyQueueManager = null;

		try
		{
			MessageField qField = message.getHeader().getChild("queueName"); //$NON-NLS-1$

			if (MessageField.isValueNull(qField))
			{
				throw new GHException(GHMessages.MQTransport_noqueueName);
			}

			final String qmgrName = getQueueManagerNameFromMessage(message);

			MessageField field = message.getHeader().getChild(new String[] { "GrpReport", "replyQueueIsDynamic" }); //$NON-NLS-1$ //$NON-NLS-2$

			boolean isDynamicReplyQueue = false;
			if (MessageField.isValueNotNull(field))
			{
				isDynamicReplyQueue = Boolean.parseBoolean(field.getValue().toString());
			}

			if (isDynamicReplyQueue)
				{
					dynamicReplyQueueManager =createQueueManager(); 
					MQQueue replyQueue = createTemporaryQueue(
							dynamicReplyQueueManager,
							getModelQueueName(),
							getPrefixOption(), getModelQueueOpenOptions());
					// With delete-purge close options the queue manager removes the temporary
					// queue and any messages on it when the queue is closed.
					replyQueue.setCloseOptions(MQC.MQCO_DELETE_PURGE);
					String replyQueueName = replyQueue.name;
					// Wrapped as a pooling Queue so the listener can read from it like any other
					// queue.
					dynamicReplyQueue = JavaApiConnectionFactory.createQueue(replyQueue);
					setReplyQueueAndQueueManagerName(message, replyQueueName, dynamicReplyQueueManager.name);
			}

			X_put(qField.getValue().toString(), qmgrName, message, requestFormatter);

			// only add a message listener if the reply action is something
			// other than ignore
			if (listener != NoResponseActionTransportListener.INSTANCE)
			{
				// X_put replaced the request header with one decoded after the put. The response
				// config therefore filters on the ids the queue manager actually assigned.
				addMessageListener(context, listener, X_getResponseConfig(message), replyFormatter, dynamicReplyQueue, dynamicReplyQueueManager);
			}
			else
			{
				X_closeQueue(dynamicReplyQueue);
				X_disconnectQM(dynamicReplyQueueManager);
			}
		}
		catch (Exception e)
		{
			if (dynamicReplyQueue != null)
			{
				try
				{
					dynamicReplyQueue.close();
				}
				catch (MQException e1)
				{
					LOG.log(Level.WARNING, "Error closing dynamic reply queue", e1); //$NON-NLS-1$
				}
			}
			if (dynamicReplyQueueManager != null)
			{
				try
				{
					dynamicReplyQueueManager.close();
					dynamicReplyQueueManager.disconnect();
				}
				catch (MQException e1)
				{
					LOG.log(Level.WARNING, "Error closing dynamic reply queue manager", e1); //$NON-NLS-1$
				}

			}
			e.printStackTrace();
			listener.onMessage(new TransportEvent(this, e.getMessage(), getID()));
			if (e instanceof GHException)
			{
				throw ((GHException) e);
			}
			else
			{
				throw new GHException(e);
			}
		}

		return true;
	}

	private String getQueueManagerNameFromMessage(A3Message message)
	{
		// Returns null when the header has no usable queue manager name. putMessage treats null as
		// the transport's default queue manager.
		String qmgrName = null;
		MessageField qmgrField = message.getHeader().getChild("queueManagerName"); //$NON-NLS-1$
		if (MessageField.isValueNull(qmgrField))
		{
			qmgrName = null;
		}
		else
		{
			qmgrName = qmgrField.getValue().toString();
		}
		return qmgrName;
	}

	private MQQueue createTemporaryQueue(MQQueueManager queueManager, String modelQueueName, String prefix, String modelQueueOpenOptions) throws MQException
	{
		// Opens a model queue to create a dynamic queue. Open options default to shared input and
		// are replaced by the configured decimal value when it parses; an invalid value is logged
		// and ignored. A blank model name falls back to SYSTEM.DEFAULT.MODEL.QUEUE. For example,
		// prefix " REPLY " is trimmed to give the name pattern AMQ.REPLY.*.
		int receiveOptions = DEFAULT_TEMP_DEST_MODEL_QO;

		String options = modelQueueOpenOptions.trim();
		try
		{
			if (options.length() > 0)
			{
				receiveOptions = Integer.parseInt(options);
			}
		}
		catch (NumberFormatException e)
		{
			LOG.warning("Invalid open options for temporary queue (" + modelQueueOpenOptions + "), reverting to MMQOO_INPUT_SHARED"); //$NON-NLS-1$
		}
		
		if (prefix == null)
		{
			prefix = ""; //$NON-NLS-1$
		}
		prefix = prefix.trim();
		String dynamicQueueName;	
		if (prefix.isEmpty())
		{
			dynamicQueueName = MQTransport.COMMON_PREFIX + "*"; //$NON-NLS-1$
		}
		else {
			dynamicQueueName = MQTransport.COMMON_PREFIX + prefix + ".*"; //$NON-NLS-1$
		}

		MQQueue tmp = queueManager.accessQueue(StringUtils.isBlank(modelQueueName)
					? MQTransport.SYSTEM_DEFAULT_MODEL_QUEUE : modelQueueName, receiveOptions, null,
					dynamicQueueName, null);
		tmp.closeOptions |= MQC.MQCO_DELETE_PURGE;
		return tmp;
	}
	
	private String getModelQueueName()
	{
		// null means use the default model queue, which createTemporaryQueue turns into
		// SYSTEM.DEFAULT.MODEL.QUEUE.
		if (m_monitorConfig.getBoolean("messagingModelQueueUseDefault",true)) //$NON-NLS-1$
		{
			return null;
		}
		return m_monitorConfig.getString("messagingModelQueue", null);
	}
	
	private String getModelQueueOpenOptions()
	{
		return m_monitorConfig.getString("messagingModelQueueOpenOptions", "");
	}
	
	private String getPrefixOption()
	{
		return m_monitorConfig.getString("messagingModelQueuePrefix", "");
	}

	private static void setReplyQueueAndQueueManagerName(A3Message message, String replyQueueName, String replyQueueManagerName)
	{
		// MQ pads object names with blanks, so the generated name is trimmed. The GrpReport group
		// is expected to exist in the header.
		replyQueueName = replyQueueName.trim();
		final Message coherenceMessage = (Message) message.getHeader().getChild("GrpReport").getValue(); //$NON-NLS-1$
		MessageField replyQueueField = coherenceMessage.getChild("replyQueue"); //$NON-NLS-1$
		if (replyQueueField == null)
		{
			// A missing replyQueue child is added to the group. A missing replyQueueMgr child is
			// skipped.
			replyQueueField = coherenceMessage.add("replyQueue", null); //$NON-NLS-1$
		}
		replyQueueField.setValue(replyQueueName);

		MessageField replyQueueManagerField = coherenceMessage.getChild("replyQueueMgr");  //$NON-NLS-1$
		if (replyQueueManagerField != null)
		{
			replyQueueManagerField.setValue(replyQueueManagerName);
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#sendReply
	 */
	@Override
	public boolean sendReply(CallingContext context, A3Message reply_message, A3Message received_message, MessageFormatter formatter) throws GHException
	{
		// The reply goes to the request's GrpReport.replyQueue and replyQueueMgr unless the reply
		// sets replyQueueOverride; then only the reply's own queueName and queueManagerName are
		// used. An empty request reply queue falls back to the reply's queueName. A missing reply
		// queue manager falls back to the reply's queueManagerName, then to the transport default.
		// Correlation ids are copied from the request before the put.
		if (formatter == null)
		{
			throw new GHException(GHMessages.MQTransport_noFormatter);
		}

		MessageField qField = null;
		String qmgrName = null;
		try
		{

			// Reply to the queue named in the request unless the reply
			// overrides it

			try
			{
				MessageField field = null;
				try
				{
					field = reply_message.getHeader()
							.getChild(new String[] { "GrpReport", "replyQueueOverride" }); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (IllegalArgumentException e)
				{
					// ignore
				}

				boolean isReplyQueueOverriden = false;
				if (MessageField.isValueNotNull(field))
				{
					isReplyQueueOverriden = Boolean.parseBoolean(field.getValue().toString());
				}

				if (isReplyQueueOverriden)
				{
					qField = getQueueField(reply_message);
					qmgrName = getQmgrFieldValue(reply_message);
				}
				else
				{
					qField = received_message.getHeader().getChild(new String[] { "GrpReport", "replyQueue" }); //$NON-NLS-1$ //$NON-NLS-2$
					if (MessageField.isValueEmpty(qField))
					{
						qField = getQueueField(reply_message);
					}

					MessageField qmgrField = received_message.getHeader().getChild(new String[] { "GrpReport", "replyQueueMgr" }); //$NON-NLS-1$ //$NON-NLS-2$
					if (MessageField.isValueEmpty(qmgrField))
					{
						qmgrName = getQmgrFieldValue(reply_message);
					}
					else
					{
						qmgrName = qmgrField.getValue().toString();
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				throw new GHException(GHMessages.MQTransport_unableToExtract);
			}

			mapCorrelationID(reply_message, received_message);
			mapJmsCorrelationID(reply_message, received_message);
			X_put(qField.getValue().toString(), qmgrName, reply_message, formatter);

		}
		catch (NullPointerException npe)
		{
			// A NullPointerException from missing header parts is reported with its first stack
			// frame as the location.
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_errPutting, npe.getStackTrace()[0]));

		}
		return true;
	}

	private MessageField getQueueField(A3Message reply_message) throws GHException
	{
		// Unlike the queue manager lookup, an empty queue name is an error, because a reply cannot
		// be put without one.
		MessageField qField;
		qField = reply_message.getHeader().getChild("queueName"); //$NON-NLS-1$
		if (MessageField.isValueEmpty(qField))
		{
			throw new GHException(GHMessages.MQTransport_noReplyQ);
		}
		return qField;
	}

	private String getQmgrFieldValue(A3Message reply_message) throws GHException
	{
		MessageField qField = reply_message.getHeader().getChild("queueManagerName"); //$NON-NLS-1$
		if (MessageField.isValueEmpty(qField))
		{
			return null;
		}
		return qField.getValue().toString();
	}

	/**
	 * Takes the correlation id on the out message and maps it to the
	 * incoming message correlation id or message id.
	 * @param out the actual response message that has been sent
	 * @param in the request message
	 */
	private void mapCorrelationID(A3Message out, A3Message in)
	{
		// Fills in correlId only when the reply left it blank, copying the first non-blank request
		// id in autoCorrelationMode order together with its type. A reply header without
		// GrpCoherence raises IllegalArgumentException, which is swallowed, so no id is mapped.
		try
		{
			final Message outCoherence = out.getHeader().getChildMessage("GrpCoherence"); //$NON-NLS-1$
			MessageField outCorrelationId = outCoherence.getChild("correlId"); //$NON-NLS-1$

			if (outCorrelationId == null)
			{
				outCorrelationId = outCoherence.add("correlId", null); //$NON-NLS-1$
			}

			// User has specified a value in the output message so don't do
			// anything
			if (!MessageField.isValueBlankArray(outCorrelationId))
			{
				return;
			}

			final MessageField inValue = getAutoCorrelationId(in);
			if (inValue != null)
			{
				outCorrelationId.setValue(inValue.getValue(), inValue.getType());
			}
		}
		catch (IllegalArgumentException e)
		{
			// the header does not have the expected group
		}
	}

	/**
	 * Get the message id or correlation id from the incoming message.
	 * @param request the request message
	 * @return the first non-blank id field in correlation order, or null
	 */
	private MessageField getAutoCorrelationId(A3Message request)
	{
		// Under the correlation-then-message order, a request with a blank correlId but a set
		// msgId yields msgId. Field kinds other than the two id cases leave inValue null and are
		// skipped.
		for (final CorrelationField field : autoCorrelationMode)
		{
			MessageField inValue = null;
			switch (field)
			{
			case MESSAGE_ID:
				inValue = request.getHeader().getChild(new String[] { "GrpCoherence", "msgId" }); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case CORRELATION_ID:
				inValue = request.getHeader().getChild(new String[] { "GrpCoherence", "correlId" }); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				break;
			}
			if (MessageField.isValueNotBlankArray(inValue))
			{
				return inValue;
			}
		}
		return null;
	}

	private static void mapJmsCorrelationID(A3Message out, A3Message in)
	{
		// The JMS counterpart. A non-empty JMSCorrelationID on the reply is kept. Otherwise the
		// request's JMSCorrelationID, or else its JMSMessageID, is copied, and the Properties
		// group and field are created when the reply lacks them.
		try
		{
			final Message outProperties = out.getHeader().getChildMessage("Properties"); //$NON-NLS-1$
			MessageField outCorrelationId = outProperties != null ? outProperties
					.getChild("JMSCorrelationID") : null; //$NON-NLS-1$

			// User has specified a value in the output message so don't do
			// anything
			if (!MessageField.isValueEmpty(outCorrelationId))
			{
				return;
			}

			MessageField inValue = in.getHeader().getChild(new String[] { "Properties", "JMSCorrelationID" }); //$NON-NLS-1$ //$NON-NLS-2$

			if (MessageField.isValueNull(inValue))
			{
				inValue = in.getHeader().getChild(new String[] { "Properties", "JMSMessageID" }); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (MessageField.isValueNotNull(inValue))
			{

				if (outCorrelationId == null)
				{
					outCorrelationId = DefaultMessage.ensureMessage(out.getHeader(), "Properties").add("JMSCorrelationID", null); //$NON-NLS-1$ //$NON-NLS-2$
				}

				outCorrelationId.setValue(inValue.getValue(), inValue.getType());
			}
		}
		catch (IllegalArgumentException e)
		{
			// the header does not have the expected group
		}
	}

	/**
	 * @see com.talnoro.a3.a3core.Transport#removeMessageListener
	 */
	@Override
	public void removeMessageListener(CallingContext context, TransportListener listener) throws GHException
	{
		try
		{
			// A listener may be a take listener, a browse listener or neither, so both maps are
			// checked. Exceptions are printed rather than thrown to the caller.
			synchronized (m_queueListeners)
			{
				QListener qListener = m_queueListeners.remove(listener);
				if (qListener != null)
				{
					qListener.stopListening();
				}
			}

			String monitorId = m_watchListenerIds.remove(listener);
			if (monitorId != null)
			{
				removeMonitor(monitorId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Queue getManagedQueue(final String queueName, final int openOptions) throws MQException
	{
		try
		{
			// Borrows a pooled connection and returns a wrapper whose close and forceClose close
			// the queue and then give the connection back to the pool. If opening the queue fails,
			// the connection is released straight away.
			final Connection c = connectionPool.borrow(queueName, openOptions, null);
			try
			{
				final Queue q = c.getQueue(queueName, openOptions, null);
				// return a delegate
				return new Queue()
				{
					@Override
					public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException
					{
						q.get(msg, gmo);
					}
					@Override
					public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException
					{
						q.put(msg, pmo);
					}
					@Override
					public void close() throws MQException
					{
						forceClose();
					}
					@Override
					public void forceClose() throws MQException
					{
						q.forceClose();
						connectionPool.release(c);
					}

					@Override
					public String toString()
					{
						return "Magaged Queue (" + q + ")";
					}
				};
			}
			catch (final MQException mqe)
			{
				connectionPool.release(c);
				throw mqe;
			}
		}
		catch (final MQException mqe)
		{
			throw mqe;
		}
	}

	/** Removes all message listeners */
	private void X_removeAllMessageListeners()
	{
		// Stops every take listener under the map lock, then empties the map. Browse listeners are
		// removed together with the recorder.
		synchronized (m_queueListeners)
		{
			for (QListener listener : m_queueListeners.values())
			{
				listener.stopListening();
			}
			m_queueListeners.clear();
		}
	}

	/**
	 * Adds a message listener
	 *
	 * @param queueName
	 *            The name of the queue to attach to
	 * @param formatter
	 *            The formatter to use when converting the incoming messages to
	 *            A3 messages
	 */
	private void X_addMessageListener(TransportListener listener, String queueName, MessageFormatter formatter, QFilter qFilter, QListener.QRecv recvMode, Queue dynamicQueue, MQQueueManager dynamicQueueManager) throws GHException
	{
		QListener qListener;

		// The QListener reads from the supplied dynamic queue on its own connection when one is
		// given; otherwise it opens queueName itself.
		if (dynamicQueue != null)
		{
			qListener = new QListener(this, queueName, recvMode, dynamicQueueManager, dynamicQueue);
		}
		else
		{
			qListener = new QListener(this, queueName, recvMode, null);
		}

		qListener.setFilter(qFilter);
		// Registered before it starts, so removeMessageListener can find it as soon as it begins
		// reading.
		synchronized (m_queueListeners)
		{
			m_queueListeners.put(listener, qListener);
		}
		qListener.addMessageListener(new MQTransportMessageListener(listener, formatter, this, qListener.getQueueName()));
		qListener.start();
	}

	private String X_createHostName() throws GHException
	{
		String hostName;
		try
		{
			// Resolves the host to an IP address string before connecting. Null, blank or
			// localhost in any case resolve to this machine's address. Other names are
			// IDN-encoded, then looked up. A lookup failure becomes a GHException naming the host.
			if (m_host == null || m_host.equalsIgnoreCase("localhost") || m_host.trim().equals("")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				hostName = InetAddress.getLocalHost().getHostAddress();
			}
			else
			{
				InetAddress byName = InetAddress.getByName(IDNUtils.encodeHost(m_host));
				hostName = byName.getHostAddress();
			}
		}
		catch (UnknownHostException e)
		{
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_errResolving, m_host, e.getMessage()));
		}

		return hostName;
	}

	/* Creates the queue manager according to the connection configuration type */
	private final MQQueueManager newQueueManager(Hashtable<String, Object> env) throws MQException, GHException
	{
		// CCDT connections name the queue manager by the CCDT pattern and take endpoints from the
		// table URL. CHANNEL connections use the configured name with host, port and channel from
		// env. restoreState sets the type; a null value fails this switch with
		// NullPointerException.
		switch (m_connectionConfigurationType)
		{
			case CCDT:
				return new MQQueueManager(m_ccdtQueueManagerPattern, env, X_getCcdtLocationUrl());
			case CHANNEL:
				return new MQQueueManager(X_getQueueManagerName(), env);
			default:
				throw new IllegalStateException(m_connectionConfigurationType + " is an unknown connection configuration type"); //$NON-NLS-1$
		}
	}

	public MQQueueManager createQueueManager() throws GHException, Exception
	{
		// Builds the environment, overlays the SSL provider's properties and connects. An
		// MQException becomes a GHException naming the queue manager, host, port and mapped
		// reason. A sort-contract IllegalArgumentException is retried once with the same
		// environment, and an MQException from that second attempt is wrapped the same way.
		MQQueueManager qg;
		// The host is resolved even for CCDT connections, which leave it out of the environment,
		// so an unresolvable host still fails them.
		final String host = X_createHostName();

		final Hashtable<String, Object> env = createQueueManagerProperties(host);
		// SSL properties are added after the user connection options, so they overwrite any entry
		// with the same key.
		env.putAll(X_getSSLConfigProvider().getJNDIContextProperties());

		try
		{
			qg = newQueueManager(env);
		}
		catch (MQException e)
		{
			throw new GHException(
					MessageFormat.format(
								GHMessages.MQTransport_cannotCreateQManager, 
								X_getQueueManagerName(), host, Integer.toString(X_getPort()), MQErrorMapper.map(e)),
					e);
		}
		catch (IllegalArgumentException e)
		{
			/*
			 * A sort contract violation during connection is retried once;
			 * any other IllegalArgumentException is rethrown.
			 */
			if (e.getMessage().equals("Comparison method violates its general contract!"))
			{
				try
				{
					qg = newQueueManager(env);
				}
				catch (MQException e1)
				{
					e1.printStackTrace();
					throw new GHException(
							MessageFormat.format(
										GHMessages.MQTransport_cannotCreateQManager, 
										X_getQueueManagerName(), host, Integer.toString(X_getPort()), MQErrorMapper.map(e1)),
							e1);
				}
			}
			else
			{
				throw e;
			}
		}

		return qg;
	}

	private Hashtable<String, Object> createQueueManagerProperties(final String host)
			throws MQQueueManagerCredentialsOverrideLookupException
	{
		// A per-queue-manager override, when found, replaces the channel and username but not the
		// password. Host, port, channel and transport type are set only for CHANNEL connections.
		// Username and password are added only when non-empty or non-blank. User options come last
		// and override earlier keys, and options with a null name or value are skipped.
		final Hashtable<String, Object> env = new Hashtable<>();
		String channel = X_getChannel();
		String username = X_getUsername();
		String password = X_getPassword();

		final UsernameChannelCredentials credentialsOverride = queueManagerCredentialsOverrideLookup
				.getCredentialsOverride(X_getQueueManagerName());
		if (credentialsOverride != null)
		{
			channel = credentialsOverride.getChannel();
			username = credentialsOverride.getUsername();
		}

		if (m_connectionConfigurationType == ConnectionConfigurationType.CHANNEL)
		{
			env.put(MQC.TRANSPORT_PROPERTY, m_ApplicationType);
			env.put(MQC.CHANNEL_PROPERTY, channel);
			env.put(MQC.PORT_PROPERTY, X_getPort());
			env.put(MQC.HOST_NAME_PROPERTY, host);
		}

		if (username != null && username.length() > 0)
		{
			env.put(MQC.USER_ID_PROPERTY, username);
		}

		if (!StringUtils.isBlank(password))
		{
			env.put(MQC.PASSWORD_PROPERTY, password);
		}

		if (m_connectionOptions != null)
		{
			Iterator<MessageProperty> it = m_connectionOptions.getProperties();
			while (it.hasNext())
			{
				MessageProperty prop = it.next();
				String key = prop.getName();
				Object value = prop.getNativeValue();
				if (key != null && value != null)
				{
					env.put(key, value);
				}
			}
		}
		return env;
	}

	/**
	 * @return Returns the m_applicationName.
	 */
	private String X_getApplicationName()
	{
		return m_applicationName;
	}

	/**
	 * @return Returns the m_channel.
	 */
	private String X_getChannel()
	{
		// Turns null into an empty string on first read, so saved configs and environments get ""
		// instead of null.
		if (m_channel == null)
		{
			m_channel = ""; //$NON-NLS-1$
		}
		return m_channel;
	}

	/**
	 * @return Returns the m_host.
	 */
	private String X_getHost()
	{
		return m_host;
	}

	/**
	 * @return Returns the m_password.
	 */
	private String X_getPassword()
	{
		// Turned into an empty string, so serialiseData and the blank check in
		// createQueueManagerProperties never receive null.
		if (m_password == null)
		{
			m_password = ""; //$NON-NLS-1$
		}
		return m_password;
	}

	/**
	 * @return Returns the port to use.
	 */
	private int X_getPort()
	{
		if (m_port < 0)
		{
			m_port = DEFAULT_PORT_NO;
		}
		return m_port;
	}

	/**
	 * @return Returns the m_queueManagerName.
	 */
	private String X_getQueueManagerName()
	{
		// Turned into an empty string, which the connect log and MQQueueManager treat as the
		// default queue manager.
		if (m_queueManagerName == null)
		{
			m_queueManagerName = ""; //$NON-NLS-1$
		}
		return m_queueManagerName;
	}

	/**
	 * @return Returns the m_username.
	 */
	private String X_getUsername()
	{
		if (m_username == null)
		{
			m_username = ""; //$NON-NLS-1$
		}
		return m_username;
	}

	private URL X_getCcdtLocationUrl() throws GHException
	{
		// Accepts either a URL or a plain path. A malformed URL is retried as a file, which must
		// exist and is converted to a file URL; for example, "ccdt/AMQCLCHL.TAB" has no scheme, so
		// it is resolved against the working directory.
		try
		{
			return new URL(m_ccdtLocation);
		}
		catch (final MalformedURLException e)
		{
			LOG.log(Level.FINEST, null, e);
			try
			{
				final File f = new File(m_ccdtLocation);
				if (!f.exists())
				{
					throw new GHException(MessageFormat.format(GHMessages.MQTransport_fileDoesNotExist, f.getAbsolutePath()));
				}
				return f.toURI().toURL();
			}
			catch (final MalformedURLException e1)
			{
				LOG.log(Level.WARNING, null, e1);
				throw new GHException(MessageFormat.format(GHMessages.MQTransport_couldNotCreateUrl, m_ccdtLocation), e1);
			}
		}
	}

	/**
	 * Puts the supplied message onto the queue with the supplied name.
	 *
	 * @param qName the queue to Put to
	 * @param qmgrName the queue manager of the queue, or null for the transport's default
	 * @param message the message to Put
	 * @param formatter the formatter to use as the body of the MQMessage
	 * @throws GHException if the message could not be compiled or put
	 */
	private void X_put(String qName, final String qmgrName, A3Message message, MessageFormatter formatter) throws GHException
	{

		// Builds an MQMessage from the header's MQMD fields, adds the body, stamps the transport's
		// application name and puts it with the configured put options. Afterwards the message
		// header is replaced by one decoded from the MQMessage, so ids the queue manager filled in
		// become visible to callers such as sendRequest. Any failure, with MQ reasons mapped to
		// text, surfaces as a GHException naming the queue.
		if (formatter == null)
		{
			throw new GHException(GHMessages.MQTransport_noFormatterSpecified);
		}

		try
		{
			MQMessage mqMsg = MQHeaderProcessor.compile(message.getHeader());
			// Special case for dynamic formatter
			if (formatter.getID() == "mq_dynamic_msg_formatter") //$NON-NLS-1$
			{
				MQDynamicFormatter.getInstance().compile(message, mqMsg);
			}
			else
			{
				X_compileUsingNonDynamicFormatter(message, formatter, mqMsg);
			}

			// Set after the header is compiled, so it overrides any put application name taken
			// from the header.
			mqMsg.putApplicationName = m_applicationName;
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			pmo.options = m_QPut;

			putMessage(qName, qmgrName, mqMsg, pmo);
			
			Message header = new DefaultMessage();
			MQHeaderProcessor.decompile(mqMsg, header);
			message.setHeader(header);
		}
		catch (Exception e)
		{
			final String error = e instanceof MQException ? MQErrorMapper.map((MQException) e) : e.getMessage();
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_errOccured, qName, error));
		}
	}

	/**
	 * Puts the mqMessage with the put options specified by pmo on the qmgr and the qName specified.
	 * @param qName the name of the queue
	 * @param qmgrName the name of the qmgr where the queue is located. If null then the default qmgr for transport will be used
	 * @param mqMsg the message to put on the queue
	 * @param pmo the put message options
	 * @throws GHException
	 * @throws MQException
	 */
	public void putMessage(final String qName, final String qmgrName, final MQMessage mqMsg, final MQPutMessageOptions pmo) throws GHException, MQException
	{
		// The work unit opens the queue on a pooled connection for the given queue manager using
		// the write open options, puts once and always closes the queue. MQPoolWorkExecutor reruns
		// the unit when the connection turns out to be bad.
		MQPoolWorkExecutor.executeWithRetryIfBadConnection(connectionPool, qName, getQOWrite(), qmgrName, new PoolWorkUnit()
		{
			@Override
			public void perform(Connection c) throws MQException
			{
				Queue q = null;
				try
				{
					q = c.getQueue(qName, getQOWrite(), qmgrName);
					q.put(mqMsg, pmo);
				}
				finally
				{
					X_closeQueue(q);
				}
			}
		});

	}

	private void X_compileUsingNonDynamicFormatter(A3Message message, MessageFormatter formatter, MQMessage mqMsg) throws GHException
	{
		// A body already cached on the message for this formatter is reused. Otherwise it is
		// compiled and cached under the formatter's compiled type.
		Object body = message.getCompiled(formatter);

		if (body == null)
		{
			body = formatter.compile(message);
			message.setCompiled(formatter.getCompiledType(), body);
		}

		try
		{
			// String bodies are written as text and marked with the MQ string format so receivers
			// can convert them. Byte arrays are written as they are, leaving the header's format
			// untouched. Any other body type is rejected.
			if (body instanceof String)
			{
				mqMsg.writeString((String) body);
				mqMsg.format = MQC.MQFMT_STRING;
			}
			else if (body instanceof byte[])
			{
				mqMsg.write((byte[]) body);
			}
			else
			{
				throw new GHException(GHMessages.MQTransport_formatterDidNotReturn);
			}
		}
		catch (IOException ie)
		{
			throw new GHException(MessageFormat.format(GHMessages.MQTransport_unableToCreateMessage, ie.getMessage()));
		}
	}

	/**
	 * @return Subscriber configuration based on a msgs coherence group.
	 */
	private Config X_getResponseConfig(A3Message message) throws GHException
	{
		// Builds a subscriber config for the reply. Without a subMode, addMessageListener treats
		// it as take. The queue name comes from GrpReport.replyQueue through the alias
		// transformer, which is set when connecting. When the request has an id in correlation
		// order, a correlationID filter with its hex form is added.
		Config cfg = new SimpleXMLConfig();

		MessageField qField = null;
		try
		{
			qField = message.getHeader().getChild(new String[] { "GrpReport", "replyQueue" }); //$NON-NLS-1$ //$NON-NLS-2$

			if (MessageField.isValueEmpty(qField))
			{
				throw new GHException(GHMessages.MQTransport_noRelyQName1);
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new GHException(GHMessages.MQTransport_noRelyQName2);
		}

		String subQueue = m_aliasNameTransformer.transform((String) qField.getValue());
	
		cfg.set("subQueueName", subQueue); //$NON-NLS-1$

		String expectedCorrelationId = X_getExpectedCorrelationId(message);
		if (expectedCorrelationId != null)
		{
			Config filterChild = cfg.createNew("subFilter"); //$NON-NLS-1$
			cfg.addChild(filterChild);
			filterChild.set("correlationID", expectedCorrelationId); //$NON-NLS-1$
		}
		return cfg;
	}

	private String X_getExpectedCorrelationId(A3Message message)
	{
		// The chosen id field is expected to hold a byte array, as the MQMD id fields do.
		MessageField field = getAutoCorrelationId(message);

		if (field != null)
		{
			return GeneralUtils.toHex((byte[]) field.getValue());
		}
		return null;
	}

	public ConnectionConfigurationType getConnectionConfigurationType() {
		return m_connectionConfigurationType;
	}

	public String getCcdtLocation() {
		return m_ccdtLocation;
	}

	/**
	 * @return Returns the m_channel.
	 */
	public String getChannel()
	{
		return m_channel;
	}

	/**
	 * @return Returns the m_host.
	 */
	public String getHost()
	{
		return m_host;
	}

	/**
	 * @return Returns the m_queueManagerName.
	 */
	public String getQueueManagerName()
	{
		return m_queueManagerName;
	}

	public int getQOWrite()
	{
		return m_QOWrite;
	}

	public int getQOBrowse()
	{
		return m_QOBrowse;
	}

	public int getQGetTake()
	{
		return m_QGetTake;
	}

	public int getQPut()
	{
		return m_QPut;
	}

	/** @see #setPcfModelQueue(String) */
	public String getPcfModelQueue()
	{
		return m_pcfModelQueue;
	}

	public String getPcfModelQueuePrefix()
	{
		return m_pcfModelQueuePrefix;
	}

	public int getQBrowseFirst()
	{
		return m_QBrowseFirst;
	}

	public int getQBrowseNext()
	{
		return m_QBrowseNext;
	}

	public int getQORead()
	{
		return m_QORead;
	}

	/**
	 * Configure this transport's SSL parameters based on the supplied
	 * configuration object.
	 *
	 * @param p_config
	 *            the config to read parameters from
	 * @throws ConfigException
	 *             if the parameters could not be read from p_config or the
	 *             keystore stated in the configuration could not be accessed
	 */
	private void setSSLConfigOptions(Config p_config) throws ConfigException
	{
		try
		{
			// Any loading failure, checked or unchecked, becomes a ConfigException, so
			// restoreState reports it as a configuration problem.
			X_getSSLConfigProvider().loadFromConfig(p_config);
		}
		catch (final Exception exception)
		{
			throw new ConfigException(exception);
		}
	}

	/**
	 * The SSL configuration provider is lazily instantiated.
	 *
	 * @return the provider instance required to establish the SSL configuration
	 *         options
	 */
	private SSLConfigurationProvider X_getSSLConfigProvider()
	{
		if (m_sslConfigProvider == null)
		{
			m_sslConfigProvider = new MQSSLConfigurationProvider();
		}
		return m_sslConfigProvider;
	}

	/**
	 * Get the configured authentication manager <code>null</code> if there is
	 * not one set.
	 *
	 * @return the configured <code>AuthenticationManager</code> or
	 *         <code>null</code> if there is not one set.
	 */
	public AuthenticationManager getAuthenticationManager()
	{
		return m_authenticationManager;
	}

	@Override
	public void setAuthenticationManager(AuthenticationManager authenticationManager)
	{
		// Forwarded to the SSL provider as well, which is created here if needed.
		m_authenticationManager = authenticationManager;
		X_getSSLConfigProvider().setAuthenticationManager(authenticationManager);
	}

	@Override
	public Config saveMonitorState()
	{
		return m_monitorConfig;
	}

	public static String getCorrelationId(MQMessage message)
	{
		// Returns the hex of the correlation id if any of its bytes is non-zero, else the hex of
		// the message id if any of its bytes is non-zero, else null. A message with an unset
		// correlation id but a set message id therefore yields the message id.
		for (byte b : message.correlationId)
		{
			if (b != 0x00)
			{
				return GeneralUtils.toHex(message.correlationId);
			}
		}
		for (byte b : message.messageId)
		{
			if (b != 0x00)
			{
				return GeneralUtils.toHex(message.messageId);
			}
		}
		return null;
	}

	public void finishUpStub(final CallingContext transportContext, final A3Message message, MessageFormatter formatter) throws GHException
	{
		// For a message that came through a divert, the divert is detached from the message and
		// told the message was handled, on the SPT worker. If the queue stays full for 200 ms, the
		// job runs on the caller's thread instead. Messages without a divert property are ignored.
		final Divert divert = (Divert) message.removeProperty(DIVERT_A3_MSG_PROPERTY);

		if (divert != null)
		{
			Runnable cleanupJob = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						divert.messageHandled(getMessageId(message));
					}
					catch (final Throwable e)
					{
						// Failures are logged to the calling context's log when there is one,
						// otherwise to the MQ logger.
						if (transportContext != null)
						{
							final Log l = transportContext.getLog();
							if (l != null)
							{
								l.logError(e, GHMessages.MQTransport_failedToProcessFinishupstub, new Object[] {});
							}
						}
						else
						{
							logMessage(e.getMessage());
						}
					}
				}
			};
			try
			{
				// don't wait long
				if (!sptQueue.offer(cleanupJob, 200, TimeUnit.MILLISECONDS))
				{
					cleanupJob.run();
				}
			}
			catch (final InterruptedException e)
			{
				// When the wait is interrupted the cleanup job is dropped, and only this message
				// is logged.
				logMessage("Timed out trying to clear up S&PT message after successful stub processing");
			}
		}
	}

	private byte[] getMessageId(A3Message message)
	{
		// Expects GrpCoherence.msgId to exist and hold bytes. passThrough and the cleanup job
		// identify the diverted message by it.
		return (byte[]) message.getHeader().getChild(new String[] { "GrpCoherence", "msgId" }).getValue();
	}

	private boolean isQmgrMessage(A3Message message)
	{
		// True when the origin context's put application type equals the queue manager type.
		// passThrough uses it for its context-options warning.
		Integer putAppType = (Integer) message.getHeader().getChild(
				new String[] { "GrpOriginContext", "putAppType" }).getValue();//$NON-NLS-1$ //$NON-NLS-2$
		if (putAppType == MQC.MQAT_QMGR)
		{
			return true;
		}
		return false;
	}

	// S and PT code
	@Override
	public Supervisor getSupervisor()
	{
		return this;
	}

	@Override
	public void passThrough(final CallingContext cc, final A3Message message, MessageFormatter messageFormatter, PassThroughProperties passThroughProperties) throws GHException
	{
		// Only messages that came through a divert can be passed through; any other message is
		// rejected at the end. DISCARD reports the message handled. DELAY reports it not handled,
		// first logging a warning when a queue manager message is delayed and the real queue's
		// open options lack set-all-context.
		final Divert divert = (Divert) message.removeProperty(DIVERT_A3_MSG_PROPERTY);

		if (divert != null)
		{
			try
			{
				switch (passThroughProperties.getBehaviour())
				{
				case DISCARD:
					divert.messageHandled(getMessageId(message));
					break;
				case DELAY:
					boolean isSetAllContextSet = (((getDivertManager().getRealQOptionOptions()) & MQConstants.MQOO_SET_ALL_CONTEXT) == MQConstants.MQOO_SET_ALL_CONTEXT);
					// warn when a queue manager message is delayed without
					// MQOO_SET_ALL_CONTEXT on the real queue
					if (isQmgrMessage(message) && !isSetAllContextSet){
						cc.getLog().logWarning(GHMessages.MQTransport_passThroughQueueOptionsWarning);
					}
					divert.messageNotHandled(getMessageId(message));
					break;
				default:
					// Only the above two make sense as passthrough behaviours.
					throw new GHException(MessageFormat.format(GHMessages.MQTransport_unsupportedPassthroughBehaviour, passThroughProperties.getBehaviour()));
				}
			}
			catch (MQException e)
			{
				throw new GHException(GHMessages.MQTransport_failToProcessPassthrough, e);
			}
		}
		else
		{
			throw new GHException(GHMessages.MQTransport_passThroughCalledMessage);
		}
	}

	private void setStubbingOptions(Config config) throws ConfigException
	{
		// Reads the stub mode and divert queue settings. The default stub model queue is
		// SYSTEM.DEFAULT.MODEL.QUEUE and the default diverted model queue is
		// SYSTEM.DURABLE.MODEL.QUEUE. Custom model queue keys fall back to a localized not-set
		// text when absent. getDivertManager reads these only when it builds a manager, so changes
		// apply after reinitialise clears the old one.
		stubbingMode = config.getEnum(StubbingType.class, "stubMode", StubbingType.DIRECT);

		if (stubbingMode == StubbingType.EXIT_FIXED)
		{
			isFixedStubQueues = true;
		}
		else
		{
			isFixedStubQueues = false;
		}

		if (config.getBoolean("stubStubUseDefaultModelQ", true))
		{
			stubQModelQueue = SYSTEM_DEFAULT_MODEL_QUEUE;
		}
		else
		{
			stubQModelQueue = config.getString("stubStubUserModelQ", GHMessages.MQTransport_noSet1);
		}

		if (config.getBoolean("stubDivertedUseDefaultModelQ", true))
		{
			divertedQModelQueue = "SYSTEM.DURABLE.MODEL.QUEUE";
		}
		else
		{
			divertedQModelQueue = config.getString("stubDivertedUserModelQ", GHMessages.MQTransport_noSet2);
		}

		republishUnhandled = config.getBoolean("stubRepublishOnExit", false);
		stubModelQOpenOptions = config.getString("stubStubModelQOpenOptions", "");
		divertedModelQOpenOptions = config.getString("stubDivertedModelQOpenOptions", "");
		ptQueueOpenOptions = config.getString("stubPTQOpenOptions", "");
		fixedStubQueueOpenOptions = config.getString("stubStubFixedQueueOpenOptions", "");
		fixedStubQueueSuffix = config.getString("stubStubFixedQueueSuffix", DEFAULT_STUB_QUEUE_SUFFIX);
		fixedDivertQueueOpenOptions = config.getString("stubDivertedFixedQueueOpenOptions", "");
		fixedDivertQueueSuffix = config.getString("stubDivertedFixedQueueSuffix", DEFAULT_DIVERT_QUEUE_SUFFIX);
	}

	private DivertRuleConfigurator createDivertRuleConfigurator(final QueueManagerAdministrator manager)
			throws MQException
	{
		// Chooses the rule store by platform: z/OS and distributed queue managers get different
		// configurators and differently cased rule names. Returns null when there is no
		// administrator.
		if (manager != null)
		{
			if (manager.iszOS())
			{
				return new ZosConfigurator("RIT.DIVERT.RULES", manager); //$NON-NLS-1$
			}
			else
			{
				return new DistributedMQConfigurator("rit.divert.rules", manager); //$NON-NLS-1$
			}
		}
		else
		{
			return null;
		}
	}

	synchronized private DivertManager getDivertManager() throws MQException
	{
		// Built once from the administrator and the stubbing settings, choosing the z/OS manager,
		// which takes no diverted model queue, or the distributed one. Returns null while no
		// administrator exists, without caching that null, so a later call can still succeed. It
		// synchronizes on the transport, the same lock clearDiverts uses.
		if (divertManager == null)
		{
			final QueueManagerAdministrator manager = getQueueManagerAdministrator();
			if (manager == null)
			{
				return null;
			}

			if (manager.iszOS())
			{
				divertManager = new ZosDivertManager(qmFactory, stubQModelQueue, createDivertRuleConfigurator(manager),
						republishUnhandled, isFixedStubQueues);
			}
			else
			{
				divertManager = new DistributedDivertManager(qmFactory, stubQModelQueue, divertedQModelQueue,
						createDivertRuleConfigurator(manager), republishUnhandled, isFixedStubQueues);
			}

			divertManager.setQueueOpenOptions(stubModelQOpenOptions, divertedModelQOpenOptions, ptQueueOpenOptions,
					fixedStubQueueOpenOptions, fixedStubQueueSuffix, fixedDivertQueueOpenOptions,
					fixedDivertQueueSuffix);
		}
		return divertManager;
	}
	private void clearDiverts()
	{
		// Destroys every divert, logging through the class logger, and drops the manager so the
		// next use builds a new one.
		synchronized (this)
		{
			if (divertManager == null)
			{
				return;
			}
			divertManager.destroyAllDiverts(new DelegatingLog(LOG));
			divertManager = null;
		}
	}

	String createDivert(Log loggingService, Config subscribeConfig) throws MQException
	{
		// Returns null when stubbing is DIRECT or no divert manager can be built, so callers must
		// read null as no divert. The queue manager name is trimmed but may stay null.
		if (stubbingMode == StubbingType.DIRECT)
		{
			return null;
		}

		String qName = subscribeConfig.getString("subQueueName");
		String qmgrName = subscribeConfig.getString("subQueueManagerName");
		if (qmgrName != null)
		{
			qmgrName = qmgrName.trim();
		}

		final DivertManager manager = getDivertManager();
		if (manager == null)
		{
			return null;
		}
		return manager.createDivert(loggingService, qName, qmgrName);
	}

	void startDiverting(final Log loggingService, final String divertId) throws DivertConfigurationException
	{
		// A divert that cannot be found, including when the manager lookup fails with MQException,
		// is reported as a start failure.
		Divert divertToStart = null;
		try
		{
			divertToStart = getDivertManager().getDivert(divertId);
		}
		catch (final MQException e)
		{
			// ignore
		}

		if (divertToStart == null)
		{
			throw new DivertConfigurationException(MessageFormat.format(GHMessages.MQTransport_failedToStartDivert, divertId));
		}

		try
		{
			divertToStart.start(loggingService);
		}
		catch (final DivertConfigurationException startDivertException)
		{
			// When the start failed because of a bad queue manager connection, the divert is
			// restarted. If that restart fails with an error the reconnect advisor deems
			// retryable, the method returns normally and the divert is not started.
			if (startDivertException.getFailureReason().equals(
					DivertConfigurationException.DivertConfigurationFailureReason.BAD_QM_CONNECTION))
			{
				try
				{
					getDivertManager().restartDeadDivert(loggingService, divertId);
				}
				catch (final MQException reconnectDivertException)
				{

					if (reconnectAdvisor.shouldRetryAfterFailure(reconnectDivertException))
					{
						// retrying is left to the caller
						return;
					}
					else
					{
						throw new DivertConfigurationException(
								GHMessages.MQTransport_failedToStartDivertingBecauseDivertDead,
								reconnectDivertException);
					}
				}
			}
			else
			{
				throw startDivertException;
			}
		}
	}

	void stopDiverting(final Log loggingService, final String divertId) throws MQException
	{
		final DivertManager manager = getDivertManager();
		// Without a divert manager there is nothing to destroy, so only a warning naming the
		// divert id is logged.
		if (manager == null)
		{
			loggingService.logWarning(GHMessages.MQTransport_couldNotGetDivertManager, divertId);
		}
		else
		{
			manager.destroyDivert(loggingService, divertId);
		}
	}

	@Override
	public Transport.PassThroughConfiguration supportsPassThrough() throws GHException
	{
		// DIRECT stubbing always reports pass-through disabled. Otherwise connecting must succeed
		// and a PCF administrator must exist, so pass-through is enabled only under version 7
		// support. Connection failures are rethrown with their message text only.
		if (stubbingMode == StubbingType.DIRECT)
		{
			return Transport.PassThroughConfiguration.PASS_THROUGH_DISABLED;
		}

		try
		{
			X_ensureQueueManagersAreStarted();

			final QueueManagerAdministrator manager = getQueueManagerAdministrator();

			if (manager == null)
			{
				return Transport.PassThroughConfiguration.PASS_THROUGH_DISABLED;
			}
			else
			{
				return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
			}
		}
		catch (Exception e)
		{
			throw new GHException(e.getMessage());
		}
	}

	public synchronized boolean isZos()
	{
		// Detected once and cached. The value starts as false and the administrator is asked only
		// when queue manager commands are allowed, so a skipped or failed check stays false until
		// setZos. reinitialise does not reset it.
		if (isZos == null)
		{
			isZos = Boolean.FALSE;
			if (issueQmgrCommands())
			{
				try
				{
					QueueManagerAdministrator manager = getQueueManagerAdministrator();

					if (manager != null)
					{
						isZos = manager.iszOS();
					}
				}
				catch (MQException e)
				{
					// do nothing
				}
			}
		}
		return isZos;
	}

	private boolean issueQmgrCommands()
	{
		// False until restoreState has stored a config. Once configured, DIRECT stubbing with
		// browse or proxy recording is the only combination that returns false.
		if (m_monitorConfig == null || stubbingMode == null)
		{
			return false;
		}
		MqRecordingMode recordingMode = m_monitorConfig.getEnum(MqRecordingMode.class, "rType", MqRecordingMode.getUsersDefault()); //$NON-NLS-1$
		if (stubbingMode == StubbingType.DIRECT && (recordingMode == MqRecordingMode.BROWSE || recordingMode == MqRecordingMode.PROXY))
		{
			return false;
		}

		return true;
	}

	// Overrides the detected z/OS mode.
	public void setZos(boolean isZos)
	{
		this.isZos = isZos;
	}
}
