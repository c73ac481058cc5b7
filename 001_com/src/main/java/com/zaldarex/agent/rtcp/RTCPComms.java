/*
 * Reads the first enabled rtcp element of the agent configuration document to set the server base
 * URL, identifier, security token, registration domains and environments, attribute tags and SSL
 * settings. On start it registers the agent with the server on a background thread, retrying every
 * 5 seconds until the server returns an ID. It then schedules a status sender and starts a command
 * handler, giving both the same URL, host, token, domains, capabilities and tags. initialise must
 * run before start, because registration relies on the normalised URL, HTTP port, domains and tags
 * set there. The registered ID is saved through AgentIdStore and offered again on every later
 * registration.
 */
package com.zaldarex.agent.rtcp;

import com.talnoro.common.Version;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.jdbc.InvalidConfigurationException;
import com.talnoro.licence.AgentEntitlement;
import com.talnoro.utils.net.IDNUtils;
import com.zaldarex.agent.Agent;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationFactory;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfigurations;
import com.ibm.rational.rit.rtcpclient.http.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.jdom.Document;
import org.jdom.Element;

/**
 * rtcpURL is the base URL of the server, ending with a slash; the agent registers at
 * <pre>
 * &lt;rtcpURL&gt;rest/agent/register
 * </pre>
 */
public class RTCPComms {

	private static final Logger LOGGER = LoggerFactory.getLogger(RTCPComms.class.getName());

	private final Agent agent;

	/**
	 * Starts as the command-line value, is replaced by the config base-url when one is given, and
	 * after initialise ends with a slash; while null, start does nothing.
	 */
	private String rtcpURL;

	/**
	 * Copied from the agent in initialise and sent with each registration.
	 */
	private int httpPort;

	/**
	 * The same set is handed to registration, the status sender and the command handler.
	 */
	private final Set<String> capabilities;

	/**
	 * Null until initialise, which replaces it with a new list; an empty list is logged with its
	 * own message.
	 */
	private List<RegistrationDomain> domains;

	/**
	 * Filled once, at the end of initialise, from an AgentTagSet, so it holds configured
	 * attributes plus the OS name with case-insensitive duplicates dropped.
	 */
	private final Set<String> agentTags = new HashSet<>();
	private final AgentEntitlement entitlementsCheck;

	/**
	 * Stays null when the config gives no token or an empty one; registration then sends a null
	 * token.
	 */
	private SecurityToken securityToken;
	/**
	 * Only set from a non-blank identifier attribute, and kept untrimmed.
	 */
	private String identifierName;

	/**
	 *
	 * @param agent          Agent, never null.
	 * @param cmdLineRTCPURL possibly null. This argument is likely to be overwritten by
	 *                       the rtcp base-url setting in the agent config file.
	 * @param capabilities
	 * @param ec             EntitlementCheck - it is only passed here so that RTCPComms can verify that the agent is controllable by a server instance
	 */
	public RTCPComms(final Agent agent, final String cmdLineRTCPURL, final Set<String> capabilities, AgentEntitlement ec) {
		this.agent = agent;
		this.rtcpURL = cmdLineRTCPURL;
		this.capabilities = capabilities;
		// Used only in initialise, where a failed check ends the process with exit code 64.
		entitlementsCheck = ec;
	}

