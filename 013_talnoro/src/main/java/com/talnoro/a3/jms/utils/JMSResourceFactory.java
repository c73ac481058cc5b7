/*
 * Builds JMS connection factories, connections, destinations and JNDI contexts from connection and
 * JNDI settings, which come either from explicit parameters or from a Config, and writes those
 * settings back with saveState. Credentials are resolved at call time. A user identity is looked
 * up through AuthenticationManager; otherwise the stored user and password are used. Connection
 * credentials fall back to the JNDI ones when JNDI is in use and reuse is set. JNDI Contexts are
 * cached per ConnectionContext key, and every JNDI lookup is wrapped in preJNDILookup and
 * postJNDILookup. Destination types are resolved by instanceof checks.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.ssl.SSLConfigurationProvider;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtension;
import com.talnoro.a3.jms.ssl.SSLConfigurationProviderExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NoInitialContextException;

import org.apache.commons.lang.StringUtils;

public class JMSResourceFactory implements IDestinationTypeResolver {
    private static final Logger LOGGER = Logger.getLogger(JMSResourceFactory.class.getName());
	/**
	 * Keys that configureEnvironment or createHashtable set before extra context properties are
	 * merged. An extra property with one of these names is dropped with a warning, but only when
	 * the key is already present. For example, an extra SECURITY_PRINCIPAL is kept when no JNDI
	 * user is set.
	 */
	private static List<String> IGNORED_USER_JNDI_PROPERTIES = Arrays.asList(Context.INITIAL_CONTEXT_FACTORY, Context.PROVIDER_URL, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS );
    /**
     * A single anonymous instance with identity equality. It is the only key for which
     * createContext builds a new Context; every other key is mapped to the Context built for this
     * one.
     */
    private static final ConnectionContext DEFAULT_CONTEXT = new ConnectionContext() {};

    /*
	 * JNDI flag
	 */
	protected boolean usingJndi = true;

	/*
	 * Connection settings
	 */
	private String brokerUrl = "";

	private String connectionUser = "";

	/**
	 * Stored form of the connection password; it is converted with
	 * GeneralUtils.getPlainTextPassword only when the runtime password is resolved without an
	 * identity.
	 */
	private String connectionPasswordConfig;

	private String clientID = "";

	/**
	 * Cache of JNDI contexts keyed by ConnectionContext, read and written only inside the
	 * synchronized getContext; nothing in this class removes entries.
	 */
	private final Map<Object, Context> context = new HashMap<Object, Context>();

	/*
	 * JNDI settings
	 */
	private String jndiInitialContextFactory = "";

	private String jndiUrl = "";

	/**
	 * Stored form of the JNDI password, converted to plain text by getRuntimeJndiPassword when no
	 * identity is used.
	 */
	private String jndiPasswordConfig = "";

	private String jndiUser = "";

	private String jndiConnectionFactory = "";

	/**
	 * When true and JNDI is in use, the runtime connection user and password are the runtime JNDI
	 * ones, taking precedence over connection identity settings.
	 */
	private boolean reuseJndiAuthentication = true;

	/*
	 * Message properties
	 */
	private MessageProperty[] messageProperties = new MessageProperty[0];
	/**
	 * Extra JNDI environment entries merged by X_populateContextProperties after the initial
	 * context factory and provider URL are set.
	 */
	private MessageProperty[] jndiContextProperties = new MessageProperty[0];

	/*
	 * Lookup preference
	 */
	private boolean destinationInJndi = true;

	/*
	 * Whether responses are matched to requests by correlation id
	 */
	private boolean correlationIdMatchesResponseToRequest = false;

	/*
	 * Whether responses are matched to requests by the request's JMS message id
	 */
	private boolean jmsMessageIdMatchesResponseToRequest = false;

	/*
	 * The SSL configuration
	 */
	private SSLConfigurationProvider sslConfigProvider;

	/*
	 * Recording and Stubbing modes
	 */
	private JMSRecordingMode recordingMode = JMSRecordingMode.DIRECT;
	private JMSStubbingMode stubbingMode = JMSStubbingMode.DIRECT;

	/**
	 * Flag for whether to consume identity or consume the password credentials
	 */
	private boolean useJNDIIdentity;
	/**
	 * When a use-identity flag is set, the matching identity id below is resolved through
	 * AuthenticationManager. A null id resolves to an empty user and password.
	 */
	private boolean useConnectionIdentity;
	private String jndiIdentityId;
	private String connectionIdentityId;

	/**
	 * Null icfProps or msgProps keep the empty arrays. sslConfigProvider stays null on this path,
	 * so factory lookup and environment building add no SSL settings, and the recording and
	 * stubbing modes stay DIRECT.
	 */
	public JMSResourceFactory(final boolean isUsingJNDI, final JmsJndiParams jndi, final MessageProperty[] icfProps,
			final boolean reuseJndiCredentials, final boolean destinationInJndi, final JmsConnectionParams connection,
			final MessageProperty[] msgProps, final boolean correlationIdMatchesResponseToRequest,
			final boolean jmsMessageIdMatchesResponseToRequest) {

		this.usingJndi = isUsingJNDI;
		this.jndiInitialContextFactory = jndi.initialContextFactory;
		this.jndiUrl = jndi.url;
		this.jndiUser = jndi.user;
		this.jndiPasswordConfig = jndi.password;
		this.jndiConnectionFactory = jndi.connectionFactory;
		this.useJNDIIdentity = jndi.useIdentity;
		this.jndiIdentityId = jndi.identityId;

		if (icfProps != null) {
			this.jndiContextProperties = icfProps;
		}
		this.reuseJndiAuthentication = reuseJndiCredentials;
		this.destinationInJndi = destinationInJndi;

		this.connectionUser = connection.getUser();
		this.connectionPasswordConfig = connection.getPassword();
		this.brokerUrl = connection.getBrokerURL();
		this.clientID = connection.getClientId();

		this.useConnectionIdentity = connection.isUseIdentity();
		this.connectionIdentityId = connection.getIdentityId();

		if (msgProps != null) {
			this.messageProperties = msgProps;
		}
		this.correlationIdMatchesResponseToRequest = correlationIdMatchesResponseToRequest;
		this.jmsMessageIdMatchesResponseToRequest = jmsMessageIdMatchesResponseToRequest;
	}

	/**
	 * A null config leaves every field at its default, including a null sslConfigProvider.
	 * usingJndi is not read from config, so it keeps its default of true.
	 */
	public JMSResourceFactory(final Config config) {
		if (config != null) {
			this.jndiInitialContextFactory = config.getString("icf", "");
			// The host part of the JNDI URL is encoded by IDNUtils before it is stored, so the
			// provider URL later placed in the environment is the encoded form.
			this.jndiUrl = IDNUtils.encodeHostWithinURI(config.getString("url", ""));
			this.jndiUser = config.getString("JNDIUser", "");
			this.jndiPasswordConfig = config.getString("JNDIPassword", "");
			this.jndiConnectionFactory = config.getString("cf", "");
			// The identity path is taken only when the credentials type is exactly "userIdentity";
			// a missing or different value selects the stored user and password.
			this.useJNDIIdentity = "userIdentity".equals(config.getString("JNDICredentialsType"));
			this.jndiIdentityId = config.getString("JNDIIdentity", null);

			final Config container = config.getChild("initialContextProperties");
			if (container != null) {
				this.jndiContextProperties = MessageProperty.getMessageProperties(container.getChild("messageProperties"));
			}
			else {
				this.jndiContextProperties = new MessageProperty[0];
			}

			this.brokerUrl = config.getString("serverURL", "");
			// The connection credentials are read from the "Original..." keys. The "User" and
			// "Password" keys that saveState also writes are not read back here.
			this.connectionUser = config.getString("OriginalConnectionUser", "");
			this.connectionPasswordConfig = config.getString("OriginalConnectionPassword", "");
			this.useConnectionIdentity = "userIdentity".equals(config.getString("connectionCredentialsType"));
			this.connectionIdentityId = config.getString("connectionIdentity", null);

			this.reuseJndiAuthentication = config.getBoolean("ReuseJNDIAuthentication", true);
			this.clientID = config.getString("clientID", "");
			this.destinationInJndi = config.getBoolean("useJNDIDestination", true);

			this.correlationIdMatchesResponseToRequest = config.getBoolean("correlationIdMatchesRequestToResponse",
					false);

			this.jmsMessageIdMatchesResponseToRequest = config.getBoolean("messageIdMatchesRequestToResponse", false);

			this.messageProperties = MessageProperty.getMessageProperties(config.getChild("messageProperties"));

			// This must come after jndiInitialContextFactory is assigned, because
			// X_createSSLProvider chooses the provider extension by that value.
			this.sslConfigProvider = X_createSSLProvider(config);

			this.recordingMode = (JMSRecordingMode) config.getEnum(JMSRecordingMode.class,
					"recordingMode", JMSRecordingMode.DIRECT);

			this.stubbingMode = (JMSStubbingMode) config.getEnum(JMSStubbingMode.class,
					"stubMode", JMSStubbingMode.DIRECT);
		}

	}

	/**
	 * The registry picks an extension matching the initial context factory name; the provider it
	 * creates then loads its own settings from the same config.
	 */
	private SSLConfigurationProvider X_createSSLProvider(final Config config) {
		final SSLConfigurationProviderExtension providerExtension = new SSLConfigurationProviderExtensionRegistry()
				.getProviderExtensionByContextFactory(getJndiInitialContextFactory());
		final SSLConfigurationProvider provider = providerExtension.createConfigurationProvider();
		provider.loadFromConfig(config);
		return provider;
	}

	/**
	 * Clears the config first, so keys from earlier saves do not survive. It then writes the keys
	 * the Config constructor reads back. Resolving "User" goes through getRuntimeConnectionUser,
	 * which may look up an identity and log a warning.
	 */
	public void saveState(final Config config) {
		config.clear();

		config.set("icf", getJndiInitialContextFactory());
		config.set("url", getJndiUrl());
		config.set("cf", getJndiConnectionFactory());

		config.set("clientID", getClientID());

		config.set("useJNDIDestination", this.isDestinationInJndi());

		config.set("serverURL", getBrokerUrl());
		// "User" holds the resolved runtime user, which may come from JNDI or an identity.
		// "Password" holds the stored connection password, not a resolved one.
		config.set("User", getRuntimeConnectionUser());
		config.set("Password", getConnectionPasswordConfig());

		config.set("OriginalConnectionUser", getConnectionUser());
		config.set("OriginalConnectionPassword", getConnectionPasswordConfig());

		config.set("connectionCredentialsType", useConnectionIdentity ? "userIdentity" : "usernamePassword");
		config.setOnlyNonBlank("connectionIdentity", connectionIdentityId);

		config.set("JNDIUser", getJndiUser());
		config.set("JNDIPassword", getJndiPasswordConfig());

		config.set("JNDICredentialsType", useJNDIIdentity ? "userIdentity" : "usernamePassword");
		config.setOnlyNonBlank("JNDIIdentity", jndiIdentityId);

		config.set("ReuseJNDIAuthentication", reuseJndiAuthentication);

		config.set("correlationIdMatchesRequestToResponse", correlationIdMatchesResponseToRequest);
		config.set("messageIdMatchesRequestToResponse", jmsMessageIdMatchesResponseToRequest);

		config.set("recordingMode", recordingMode);
		config.set("stubMode", stubbingMode);

		// Message properties are serialised into a fresh child Config, which the constructor reads
		// back with getChild("messageProperties").
		final Config msgProps = config.createNew();
		MessageProperty.serialiseMessageProperties(msgProps, getMessageProperties());
		config.addChild(msgProps);

		// initial context properties
		final Config ctxProps = config.createNew();
		MessageProperty.serialiseMessageProperties(ctxProps, getJndiContextProperties());

		// The context properties child is wrapped in a container named "initialContextProperties",
		// matching the two-level getChild lookup in the Config constructor.
		final Config container = config.createNew();
		container.setName("initialContextProperties");
		container.addChild(ctxProps);

		config.addChild(container);
	}

	public boolean isJndi() {
		return usingJndi;
	}

	public String getBrokerUrl() {
		return brokerUrl;
	}

	public boolean isUseJNDIIdentity() {
		return useJNDIIdentity;
	}

	public boolean isUseConnectionIdentity() {
		return useConnectionIdentity;
	}

	public String getJndiIdentityId() {
		return jndiIdentityId;
	}

	public String getConnectionIdentityId() {
		return connectionIdentityId;
	}

	public final String getJndiConnectionFactory() {
		return jndiConnectionFactory;
	}

	public final boolean isReuseJndiAuthentication() {
		return reuseJndiAuthentication;
	}

	public final MessageProperty[] getJndiContextProperties() {
		return jndiContextProperties;
	}

	public final String getJndiInitialContextFactory() {
		return jndiInitialContextFactory;
	}

	public final String getJndiPasswordConfig() {
		return jndiPasswordConfig;
	}

	public final String getJndiUser() {
		return jndiUser;
	}

	public final String getConnectionUser() {
		return connectionUser;
	}

	public final String getConnectionPasswordConfig() {
		return connectionPasswordConfig;
	}

	public final MessageProperty[] getMessageProperties() {
		return messageProperties;
	}

	/**
	 * On the identity path this returns an empty string when the id is null, the identity is
	 * missing or the identity is not a USER type, and a warning is logged. Otherwise it returns
	 * the stored JNDI user unchanged.
	 */
	public String getRuntimeJndiUser() {
		if (useJNDIIdentity) {
			final String u = getUsernameFromIdentity(jndiIdentityId);

			if (u == null || u.isEmpty()) {
				LOGGER.log(Level.WARNING, "JMS transport is configured to use an identity for JNDI but the"
						+ " identity user cannot be resolved");
			}
			return u;
		}
		else {
			return getJndiUser();
		}
	}

	/**
	 * Same branches as getRuntimeJndiUser. The stored password is converted with
	 * GeneralUtils.getPlainTextPassword, whereas identity passwords are returned as the identity
	 * holds them.
	 */
	public String getRuntimeJndiPassword() {
		if (useJNDIIdentity) {
			final String p = getPasswordFromIdentity(jndiIdentityId);

			if (p == null || p.isEmpty()) {
				LOGGER.log(Level.WARNING, "JMS transport is configured to use an identity for jndi but the"
						+ " identity password cannot be resolved");
			}
			return p;
		}
		else {
			return GeneralUtils.getPlainTextPassword(getJndiPasswordConfig());
		}
	}

	/**
	 * Precedence is JNDI reuse, then connection identity, then stored user. For example, with JNDI
	 * on, reuse on and useConnectionIdentity on, the JNDI user is returned and the connection
	 * identity is never consulted.
	 */
	public String getRuntimeConnectionUser() {		
		if (isJndi() && isReuseJndiAuthentication()) {
			return getRuntimeJndiUser();
		}
		else if (useConnectionIdentity) {
			final String u = getUsernameFromIdentity(connectionIdentityId);

			if (u == null || u.isEmpty()) {
				LOGGER.log(Level.WARNING, "JMS transport is configured to use an identity for connection but the"
						+ " identity user cannot be resolved");
			}

			return u;
		}
		else {
			return getConnectionUser();
		}
	}

	/**
	 * Uses the same precedence as getRuntimeConnectionUser, so the user and password returned for
	 * a connection always come from the same source.
	 */
	public String getRuntimeConnectionPassword() {
		if (isJndi() && isReuseJndiAuthentication()) {
			return getRuntimeJndiPassword();
		}
		else if (useConnectionIdentity) {
			final String p = getPasswordFromIdentity(connectionIdentityId);

			if (p == null || p.isEmpty()) {
				LOGGER.log(Level.WARNING, "JMS transport is configured to use an identity for connection but the"
						+ " identity password cannot be resolved");
			}
			return p;
		}
		else {
			return GeneralUtils.getPlainTextPassword(getConnectionPasswordConfig());
		}
	}

	public final String getJndiUrl() {
		return jndiUrl;
	}

	public final String getClientID() {
		return clientID;
	}

	public final boolean isDestinationInJndi() {
		return destinationInJndi;
	}

	/**
	 * Same result as the no-argument lookupConnectionFactory: a lookup in the default context.
	 */
	@Deprecated
	public final ConnectionFactory createConnectionFactory() throws GHException {
		return lookupConnectionFactory(DEFAULT_CONTEXT);
	}

	@SuppressWarnings("resource")
	public ConnectionFactory lookupConnectionFactory(final ConnectionContext ctx) throws GHException {
		preJNDILookup();
		try {
			final ConnectionFactory connectionFactory = JNDILookup.createConnectionFactory(getJndiConnectionFactory(),
					getContext(ctx));
			try {
				if (sslConfigProvider != null) {
					sslConfigProvider.configureFactory(connectionFactory);
				}
			} catch (final Exception exception) {
				throw new GHException(exception);
			}
			return connectionFactory;
		} finally {
			postJNDILookup();
		}
	}

	public final ConnectionFactory lookupConnectionFactory() throws GHException {
		return lookupConnectionFactory(DEFAULT_CONTEXT);
	}

	public boolean destinationRequiresType() {
		return false;
	}

	/**
	 * The type argument is not consulted. With JNDI destinations enabled and no override, the name
	 * is looked up in the default context. Otherwise a short-lived connection is opened with the
	 * runtime credentials, but no client id, and the destination is created by name from a
	 * session.
	 */
	public Destination createDestination(final String destinationName, final int type, final boolean overrideJNDILookup)
			throws GHException {

		if (isDestinationInJndiRuntime() && !overrideJNDILookup) {
			preJNDILookup();
			try {
				return JNDILookup.createDestination(destinationName, getContext(DEFAULT_CONTEXT));
			} finally {
				postJNDILookup();
			}
		}

		// The factory goes through lookupConnectionFactory, so SSL configuration and the thread
		// SSL properties apply here too.
		final ConnectionFactory cf = lookupConnectionFactory(DEFAULT_CONTEXT);

		Destination d = null;
		Connection c = null;
		try {
			c = createConnection(cf, getRuntimeConnectionUser(), getRuntimeConnectionPassword());

			Session s = null;
			// Topic is tested first, so a factory implementing both topic and queue interfaces
			// yields a topic. A factory or connection implementing neither leads to a GHException,
			// and the finally block still closes the connection.
			if (cf instanceof TopicConnectionFactory || c instanceof TopicConnection) {
				s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
				d = s.createTopic(destinationName);
				// The session is closed straight away; the returned destination is still used
				// after its session and connection are closed.
				s.close();
				s = null;
			} else if (cf instanceof QueueConnectionFactory || c instanceof QueueConnection) {
				s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
				d = s.createQueue(destinationName);
				s.close();
				s = null;
			} else {
				throw new GHException(
						GHMessages.JMSResourceFactory_genericConnFactoriesNotSupportedException);
			}
		} catch (final JMSException e) {
			// Only JMSException is converted here, with the destination name prepended to the
			// provider message; the GHException for generic factories passes through unchanged.
			throw new GHException(MessageFormat.format(
					GHMessages.JMSResourceFactory_invalidDestination, destinationName) + e.getMessage(),
					e);
		} finally {
			// Close failures are swallowed, so they cannot replace the created destination or the
			// exception already being thrown.
			if (c != null) {
				try {
					c.close();
				} catch (final JMSException e) {
				}
			}
		}

		return d;

	}

	/**
	 * True only when JNDI is in use and destinations are configured to come from JNDI; subclasses
	 * may override it.
	 */
	protected boolean isDestinationInJndiRuntime() {
		if (isJndi() && isDestinationInJndi()) {
			return true;
		}

		return false;
	}

	public final Context getContext() throws GHException {
		return getContext(DEFAULT_CONTEXT);
	}

	/**
	 * Lazily builds and caches a Context per key. Because the method is synchronized, concurrent
	 * first calls build only one. A failing createContext stores nothing, so the next call
	 * retries.
	 */
	public final synchronized Context getContext(final ConnectionContext connection) throws GHException {
		Context ctx = context.get(connection);
		if (ctx == null) {
			ctx = createContext(connection);
			context.put(connection, ctx);
		}

		return ctx;
	}

	@SuppressWarnings("resource")
	protected Connection createConnection(final ConnectionFactory factory, final String user, final String password) throws JMSException {
		// A null or empty user selects the no-credential createConnection; a non-empty user is
		// sent with the password as given.
		return StringUtils.isNotEmpty(user) ?
				factory.createConnection(user, password) : factory.createConnection();
	}

	/**
	 * For any key other than DEFAULT_CONTEXT, this re-enters getContext on the same monitor, which
	 * Java allows. That key then caches the very Context instance held for the default key.
	 */
	protected Context createContext(final ConnectionContext connection) throws GHException {
		if (DEFAULT_CONTEXT.equals(connection)) {
			return createContext(createHashtable(connection));
		}
		return getContext(DEFAULT_CONTEXT);
	}

	protected Hashtable<String, Object> createHashtable(final ConnectionContext connection) throws GHException {
		// Credentials come from the runtime JNDI resolution, so an identity is looked up each time
		// a context is built.
		return createHashtable(getRuntimeJndiUser(), getRuntimeJndiPassword());
	}

	protected Hashtable<String, Object> createHashtable(final String user, final String pass) throws GHException {

		final Hashtable<String, Object> environment = new Hashtable<String, Object>();
		// Principal and credentials are added only for a non-empty user; configureEnvironment then
		// adds the factory, URL, extra properties and SSL entries.
		if (StringUtils.isNotEmpty(user)) {
			environment.put(Context.SECURITY_PRINCIPAL, user);
			environment.put(Context.SECURITY_CREDENTIALS, pass);
		}

		configureEnvironment(environment);
		return environment;
	}

	protected Context createContext(final Hashtable<String, Object> environment) throws GHException {
		// A blank factory name is rejected before InitialContext is attempted.
		if (StringUtils.isBlank(getJndiInitialContextFactory())) {
			throw new GHException(GHMessages.JMSResourceFactory_cannotCreateJMSContextBlankInitialContextFactory);
		}

		try {
			final Context initialContext = new InitialContext(environment);
			return initialContext;
		} catch (final Throwable de) {
			// For example, with factory "a.b.C" absent from the class path, the cause is a
			// ClassNotFoundException whose message is "a.b.C", and the missing-factory message is
			// thrown. Every other Throwable yields the generic message with the factory name and
			// the localized cause.
			if (de instanceof NoInitialContextException) {
				final Throwable t = de.getCause();
				if (t instanceof ClassNotFoundException && getJndiInitialContextFactory().equals(t.getMessage())) {
					final String message = GHMessages.JMSResourceFactory_cannotCreateJMSContextInitialContextFactoryMissing;
					throw new GHException(MessageFormat.format(message, getJndiInitialContextFactory()));
				}
			}

			throw new GHException(MessageFormat.format(
					GHMessages.JMSResourceFactory_cannotCreateJMSContextException, getJndiInitialContextFactory(),
					de.getLocalizedMessage()), de);
		}
	}

	public final Connection createConnection() throws GHException, JMSException {
		return createConnection(DEFAULT_CONTEXT);
	}

	/**
	 * The client id is applied only when non-blank, and is trimmed first, so "  app1 " becomes
	 * "app1". A provider refusal closes the connection before the JMSException propagates.
	 */
	protected Connection createConnection(final ConnectionFactory factory, final String user, final String password, final String clientID) throws GHException, JMSException {
		final Connection connection = createConnection(factory, user, password);
		if (StringUtils.isNotBlank(clientID)) {
			setClientIDOrClose(connection, clientID.trim());
		}
		return connection;
	}

	/**
	 * Sets the client id; where the provider refuses it, the connection is closed before the
	 * error is rethrown, so that it is not left open.
	 */
	public static void setClientIDOrClose(final Connection connection, final String clientID) throws JMSException {
		try {
			connection.setClientID(clientID);
		} catch (final JMSException e) {
			try {
				connection.close();
			} catch (final JMSException closeException) {
			}
			throw e;
		}
	}

	public Connection createConnection(final ConnectionContext ctx) throws GHException, JMSException {
		// The factory lookup runs first, so a GHException from JNDI is thrown before any
		// credentials are resolved.
		return createConnection(lookupConnectionFactory(ctx), getRuntimeConnectionUser(), getRuntimeConnectionPassword(), getClientID());
	}

	private void X_addProviderSpecificSSLConfiguration(final Hashtable<String, Object> environment)
			throws GHException {
		try {
			if (sslConfigProvider != null) {
				// putAll overwrites entries of the same name already placed by
				// configureEnvironment, including extra context properties.
				environment.putAll(sslConfigProvider.getJNDIContextProperties());
			}
		} catch (final Exception exception) {
			throw new GHException(exception);
		}

		// The system properties set here are JVM-wide and persist beyond this context. The fixed
		// environment entries overwrite any extra property of the same name.
		if (isResourceInWebSphereAppServer()) {
			System.setProperty("com.ibm.ws.security.config.SupportORBConfig", "true");
			System.setProperty("com.ibm.ssl.skipDefaultTrustManagerWhenCustomDefined", "true");
			System.setProperty("com.ibm.ws.ssl.skipSSLContextCache", "true");
			environment.put("com.ibm.CORBA.securityEnabled", "true");
			environment.put("com.ibm.CORBA.authenticationTarget", "BasicAuth");
			environment.put("com.ibm.CORBA.validateBasicAuth", "true");
			environment.put("com.ibm.CORBA.loginSource", "none");
		}
	}

	/**
	 * Order matters: the factory and URL come first, so extra properties cannot replace them; SSL
	 * entries come last and win on shared keys.
	 */
	protected void configureEnvironment(final Hashtable<String, Object> environment) throws GHException {
		environment.put(Context.INITIAL_CONTEXT_FACTORY, getJndiInitialContextFactory());
		environment.put(Context.PROVIDER_URL, getJndiUrl());

		X_populateContextProperties(environment);

		X_addProviderSpecificSSLConfiguration(environment);
	}

	/**
	 * Add extra properties to context. If properties already exist with the same
	 * name then the value will be coerced to a list type.
	 */
	@SuppressWarnings("unchecked")
	private void X_populateContextProperties(final Hashtable<String, Object> ht) {
		// Properties with a null value are skipped. A new name is put as its native value. A
		// repeated name that is not in the ignored list becomes a Vector: values 1, 2, 3 for "x"
		// give 1, then [1, 2], then [1, 2, 3].
		for (int i = 0; i < jndiContextProperties.length; i++) {
			final MessageProperty p = jndiContextProperties[i];

			// jndiContextProperties is a set of optional extra properties to further
			// configure the jndi connection so if p.getValue is null then this step
			// is effectively a NOP
			if (p.getValue() != null) {
				final String propName = p.getName();
				if (ht.containsKey(propName)) {
					if (IGNORED_USER_JNDI_PROPERTIES.contains(propName)) {
						// credentials are never written to the log
						final boolean secret = Context.SECURITY_CREDENTIALS.equals(propName);
						LOGGER.log(Level.WARNING, "Ignoring JNDI property " + propName + "=" +
								(secret ? "****" : p.getValue()) + " Property already set by main configuration with value " +
								(secret ? "****" : ht.get(propName)));
					}
					else {
						final Object existing = ht.get(p.getName());
						if (existing instanceof Vector) {
							((Vector<Object>) existing).add(p.getNativeValue());
						}
						else {
							final Vector<Object> newContainer = new Vector<Object>();
							newContainer.add(existing);
							newContainer.add(p.getNativeValue());
							ht.put(p.getName(), newContainer);
						}
					}
				}
				else {
					ht.put(p.getName(), p.getNativeValue());
				}
			}
		}

		// This default is added for every factory, not only the one matched by
		// isResourceInWebSphereAppServer, unless an extra property already supplied the key.
		if (!ht.containsKey("com.ibm.CORBA.ORBInit")) {
			ht.put("com.ibm.CORBA.ORBInit", "com.ibm.ws.sib.client.ORB");
		}
	}

	public final boolean correlationIdMatchesResponseToRequest() {
		return this.correlationIdMatchesResponseToRequest;
	}

	public final boolean jmsMessageIdMatchesResponseToRequest() {
		return this.jmsMessageIdMatchesResponseToRequest;
	}

	public JMSRecordingMode getRecordingMode() {
		return recordingMode;
	}

	public JMSStubbingMode getJMSStubbingMode() {
		return stubbingMode;
	}

	/**
	 * A TemporaryQueue is also a Queue in JMS, so this returns true for temporary queues as well;
	 * isTopic behaves the same for temporary topics.
	 */
	@Override
	public boolean isQueue(final Destination destination) {
		return destination instanceof Queue;
	}

	@Override
	public boolean isTopic(final Destination destination) {
		return destination instanceof Topic;
	}

	@Override
	public boolean isTemporaryQueue(final Destination destination) {
		return destination instanceof TemporaryQueue;
	}

	@Override
	public boolean isTemporaryTopic(final Destination destination) {
		return destination instanceof TemporaryTopic;
	}

	/**
	 * Requires a non-null sslConfigProvider, which only the Config constructor given a non-null
	 * config creates.
	 */
	public void setAuthenticationManager(final AuthenticationManager manager) {
		sslConfigProvider.setAuthenticationManager(manager);
	}

	/**
	 * Returns an empty string for a null id, an unknown identity or a non-USER identity; otherwise
	 * it returns whatever username the identity holds.
	 */
	protected final String getUsernameFromIdentity(final String identityId) {
		if (identityId != null) {
			final IdentityResource ir = AuthenticationManager.getInstance().getIdentity(identityId);
			if (ir != null && ir.getType() == IdentityType.USER) {
				return ir.getUserSettings().getUsername();
			}
		}
		return "";
	}

	/**
	 * Same rules as getUsernameFromIdentity, applied to the password.
	 */
	protected final String getPasswordFromIdentity(final String identityId) {
		if (identityId != null) {
			final IdentityResource ir = AuthenticationManager.getInstance().getIdentity(identityId);
			if (ir != null && ir.getType() == IdentityType.USER) {
				return ir.getUserSettings().getPassword();
			}
		}
		return "";
	}

	/**
	 * Decided by an exact match on the initial context factory name. It drives the thread SSL
	 * properties around lookups and the extra environment entries.
	 */
	public boolean isResourceInWebSphereAppServer() {
		return "com.ibm.websphere.naming.WsnInitialContextFactory".equals(jndiInitialContextFactory);
	}

	/**
	 * Puts the trust store path and password of AuthenticationManager's built-in key store on the
	 * current thread. It must run on the same thread as the lookup, paired with postJNDILookup;
	 * for other factories both are no-ops.
	 */
	private void preJNDILookup() {
		if (isResourceInWebSphereAppServer()) {
			final Properties sslProps = new Properties();
			sslProps.put("com.ibm.ssl.trustStore", AuthenticationManager.getInbuiltKeyStorePath());
			sslProps.put("com.ibm.ssl.trustStorePassword", AuthenticationManager.getInbuiltKeyStorePassword());

			putWASSSLPropsOnThread(sslProps);
		}
	}

	/**
	 * Passing null clears the thread SSL properties set by preJNDILookup.
	 */
	private void postJNDILookup() {
		if (isResourceInWebSphereAppServer()) {
			putWASSSLPropsOnThread(null);
		}
	}

	/**
	 * Reflection lets this class load without the application server classes. Any failure is only
	 * logged, so the lookup continues without thread SSL properties.
	 */
	private void putWASSSLPropsOnThread(final Properties props) {
		try {
			final Class<?> c = Class.forName("com.ibm.websphere.ssl.JSSEHelper", true, getClass().getClassLoader());
			final Method m = c.getMethod("getInstance");
			final Object jsseHelper = m.invoke(null);

			final Method setSSLPropertiesOnThread = c.getMethod("setSSLPropertiesOnThread", Properties.class);
			setSSLPropertiesOnThread.invoke(jsseHelper, props);
		}
		catch (final Exception e) {
			if (e instanceof ClassNotFoundException) {
				LOGGER.warning("Cannot configure SSL properties on thread due to WebSphere Application Server classes not available");
			} else {
				LOGGER.warning("Failed to configure SSL properties on thread due to exception " + e);
			}
		}
	}

	/**
	 * Marker type with no methods that keys the context cache; its implementations' equals and
	 * hashCode decide which callers share a cached Context.
	 */
	protected interface ConnectionContext{
	}
}
