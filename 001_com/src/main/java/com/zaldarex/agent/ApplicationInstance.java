package com.zaldarex.agent;

import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.utils.StringUtils;
import com.zaldarex.agent.processes.ApplicationProcess;
import com.zaldarex.comms.api.Message;
import com.zaldarex.comms.api.MessageProcessingException;
import com.zaldarex.comms.catalog.CloseWorkspace;
import com.zaldarex.comms.tcp.SocketServer;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.logging.jul.LoggingConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class abstracting an instance of an application, with each instance being represented 
 * by a class that contains a reference to the running process.
 *
 * Access to the current process is synchronised on a single lock.
 */
public class ApplicationInstance
{
  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInstance.class.getName());

  private final Object applicationProcessLock = new Object();

  private ApplicationProcess currentProcess;
  private ApplicationProcess previousProcess;

  private final ApplicationDefinition definition;
  private final String instanceName;
  private final String appName;

  private final int creationOrderNumber;
  private static AtomicInteger instanceCounter = new AtomicInteger();

  public ApplicationInstance(final String instanceName, final ApplicationDefinition definition)
  {
    this.instanceName = instanceName;
    this.definition = definition;
    
    String name = instanceName;
    if (StringUtils.isBlankOrNull(instanceName))
    {
      name = "default-instance";
    }
    
    this.appName = definition.getAppType().typeName() + "/" + name;
    // Numbers rise from 0 in construction order across all instances.
    creationOrderNumber = instanceCounter.getAndIncrement();
  }

  /**
   * @return  the name of this instance.
   */
  public String getInstanceName()
  {
    return instanceName;
  }
  
  /**
   * @return  the creation order number of this instance.
   */
  public int getCreationOrderNumber()
  {
    return creationOrderNumber;
  }

  public String getAppName()
  {
    return appName;
  }

  public AgentSpawnedAppType getType()
  {
    return definition.getAppType();
  }

  public String getDebugClassName()
  {
    return definition.getDebugClassName();
  }

  public ProcessBuilder getProcessBuilder(int processId, String eventURL, String[] reqArgs, List<String> jvmOptions,
      String serverURL, Path dataDir, Path configDir, Path tmpDir)
  {
    List<String> args = new ArrayList<>();

    for (ApplicationConfigArg a : definition.getArgs())
    {
      args.add(a.getValue(processId, eventURL));
    }
    
    // Request args come after the definition args and before the fixed options.
    args.addAll(Arrays.asList(reqArgs));

    args.add("-data");
    args.add(dataDir.toString());
    args.add("-configuration");
    args.add(configDir.toString());

    if (serverURL != null)
    {
      args.add("-ghServerURL");
      args.add(serverURL);
    }

    // Add the temp dir to the JVM command line
    args.add("--launcher.appendVmargs");
    args.add("-vmargs");
    args.add("-Djava.io.tmpdir=" + tmpDir.toString());
    
    File loggingProperties = LoggingConfig.getLoggingFileLocation(null, false);
    
    if (loggingProperties != null)
    {
      try
      {
        args.add("-Djava.util.logging.config.file=" + loggingProperties.getCanonicalPath());
      }
      catch (IOException e)
      {
        LOGGER.log(Level.DEBUG, "IOException getting canonical path for logging properties: " + e); 
        args.add("-Djava.util.logging.config.file=" + loggingProperties.getAbsolutePath()); //if we fail to get canonical path use absolute path.
      }
      
      // This flag is only added when a logging properties file was found.
      args.add("-Dagent.spawned=true");
    }
    
    if (jvmOptions != null)
    {
      for(String jvmOption : jvmOptions)
      {
        args.add(jvmOption);
      }
    }

    ProcessBuilder pb = new ProcessBuilder(args);
    if (definition.getWorkingDirectory() != null)
    {
      pb.directory(new File(definition.getWorkingDirectory()));
    }

    try
    {
      // DISPLAY is dropped from the child environment; failure to remove it is ignored and the
      // builder is still returned.
      pb.environment().remove("DISPLAY");
    }
    catch (Exception ex)
    {
    }

    // Merging stderr into stdout lets one stream carry all the child's output.
    pb.redirectErrorStream(true);

    return pb;
  }

  /**
   * Gets the runnable class arguments that are required to run a process within
   * an agent.  This is used instead of the process builder when run within a debugger.
   * @param processId  the id of the process.
   * @param eventURL  the URL used by the process to communicate events of interest.
   * @param reqArgs  the request arguments passed by the project for the run.
   * @param jvmOptions  jvm options that should be applied to the process.
   * @param serverURL  the URL of the agent server.
   * @return  a List containing all of the arguments required.
   */
  public List<String> getDebugRunnableArgs(int processId, String eventURL, String[] reqArgs, List<String> jvmOptions,
      String serverURL)
  {
    List<String> args = new ArrayList<>();

    for (ApplicationConfigArg a : definition.getArgs())
    {
      args.add(a.getValue(processId, eventURL));
    }

    for (String arg : reqArgs)
    {
      args.add(arg);
    }

    // jvmOptions must not be null here, unlike in getProcessBuilder.
    if (!jvmOptions.isEmpty())
    {
      LOGGER.log(Level.WARNING, "JVM options were specified when the agent is running in debug mode. Will apply -D arguments and ignore the rest.");
      
      for (String jvmOption : jvmOptions)
      {
        if (jvmOption.startsWith("-D"))
        {
          // With no '=' indexOf gives -1, substring throws, and the option is logged and skipped.
          int endOfKey = jvmOption.indexOf('=');
          try
          {
            String key = jvmOption.substring(2, endOfKey);
            String value = jvmOption.substring(endOfKey + 1);

            // This sets the property in the agent's own JVM, where it stays set.
            System.setProperty(key, value);

            LOGGER.log(Level.WARNING, "Setting system property <%s> to <%s>. However, this is in the Agent VM as the Agent is in debug mode. THIS PROPERTY WILL NOT BE UNSET WHEN THE STUB IS STOPPED!", new Object[]{key, value});
          } catch (IndexOutOfBoundsException ex)
          {
            LOGGER.log(Level.WARNING, "Could not extract system property name and value from %s", new Object[]{jvmOption});
          }
        } else
        {
          LOGGER.log(Level.ERROR, "JVM Option not supported when the agent is running in debug mode: %s", new Object[]{jvmOption});
        }
      }
    }

    if (serverURL != null)
    {
      args.add("-ghServerURL");
      args.add(serverURL);
    }

    return args;
  }

  public ApplicationProcess getProcess()
  {
    synchronized(applicationProcessLock)
    {
      return currentProcess;
    }
  }

  public ApplicationProcess getPreviousProcess()
  {
    synchronized(applicationProcessLock)
    {
      return previousProcess;
    }
  }

  /**
   * Sets the process if there is no current process or it has stopped or failed.
   * @param applicationProcess  the new process.
   * @return  true if the process was set.
   */
  public boolean setProcess(ApplicationProcess applicationProcess)
  {
    synchronized(applicationProcessLock)
    {
      ApplicationProcess.State currentState = getCurrentProcessState();

      // The current process is only replaced when there is none, or it is STOPPED or ERROR; a
      // STARTING or STARTED process is kept.
      if (currentState == null
        || currentState == ApplicationProcess.State.STOPPED
        || currentState == ApplicationProcess.State.ERROR)
      {
        // remember it in case we need to query the exit code
        previousProcess = currentProcess;

        // make the change!
        currentProcess = applicationProcess;
        return true;
      }
      return false;
    }
  }

  public boolean isActive()
  {
    synchronized(applicationProcessLock)
    {
      ApplicationProcess.State currentState = getCurrentProcessState();

      // ERROR counts as active here, although setProcess may still replace it.
      return currentState != null && currentState != ApplicationProcess.State.STOPPED;
    }
  }

  public boolean closeWorkspace() throws IOException, MessageProcessingException
  {
    synchronized(applicationProcessLock)
    {
      if (currentProcess != null)
      {
        // A workspace close is only sent when the process is STARTED; otherwise false is returned.
        return sendMessageToProcess(new CloseWorkspace());
      }
    }

    return false;
  }

  public boolean sendMessageToProcess(Message message) throws IOException, MessageProcessingException
  {
    String clientId = null;

    synchronized(applicationProcessLock)
    {
      ApplicationProcess.State currentState = getCurrentProcessState();
      if (currentState != ApplicationProcess.State.STARTED)
      {
        return false;
      }

      // The client id is read under the lock, but the send happens outside it so socket I/O does
      // not block other state changes.
      clientId = currentProcess.getPID()+"";
    }

    SocketServer.getInstance().sendMessageToClient(clientId, message);

    return true;
  }

  public void waitForProcessToEnd(long maxTimeToWait, TimeUnit unit)
  {
    ApplicationProcess ap = null;
    // The process is captured under the lock and waited on outside it, so waiting does not block
    // other callers.
    synchronized(applicationProcessLock)
    {
      ApplicationProcess.State currentState = getCurrentProcessState();
      if (currentState == ApplicationProcess.State.STARTED)
      {
        ap = currentProcess;
      }
    }

    if (ap != null)
    {
      ap.waitForProcessExitCode(maxTimeToWait, unit);
    }
  }

  public Instance toInstance()
  {
    Instance instance = AgentFactory.eINSTANCE.createInstance();
    instance.setName(instanceName);

    populateProjectDetails(instance);

    return instance;
  }

  ApplicationDefinition getDefinition()
  {
    return definition;
  }

  private void populateProjectDetails(Instance instance)
  {
    ProjectDetails details = null;

    synchronized(applicationProcessLock)
    {
      ApplicationProcess.State currentState = getCurrentProcessState();
      // Project details are only reported while the process is STARTING or STARTED.
      if (currentState == ApplicationProcess.State.STARTED || currentState == ApplicationProcess.State.STARTING)
      {
        details = currentProcess.getProjectDetails();
      }
    }

    if (details != null)
    {
      DeployedProject project = AgentFactory.eINSTANCE.createDeployedProject();

      project.setName(details.getProjectName());
      project.setDeployString(details.getProjectString());
      project.setDomain(details.getDomainName());
      project.setEnvironment(details.getEnvironmentName());
      project.setUuid(details.getProjectId());
      project.setVersion(details.getVersion());
      project.setDedicatedDeployment(details.isDedicatedDeployment());
      project.getDeploymentJvmOptions().addAll(details.getDeploymentJvmOptions());
      instance.setDeployedProject(project);
      instance.setUuid(details.getInstanceUUID());
    }
  }

  private ApplicationProcess.State getCurrentProcessState()
  {
    synchronized(applicationProcessLock)
    {
      return currentProcess != null ? currentProcess.getCurrentState() : null;
    }
  }
}
