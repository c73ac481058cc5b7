/*
 * Checks TempFileCleaner, a singleton that each test reinitialises with init, giving the root
 * folder and the agent's own folder. The first test runs it over three agent folders: its own, one
 * whose lock was taken and released, and one still locked. The second test cleans an engine
 * folder, once keeping logs and once removing everything, and also calls it on a folder outside
 * the root.
 */
package com.zaldarex.agent.filesystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileCleanerTest {

    @TempDir
    Path ita;

    @Test
    void deadAgentFolderGoesAfterGraceTimeLiveOneStays() throws Exception {
        Path own = Files.createDirectories(ita.resolve("own"));
        Path dead = Files.createDirectories(ita.resolve("dead/engines"));
        // Taking and releasing the lock leaves the folder as one whose agent is gone.
        new LockFile(dead.getParent(), true).unlock();
        Path live = Files.createDirectories(ita.resolve("live"));
        LockFile liveLock = new LockFile(live, true);

        TempFileCleaner cleaner = TempFileCleaner.getInstance();
        cleaner.init(ita, own);
        // A ten-minute grace time keeps the unlocked folder on this first run.
        cleaner.setTimeWithLockBeforeDeletion(TimeUnit.MINUTES.toMillis(10));
        cleaner.run();
        assertTrue(Files.exists(dead), "kept within its grace time");

        cleaner.setTimeWithLockBeforeDeletion(0);
        // The pause makes the time since unlock exceed a grace time of zero.
        Thread.sleep(5);
        cleaner.run();
        // The whole agent folder is removed, not just its engines subfolder.
        assertFalse(Files.exists(dead.getParent()));
        // A held lock and the agent's own folder both protect a folder from removal.
        assertTrue(liveLock.isLocked() && Files.exists(live) && Files.exists(own));
        liveLock.unlock();
    }

    @Test
    void engineFolderKeepsLogsOnlyWhenAsked() throws Exception {
        TempFileCleaner cleaner = TempFileCleaner.getInstance();
        cleaner.init(ita, ita.resolve("own"));
        Path engine = Files.createDirectories(ita.resolve("a/engines/3/workspace"));
        Files.writeString(engine.resolve("engine.log"), "x");
        Files.writeString(engine.resolve("data.txt"), "x");
        Path outside = Files.createTempDirectory("not-ita");

        // With the flag true, log files stay: engine.log survives and data.txt goes.
        cleaner.cleanupEngineDirectory(engine.getParent(), true);
        // A folder outside the root given to init is left untouched.
        cleaner.cleanupEngineDirectory(outside);
        assertTrue(Files.exists(engine.resolve("engine.log")));
        assertFalse(Files.exists(engine.resolve("data.txt")));
        assertTrue(Files.exists(outside));
        Files.delete(outside);

        // Without the flag, the whole engine folder is removed.
        cleaner.cleanupEngineDirectory(engine.getParent());
        assertFalse(Files.exists(engine.getParent()));
    }
}
