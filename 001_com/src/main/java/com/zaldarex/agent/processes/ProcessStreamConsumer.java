/*
 * Relays an application process's stdout as INFO to the ApplicationOutput logger, and its stderr
 * as WARNING unless stderr is redirected, each line prefixed with the app name and pid. It then
 * reports the exit code to the ApplicationProcess. start runs this on a new thread that blocks
 * until the process ends. A static block swaps the formatters of the JUL handlers serving that
 * logger, so these lines print as raw text while other records keep their usual format.
 */
package com.zaldarex.agent.processes;

import com.talnoro.utils.StreamGobbler;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Consumes the output stream contents of an associated application process and logs this information as APPLICATION_LOGGER
 * messages.
 */
public class ProcessStreamConsumer implements Runnable {

	static final private String APPLICATION_LOGGER_NAME = "ApplicationOutput";
	private static final com.ibm.greenhat.logging.Logger APPLICATION_LOGGER = LoggerFactory.getLogger(APPLICATION_LOGGER_NAME);

    static {
        // Wrap the formatters of the first JUL handlers found for the application logger so its output is not decorated
        Logger julLogger = Logger.getLogger(APPLICATION_LOGGER_NAME);
        // Walks up from the application logger to the first ancestor with handlers, stopping early
        // if a logger does not pass records to its parent. Only that one level is wrapped, and
        // only handlers present at class load.
        while (julLogger != null) {
            Handler[] handlers = julLogger.getHandlers();
            if (handlers.length != 0) {
                for (Handler h : handlers) {
                    Formatter formatter = new Formatter(h.getFormatter());
                    h.setFormatter(formatter);
                }
                break;
            }
            if (!julLogger.getUseParentHandlers()) {
                break;
            }
            julLogger = julLogger.getParent();
        }
    }

    final String logPrefix;
	private final ApplicationProcess appProcess;

	public ProcessStreamConsumer(ApplicationProcess appProcess, String appName) {
		this.appProcess = appProcess;
		// Example: appName "svc" with pid 42 gives the prefix "[svc (42)]:", and a line "ready" is
		// logged as "[svc (42)]: ready".
		this.logPrefix = "[" + getProcessName(appName, appProcess.getPID()) + "]:";
	}

	public static String getProcessName(String appName, int processId) {
		return String.format("%s (%s)", appName, processId);
	}

	@Override
	public void run() {
		Process process = appProcess.getProcess();

		try {
			int processId = appProcess.getPID();

			StreamGobbler.follow(String.format("process-%s-stdout", processId), process.getInputStream(),
					new LoggingCallback(Level.INFO), "UTF-8");

			if (!appProcess.isStdErrRedirected()) {

				// If stderr has not been redirected, copy its contents
				StreamGobbler.follow(String.format("process-%s-stderr", processId), process.getErrorStream(),
						new LoggingCallback(Level.WARNING), "UTF-8");
			}

			// Blocks until the process ends; if this thread is interrupted while waiting, the
			// process is killed instead of being reported as exited.
			int exitCode = process.waitFor();

			appProcess.processExited(exitCode);
		} catch (InterruptedException e) {
			appProcess.kill();
		}
	}

	public void start() {
		new Thread(this, String.format("process-%s-wait", appProcess.getPID())).start();
	}

	/**
	 * StreamGobbler.Callback implementation that logs each line to the application logger.
	 */
	private final class LoggingCallback implements StreamGobbler.Callback {

		private final Level level;

		private LoggingCallback(Level level) {
			this.level = level;
		}

		@Override
        public void onLine(String line, boolean discardedEOL) {
			line = String.format("%s %s", logPrefix, line);

			APPLICATION_LOGGER.log(level, line);
		}
	}
	
	private static class Formatter  extends java.util.logging.Formatter  {
        private static String LS = System.getProperty("line.separator");
        private final java.util.logging.Formatter delegate;
    
        private Formatter(java.util.logging.Formatter delegate) {
            this.delegate = delegate;
        }

        @Override
        public String format(LogRecord record) {
            if (APPLICATION_LOGGER_NAME.equals(record.getLoggerName())) {
                // Application output is written undecorated, ending with a line separator
                String s = record.getMessage();
                // A null message is returned as null; a message already ending in the separator is
                // left as is.
                if (s != null && !s.endsWith(LS)) {
                  s += LS;
                }
                return s;
            } else {
                return delegate.format(record);
            }
        }
    }
}