	/**
	 * The loop stops at the first rtcp element whose enabled attribute is true; a comma in an
	 * attribute value, or an SSL failure, throws and skips the URL and tag steps below.
	 */
	public void initialise(Document d) throws InvalidConfigurationException {

		domains = new ArrayList<>();
		String baseURL = null;

		// Collects tags case-insensitively, so configured attributes and the OS name added later
		// are merged without case duplicates.
		AgentTagSet agentTagSet = new AgentTagSet();

		List<Element> list = d.getRootElement().getChildren();

		for (Element element : list) {
			if (!"rtcp".equalsIgnoreCase(element.getName())) {
				continue;
			}

			String enabledString = element.getAttributeValue("enabled");

			// A missing enabled attribute, or any value other than "true" in any case, leaves the
			// element skipped.
			boolean enabled = false;
			if (enabledString != null) {
				enabled = Boolean.parseBoolean(enabledString);
			}

			if (!enabled) {
				continue;
			}

			// When absent, baseURL stays null and the command-line URL is kept below.
			baseURL = element.getAttributeValue("base-url");

			String identifier = element.getAttributeValue("identifier");
			if (identifier != null && !identifier.trim().isEmpty()) {
				identifierName = identifier;
			}


			String token = element.getAttributeValue("security-token");
			if (token != null && !token.isEmpty()) {
				securityToken = new SecurityToken(token);
			}

			@SuppressWarnings("unchecked")
			List<Element> subElements = element.getChildren();
			if (subElements != null && subElements.size() > 0) {

				for (Element e : subElements) {
					String name = e.getName();

					if ("domains".equalsIgnoreCase(name)) {
						@SuppressWarnings("unchecked")
						List<Element> domainList = e.getChildren();

						for (Element domainElement : domainList) {
							String domainName = domainElement.getName();
							String nameValue = domainElement.getAttributeValue("name");

							// Domain entries without a non-empty name are skipped; the name serves
							// as both name and ID.
							if (!"domain".equalsIgnoreCase(domainName) || nameValue == null || nameValue.isEmpty()) {
								continue;
							}
							RegistrationDomain domain = AgentFactory.eINSTANCE.createRegistrationDomain();
							domain.setName(nameValue);
							domain.setId(nameValue);

							domains.add(domain);

							LOGGER.log(Level.INFO, new StringBuilder("Registering for domain: ").append(nameValue).toString());

							@SuppressWarnings("unchecked")
							List<Element> environmentList = domainElement.getChildren();
							for (Element environementElement : environmentList) {

								String environmentName = environementElement.getName();
								String environmentNameValue = environementElement.getAttributeValue("name");

								// Environments follow the same rule and attach only to the domain
								// that encloses them.
								if (!"environment".equalsIgnoreCase(environmentName) || environmentNameValue == null
										|| environmentNameValue.isEmpty()) {
									continue;
								}

								RegistrationEnvironment environment = AgentFactory.eINSTANCE.createRegistrationEnvironment();
								environment.setName(environmentNameValue);
								environment.setId(environmentNameValue);

								domain.getEnvironments().add(environment);

								LOGGER.log(Level.INFO, new StringBuilder("     Environment: ").append(environmentNameValue).toString());
							}
						}
					} else if ("agentAttributes".equalsIgnoreCase(name)) {
						List<Element> attributeElements = e.getChildren();
						for (Element attributeElement : attributeElements) {
							String tagName = attributeElement.getName();
							String tag = attributeElement.getAttributeValue("value");

							// Entries with a blank value are skipped rather than rejected.
							if (!"attribute".equalsIgnoreCase(tagName) || StringUtils.isBlank(tag)) {
								continue;
							}

							// For example, value "db,web" aborts initialise with this exception.
							if (tag.contains(",")) {
								throw new InvalidConfigurationException("Attributes must not contain comma characters. Failed attribute: " + tag);
							}

							agentTagSet.add(tag);
						}
					} else if ("ssl".equalsIgnoreCase(name)) {
						RTCPSSLConfiguration configuration = null;
						try {

							// Boolean.valueOf gives false for a null or unrecognised value, so
							// trust-all needs the attribute to read true.
							Boolean trustAll = Boolean.valueOf(e.getAttributeValue("trustAll"));

							List<String> protocols = splitProtocolList(e.getAttributeValue("protocol"));
							if (trustAll) {
								configuration = RTCPSSLConfigurations.createTrustAllConfiguration(protocols);
							} else {
								String trustStore = e.getAttributeValue("trustStore");

								// If the specified trust store path is not absolute,
								// assume it is relative to the agent config file
								if (trustStore != null && !new File(trustStore).isAbsolute()) {
									URI baseURI = URI.create(d.getBaseURI());
									String parentPath = new File(baseURI.getPath()).getParent();
									trustStore = new File(parentPath, trustStore).getAbsolutePath();
								}

								String password = e.getAttributeValue("trustStorePassword");
								String storeType = e.getAttributeValue("trustStoreType");
								configuration = RTCPSSLConfigurations.create(trustStore, password, storeType, protocols);
							}

						} catch (GeneralSecurityException | IOException ex) {
							// The wrapped error stops initialise before the SSL configuration is
							// installed.
							throw new InvalidConfigurationException("Error setting RTCP SSL configuration:" + ex.toString());
						}

						// Set through a static setter on RTCPClientManager, not on one client.
						RTCPClientManager.setSSLConfiguration(configuration);
					}
				}
			}

			// A missing base-url is only logged; initialise carries on with the command-line URL.
			if (baseURL == null) {
				LOGGER.log(Level.INFO, GHMessages.RTCPComms_incorrectURL);
			}
			if (domains.size() == 0) {
				LOGGER.log(Level.INFO, GHMessages.RTCPComms_registerAllDomains);
			}
			// Later rtcp elements, enabled or not, are never read.
			break;
		}

		if (baseURL != null) {
			rtcpURL = baseURL;
		}

		// Encode host within URL (for IDN support)
		rtcpURL = IDNUtils.encodeHostWithinURI(rtcpURL);

		if (rtcpURL != null && !rtcpURL.endsWith("/")) {
			rtcpURL += "/";
		}

		httpPort = agent.getHTTPPort();

		// Verify that the agent is controllable by a server instance
		if (!entitlementsCheck.isControllableByServer()) {
			LOGGER.log(Level.ERROR, GHMessages.RTCPComms_invalidDomainConfiguration);
			logErrorToServer(GHMessages.RTCPComms_invalidDomainConfiguration);
			System.exit(64);
		}

		// The OS name joins the tags through the same set; with a configured "linux" and OS name
		// "Linux", only "linux" is kept.
		OperatingSystemMXBean osMBean = ManagementFactory.getOperatingSystemMXBean();
		String osName = osMBean.getName();
		agentTagSet.add(osName);
		agentTags.addAll(agentTagSet.getAgentTags());

	}

