/*
 * Downloads a zipped project from a remote server over HTTP, unpacks it into a per-process
 * temporary directory, and asks the agent to spawn an engine process with a command line built
 * from the request. deploy and run follow the same path: unzip, read the META-INF metadata
 * (ProjectMetadata for deploy, Scheduling for run), locate the .ghp project file, read its name,
 * id and domain, then call startApplicationProcessForInstance. Each failure after the unzip
 * removes the directory and returns a ReturnCode with a negative code, while a zero result pushes
 * the agent status at once. The class is also handed to the agent as the exit listener of each
 * spawned process, turning a nonzero exit or a missing started state into an AgentError sent
 * through the agent logger.
 */
package com.zaldarex.agent.rtcp;

import com.talnoro.appfactory.messages.StartApplicationRequest;
import com.talnoro.appfactory.messages.StartApplicationResponse;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.licence.AgentSpawnedAppType;
import com.talnoro.utils.Iterables;
import com.talnoro.utils.SlowFailOverride;
import com.talnoro.utils.ZipUtils;
import com.zaldarex.agent.Agent;
import com.zaldarex.agent.ApplicationInstance;
import com.zaldarex.agent.ProjectDetails;
import com.zaldarex.agent.filesystem.TempFileCleaner;
import com.zaldarex.agent.processes.ApplicationProcess;
import com.zaldarex.agent.processes.ProcessExitListener;
import com.zaldarex.comms.tcp.SocketServer;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.Scheduling;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.metric.client.EnvProperties;
import com.ibm.rational.rit.rtcpclient.agents.AgentLogger;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.emf.ecore.EObject;

/**
 * Implements the exit listener so that startApplicationProcessForInstance can pass this instance
 * to the agent and receive each spawned process's outcome in processExited.
 */
