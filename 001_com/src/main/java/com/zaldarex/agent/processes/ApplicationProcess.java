/*
 * Wraps one launched application, either an operating-system process built from a ProcessBuilder
 * or, in debug mode, a static invoke(String[]) method run on a new thread from a class loaded
 * through a bundle. start registers this object with the shared SocketServer under the pid string,
 * so connectionStarted and connectionEnded move currentState from STARTING to STARTED or STOPPED,
 * and a launch failure sets ERROR. processExited records the exit code, may post an exited event
 * over HTTP, releases the latch, notifies the listeners and then tidies up. tidyUp does its work
 * at most once, whether it is reached from processExited or from an unexpected disconnect.
 */
package com.zaldarex.agent.processes;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.http.HTTPEventAPI;
import com.talnoro.appfactory.messages.ApplicationExitedEvent;
import com.zaldarex.agent.ProjectDetails;
import com.zaldarex.agent.filesystem.TempFileCleaner;
import com.zaldarex.comms.api.Message;
import com.zaldarex.comms.api.MessageReceiver;
import com.zaldarex.comms.api.MessageSender;
import com.zaldarex.comms.tcp.SocketServer;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ApplicationProcess implements MessageReceiver {
    public enum State {
        INIT, STARTING, STARTED, STOPPED, ERROR
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationProcess.class.getName());
    private final ProcessBuilder processBuilder;
    private volatile Process process;
    private final String command;
    private final int pid;
    private final ProjectDetails details;
    private final String appName;
    private final Path engineTempDir;
    private final String eventURL;
    private boolean debugMode = false;

    private List<String> debugArgs;
    private String debugClassName;
    /**
     * Counted down only by processExited; connectionEnded and waitForProcessExitCode wait on it to
     * learn that exitCode now holds the real value.
     */
    private final CountDownLatch exitCodeLatch = new CountDownLatch(1);
    /**
     * Stays -1 until processExited runs, so a wait that times out first reports -1.
     */
    private volatile int exitCode = -1;
    private volatile State currentState = State.INIT;
    /**
     * Set on the first connection and never reset, so it still reports that STARTED was reached
     * after the state moves on to STOPPED.
     */
    private volatile boolean startedStateAchieved = false;
    /**
     * Flipped to false by the first tidyUp call, so the temp directory cleanup and the receiver
     * removal run at most once.
     */
    private final AtomicBoolean allowTidyUp = new AtomicBoolean(true);
    
    /**
     * Copy-on-write, so processExited can iterate the listeners while other threads add or remove
     * them.
     */
    private final List<ProcessExitListener> exitListeners = new CopyOnWriteArrayList<>();
    
    public ApplicationProcess(ProcessBuilder processBuilder, String cmd, int pid, ProjectDetails details,
            String appName, String eventURL, Path engineTempDir) throws IOException {
        this.processBuilder = processBuilder;
        this.command = cmd;
        this.pid = pid;
        this.details = details;
        this.appName = appName;
        this.eventURL = eventURL;
        this.engineTempDir = engineTempDir;
    }

    // For debug mode
    public ApplicationProcess(List<String> args, String className, int pid, ProjectDetails details, String appName,
            String eventURL) throws IOException {
        // This constructor leaves processBuilder, command and engineTempDir null, so kill does
        // nothing and tidyUp queues no directory.
        this.debugMode =true;
        this.debugArgs = args;
        this.debugClassName = className;
        this.pid = pid;
        this.details = details;
        this.appName = appName;
        this.eventURL = eventURL;
        this.processBuilder = null;
        this.command = null;
        this.engineTempDir = null;
    }
         
    public void addProcessExitListener(ProcessExitListener listener) {
        exitListeners.add(listener);
    }
    
    public void removeProcessExitListener(ProcessExitListener listener) {
        exitListeners.remove(listener);
    }
    
    public void start() throws IOException {
        currentState = State.STARTING;
        // Registered before launching so that a connection from the application under this pid key
        // reaches this receiver; the catch block removes it again if the launch fails.
        SocketServer.getInstance().setMessageReceiver(pid +"", this);
        try {
            if (debugMode) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any failure here is only logged on the new thread, so start still
                            // returns normally and the state stays STARTING unless a connection
                            // arrives.
                            Bundle bundle = Platform.getBundle("com.talnoro.ghTester");
                            final Class clazz = bundle.loadClass(debugClassName);
                            final Class[] parameterTypes = new Class[] { String[].class };
                            final Method method = clazz.getMethod("invoke", parameterTypes);
                            // The argument list is passed as one String[] inside an Object[], so
                            // invoke receives it as its single parameter rather than as spread
                            // varargs.
                            final Object[] args = new Object[] { debugArgs.toArray(new String[debugArgs.size()]) };
                            method.invoke(null, args);
                        } catch (final ClassNotFoundException e) {
                            LOGGER.log(Level.ERROR, e, null);
                        } catch (final IllegalArgumentException e) {
                            LOGGER.log(Level.INFO, e.toString());
                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                            LOGGER.log(Level.INFO, e, "Could not run (while in debug mode)");
                        }
                    }
                }).start();
            } else {
                process = processBuilder.start();
                // process is assigned before the consumer is created, because the consumer is
                // handed this object.
                new ProcessStreamConsumer(this, appName).start();
            }
        } catch (Exception e) {
            currentState = State.ERROR;
            LOGGER.log(Level.ERROR, e, "Could not start " + appName);
            SocketServer.getInstance().removeMessageReceiver(pid + "");
            // Callers only ever see IOException; any other exception is wrapped, and an
            // IOException is rethrown unchanged.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }


    public boolean getStartedStateAchieved() {
        return startedStateAchieved;
    }
    
    public int getExitCode() {
        return exitCode;
    }

    public ProjectDetails getProjectDetails() {
        return details;
    }

    public int getPID() {
        return pid;
    }

    public State getCurrentState() {
        return currentState;
    }

    Process getProcess() {
        return process;
    }

    String getCommand() {
        return command;
    }
    
    
    boolean isStdErrRedirected() {
        return processBuilder.redirectErrorStream();
    }

    @Override
    public void messageReceived(Message message, MessageSender replySender) {
    }
    
    @Override
    public void connectionStarted() {
        startedStateAchieved = true;
        currentState = State.STARTED;
    }

    @Override
    public void connectionEnded(boolean expected) {
        currentState = State.STOPPED;
        // An unexpected disconnect waits up to 30 seconds for processExited; if it does not arrive
        // in time, tidyUp runs with exitCode still -1, and a later processExited skips the cleanup
        // because allowTidyUp is already false.
        if (!expected) {
            boolean exitHandled = false;
            try {
                exitHandled = exitCodeLatch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.log(Level.DEBUG, "Interrupted waiting for exit code");
            }
            if (!exitHandled) {
                // The process exit was not reported in time, so tidy up here
                tidyUp(exitCode);
            }
        }
    }

    public int waitForProcessExitCode(long maxTimeToWait, TimeUnit unit) {
        try {
            // An interrupt or a timeout ends the wait early, and then the -1 placeholder is
            // returned.
            exitCodeLatch.await(maxTimeToWait, unit);
        } catch (InterruptedException e) {
        }
        return exitCode;
    }

    public void kill() {
        // In debug mode the code runs on a thread inside this JVM, so there is no process to
        // destroy.
        if (!debugMode && process != null) {
            process.destroy();
        }
    }

    void processExited(int exitCode) {
        this.exitCode = exitCode;
        String logPrefix = ProcessStreamConsumer.getProcessName(appName, pid);

        if (exitCode == 0) {
            LOGGER.log(Level.INFO, MessageFormat.format("{0} has exited, code: {1}", logPrefix, exitCode));
        } else {
            LOGGER.log(Level.WARNING,
                    MessageFormat.format("{0} has exited, code: {1}, command: {2}", logPrefix, exitCode, command));
        }

        // StringUtils.startsWith returns false for a null URL, so no event is sent when eventURL
        // is null or does not start with "http:".
        if (StringUtils.startsWith(eventURL, "http:")) {
            try {
                HTTPEventAPI api = new HTTPEventAPI(eventURL);
                api.fireApplicationExited(new ApplicationExitedEvent(pid, exitCode));
            } catch (final APIException ex) {
                LOGGER.log(Level.ERROR, ex, ex.toString());
            }
        }
        currentState = State.STOPPED;
        // The state and the exit code are set before the latch opens, so a released waiter sees
        // STOPPED and the recorded code.
        exitCodeLatch.countDown();
        for (ProcessExitListener listener : exitListeners) {
            listener.processExited(this);
        }
        // Clearing the list means a second processExited call notifies nobody.
        exitListeners.clear();
        tidyUp(exitCode);
    }

    private void tidyUp(int exitCode) {
        // For example, if connectionEnded times out and tidies up first, the later call from
        // processExited returns here.
        if (!allowTidyUp.compareAndSet(true, false)) {
            return;
        }
        boolean keepLogs = false;
        // The code treats exit code 13 as a failed start; keepLogs makes TempFileCleaner keep the
        // .log files and not queue the directory for later retries.
        if (exitCode == 13) {
            LOGGER.log(Level.ERROR, appName + " failed to start. Exit code was 13");
            keepLogs = true;
        }
        // We're ready for this directory to be cleaned up
        if (engineTempDir != null) {
            TempFileCleaner.getInstance().cleanupEngineDirectory(engineTempDir, keepLogs);
        }
        SocketServer.getInstance().removeMessageReceiver(pid + "");
    }
}