	/**
	 * Null or blank input gives an empty list; " TLSv1.2, TLSv1.3 " gives ["TLSv1.2", "TLSv1.3"];
	 * empty pieces such as those from ",," stay as empty strings.
	 */
	private static List<String> splitProtocolList(String protocolList) {
		if (protocolList == null || protocolList.trim().length() == 0) {
			return Collections.emptyList();
		}

		String[] protocols = protocolList.trim().split(",");

		for (int i = 0; i < protocols.length; i++) {
			final String protocol = protocols[i];
			protocols[i] = protocol.trim();
		}

		return Arrays.asList(protocols);
	}

	/**
	 * Registration blocks until it succeeds, so it runs on its own thread to keep the caller free.
	 */
	public void start() {
		if (rtcpURL == null) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					startAgentRESTCommunication();
				} catch (Throwable e) {
					LOGGER.log(Level.ERROR, e, e.getMessage());
					System.exit(-5);
				}
			}

		}).start();
	}

	/**
	 * Registers until an ID is returned, then starts the periodic status sender and the command
	 * listener that depend on that ID.
	 */
	private void startAgentRESTCommunication() throws URISyntaxException, MalformedObjectNameException, InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException, IOException {

		// Skip RTCP communication if the URL is not valid
		try {
			// Only checks that the URL parses; a malformed URL is logged and communication never
			// starts, with no retry.
			new URL(rtcpURL);
		} catch (MalformedURLException e1) {
			LOGGER.log(Level.INFO, new StringBuilder("Unable to connect to RTCP on '").append(rtcpURL).append("': ").append(e1.toString()).toString());
			return;
		}

		// Falls back to the machine name when no bind address is set or it is blank.
		String host = agent.bindAddress;
		if ((host == null) || host.trim().isEmpty()) {
			host = ProxyRegistrationFactory.getMachineName();
		}

		String agentId = null;
		boolean connectErrorReported = false;
		Throwable lastErrorCaught = null;

		// Read here only for the log line; registerAgent reads the store again on every attempt.
		AgentIdStore store = new AgentIdStore();
		String existingId = store.getId();
		if (existingId != null) {
			LOGGER.log(Level.INFO, new StringBuilder("Attempting to re-use existing agent ID: ").append(existingId).toString());
		}

		// No attempt limit: the loop ends only on success or on a 403 exit.
		while (agentId == null) {

			try {
				agentId = registerAgent(rtcpURL, host, capabilities, securityToken);
				LOGGER.log(Level.INFO, "Registration successful.");
				LOGGER.log(Level.INFO, new StringBuilder("Agent unique ID on RTCP is: ").append(agentId).toString());

				agent.setAgentId(agentId);

			} catch (ConnectException e) {
				// Connection refusals are logged once for the whole loop, however many attempts
				// fail.
				if (!connectErrorReported) {
					LOGGER.log(Level.INFO, new StringBuilder("Unable to connect to RTCP on '")
							.append(rtcpURL)
							.append("rest/agent/register")
							.append("' registration will be attempted every 5 seconds until successful.")
							.toString());
					connectErrorReported = true;
				}

			} catch (VieHttpException ex) {
				// A 403 is always handled; other errors are logged only when their class differs
				// from the last logged one, so a 424 followed by a 500, both VieHttpException,
				// logs only the 424.
				if (ex.getStatus() == 403 || lastErrorCaught == null || !lastErrorCaught.getClass().equals(ex.getClass())) {

					if (ex.getStatus() == 424) {

						LOGGER.log(Level.INFO, new StringBuilder("Too many agents registered, see Activity Log for details. Retrying in 5 seconds: ")
								.append(ex.getMessage())
								.toString());
					} else if (ex.getStatus() == 403) {
						LOGGER.log(Level.INFO,
								"Permission denied when registering agent. "
								+ "Verify that a valid security token has been specified in the agent configuration, " + "corresponding to a user with appropriate roles within the domain");

						// There is no point in the agent blindly retrying - just exit with a
						// non-restartable code
						System.exit(-6);
					} else {
						LOGGER.log(Level.INFO,
								new StringBuilder("Error registering with server, retrying in 5 seconds: ")
								.append(ex.getMessage())
								.toString());
					}
					// Because every logged error is recorded here, a ConnectException in between
					// does not reset this dedup.
					lastErrorCaught = ex;
				}

			} catch (Throwable t) {
				if (lastErrorCaught == null || !lastErrorCaught.getClass().equals(t.getClass())) {
					LOGGER.log(Level.INFO,
							new StringBuilder("Error registering with server, retrying in 5 seconds: ")
							.append(t.getMessage())
							.toString());
					// This also catches the IllegalStateException that registerAgent throws on a
					// bad response, so that case is retried too.
					lastErrorCaught = t;
				}
			}

			try {
				// The sleep also runs after a successful attempt, so the status sender starts
				// about 5 seconds after registration; an interrupt is ignored and the loop
				// continues.
				Thread.sleep(TimeUnit.SECONDS.toMillis(5));
			} catch (InterruptedException e) {}
		}

		// start the status sender
		AgentStatusSender agentStatusSender = new AgentStatusSender(rtcpURL,agentId,host,agent,domains,capabilities,agentTags, securityToken, identifierName);
		ScheduledExecutorService ses = Executors.newScheduledThreadPool(1, new AgentStatusSender.AgentStatusSenderThreadFactory());
		// The first status goes out at once, each later one 10 seconds after the previous
		// finishes, all on one thread.
		ses.scheduleWithFixedDelay(agentStatusSender, 0, 10, TimeUnit.SECONDS);

		// start listening for commands
		RTCPCommandHandler commandHandler = new RTCPCommandHandler(agent,rtcpURL,capabilities, securityToken, agentStatusSender);
   		// The handler gets the status sender so command handling can work with the same status
   		// reporting.
   		commandHandler.start();

	}

	/**
	 * Each attempt rebuilds the registration from the current fields and offers the stored ID,
	 * which is null when none has been saved.
	 */
	private String registerAgent(final String rtcpUrl, final String hostIP, final Set<String> capabilities, final SecurityToken token) throws IOException, VieHttpException, URISyntaxException, ReadException {

		AgentIdStore store = new AgentIdStore();
		String existingId = store.getId();

		AgentsClient agentsClient = RTCPClientManager.getInstance(rtcpUrl).getAgentsClient();

		AgentStatus registration = createAgentStatus(hostIP, httpPort, Version.RELEASE_VERSION_STRING, agent.getConfigLocation(),  domains, capabilities, agentTags, identifierName);

		// Populate agent with existing ID
		registration.setId(existingId);

		String securityToken;
		// The security token may not yet have been specified in the configuration
		if (token != null) {
			securityToken = token.securityToken;
		} else {
			securityToken = null;
		}

		EObject result = agentsClient.registerAgent(registration, securityToken);
		// Any other response type is logged and turned into an IllegalStateException, which the
		// retry loop catches.
		if (result instanceof AgentStatus) {

			String id = ((AgentStatus) result).getId();

			if (id == null) {
				LOGGER.log(Level.INFO, "Unexpected null ID returned from RTCP");
				throw new IllegalStateException();
			}

			// only save the id if it differs from the stored one
			if (!id.equals(existingId)) {
				store.saveId(id);
			}

			// Points diagnostic logging at this agent ID and the base URL once the ID is known.
			setupDiagnosticLogConnection(id,rtcpURL);

			return id;
		}

		LOGGER.log(Level.INFO, new StringBuilder("Unexpected response from RTCP: ").append(result).toString());

		throw new IllegalStateException();
	}

	private void setupDiagnosticLogConnection(String uuid, String rtcpUrl) {
		LoggerFactory.setUUID(uuid);
		LoggerFactory.setRTCPUrl(rtcpUrl);
	}

	/**
	 * Static so callers outside registration can build the same payload; domains, capabilities and
	 * tags are added into the new status's own lists.
	 */
	public static AgentStatus createAgentStatus(final String hostIP, final int httpPort, final String version, final String configLocation,
			final List<RegistrationDomain> domains, final Set<String> capabilities, final Set<String> agentTags, final String identifierName) {

		AgentStatus registration = AgentFactory.eINSTANCE.createAgentStatus();

		registration.setHost(hostIP);
		registration.setHttpPort(httpPort);
		registration.setVersion(version);
		registration.setConfigurationLocation(configLocation);
		registration.getDomains().addAll(domains);
		registration.getCapabilities().addAll(capabilities);
		registration.getAgentTags().addAll(agentTags);
		registration.setIdentifierName(identifierName);

		// The executable location is included only when the eclipse.launcher system property is
		// set.
		final String exe = System.getProperty("eclipse.launcher");
		if (exe != null) {
			registration.getConfigurationMetadata().put("AgentExecutableLocation", exe);
		}

		return registration;
	}

	/**
	 * Keys are lower-cased tags and values the first spelling seen, so adding "Linux" after
	 * "linux" keeps "linux".
	 */
	class AgentTagSet {
		private final Map<String, String> agentTags = new HashMap<>();

		public void add(String tag) {
			String lowerCaseTag = tag.toLowerCase();
			if (!agentTags.containsKey(lowerCaseTag)) {
				agentTags.put(lowerCaseTag, tag);
			}
		}

		public Collection<String> getAgentTags() {
			// Returns the map's live values view, which initialise copies into agentTags.
			return agentTags.values();
		}
	}

  /**
   * Null when no URL was given by command line or config; after initialise it ends with a slash.
   */
  public String getRTCPURL() {
    return rtcpURL;
  }

  /**
   * Retrieve the configured identifier name.
   *
   * @return the {@link AgentStatus#getIdentifierName() identifier name} or {@code null} if an identifier name has not been configured
   */
  public String getIdentifierName() {
    return identifierName;
  }

  /**
	 * Attempt to log the given message to the server, which will then be displayed in the
	 * Activity Log
	 *
	 * @param message
	 *            The message to log
	 */
	private void logErrorToServer(String message) {
		// Failures to resolve the local address or post the event are only logged, because the
		// caller exits right after.
		try {
			final String hostIP = InetAddress.getLocalHost().getHostAddress();

			// Build a log event to send to the server
			LogEvent.Builder builder = LogEvent.newBuilder();
			builder.setCreated(System.currentTimeMillis());
			builder.setLevel(LogEvent.Level.ERROR);
			builder.setSourceType(SourceType.AGENT);
			builder.setSourceHost(hostIP);
			builder.setMessage(message);

			RTCPSystemClient client = RTCPClientManager.getInstance(rtcpURL).getSystemClient();
			client.logToServer(builder.build());

		} catch (Exception ex) {
			LOGGER.log(Level.ERROR, ex, "Failed to post log to server");
			// we tried, no more we can do
		}
	}
}