public class Deployer implements ProcessExitListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(Deployer.class.getName());

    /**
     * Bit flags tested against a spawned process's exit code in processExited; INPUT_PROPS_FAILED
     * is also returned directly as a start code when the -input file cannot be written.
     */
    public static final int     DB_ERROR                        = 0x00000200;
    public static final int     INPUT_PROPS_FAILED              = 0x00000400;
    public static final int     UNKNOWN_ERROR                   = 0x00010000;

    private final Agent agent;

    /**
     * Base address joined with each request's project URL fragment in unzipApp, which adds a
     * trailing slash if it is missing.
     */
    private final String rtcpURL;

    /**
     * Sent as an Authorization header on every download; deploy also passes it to the engine,
     * whereas run builds its own token from the command.
     */
    private final SecurityToken securityToken;

    /**
     * Receives the AgentError objects built in reportError; an exception from it is caught and
     * only logged.
     */
    private final AgentLogger agentLogger;

    private final AgentStatusSender statusSender;

    /**
     * @param agent - the data model for the agent application, represents the state of all running spawnedApplication processes
     * @param rtcpURL - the URL used to retrieve application zip files from RTCP host
     * @param securityToken - used to validate the agent to access the RTCP server
     * @param agentLogger - used to report to the UI any problems related to this agent
     */
    public Deployer(Agent agent, String rtcpURL, SecurityToken securityToken,
            AgentLogger agentLogger, AgentStatusSender statusSender) {
        this.agent = agent;
        this.rtcpURL = rtcpURL;
        this.securityToken = securityToken;
        this.agentLogger = agentLogger;
        this.statusSender = statusSender;
    }

    /**
     * Deploys a project as an engine instance and returns a ReturnCode whose code is 0 on success.
     * Failure codes are -10 for a download or unzip error, -20 for an I/O error while reading
     * metadata, -22 for missing, empty or wrong-typed metadata, and -24 when no project file is
     * found; any other code comes from the start itself.
     */
    public ReturnCode deploy(final DeployProject deployProject) {

        // Taken first because the id names the temporary directory and is embedded in the
        // -controlledBy URL, which ties the spawned process back to this request.
        int pid = agent.getNextProcessId();

        Path projectDirectory = null;
        try {
            projectDirectory = unzipApp(deployProject.getProjectURL(), pid);
        } catch (IOException ioe) {
            LOGGER.log(Level.ERROR, ioe, "Failed to unzip project due to exception: " + ioe, new Object[0]);
            ioe.printStackTrace();
            return new ReturnCode(-10, MessageFormat.format(GHMessages.Deployer_failedToUnzip, ioe.getLocalizedMessage()));
        }

        final String domainName = deployProject.getDomain();
        final String environmentName = deployProject.getEnvironment();
        final String sourceEnvironmentName = deployProject.getSourceEnvironment();
        final String instanceName = deployProject.getInstanceName();
        final String instanceUUID = deployProject.getInstanceUUID();
        final String projectString = deployProject.getDeployString();
        final boolean overrideDbValues = deployProject.isOverrideDbValues();
        final String databaseDriver = deployProject.getDbDriver();
        final String databaseUrl = deployProject.getDbUrl();
        final String databaseUsername = deployProject.getDbUser();
        final String databasePassword = deployProject.getDbPass();
        final boolean dedicatedDeployment = deployProject.isDedicatedDeployment();
        final List<String> jvmOptions = deployProject.getDeploymentJvmOptions();
        final List<Property> envPropsEMF = deployProject.getEnvProperties();
        // Environment properties are copied into a Properties object so that they can be written
        // to the -input file; a property with a null value is skipped, and a null name would make put throw.
        final Properties environmentProperties = new Properties();
        for (final Property next : envPropsEMF) {
            if (next.getValue() != null) {
                environmentProperties.put(next.getName(), next.getValue());
            }
        }

        ProjectMetadata metaData = null;

        try {
            final EObject object = readProjectMetadata(projectDirectory);
            // A missing METADATA entry, an empty file or unparsable XML all come back as null and
            // give -22, as does metadata of the wrong type; a missing META-INF directory or a read
            // error throws and gives -20.
            if (object == null || !(object instanceof ProjectMetadata)) {
                cleanUpProjectDirectory(projectDirectory);
                return new ReturnCode(-22, GHMessages.Deployer_failedToReadMetadata);
            }

            metaData = (ProjectMetadata) object;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-20, MessageFormat.format(GHMessages.Deployer_failedToReadMetadata2, ioe.getLocalizedMessage()));
        }

        // The .ghp file is looked for directly under ProjectFiles; subdirectories are not
        // searched.
        Path projectFileDirectory = projectDirectory.resolve("ProjectFiles");
        Path projectFileName = null;
        try {
            projectFileName = getProjectFile(projectFileDirectory);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-24, MessageFormat.format(GHMessages.Deployer_failedToLocateProject, ioe.getLocalizedMessage()));
        }
        if (projectFileName == null) {
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-24, MessageFormat.format(GHMessages.Deployer_failedToLocateProject, projectFileDirectory));
        }

        // If the .ghp file is unreadable, the map is empty or partial and the name, id
        // and domain below become null instead of causing a failure.
        Map<String, String> info = getInfoFromProjectFile(projectFileName);

        final String projectName = info.get(PROJECT_NAME_ATTR);
        final String projectId = info.get(PROJECT_ID_ATTR);
        // Builds "major.minor" from the metadata, for example major 3 and minor 1 give "3.1".
        String version = String.valueOf(metaData.getProjectDetails().getVersionMajor());
        final String minor = String.valueOf(metaData.getProjectDetails().getVersionMinor());
        if (version != null && minor != null) {
            version = String.format("%s.%s", version, minor);
        }

        if (dedicatedDeployment) {
            LOGGER.log(Level.INFO, "Launching project in a dedicated instance.");
        }
        // jvmOptions is dereferenced here without a null check, so the request must supply a list,
        // which may be empty.
        if (!jvmOptions.isEmpty()) {
            LOGGER.log(Level.INFO, String.format("Launching virtual app with the following JVM arguments: %s", Arrays.toString(jvmOptions.toArray())));
        }

        // These details travel with the spawned process and are what processExited and reportError
        // read later to describe a failure, including the JVM options used for the error hint.
        final ProjectDetails details = new ProjectDetails();
        details.setProjectName(projectName);
        details.setProjectId(projectId);
        details.setVersion(version);
        details.setDomainName(domainName);
        details.setEnvironmentName(environmentName);
        details.setProjectString(projectString);
        details.setProjectDirectory(projectDirectory.toFile());
        details.setUsingDatabaseOverrides(overrideDbValues);
        details.setDatabaseDriver(databaseDriver);
        details.setDatabaseUrl(databaseUrl);
        details.setDatabaseUsername(databaseUsername);
        details.setDatabasePassword(databasePassword);
        details.setDedicatedDeployment(dedicatedDeployment);
        details.setDeploymentJvmOptions(jvmOptions);
        details.setInstanceUUID(instanceUUID);

        // Passes a null run id and slow-fail flag, so the engine gets -remoteWorkspace instead of
        // -run; the request's JVM options are appended after the metrics options.
        final ReturnCode result = startApplicationProcessForInstance(domainName, environmentName,
                sourceEnvironmentName, environmentProperties, instanceName,
                instanceUUID, projectFileName, version, projectString,
                details, null, null, jvmOptions, securityToken,
                pid);

        // Earlier failure returns clean up the unzipped directory themselves; this branch covers a
        // failed start.
        if (result.code != 0) {
            cleanUpProjectDirectory(projectDirectory);
        } else {
            LOGGER.log(Level.DEBUG, "    Deployed instance id: " + instanceName);
            LOGGER.log(Level.DEBUG, "Deployed project version: " + version);
            LOGGER.log(Level.DEBUG, "     Deployed project id: " + projectId);
            // Pushes the agent status right away, only after a successful start.
            statusSender.sendNow();
        }

        return result;
    }

    /**
     * Runs one scheduled item from a project, with the same return codes as deploy plus -23 when
     * the schedule lists nothing to run. Unlike deploy, the metadata must be Scheduling, the
     * domain comes from the .ghp file, the environment comes from the schedule, and the version is
     * empty. No environment properties, database overrides or JVM overrides are passed.
     */
    public ReturnCode run(final RunProject runProjectCommand) {

        int pid = agent.getNextProcessId();

        Path projectDirectory = null;
        try {
            projectDirectory = unzipApp(runProjectCommand.getProjectURL(), pid);
        } catch (IOException ioe) {
            LOGGER.log(Level.ERROR, ioe, "Failed to unzip project due to exception: " + ioe, new Object[0]);
            ioe.printStackTrace();
            return new ReturnCode(-10, MessageFormat.format(GHMessages.Deployer_failedToUnzip, ioe.getLocalizedMessage()));
        }

        final String instanceName = runProjectCommand.getInstanceName();
        final String instanceUUID = runProjectCommand.getInstanceUUID();
        final String projectString = runProjectCommand.getDeployString();

        Scheduling schedulingDetails = null;

        try {
            final EObject object = readProjectMetadata(projectDirectory);
            if (object == null || !(object instanceof Scheduling)) {
                cleanUpProjectDirectory(projectDirectory);
                return new ReturnCode(-22, GHMessages.Deployer_failedToReadMetadata);
            }

            schedulingDetails = (Scheduling) object;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-20, MessageFormat.format(GHMessages.Deployer_failedToReadMetadata2, ioe.getLocalizedMessage()));
        }

        Path projectFileDirectory = projectDirectory.resolve("ProjectFiles");
        Path projectFileName = null;
        try {
            projectFileName = getProjectFile(projectFileDirectory);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-24, MessageFormat.format(GHMessages.Deployer_failedToLocateProject, ioe.getLocalizedMessage()));
        }
        if (projectFileName == null) {
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode(-24, MessageFormat.format(GHMessages.Deployer_failedToLocateProject, projectFileDirectory));
        }

        Map<String, String> info = getInfoFromProjectFile(projectFileName);

        final String projectName = info.get(PROJECT_NAME_ATTR);
        final String projectId = info.get(PROJECT_ID_ATTR);
        final String domainName = info.get(PROJECT_DOMAIN_ATTR);
        final String environmentName = schedulingDetails.getEnvironmentId();

        List<String> toRun = schedulingDetails.getToRun();
        if ( toRun.size() == 0 ) {
            cleanUpProjectDirectory(projectDirectory);
            return new ReturnCode( -23, GHMessages.Deployer_nothingToRun);
        }
        // Only the first scheduled id is used, so a list of "a" and "b" runs "a" alone.
        String idToRun = schedulingDetails.getToRun().get(0);
        // May be null; SlowFailOverride.fromBoolean turns it into the -overrideSlowFail value.
        Boolean isSlowFail = schedulingDetails.getSlowFail();
        final String version = "";

        final ProjectDetails details = new ProjectDetails();
        details.setProjectName(projectName);
        details.setProjectId(projectId);
        details.setVersion(version);
        details.setEnvironmentName(environmentName);
        details.setProjectString(projectString);
        details.setProjectDirectory(projectDirectory.toFile());
        details.setInstanceUUID(instanceUUID);

        // This local token shadows the field: the download in unzipApp above used the field, while
        // the engine receives the command's token, and with no token in the command no
        // -securityToken argument is added.
        String token = runProjectCommand.getSecurityToken();
        SecurityToken securityToken = token != null ? new SecurityToken(token) : null;

        // A null property set skips creation of the -input file, and a non-null run id selects
        // -run instead of -remoteWorkspace.
        final ReturnCode result = startApplicationProcessForInstance(domainName, environmentName,
                null, null, instanceName,
                instanceUUID, projectFileName, version, projectString,
                details, idToRun, isSlowFail, null, securityToken,
                pid);

        if (result.code != 0) {
            cleanUpProjectDirectory(projectDirectory);
        } else {
            LOGGER.log(Level.DEBUG, "    Deployed instance id: " + instanceName);
            LOGGER.log(Level.DEBUG, "Deployed project version: " + version);
            LOGGER.log(Level.DEBUG, "     Deployed project id: " + projectId);
            statusSender.sendNow();
        }

        return result;
    }

    /**
     * Reports a process that exited with a nonzero code or never reached its started state. For
     * non-negative codes the checks run in order: 64 first, then the DB_ERROR, INPUT_PROPS_FAILED
     * and UNKNOWN_ERROR bits, so a code carrying several flags takes the earliest match. For
     * example, 0x600 has both the 0x200 and 0x400 bits set and yields the database message.
     */
    @Override
    public void processExited(ApplicationProcess process) {
        int exitCode = process.getExitCode();
        boolean failedToStart = process.getStartedStateAchieved() == false;

        if (exitCode!= 0 || failedToStart ) {
            String errorMessage = "";
            if (exitCode >= 0) {
                if (exitCode == 64) {
                    errorMessage = GHMessages.DeployHelper_noValidLicenseKeyAvailable;
                }
                else if ((exitCode & DB_ERROR) == DB_ERROR) {
                    errorMessage =  GHMessages.DeployHelper_unableRunStub;
                }
                else if ((exitCode & INPUT_PROPS_FAILED) == INPUT_PROPS_FAILED) {
                    errorMessage = GHMessages.DeployHelper_couldntCreateInputFile;
                }
                else if ((exitCode & UNKNOWN_ERROR) == UNKNOWN_ERROR) {
                    errorMessage = GHMessages.DeployHelper_unexpectedErrorOccured1;
                }

                // Reached only when the code is 0 but the started state was never seen, since 0
                // matches none of the flag checks above.
                if ( exitCode == 0 && failedToStart ) {
                    // process started correctly, but we never saw an indication to say that a project was 'sitting'.
                    errorMessage = GHMessages.DeployHelper_unexpectedEngineExit;
                    errorMessage = checkForAndAddJvmOptionsErrorHint(errorMessage, process.getProjectDetails());
                }
            }

            // Catches positive codes that match no check, such as 1, and every negative code,
            // which skips the classification entirely; the number is put into the message.
            if (errorMessage.isEmpty()) {
                // Covers any other unknown exit code values.
                errorMessage = MessageFormat.format(GHMessages.DeployHelper_unknownEngineExitReason, exitCode);
                errorMessage = checkForAndAddJvmOptionsErrorHint(errorMessage, process.getProjectDetails());
            }

            reportError(process.getProjectDetails(), errorMessage);
        }
    }

    /**
     * Finds the first META-INF entry whose name contains METADATA.xml, which is a substring test,
     * so a name with a prefix also matches, and parses its whole text with EMFUtils. Returns null
     * when no entry matches, the file is empty or the XML is invalid. Throws IOException when
     * META-INF is missing or the file cannot be read.
     */
    private EObject readProjectMetadata(final Path projectDirectory) throws IOException {
        EObject object = null;

        Path metaDataFile = null;
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(projectDirectory.resolve("META-INF"))) {
            Iterator<Path> iterator = directoryStream.iterator();
            while (iterator.hasNext()) {
                Path file = iterator.next();
                String stringName = file.getFileName().toString();
                if (stringName.contains("METADATA.xml")) {
                    metaDataFile = file;
                    break;
                }
            }
        }
        if (metaDataFile != null) {
            String fileData;
            try (FileInputStream inputStream = new FileInputStream(metaDataFile.toFile());
                 Scanner scanner = new Scanner(inputStream, "UTF-8");) {

                scanner.useDelimiter("\\A"); // Delimit on start of input so the whole file is read as one token
                // On an empty file, next() throws NoSuchElementException rather than returning
                // null, so an empty file is detected with hasNext first.
                if (!scanner.hasNext()) {
                    return null;
                }
                fileData = scanner.next();
                if (fileData == null) {
                    return null;
                }

                try {
                    object = EMFUtils.getFromXML(fileData);
                } catch (ReadException re) {
                    LOGGER.log(Level.ERROR, "Invalid EMF object, cannot read from file");
                    return null;
                }
            }
        }

        return object;
    }

    /**
     * Builds the engine's argument list in a fixed order and asks the agent to start it. Returns
     * the agent's status and error text, INPUT_PROPS_FAILED with no message if the properties file
     * cannot be written, or 3 when the agent has no RUN_TESTS instance registered under
     * instanceName.
     */
    private ReturnCode startApplicationProcessForInstance(final String domainName, final String environmentName,
        final String sourceEnvironmentName, final Properties environmentProperties, final String instanceName,
        final String instanceUUID, final Path projectFile, final String version, final String projectString,
        final ProjectDetails details, final String idToRun, final Boolean isSlowFail, final List<String> jvmOptionOverrides,
        final SecurityToken securityToken, final int pid) {

        final List<String> args = new ArrayList<>();
        args.add("-noHTTP");
        args.add("-project"); args.add(projectFile.toString());
        args.add("-domain"); args.add(domainName);
        args.add("-environment"); args.add(environmentName);
        // Added only when a source environment is given and non-empty; every other string argument
        // is added even when null.
        if (sourceEnvironmentName != null && ! sourceEnvironmentName.isEmpty()) {
            args.add("-sourceEnvironment"); args.add(sourceEnvironmentName);
        }
        args.add("-agentId"); args.add(agent.getAgentId());
        args.add("-instanceName"); args.add(instanceName);
        args.add("-instanceUUID"); args.add(instanceUUID);
        args.add("-version"); args.add(version);
        args.add("-projectString"); args.add(projectString);
        args.add("-overrideSlowFail"); args.add(SlowFailOverride.fromBoolean(isSlowFail));
        if (securityToken != null && securityToken.securityToken != null) {
            args.add("-securityToken"); args.add(securityToken.securityToken);
        }
        args.add("-controlledBy");
        args.add("tcp://127.0.0.1:" + SocketServer.getInstance().getPort() + "/?spawnId=" + pid);

        // The four override pairs are added only when the request asked for database overrides,
        // and their values are passed exactly as received.
        if (details.isUsingDatabaseOverrides()) {
            args.add("-zaldarex.override.resultDatabaseDriver"); args.add(details.getDatabaseDriver());
            args.add("-zaldarex.override.resultDatabaseURL"); args.add(details.getDatabaseUrl());
            args.add("-zaldarex.override.resultDatabaseUsername"); args.add(details.getDatabaseUsername());
            args.add("-zaldarex.override.resultDatabasePassword"); args.add(details.getDatabasePassword());
        }

        if (idToRun != null) {
            args.add("-run");
            args.add(idToRun);
        } else {
            args.add("-remoteWorkspace");
        }

        // Only deploy passes properties; the file is written inside the project directory, so
        // removing that directory after a failed start removes it too.
        if (environmentProperties != null) {
            String inputProperties = createInputPropertiesFile(details.getProjectDirectory(), environmentProperties);
            if (inputProperties == null) {
                return new ReturnCode(INPUT_PROPS_FAILED);
            }

            args.add("-input"); args.add(inputProperties);
        }

        final List<String> jvmOptions = new ArrayList<>();

        // Metrics options are added first, so any request overrides come after them in the list.
        addRtcpUsageMetricsMetadata(domainName, environmentName, jvmOptions);

        if (jvmOptionOverrides != null) {
            jvmOptions.addAll(jvmOptionOverrides);
        }

        // Looked up after the input file has been written, so a missing instance returns 3 with
        // that file still on disk until the caller cleans up the directory.
        ApplicationInstance appInstance = agent.getApplicationInstance(AgentSpawnedAppType.RUN_TESTS, instanceName);
        if (appInstance == null) {
            return new ReturnCode(3,
                    GHMessages.Deployer_noEngine + instanceName);
        }

        StartApplicationRequest sar = new StartApplicationRequest(appInstance.getAppName(), args.toArray(new String[args.size()]), jvmOptions, "");

        // Passes this object as the exit listener, so processExited later receives this process's
        // outcome.
        StartApplicationResponse response = agent.startApplicationProcess(appInstance, sar, details, pid, this);
        return new ReturnCode(response.getStatus(), response.getErrorText());
    }

    /**
     * Writes the properties to a temporary file inside the project directory and returns its
     * absolute path, or null if the file could not be created or written.
     */
    private String createInputPropertiesFile(final File projectDir, final Properties environmentProperties) {

        File propertiesTmpFile = null;
        FileOutputStream propertiesTmpFileWriter = null;
        try {
            // File.createTempFile adds a generated part between the prefix and the suffix, so
            // names differ between calls in the same directory.
            propertiesTmpFile = File.createTempFile("environment", ".properties", projectDir);
            propertiesTmpFileWriter = new FileOutputStream(propertiesTmpFile);
            // Properties.store writes the comment line and a timestamp line before the escaped
            // key=value entries.
            environmentProperties.store(propertiesTmpFileWriter, "---No Comment---");
        } catch (IOException e) {
            System.err.println("An error occurred whilst creating an environment properties file: " + e.getMessage());
            return null;
        } finally {
            try {
                if (propertiesTmpFileWriter != null) {
                    propertiesTmpFileWriter.close();
                }
            } catch (IOException ioe) {
                LOGGER.log(Level.ERROR, ioe, "Failed to close environment properties temporary file writer.", new Object[0]);
            }
        }

        // A failure in store returns null above; the partial file stays in the project directory,
        // which is removed on a failed start.
        if (propertiesTmpFile == null || !propertiesTmpFile.exists()) {
            return null;
        }

        // deleteOnExit removes the file only when the agent's JVM exits; until then it stays for
        // the engine to read.
        propertiesTmpFile.deleteOnExit();
        return propertiesTmpFile.getAbsolutePath();
    }

    /**
     * Adds three -D options that tag the spawned process with the launch type, the domain and the
     * environment. Each option is the first key that EnvProperties.METRIC_ALIAS gives for its
     * text.
     */
    private void addRtcpUsageMetricsMetadata(final String domainName,
                                             final String environmentName, final List<String> jvmOptions) {

        jvmOptions.add("-D" + Iterables.getFirst(EnvProperties.METRIC_ALIAS.keys("_launch=rtcp")));
        jvmOptions.add("-D" + Iterables.getFirst(EnvProperties.METRIC_ALIAS.keys("_domain=" + domainName)));
        jvmOptions.add("-D" + Iterables.getFirst(EnvProperties.METRIC_ALIAS.keys("_env=" + environmentName)));
    }

    /**
     * Joins the base and the fragment, for example a base of "ctx" and a fragment of "p/1" give
     * "ctx/p/1". It then downloads the zip and unpacks it into the agent's temporary directory for
     * this pid, throwing IOException on any status other than 200 or on any transfer or unzip
     * error.
     */
    private Path unzipApp(String projectURLFragment, int pid) throws IOException {

        String theURL = rtcpURL;
        if (!theURL.endsWith("/")) {
            theURL = theURL + "/";
        }

        String projectURL = theURL + projectURLFragment;

        Path engineProcessDir = null;

        // createSystem builds a client that takes its settings, such as proxies, from the JVM's
        // system properties; try-with-resources closes both client and response.
        try (CloseableHttpClient httpClient = HttpClients.createSystem()) {

            HttpGet httpGet = new HttpGet(projectURL);
            if (securityToken != null) {
                httpGet.addHeader("Authorization", "X-Jazz-Session " + securityToken.securityToken);
            }

            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {

                int statusLine = response.getStatusLine().getStatusCode();
                if (statusLine != 200) {
                    LOGGER.log(Level.ERROR, "Error getting project from url: " + projectURL);
                    LOGGER.log(Level.ERROR, "Status code: " + statusLine);
                    throw new IOException("Error retrieving project data: " + statusLine);
                }

                InputStream responseBodyAsStream = response.getEntity().getContent();
                // The directory is created only after a 200 response, so a bad status leaves
                // nothing on disk.
                engineProcessDir = agent.createEngineTemporaryDirectoryIfDoesNotExist(pid);
                LOGGER.log(Level.INFO, "Extracting project to temporary directory: " + engineProcessDir.toString());

                ZipUtils.unzip(responseBodyAsStream, engineProcessDir.toFile());
            }
        } catch (IOException ex) {
            LOGGER.log(Level.ERROR, "Error getting project from url: " + projectURL);
            throw ex;
        }
        return engineProcessDir;
    }

    /**
     * Returns the first .ghp file found, in directory order, or null if there is none; callers
     * report a null result as a failure to locate the project.
     */
    private Path getProjectFile(Path projectDirectory) throws IOException {
        Path projectFile = null;
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(projectDirectory)) {
            for (Path file : directoryStream) {
                // The suffix test is case sensitive, so a file ending in .GHP is not found.
                if (file.getFileName().toString().endsWith(".ghp")) {
                    projectFile = file;
                    break;
                }
            }
        }
        return projectFile;
    }

    /**
     * Used both as the config keys read from the .ghp file and as the keys of the returned map.
     */
    private static final String PROJECT_NAME_ATTR = "name";
    private static final String PROJECT_ID_ATTR = "uuid";
    private static final String PROJECT_DOMAIN_ATTR = "domain";

    /**
     * Loads the .ghp file with SimpleXMLConfig and copies its uuid, name and domain values into a
     * map. Any exception is printed and swallowed, and the map holds only what was put before the
     * failure; if loading fails, the map is empty and every lookup gives null.
     */
    private Map<String, String> getInfoFromProjectFile(Path strProjectFile) {

        Map<String, String> m = new HashMap<>();
        SimpleXMLConfig sc = new SimpleXMLConfig();
        try {
            sc.loadFromFile(strProjectFile.toString());
            m.put(PROJECT_ID_ATTR, sc.getString(PROJECT_ID_ATTR));
            m.put(PROJECT_NAME_ATTR, sc.getString(PROJECT_NAME_ATTR));
            m.put(PROJECT_DOMAIN_ATTR, sc.getString(PROJECT_DOMAIN_ATTR));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return m;
    }

    /**
     * Accepts null, and hands the directory to TempFileCleaner instead of deleting it here.
     */
    private void cleanUpProjectDirectory(final Path projectDirectory) {
        if (projectDirectory != null) {
            TempFileCleaner.getInstance().cleanupEngineDirectory(projectDirectory);
        }
    }

    /**
     * When the process was deployed with custom JVM options, appends a hint naming them on a new
     * line, or returns the hint alone if the message is blank. Otherwise it returns the message
     * unchanged.
     */
    private String checkForAndAddJvmOptionsErrorHint(final String errorMsg, final ProjectDetails projectDetails) {

        // Is the project deployed with custom JVM options?
        final boolean deployedWithCustomJvmOptions = projectDetails.getDeploymentJvmOptions().size() > 0;
        if (deployedWithCustomJvmOptions) {
            if (StringUtils.isBlank(errorMsg)) {
                return GHMessages.DeployHelper_jvmOptionsForFailingEngine;
            }
            return errorMsg + "\n" + GHMessages.DeployHelper_jvmOptionsForFailingEngine;
        }

        return errorMsg;
    }

    /**
     * Builds the error from the details stored with the process plus this agent's id; a failure to
     * send is caught and logged so that the exit callback itself does not throw.
     */
    private void reportError(ProjectDetails projectDetails, String errorMessage) {
        AgentError error = AgentFactory.eINSTANCE.createAgentError();
        error.setDomainName(projectDetails.getDomainName());
        error.setEnvironmentName(projectDetails.getEnvironmentName());
        error.setDeployedProject(projectDetails.getProjectString());
        error.setAgentUUID(agent.getAgentId());
        error.setInstanceUUID(projectDetails.getInstanceUUID());
        error.setErrorMessage(errorMessage);

        try {
            agentLogger.log(error);
        } catch (Exception e) {
            LOGGER.log(Level.ERROR, e, "Failed to post log to server", new Object[0]);
        }
    }

    /**
     * Result of deploy and run: 0 means the engine was started. Negative codes come from local
     * failures in this class, while other values come from the agent's start response, from a
     * failed input file or from a missing engine instance. errorMessage may be null.
     */
    static class ReturnCode {

        final int code;
        String errorMessage;

        ReturnCode(int code) {
            this.code = code;
        }

        ReturnCode(int code, String errorMessage) {
            this.code = code;
            this.errorMessage = errorMessage;
        }

        /**
         * Produces, for example, "(rc: 0)" when there is no message; a message is appended after
         * the code when present.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("(rc: ").append(code);
            if (this.errorMessage != null) {
                sb.append("error: ").append(errorMessage);
            }
            sb.append(")");
            return sb.toString();
        }
    }
}
