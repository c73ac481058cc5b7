/*
 * Finds the operating system process id of the running JVM. An external command that reports which
 * process owns a resource this JVM holds writes into a temp file, and a LineProcessor matched to
 * that command pulls the id from the first line that yields one. The result, or null, is cached in
 * static fields after the first call, and the method is synchronized so callers share that one
 * attempt.
 */
package com.zaldarex.agent.processes;

import com.talnoro.utils.StreamGobbler;
import com.zaldarex.agent.filesystem.LockFile;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;

public class OSProcessIDFinder {

    private static final Logger LOGGER = LoggerFactory.getLogger(OSProcessIDFinder.class.getName());

    private interface LineProcessor {
        /**
         * Called for each line of data in the output file
         * 
         * @param line
         * @return pid or null (not found)
         */
        String onLine(String line);
    }

    /**
     * Set at the end of getPID even when nothing was found, so a failed lookup is never retried.
     */
    private static boolean attemptMade = false;
    private static String discoveredPID = null;

    public static synchronized String getPID() {
        if (attemptMade) {
            return discoveredPID;
        }

        File outputFile = null;
        ServerSocket ss = null;
        LockFile lockFile = null;
        try {
            outputFile = File.createTempFile("opif", null);

            boolean useNetstat = false;
            boolean useFuser = false;

            // Windows uses netstat matched by a listening port; every other OS uses fuser on a
            // locked file, so the linux netstat branch below is never taken. The OS is read from the
            // osgi.os property that the OSGi framework sets (Platform.getOS() fails outside it).
            if (("win32").equals(System.getProperty("osgi.os"))) {
                useNetstat = true;
            } else {
                useFuser = true;
            }

            ProcessBuilder pb = null;
            LineProcessor lineProcessor = null;
            if (useNetstat) {
                final int localAddressColFinal;
                int localAddressCol = 1;

                if (("win32").equals(Platform.getOS())) {
                    pb = new ProcessBuilder("cmd", "/c", "netstat -aon >> \"" + outputFile.getCanonicalPath() + "\" 2>&1");
                } else if (("linux").equals(Platform.getOS())) {
                    pb = new ProcessBuilder("/bin/sh", "-c", "netstat -anpl --tcp >> \"" + outputFile.getCanonicalPath() + "\" 2>&1");
                    localAddressCol = 3;
                }
                localAddressColFinal = localAddressCol;

                // Bind to a free port so this process can be found by its listening address
                ss = new ServerSocket();
                // Binding to null takes a free ephemeral port, so only this JVM listens on it; the
                // socket stays open until the finally block so netstat still sees it.
                ss.bind(null);
                final String port = String.valueOf(ss.getLocalPort());

                final LineProcessor finalLineProcessor = new LineProcessor() {
                    @Override
                    public String onLine(String line) {
                        String[] cols = line.trim().split("\\s+");
                        if (cols.length > localAddressColFinal) {
                            String localAddress = cols[localAddressColFinal];
                            if (localAddress.endsWith(":" + port)) {
                                int pidColumn = cols.length - 1;
                                String pid = cols[pidColumn];
                                int slash = pid.indexOf("/");
                                if (slash > 0) {
                                    pid = pid.substring(0, slash);
                                }
                                return pid;
                            }
                        }
                        return null;
                    }
                };

                lineProcessor = finalLineProcessor;


            } else if (useFuser) {
                // The lock is held until unlock in the finally block, so fuser lists this JVM as a
                // user of the file.
                lockFile = new LockFile(outputFile.getParentFile().toPath(), outputFile.getName() + ".lock", true);

                pb = new ProcessBuilder("/bin/sh", "-c", "fuser \"" + lockFile.getCanonicalPath()
                                                            + "\" >> \"" + outputFile.getCanonicalPath() + "\" 2>&1");

                final LineProcessor finalLineProcessor = new LineProcessor() {
                    @Override
                    public String onLine(String line) {
                        String[] cols = line.trim().split("\\s+");
                        // The last token of the first line read is returned; a value that is not a
                        // number is cleared by the parse check after the finally block.
                        String pid = cols[cols.length - 1];
                        return pid;
                    }
                };
                lineProcessor = finalLineProcessor;
            }

            if (pb != null && lineProcessor != null) {

                Process process = pb.start();
                // Output is redirected into the file, so stdout is only drained and discarded.
                StreamGobbler.follow(process.getInputStream(), new NoOpCallback(), "UTF-8");

                // Waits at most five seconds, destroys a command that is still running, and still
                // parses whatever it wrote so far.
                boolean finished = process.waitFor(5, TimeUnit.SECONDS);
                if (!finished) {
                    process.destroy();
                }

                discoveredPID = getPIDFromOutputFile(outputFile, lineProcessor);
            }

        } catch (Exception e) {
            LOGGER.log(Level.DEBUG, "Unable to determine operating system process id due to exception: " + e);
        } finally {
            // Cleanup runs on both success and failure: the socket is closed, the lock is released
            // and its file deleted, and the temp output is deleted.
            if (ss != null && ss.isBound()) {
                try {
                    ss.close();
                } catch (IOException e) {
                    LOGGER.log(Level.DEBUG, "Eexception whilst closing server socket: " + e);
                }
            }
            if (lockFile != null) {
                lockFile.unlock();
                try {
                    File f = new File(lockFile.getCanonicalPath());
                    if (f.isFile()) {
                        f.delete();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            if (outputFile != null) {
                outputFile.delete();
            }
        }

        if (discoveredPID != null) {
            try {
                // Accepts only a value that parses as an int, so a token such as "-" or an empty
                // string becomes null; the cached result is therefore either null or a number.
                Integer.parseInt(discoveredPID);
            } catch (NumberFormatException e) {
                LOGGER.log(Level.DEBUG, "Unable to determine operating system process id. Invalid value encountered: " + discoveredPID);
                discoveredPID = null;
            }
        }

        attemptMade = true;
        return discoveredPID;
    }

    /**
     * Reads the file line by line in the platform default charset and returns the first non-null
     * id from the processor, or null if the file is absent or no line matches.
     */
    private static String getPIDFromOutputFile(File outputFile, LineProcessor lineProcessor) throws Exception {
        String pid = null;

        if (!outputFile.exists()) {
            return null;
        }

        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(outputFile)))) {
            String line = br.readLine();
            while (line != null) {
                pid = lineProcessor.onLine(line);
                if (pid != null) {
                    break;
                }
                line = br.readLine();
            }
        }

        return pid;
    }

    private static class NoOpCallback implements StreamGobbler.Callback {

        @Override
        public void onLine(String line, boolean discardedEOL) {
            // Do nothing
        }
    }
}
