package com.zaldarex.agent.filesystem;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Process-wide singleton that deletes queued engine temp directories and, on a fixed schedule, the
 * temp directories of other agents whose lock it can hold long enough.
 */
public class TempFileCleaner implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TempFileCleaner.class.getName());

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    // The ITA temp directory
    private Path itaTempDir;

    // The temp directory for this agent
    private Path agentTempDir;

    // Ensures that the cleaner is only started once
    private boolean started;

    private final Object executionLock = new Object();

    // Engine temp directories queued for deletion
    private final Set<Path> oldEngineDirectories = new HashSet<>();

    // Temp directories of other agents whose locks we have obtained
    private final Map<Path, LockFile> otherAgentLocksWeOwn = new HashMap<>();

    /**
     * Period of the cleanup run in minutes; can be overridden by the system property
     * com.zaldarex.agent.delete.time.
     */
    private long delectionScheduleTimeMins = 2;

    /**
     * A directory of another agent is deleted only after its lock has been held this long, so it
     * is deleted on the run after the one that took the lock.
     */
    private long timeWithLockBeforeDeletionMillis = TimeUnit.SECONDS.toMillis(110);

    private static TempFileCleaner INSTANCE = new TempFileCleaner();

    private TempFileCleaner() {
        String delectionScheduleStr = System.getProperty("com.zaldarex.agent.delete.time");

        if (delectionScheduleStr != null) {
            try {
                // A value that is not an integer falls back to 2 minutes, but the lock hold time
                // below is still derived from it.
                delectionScheduleTimeMins = Integer.parseInt(delectionScheduleStr);

            } catch (Exception e) {
                delectionScheduleTimeMins = 2;
            }
            // make sure that the deleted time happens within the deletion window
            timeWithLockBeforeDeletionMillis = TimeUnit.MINUTES.toMillis(delectionScheduleTimeMins)
                    - TimeUnit.SECONDS.toMillis(10);
        }
    }

    public static TempFileCleaner getInstance() {
        return INSTANCE;
    }

    public void init(Path itaTempDir, Path agentTempDir) {
        this.itaTempDir = itaTempDir;
        this.agentTempDir = agentTempDir;
        // We don't start cleaning up others till start is called
    }

    void setTimeWithLockBeforeDeletion(long millis) {
        timeWithLockBeforeDeletionMillis = millis;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // First run is immediate, then there is a delay of one period after each run ends; the
        // started flag prevents scheduling twice.
        scheduler.scheduleWithFixedDelay(this, 0, delectionScheduleTimeMins, TimeUnit.MINUTES);
        started = true;
    }

    /**
     * Cleans up the agent temporary directory - this method should only be called once on shutdown.
     */
    public void deleteAgentTempDir() {
        synchronized (executionLock) {
            if (agentTempDir != null) {
                try {
                    deleteDirectory(agentTempDir);
                } catch (IOException e) {
                    LOGGER.log(Level.INFO, "Unable to clean up tempoary directory " + agentTempDir
                            + " due to exception " + e);
                }
            }
        }
    }

    /**
     * Deletes the temp directory of a particular engine. If it cannot be fully deleted now it stays queued and
     * deletion is retried periodically.
     * 
     * @param dir
     *            - The engine temp directory
     */
    public void cleanupEngineDirectory(Path dir) {
        cleanupEngineDirectory(dir, false);
    }

    /**
     * Cleans up the temp directory of a particular engine. The difference between this and
     * {@link #cleanupEngineDirectory(Path)} is that when keepLogs is set any .log files in the dir are retained and
     * the directory is not queued for later deletion.
     * 
     * @param dir
     *            - The engine temp directory
     * @param keepLogs
     *            - Whether .log files are kept
     * 
     */
    public void cleanupEngineDirectory(Path dir, boolean keepLogs) {
        // Only paths under the ITA temp directory are accepted; before init, every request is
        // ignored.
        if (itaTempDir == null || dir == null || !dir.startsWith(itaTempDir)) {
            LOGGER.log(Level.WARNING, "Request to clean up directory " + dir
                    + " ignored as it is not a valid agent temporary directory");
            return;
        }
        synchronized (executionLock) {

            // Add it to the set first. If it is removed now it is taken out of the set again,
            // otherwise the run method retries it later
            if (!keepLogs) {
                // The directory is queued before the delete attempt so a partial delete is retried
                // by run(); with keepLogs it is never queued, because the kept logs would stop the
                // directory from ever disappearing.
                oldEngineDirectories.add(dir);
            }

            try {
                deleteDirectory(dir, keepLogs);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "An exception occurred when deleting directory " + dir + " - " + e);
            }
            if (!keepLogs && !Files.exists(dir)) {
                oldEngineDirectories.remove(dir);
            }
        }
    }

    @Override
    public void run() {
        synchronized (executionLock) {

            // Retry deleting the queued directories, only forgetting those that are actually gone
            for (Iterator<Path> it = oldEngineDirectories.iterator(); it.hasNext();) {
                Path dir = it.next();

                try {
                    deleteDirectory(dir);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "An exception occurred when deleting directory " + dir + " - " + e);
                }
                if (!Files.exists(dir)) {
                    // it was deleted
                    it.remove();
                }
            }

            getOtherAgentLocks();

            // Forget locks we no longer hold and delete directories whose lock we have held long enough
            for (Iterator<Map.Entry<Path, LockFile>> it = otherAgentLocksWeOwn.entrySet().iterator(); it.hasNext();) {

                Map.Entry<Path, LockFile> entry = it.next();
                Path dir = entry.getKey();
                LockFile lockFile = entry.getValue();
                // Entries whose lock has been lost are dropped here; getOtherAgentLocks may pick
                // the directory up again on the next run.
                if (lockFile != null && lockFile.isLocked()) {
                    try {
                        if (System.currentTimeMillis() - lockFile.getLockObtainedTime() > timeWithLockBeforeDeletionMillis) {
                            // The lock is released before deleting because the lock file itself is
                            // inside the directory being removed.
                            it.remove();
                            lockFile.unlock();
                            deleteDirectory(dir);
                        }
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "An exception occurred when deleting directory " + dir + " - " + e);
                        e.printStackTrace();
                    }
                } else {
                    it.remove();
                }
            }

        }

    }

    private void deleteDirectory(Path dir) throws IOException {
        deleteDirectory(dir, false);
    }

    private void deleteDirectory(Path dir, boolean keepLogs) throws IOException {
        if (keepLogs) {
            LOGGER.log(Level.INFO, "Cleaning up directory " + dir + " but keeping logs");
            // Reverse order visits children before their parents, so directories are empty by the
            // time they are deleted; directories that still hold .log files remain.
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile)
                        .filter(p -> !p.getName().endsWith(".log")).forEach(File::delete);
            }
        } else {
            LOGGER.log(Level.INFO, "Deleting directory " + dir);

            try (Stream<Path> walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    private void getOtherAgentLocks() {
        // Any lock that succeeds belongs to an agent that is no longer holding its own lock on
        // that directory.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(itaTempDir, path -> Files.isDirectory(path))) {
            for (Path dir : stream) {

                if (dir.equals(agentTempDir)) {
                    // ignore our own temp dir
                    continue;
                }

                LockFile lockFile = otherAgentLocksWeOwn.get(dir);
                if (lockFile == null) {
                    // Throws FileNotFoundException, an IOException, if the file cannot be opened;
                    // that ends the scan for this run.
                    LockFile lf = new LockFile(dir, true);
                    if (lf.isLocked()) {
                        otherAgentLocksWeOwn.put(dir, lf);
                    } else {
                        // We didn't get the lock so release the file;
                        // it will be tried again on a later run
                        lf.unlock();
                    }
                }
            }
        } catch (IOException e) {
            // e.g. the directory does not exist
            e.printStackTrace();
        }
    }
}
