/*
 * Describes how to launch one kind of agent-spawned application: its ordered argument template,
 * its working directory and the class name used in debug mode. getDefinitionForType builds the
 * template for a type. It starts with the executable path under the launcher directory, left out
 * in debug mode, then adds the type's fixed flags with process-id and event-URL placeholders, then
 * the caller's args. For PROBE and TEST_ENGINE it appends a default -httpPort 0 when the caller
 * gave none. ApplicationInstance resolves the template through getValue into a ProcessBuilder
 * command line, or into the debug runnable argument list.
 */
package com.zaldarex.agent;

import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplicationDefinition
{
  private final AgentSpawnedAppType type;
  private final String workingDirectory;
  /**
   * Order matters: these resolve, in array order, into the start of the command line.
   */
  private final ApplicationConfigArg[] applicationConfigArgs;
  /**
   * Exposed through getDebugClassName for debug-mode runs, where the executable path is left out
   * of the args.
   */
  private final String debugClassName;

  private ApplicationDefinition(AgentSpawnedAppType type, ApplicationConfigArg[] args, String workingDirectory, String debugClassName)
  {
    this.type = type;
    this.applicationConfigArgs = args;
    this.workingDirectory = workingDirectory;
    this.debugClassName=debugClassName;
  }

  /**
   * Returns the stored array itself rather than a copy.
   */
  ApplicationConfigArg[] getArgs()
  {
    return applicationConfigArgs;
  }

  String getWorkingDirectory()
  {
    return workingDirectory;
  }

  AgentSpawnedAppType getAppType()
  {
    return type;
  }
  
  String getDebugClassName()
  {
    return debugClassName;
  }
  
  /**
   * Populate the ApplicationDefinition object
   */
  static ApplicationDefinition getDefinitionForType(AgentSpawnedAppType type, List<ApplicationConfigArg> additionalArgs, boolean isDebugMode)
  {
    // Stays null for any type the switch does not handle, so the caller receives null for such
    // types.
    ApplicationDefinition def = null;
    File launcherDir = InstallLocation.getLauncherDirectory();

    switch (type)
    {
    case PROBE:
    {
      String exe = getFullExePath(launcherDir, "Probe");
      List<ApplicationConfigArg> applicationConfigArgs = new ArrayList<ApplicationConfigArg>();
      // In debug mode the template begins directly with the flags, because getDebugRunnableArgs
      // resolves these args without launching an executable.
      if (!isDebugMode)
      {
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg(exe));
      }

      applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-p"));
      // Placeholder that ApplicationInstance fills with the spawned process id.
      applicationConfigArgs.add(ApplicationConfigArg.createProcessIdArg());

      applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-m"));
      applicationConfigArgs.add(ApplicationConfigArg.createEventURLArg());

      // Cleared if any caller arg is literally -httpPort, so a caller-chosen port replaces the
      // default instead of being added twice.
      boolean requireDefaultHTTPPortArg=true;

      if (additionalArgs != null)
      {
        for (ApplicationConfigArg arg : additionalArgs)
        {
          // Dummy inputs are enough here. A string arg returns its own text, while a placeholder
          // gives "0" or "", which can never equal -httpPort.
          String val=arg.getValue(0, "");
          if ("-httpPort".equals(val))
          {
            requireDefaultHTTPPortArg=false;
          }
          // Caller args follow the fixed flags in their given order.
          applicationConfigArgs.add(arg);
        }
      }

      if (requireDefaultHTTPPortArg)
      {
        // Appended last as the default port when the caller supplied no -httpPort.
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-httpPort"));
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg("0"));
      }

      // The working directory "." is relative to the agent's own current directory.
      def = new ApplicationDefinition(AgentSpawnedAppType.PROBE, applicationConfigArgs.toArray(new ApplicationConfigArg[applicationConfigArgs.size()]), ".", "com.talnoro.ghviewer.server.GHProbeContainer");
      break;
    }
    case TEST_ENGINE:
    {
      String exe = getFullExePath(launcherDir, "TestEngine");
      List<ApplicationConfigArg> applicationConfigArgs = new ArrayList<ApplicationConfigArg>();
      if (!isDebugMode)
      {
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg(exe));
      }

      // Same shape as PROBE but with the long flag names -processId and -eventURL.
      applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-processId"));
      applicationConfigArgs.add(ApplicationConfigArg.createProcessIdArg());

      applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-eventURL"));
      applicationConfigArgs.add(ApplicationConfigArg.createEventURLArg());

      boolean requireDefaultHTTPPortArg=true;
      
      if (additionalArgs != null)
      {
        for (ApplicationConfigArg arg : additionalArgs)
        {
          String val=arg.getValue(0, "");
          if ("-httpPort".equals(val))
          {
            requireDefaultHTTPPortArg=false;
          }
          applicationConfigArgs.add(arg);
        }
      }
      
      
      if (requireDefaultHTTPPortArg)
      {
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg("-httpPort"));
        applicationConfigArgs.add(ApplicationConfigArg.createStringArg("0"));
      }

      def = new ApplicationDefinition(AgentSpawnedAppType.TEST_ENGINE, applicationConfigArgs.toArray(new ApplicationConfigArg[applicationConfigArgs.size()]), ".", "com.talnoro.ghTester.performance.Slave");
      
      break;
    }

    // Uses only the executable and the caller's args: no placeholders and no default port.
    case RUN_TESTS:
      {
        String exe = getFullExePath(launcherDir, "RunTests");
        List<ApplicationConfigArg> applicationConfigArgs = new ArrayList<ApplicationConfigArg>();
        if (!isDebugMode)
        {
          applicationConfigArgs.add(ApplicationConfigArg.createStringArg(exe));
        }
          
        if (additionalArgs != null)
        {
          for (ApplicationConfigArg arg : additionalArgs)
          {
            applicationConfigArgs.add(arg);
          }
        }
        
        def = new ApplicationDefinition(AgentSpawnedAppType.RUN_TESTS, applicationConfigArgs.toArray(new ApplicationConfigArg[applicationConfigArgs.size()]), ".", "com.talnoro.ghTester.commandline.CmdLine");
        
        break;
      }

    default:
      break;
    }

    return def;
  }

  /**
   * Resolves a launcher executable to its canonical path, adding .exe where the path separator is
   * a backslash. For example, "Probe" under C:\app gives C:\app\Probe.exe.
   */
  private static String getFullExePath(File launcherDir, String exe)
  {
    String osExe = exe;

    if (File.separatorChar == '\\')
    {
      osExe = exe + ".exe";
    }

    try
    {
      return new File(launcherDir, osExe).getCanonicalPath();
    }
    catch (IOException e)
    {
      // If canonicalisation fails, falls back to a path relative to the current directory, such as
      // ./Probe, without checking that the file exists.
      return "." + File.separator + osExe;
    }

  }
}
