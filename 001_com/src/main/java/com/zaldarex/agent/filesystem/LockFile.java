package com.zaldarex.agent.filesystem;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;

/**
 * Represents a lock on a file in a directory. The lock remains in effect until released; {@link #isLocked()}
 * reports whether it is currently held and valid.
 */
public class LockFile {
    /**
     * Used when no file name is passed, so the lock file is ".lock" inside the directory.
     */
    private static final String DEFAULT_FILE_NAME = ".lock";

    private static final Logger LOGGER = LoggerFactory.getLogger(LockFile.class.getName());

    private RandomAccessFile theFile;

    private FileChannel channel;

    private FileLock lock;

    private final Path directory;

    private long lockObtainedTime;

    private final String name;

    public LockFile(Path directory, boolean obtainImmediately) throws FileNotFoundException {
        this(directory, null, obtainImmediately);
    }

    /**
     * The file is created or opened even when obtainImmediately is false; unlock() then closes it
     * again so no handle is held until lock() is called.
     */
    public LockFile(Path directory, String filename, boolean obtainImmediately) throws FileNotFoundException {
        this.directory = directory;
        this.name = filename != null ? filename : DEFAULT_FILE_NAME;
        createFile();

        if (obtainImmediately) {
            lock();
        } else {
            unlock();
        }
    }

    public String getCanonicalPath() throws IOException {
        File f = new File(directory.toFile(), name);
        return f.getCanonicalPath();
    }

    public Path getDirectory() {
        return directory;
    }

    /**
     * @return The time (in ms since unix epoch) at which the lock was last obtained or 0 if it has never been
     *         obtained.
     */
    public synchronized long getLockObtainedTime() {
        return lockObtainedTime;
    }

    /**
     * 
     * Returns true if the lock is held and is still valid.
     * 
     * 
     * @return true if the lock is held and is still valid.
     */
    public synchronized boolean isLocked() {
        // A lock can become invalid without unlock(), for example when its channel is closed, so a
        // non-null lock alone does not mean it is held.
        if (lock == null || !lock.isValid()) {
            return false;
        }
        return true;
    }

    /**
     * Attempts to lock the file. If the lock is not currently held by another program then it will be obtained
     * immediately. Otherwise the lock cannot be obtained. Other applications will be unable to obtain the lock.
     * 
     * This method returns immediately and if the lock cannot be obtained, it returns false. Otherwise it returns true.
     * 
     * @return true if the lock was obtained, otherwise false
     * 
     * @throws FileNotFoundException if the lock file cannot be created or opened.
     */
    public synchronized boolean lock() throws FileNotFoundException {
        // After unlock() the file handle is null, so it is reopened here; this may throw if the
        // directory no longer exists.
        if (theFile == null) {
            createFile();
        }

        if (lock == null) {
            channel = theFile.getChannel();
            try {
                // tryLock returns null straight away when another program holds the lock, so
                // lockObtainedTime is only updated on success.
                lock = channel.tryLock();
                if (lock != null) {
                    lockObtainedTime = System.currentTimeMillis();
                }

            } catch (OverlappingFileLockException e) {
                // Thrown when this JVM already holds an overlapping lock on the file; it is logged
                // and lock() returns false.
                LOGGER.log(Level.DEBUG, "Attempting to lock the file " + theFile + " when already holding the lock");
            } catch (IOException e) {
                LOGGER.log(Level.DEBUG, "Exception occurred attempting to lock the file " + theFile + " - " + e);
            }
        } else if (!lock.isValid()) {
            // Lock is no longer valid so close our file and re-acquire the lock
            unlock();
            // Recursion depth is one: unlock() sets lock to null, so the nested call takes the
            // first branch.
            lock();
        }
        if (lock != null) {
            return true;
        }

        return false;
    }

    /**
     * Releases the lock on the file.
     * 
     */
    public synchronized void unlock() {
        // A failed release is only logged; the file is still closed and both fields are cleared so
        // a later lock() starts afresh.
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LOGGER.log(Level.DEBUG, "Exception occurred attempting to release lock for the file " + theFile + " - "
                        + e);
            }
        }

        if (theFile != null) {
            try {
                theFile.close();
            } catch (IOException e) {
                LOGGER.log(Level.DEBUG, "Exception occurred attempting to close the file " + theFile + " - " + e);
            }
        }
        theFile = null;
        lock = null;
    }

    private void createFile() throws FileNotFoundException {
        File f = new File(directory.toFile(), name);
        theFile = new RandomAccessFile(f, "rw");
    }
}
