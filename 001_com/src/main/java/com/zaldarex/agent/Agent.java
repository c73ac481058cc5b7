/*
 * Runs a launcher that reads an XML configuration, registers application definitions and instances
 * keyed by app type and instance name, and then serves start and kill requests by spawning child
 * processes. main parses command-line flags and hands them to init, which must complete before any
 * request is served. init resolves entitlement, creates a locked per-agent temporary area, builds
 * the instances, starts comms and the HTTP listener, starts external agents and installs a
 * shutdown hook. startApplicationProcess resolves an instance, checks entitlement, creates
 * per-process directories under the engines directory and attaches the new process to the
 * instance. Request threads share the two concurrent maps and the process-id counter, and the
 * shutdown hook reads the instance map and lock file.
 */
package com.zaldarex.agent;

import com.talnoro.appfactory.http.HTTPApplicationFactorySPI;
import com.talnoro.appfactory.messages.KillApplicationRequest;
import com.talnoro.appfactory.messages.KillApplicationResponse;
import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.jdbc.IntegratedDBServer;
import com.talnoro.jdbc.InvalidConfigurationException;
import com.talnoro.licence.AgentEntitlement;
import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.licence.Product;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.google.common.base.Joiner;
import com.zaldarex.agent.external.ExternalAgent;
import com.zaldarex.agent.filesystem.LockFile;
import com.zaldarex.agent.filesystem.TempFileCleaner;
import com.zaldarex.agent.processes.ApplicationProcess;
import com.zaldarex.agent.processes.OSProcessIDFinder;
import com.zaldarex.agent.processes.ProcessExitListener;
import com.zaldarex.agent.processes.ProcessStreamConsumer;
import com.zaldarex.agent.rtcp.RTCPComms;
import com.zaldarex.comms.tcp.SocketServer;
import com.zaldarex.vie.comms1.agent.Instance;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.logging.jul.LoggingConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Agent
{
	private static final Logger LOGGER = LoggerFactory.getLogger(Agent.class.getName());

	/**
	 * Extension point scanned by startExternalAgents; the next constant names the attribute that
	 * holds the class to instantiate.
	 */
	private static final String EXTERNAL_AGENTS_EXTENSION_POINT_ID = "com.talnoro.common.externalAgents";
	private static final String CLASS_PROPERTY_NAME = "class";

	/**
	 * Keys pair an app type with an instance name. Definitions may also be stored under a null
	 * name, which createApplicationInstance uses as the per-type fallback; the instances created
	 * in this file all use concrete names such as "default" or "instance1".
	 */
	private final Map<PairValue<AgentSpawnedAppType, String>, ApplicationInstance> applicationInstances = new ConcurrentHashMap<PairValue<AgentSpawnedAppType, String>, ApplicationInstance>();
	private final Map<PairValue<AgentSpawnedAppType, String>, ApplicationDefinition> applicationDefinitions = new ConcurrentHashMap<PairValue<AgentSpawnedAppType, String>, ApplicationDefinition>();

	/**
	 * Agent-local process ids start at 0. getNextProcessId and startApplicationProcess draw from
	 * this one counter, so an id reserved earlier and passed back as preGeneratedPID is not handed
	 * out again by the counter.
	 */
	private final AtomicInteger nextProcessId = new AtomicInteger(0);
	/**
	 * Set by the -D flag; when true, launches use the instance's debug arguments and class name
	 * and skip the per-process directories.
	 */
	private boolean debugMode = false;
	/**
	 * Obtained from the product in init; while it is null, startApplicationProcess refuses every
	 * launch with status 4.
	 */
	private AgentEntitlement entitlementCheck;
	private int httpPort;
	private int probePort;
	/**
	 * Passed to the HTTP listener and, when non-blank, forwarded to the probe as -httpAddress.
	 */
	public String bindAddress;
	private String rtcpURL;
	/**
	 * Absolute path of the configuration file actually read, after the install-location fallback.
	 */
	private String configLocation;
	/**
	 * Set from the product in init or through the package constructor; toCapabilities and
	 * initialiseApplicationInstances read it, so it must be set before either runs.
	 */
	private Set<AgentSpawnedAppType> supportedAppTypes;

	private String agentId;

	/**
	 * Becomes <base>/ita/<unique agent dir>/engines in setUpTempDirectory; each non-debug launch
	 * gets a subdirectory named by its pid.
	 */
	private Path enginesDirectory;
	private LockFile agentLockFile;
	
	public static void main(String[] args) throws Exception
	{
		// Defaults apply when a flag is absent, has no following value, or has a non-integer
		// value; a bad value only logs a message.
		String configFileName = "config/Agent.config";
		int port = 4476;
		int probePort = 0;
		String bindAddress = null;
		String RTCPURL = null;
		boolean isDebugMode = false;

		// Flags that take a value consume the next argument by advancing i once inside the branch
		// and once at the loop end; unrecognised arguments are skipped silently.
		int i = 0;
		while(i < args.length)
		{
			if (args[i].equals("-D"))
			{
				isDebugMode = true;
			} else if (args[i].equals("-c"))
			{
				if (i + 1 < args.length)
				{
					configFileName = args[i + 1];
					i++;
				} else
				{
					LOGGER.log(Level.INFO, GHMessages.Agent_cOption);
				}
			} else if (args[i].equals("-p"))
			{
				if (i + 1 < args.length)
				{
					try
					{
						// If parsing throws, i is not advanced, so the value is re-read as a flag
						// on the next pass; for example "-p abc" logs a message, then "abc" is
						// skipped as unknown.
						port = Integer.parseInt(args[i + 1]);
						i++;
					} catch (NumberFormatException nfe)
					{
						LOGGER.log(Level.INFO, GHMessages.Agent_portOption);
					}
				} else
				{
					LOGGER.log(Level.INFO, GHMessages.Agent_pOption);
				}
			} else if (args[i].equals("-ghRepo"))
			{
				if (i + 1 < args.length)
				{
					RTCPURL = args[i + 1];
					i++;
				} else
				{
					LOGGER.log(Level.INFO, GHMessages.Agent_ghRepoOption);
				}
			} else if (args[i].equals("-probePort"))
			{
				if (i + 1 < args.length)
				{
					try
					{
						probePort = Integer.parseInt(args[i + 1]);
						i++;
					} catch (NumberFormatException nfe)
					{
						LOGGER.log(Level.INFO, GHMessages.Agent_probePortInteger);
					}
				} else
				{
					LOGGER.log(Level.INFO, GHMessages.Agent_missingProbePort);
				}
			} else if (args[i].equals("-bindAddress"))
			{
				if (i + 1 < args.length)
				{
					bindAddress = args[i + 1];
					i++;
				} else
				{
					LOGGER.log(Level.INFO, GHMessages.Agent_missingBindAddress);
				}
			}
			i++;
		}

		Agent agent = new Agent();
		// Any exception from configuration parsing or startup propagates out of main.
		agent.init(isDebugMode, RTCPURL, port, probePort, bindAddress, configFileName);
	}

	private Agent()
	{

	}

	/**
	 * Lets package code supply the app types directly; without init, debugMode stays false and
	 * probePort 0, so initialiseApplicationInstances can be called on its own.
	 */
	Agent(Set<AgentSpawnedAppType> testSupportedAppTypes)
	{
		this.supportedAppTypes = testSupportedAppTypes;
	}

	/**
	 * Lets a caller reserve a pid before launching and pass it later as preGeneratedPID.
	 */
	public int getNextProcessId()
	{
		return nextProcessId.getAndIncrement();
	}

	/**
	 * Returns false if an instance already exists under this type and name, or if no definition
	 * exists for the exact name nor under the type's null-name fallback. For example, with
	 * TEST_ENGINE definitions for "a" and null only, creating "b" reuses the null-name definition.
	 */
	public boolean createApplicationInstance(AgentSpawnedAppType type, String instanceName)
	{
		if (applicationInstances.get(PairValue.of(type, instanceName)) != null)
		{
			return false;
		}

		ApplicationDefinition def = applicationDefinitions.get(PairValue.of(type, instanceName));
		if (def == null)
		{
			def = applicationDefinitions.get(PairValue.of(type, null));
		}

		if (def == null)
		{
			LOGGER.log(Level.ERROR, MessageFormat.format(GHMessages.Agent_unableToCreateApp, type.typeName(), instanceName));
			return false;
		}

		ApplicationInstance instance = new ApplicationInstance(instanceName, def);
		// putIfAbsent leaves any instance registered by another thread since the check above in
		// place; true is returned either way.
		applicationInstances.putIfAbsent(PairValue.of(type, instanceName), instance);
		return true;
	}

	public String getConfigLocation()
	{
		return configLocation;
	}

	public int getHTTPPort()
	{
		return httpPort;
	}


	public String getAgentId()
	{
		return agentId;
	}

	public void setAgentId(final String agentId)
	{
		this.agentId = agentId;
	}

	/**
	 * Synchronized, so only one thread checks and creates at a time. A missing engines directory
	 * is only warned about because createDirectories below rebuilds the whole chain.
	 */
	public synchronized Path createEngineTemporaryDirectoryIfDoesNotExist(int pid) throws IOException
	{
		if(!Files.exists(enginesDirectory))
		{
			LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.Agent_missingTempDir, enginesDirectory));
		}
		// The pid is the directory name, e.g. pid 7 gives engines/7.
		Path p = enginesDirectory.resolve("" + pid);
		if(!Files.exists(p))
		{
			Files.createDirectories(p);
		}
		return p;
	}
	
	public ApplicationInstance getApplicationInstance(AgentSpawnedAppType type, String instanceName)
	{
		return applicationInstances.get(PairValue.of(type, instanceName));
	}

	/**
	 * Names come back in creation order because the backing map has no order of its own.
	 */
	public List<String> getInstanceNames(AgentSpawnedAppType type)
	{
		List<String> names = new ArrayList<String>();
		for (ApplicationInstance instance : getCreationOrderApplicationInstances())
		{
			if (instance.getType() == type)
			{
				names.add(instance.getInstanceName());
			}
		}

		return names;
	}

	/**
	 * Uses the same creation order as getInstanceNames.
	 */
	public List<Instance> getInstances(AgentSpawnedAppType type)
	{
		List<Instance> instances = new ArrayList<Instance>();
		for (ApplicationInstance instance : getCreationOrderApplicationInstances())
		{
			if (instance.getType() == type)
			{
				instances.add(instance.toInstance());
			}
		}

		return instances;
	}

	/**
	 * Resolves the instance from the request's application name and draws a fresh pid.
	 */
	public StartApplicationResponse startApplicationProcess(StartApplicationRequest req)
	{
		return startApplicationProcess(null, req, null, null, null);
	}

	public StartApplicationResponse startApplicationProcess(ApplicationInstance applicationInstance, StartApplicationRequest req,
			ProjectDetails projectDetails,
			Integer preGeneratedPID,
			ProcessExitListener exitListener)
	{
		// The pid is fixed before any check so every response, including failures, reports it.
		int pid = preGeneratedPID != null ? preGeneratedPID.intValue() : nextProcessId.getAndIncrement();
		if (applicationInstance == null)
		{
			try
			{
				String appName = req.getApplication();
				// Names take the form type or type/instance; with no slash, or with more than one,
				// the instance is "default". An unknown type throws, is logged below, and leads to
				// status 3.
				String[] parts = appName.split("/");
				AgentSpawnedAppType type = AgentSpawnedAppType.fromTypeName(parts[0]);
				String instanceName = "default";
				if (parts.length == 2)
				{
					instanceName = parts[1];
				}
				applicationInstance = applicationInstances.get(PairValue.of(type, instanceName));
			}
			catch(Exception e)
			{
				LOGGER.log(Level.ERROR, MessageFormat.format(GHMessages.Agent_appResolveError, e));
			}

			if (applicationInstance == null)
			{
				return new StartApplicationResponse(pid, 3, MessageFormat.format(GHMessages.Agent_noInstanceFound, req.getApplication()));
			}
		}

		// Launching needs an entitlement object that approves this type and pid; otherwise status
		// 4 is returned without touching the instance.
		if((entitlementCheck != null && entitlementCheck.isEntitledToLaunch(applicationInstance.getType(), pid)))
		{
			// status starts at 1 so an early return or exception leaves the finally block treating
			// the attempt as failed and releasing the entitlement through onStop.
			int status = 1;
			String errorText = null;
			try
			{
				ApplicationProcess appProcess = null;
				try
				{
					if (debugMode)
					{
						// Debug launches get no engine, workspace, configuration or tmp
						// directories.
						List<String> debugArgs = applicationInstance.getDebugRunnableArgs(pid, req.getEventURL(), req.getArgs(), req.getJvmArgs(), rtcpURL);
						appProcess = new ApplicationProcess(debugArgs, applicationInstance.getDebugClassName(), pid, projectDetails, applicationInstance.getAppName(), req.getEventURL());
					} else
					{
						// create the engine's own temporary directory
						Path engineTempDir = createEngineTemporaryDirectoryIfDoesNotExist(pid);

						// create the data directory
						Path dataDir = engineTempDir.resolve("workspace");
						// createDirectory fails if the directory already exists, so a pid whose
						// engine directory still holds a workspace ends in status 1.
						Files.createDirectory(dataDir);

						// create a configuration directory
						Path configDir = engineTempDir.resolve("configuration");
						Files.createDirectory(configDir);

						// create a temp directory
						Path tmpDir = engineTempDir.resolve("tmp");
						Files.createDirectory(tmpDir);

						ProcessBuilder pb = applicationInstance.getProcessBuilder(pid, req.getEventURL(), req.getArgs(), req.getJvmArgs(), rtcpURL, dataDir, configDir, tmpDir);
						// The joined command is used for the log line and handed to
						// ApplicationProcess.
						String command = Joiner.on(' ').join(pb.command());

						LOGGER.log(Level.INFO,
								MessageFormat.format(GHMessages.Agent_launchingAs, ProcessStreamConsumer.getProcessName(applicationInstance.getAppName(), pid), command));
						appProcess = new ApplicationProcess(pb, command, pid, projectDetails, applicationInstance.getAppName(), req.getEventURL(), engineTempDir);
					}
					// When setProcess refuses the process, the response carries status 2 with the
					// already-in-use message, the process is never started, and the finally block
					// still releases the entitlement because status is non-zero.
					boolean ok = applicationInstance.setProcess(appProcess);
					if (!ok)
					{
						return new StartApplicationResponse(pid, 2, MessageFormat
								.format(GHMessages.Agent_alreadyInUse, req.getApplication()));
					}

					if (exitListener != null)
					{
						appProcess.addProcessExitListener(exitListener);
					}
					// add a process exit listener to update the entitlement logic
					appProcess.addProcessExitListener(p -> entitlementCheck.onStop(pid));
					appProcess.start();
					status = 0;
				} catch (Exception e)
				{
					status = 1;
					errorText = e.toString();
				}

				// Status 0 means start() returned without throwing; the entitlement then stays
				// held until the exit listener above runs.
				return new StartApplicationResponse(pid, status, errorText);
			} finally
			{
				if (status != 0)
				{
					if (errorText != null)
					{
						LOGGER.log(Level.ERROR, errorText);
					}
					entitlementCheck.onStop(pid);
				}
			}
		} else
		{
			return new StartApplicationResponse(pid, 4, GHMessages.Agent_noLicense);
		}
	}

	/**
	 * Scans the instances for a current process with the requested pid; the first match is killed
	 * and status 0 returned, otherwise status 1.
	 */
	public KillApplicationResponse killApplicationProcess(KillApplicationRequest req)
	{
		for (ApplicationInstance instance : applicationInstances.values())
		{
			ApplicationProcess appProcess = instance.getProcess();
			if (appProcess != null && appProcess.getPID() == req.getProcessId())
			{
				appProcess.kill();
				return new KillApplicationResponse(0);
			}
		}

		return new KillApplicationResponse(1);
	}

	/**
	 * Order matters: flags and supportedAppTypes must be set before initialiseApplicationInstances
	 * reads them, the temp area must exist before any launch, and startComms sets rtcpURL before
	 * the HTTP listener starts taking start requests that pass it to processes.
	 */
	private void init(boolean debugMode, String cmdLineRTCPURL, int httpPort, int probePort, String bindAddress, String configFileName) throws Exception
	{
		this.debugMode = debugMode;
		this.httpPort = httpPort;
		this.probePort = probePort;
		this.bindAddress = bindAddress;
		this.supportedAppTypes = Product.getProduct().getAllowedAgentSpawnedAppTypes();

		Set<String> capabilities = toCapabilities(supportedAppTypes);

		entitlementCheck = Product.getProduct().getAgentEntitlement();

		File configFile = new File(configFileName);
		// A relative name that does not exist under the working directory is retried under the
		// install location; an absolute name is used as given.
		if(!configFile.isAbsolute() && !configFile.exists())
		{
			configFile = new File(InstallLocation.getInstallLocationFile(), configFileName);
		}
		configLocation = configFile.getAbsolutePath();
		
		SAXBuilder builder = new SAXBuilder();
		LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_readingConfig, configFile.getAbsoluteFile()));
		Document doc = builder.build(configFile);
		setUpTempDirectory(doc);
		this.initialiseApplicationInstances(doc);

		// The OS process id is only logged.
		String osPID = OSProcessIDFinder.getPID();
		if (osPID != null)
		{
			LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_ospid, osPID));
		} else
		{
			LOGGER.log(Level.INFO, GHMessages.Agent_unableToGetOSPID);
		}
		String logsDir = null;
		logsDir = LoggingConfig.getLogsDirectory();
		if (logsDir != null)
		{
			LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_logsWrittenTo, logsDir));
		}

		// Comms start after the instances exist, so capabilities and instance lookups are ready
		// when requests arrive.
		startComms(cmdLineRTCPURL, capabilities, doc);

		new HTTPApplicationFactorySPI(bindAddress, httpPort, this).start();
		LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_listeningOn, Integer.toString(httpPort)));

		// The returned instance is discarded, so the call is made for its effect of obtaining the
		// singleton during startup.
		IntegratedDBServer.getUniqueInstance();

		startExternalAgents(doc);

		for (ApplicationInstance instance : applicationInstances.values())
		{
			if (instance.getType() == AgentSpawnedAppType.TEST_ENGINE)
			{
				LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_availableTestEngine, instance.getInstanceName()));
			}
		}

		// Installed last, so it is not registered if any earlier startup step throws.
		Runtime.getRuntime().addShutdownHook(new Thread(new VMExitHandler()));
	}

	/**
	 * Maps each supported type to the capability strings advertised through comms; RUN_TESTS
	 * contributes two, and any type not listed contributes none.
	 */
	private Set<String> toCapabilities(Collection<AgentSpawnedAppType> supportedAppTypes)
	{
		Set<String> capabilities = new HashSet<>();
		for (AgentSpawnedAppType t : supportedAppTypes)
		{
			switch (t)
			{
			case PROBE:
				capabilities.add("com.ibm.rational.rit.capabilities.probe");
				break;
			case TEST_ENGINE:
				capabilities.add("com.ibm.rational.rit.capabilities.perf");
				break;
			case RUN_TESTS:
				capabilities.add("com.ibm.rational.rit.capabilities.vie");
				capabilities.add("com.ibm.rational.rit.capabilities.vie.dedicatedEngines");
				break;
			default:
				break;
			}
		}
		return capabilities;
	}
	/**
	 * Chooses the base directory, builds <base>/ita/<unique>/engines, locks the unique directory
	 * and starts the cleaner on it. The configured temporaryFiles dir is used only if it is
	 * non-blank and exists or can be created.
	 */
	private void setUpTempDirectory(Document config)
	{
		FileSystem fs = FileSystems.getDefault();
		//We start off with the location given in the configuration, if any
		Path tempDir = null;
		String tmp = getTempDirFromConfig(config);
		if(tmp != null && !tmp.trim().isEmpty())
		{
			tempDir = fs.getPath(tmp);
			if(!Files.exists(tempDir))
			{
				try 
				{
					Files.createDirectories(tempDir);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.Agent_tempFileLocationError, tmp, e));
					//Fallback to default
					tempDir = null;
				}
			}
		}
		
		if(tempDir == null)
		{
			//Fall back to the default java.io.tmpdir
			tempDir = fs.getPath(System.getProperty("java.io.tmpdir"));
		}
		//Inside that location (either the configured one or java.io.tmpdir)
		//we create an ita directory where our system temporary directories live
		
		Path itaTempDir = null;
		try
		{
			itaTempDir = tempDir.resolve("ita");
			if(!Files.exists(itaTempDir))
			{
				Files.createDirectory(itaTempDir);
			}
			
			//We now create a subdirectory that corresponds to this agent instance
			Path agentTempDirectory = Files.createTempDirectory(itaTempDir, (String)null);	
			enginesDirectory = agentTempDirectory.resolve("engines");
			Files.createDirectories(enginesDirectory);
			
			agentLockFile = new LockFile(agentTempDirectory, true);
		} 
		catch(Exception e)
		{
			LOGGER.log(Level.ERROR, MessageFormat.format(GHMessages.Agent_exceptionCreatingTempDirs, e));
		}
		// A failure anywhere above leaves agentLockFile null or unlocked, which ends the process
		// with exit code 1 instead of running without a temp area.
		if(agentLockFile != null && agentLockFile.isLocked())
		{
			LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.Agent_usingTempDir, agentLockFile.getDirectory()));
			TempFileCleaner cleaner = TempFileCleaner.getInstance();
			// The cleaner gets both the shared ita directory and this agent's own directory.
			cleaner.init(itaTempDir, agentLockFile.getDirectory());
			cleaner.start();
		}
		else
		{
			LOGGER.log(Level.ERROR, GHMessages.Agent_unableToObtainLock);
			System.exit(1);
		}
	}
	
	/**
	 * Returns the dir attribute of the first top-level temporaryFiles element, or null when there
	 * is no such element or attribute. The name match is case-sensitive, unlike the
	 * performanceTestEngines match.
	 */
	String getTempDirFromConfig(Document config)
	{
		List<Element> topLevel = config.getRootElement().getChildren();
		for (Element element : topLevel) {
			if ("temporaryFiles".equals(element.getName()))
			{
				return element.getAttributeValue("dir");
			}
		}
		return null;
	}
	
	private void startComms(String cmdLineRTCPURL, Set<String> capabilities, Document doc) throws IOException, InvalidConfigurationException {
		RTCPComms rtcpComms = new RTCPComms(this, cmdLineRTCPURL, capabilities, entitlementCheck);
		rtcpComms.initialise(doc);
		// rtcpURL comes from the comms object after initialise, not straight from the command
		// line, and is passed to every launched process.
		rtcpURL = rtcpComms.getRTCPURL();

		SocketServer socketServer = SocketServer.getInstance();
		socketServer.start();
		
		rtcpComms.start();
	}


	/**
	 * Each contribution to the extension point is instantiated, initialised with the configuration
	 * and started in turn. A null object or one that is not an ExternalAgent throws
	 * IllegalStateException, which skips later agents and propagates out of init.
	 */
	private void startExternalAgents(Document document) throws Exception {
		for (IConfigurationElement element : EclipseUtils.getConfigurationElementsFor(EXTERNAL_AGENTS_EXTENSION_POINT_ID)) {

			// Instantiates the class named by the extension's class attribute
			Object obj = element.createExecutableExtension(CLASS_PROPERTY_NAME);

			if (obj instanceof ExternalAgent) {
				ExternalAgent agent = (ExternalAgent) obj;
				agent.init( document );
				agent.start();
			} else if( obj != null )
			{
				throw new IllegalStateException( MessageFormat.format(GHMessages.Agent_extObjNotInstanceOfExternalAgentException, obj.getClass().getName() ) );
			} else
			{
				throw new IllegalStateException( GHMessages.Agent_extObjNullException );
			}
		}

	}
		
	/**
	 * RUN_TESTS gets one instance "instance1" and PROBE one instance "default", each backed by a
	 * null-name definition so createApplicationInstance can add more. For TEST_ENGINE only the
	 * first performanceTestEngines element is used, matched case-insensitively; without one, no
	 * test engine instance is created.
	 */
	void initialiseApplicationInstances(Document config)
	{
		if (supportedAppTypes.contains(AgentSpawnedAppType.RUN_TESTS)) {
			ApplicationDefinition virtualAppDef = ApplicationDefinition.getDefinitionForType(AgentSpawnedAppType.RUN_TESTS, null, debugMode);
			applicationDefinitions.put(PairValue.of(AgentSpawnedAppType.RUN_TESTS, null), virtualAppDef);

			ApplicationInstance appInstance = new ApplicationInstance("instance1", virtualAppDef);
			applicationInstances.put(PairValue.of(AgentSpawnedAppType.RUN_TESTS, "instance1"), appInstance);
		}
		
		if (supportedAppTypes.contains(AgentSpawnedAppType.PROBE)) {
			List<ApplicationConfigArg> probeArgs = new ArrayList<ApplicationConfigArg>();
			// -httpPort is added only for a positive port; with the default 0 no port argument is
			// passed.
			if (probePort > 0) {
				probeArgs.add(ApplicationConfigArg.createStringArg("-httpPort"));
				probeArgs.add(ApplicationConfigArg.createStringArg("" + probePort));
			}
			// Pass the bindAddress to the probe if provided
			if (bindAddress != null && !bindAddress.trim().isEmpty())
			{
				probeArgs.add(ApplicationConfigArg.createStringArg("-httpAddress"));
				probeArgs.add(ApplicationConfigArg.createStringArg(bindAddress));
			}
			ApplicationDefinition probeAppDef = ApplicationDefinition.getDefinitionForType(AgentSpawnedAppType.PROBE, probeArgs, debugMode);
			applicationDefinitions.put(PairValue.of(AgentSpawnedAppType.PROBE, null), probeAppDef);

			ApplicationInstance appInstance = new ApplicationInstance("default", probeAppDef);
			applicationInstances.put(PairValue.of(AgentSpawnedAppType.PROBE, "default"), appInstance);
		}
		
		if (supportedAppTypes.contains(AgentSpawnedAppType.TEST_ENGINE)) {
	
			List<Element> children = config.getRootElement().getChildren();
			for (Element child : children)
			{
				if (child.getName().equalsIgnoreCase("performanceTestEngines"))
				{
					createPerformanceTestInstances(child);
					return;
				}
			}
		}
	}

	/**
	 * Collects the shared args and the instance elements in document order. defaultArgs comes from
	 * the last args element, wherever it sits among the instances. A repeated instance name keeps
	 * its first position but takes the later args.
	 */
	private void createPerformanceTestInstances(Element pte)
	{
		LinkedHashMap<String, List<ApplicationConfigArg>> instances = new LinkedHashMap<String, List<ApplicationConfigArg>>();
		List<ApplicationConfigArg> defaultArgs = new ArrayList<ApplicationConfigArg>();
		List<Element> appElements = pte.getChildren();
		for (Element e : appElements)
		{
			if (e.getName().equalsIgnoreCase("args"))
			{
				defaultArgs = ApplicationConfigArg.createArgs(e);
			} else if (e.getName().equalsIgnoreCase("instance"))
			{
				List<ApplicationConfigArg> instanceArgs = null;
				List<Element> instanceElements = e.getChildren();
				// Instance args are read only when the first child is named args; otherwise the
				// instance falls back to defaultArgs below.
				if (instanceElements.size() > 0)
				{
					Element argsEl = instanceElements.get(0);
					if (argsEl.getName().equalsIgnoreCase("args"))
					{
						instanceArgs = ApplicationConfigArg.createArgs(argsEl);
					}
				}
				instances.put(ApplicationConfigArg.getAttributeValue(e, "name"), instanceArgs);
			}
		}

		// With no instance elements, a single "default" instance uses the shared args and its
		// definition is the null-name fallback.
		if (instances.size() == 0)
		{
			ApplicationDefinition def = ApplicationDefinition.getDefinitionForType(AgentSpawnedAppType.TEST_ENGINE, defaultArgs, debugMode);
			applicationDefinitions.put(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, null), def);

			String instanceName = "default";
			ApplicationInstance appInstance = new ApplicationInstance(instanceName, def);
			applicationInstances.put(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, instanceName), appInstance);
		} else
		{
			for (String instance : instances.keySet())
			{
				List<ApplicationConfigArg> instanceArgs = instances.get(instance);
				if (instanceArgs == null)
				{
					instanceArgs = defaultArgs;
				}

				ApplicationDefinition def = ApplicationDefinition.getDefinitionForType(AgentSpawnedAppType.TEST_ENGINE, instanceArgs, debugMode);
				applicationDefinitions.put(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, instance), def);
				// The first instance in document order supplies the null-name fallback. For
				// example, instances a (own args) and b (none) with shared args X give a its own
				// args, b X, and the fallback a's definition.
				if (applicationDefinitions.get(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, (String)null)) == null)
				{
					applicationDefinitions.put(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, (String)null), def);
				}

				ApplicationInstance appInstance = new ApplicationInstance(instance, def);
				applicationInstances.put(PairValue.of(AgentSpawnedAppType.TEST_ENGINE, instance), appInstance);
			}
		}
	}

	/**
	 * Copies the values and sorts them by each instance's creation order number, giving a
	 * repeatable listing from the unordered concurrent map.
	 */
	private List<ApplicationInstance> getCreationOrderApplicationInstances()
	{
		List<ApplicationInstance> list = new ArrayList<ApplicationInstance>(applicationInstances.values());
		list.sort(new Comparator<ApplicationInstance>()
		{
			@Override
			public int compare(ApplicationInstance first, ApplicationInstance second)
			{
				return new Integer(first.getCreationOrderNumber()).compareTo(second.getCreationOrderNumber());
			}
		});

		return list;
	}

	/**
	 * Runs as the JVM shutdown hook. When no instance is active it releases the agent lock and
	 * deletes this agent's temp directory.
	 */
	private class VMExitHandler implements Runnable
	{
		@Override
		public void run()
		{
			// leave the lock and temporary files in place while any application is still active
			for (ApplicationInstance ai : applicationInstances.values())
			{
				if (ai.isActive())
				{
					return;
				}
			}
			
			//Destroy our system wide lock and files
			if(agentLockFile != null)
			{
				agentLockFile.unlock();
				TempFileCleaner.getInstance().deleteAgentTempDir();
			}
		}
	}
}
