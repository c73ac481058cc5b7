/*
 * Starts an Equinox framework in-process with the runtime bundles, then runs the password
 * encryption application through EclipseStarter. The launch captures standard output and error for
 * the checks. A single argument must print a value that Password decrypts back to that argument.
 * Two arguments must print nothing on standard output and a usage text on standard error.
 */
package com.talnoro.encrypt.password.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.utils.password.Password;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.prefs.Preferences;

/**
 * Runs the application in the Eclipse runtime: the runtime's bundles (each found through one of its
 * classes) and the project's classes (target/classes, with the manifest that bnd wrote), started.
 */
class ApplicationTest {
    @TempDir
    Path dir;

    private String[] launch(String... args) throws Exception {
        // Each class's code source becomes a reference: bundle URL; "@start" is appended after the
        // join, so it marks only the last entry, the bundle holding Application.
        String bundles = Stream.of(IProgressMonitor.class, Job.class, IExtensionRegistry.class, Preferences.class,
                IEclipsePreferences.class, IContentType.class, IApplication.class, Platform.class, Application.class)
                .map(c -> "reference:" + c.getProtectionDomain().getCodeSource().getLocation())
                .collect(Collectors.joining(",")) + "@start";
        // The configuration area sits in the per-test temp directory, and osgi.noShutdown is
        // false, so the framework shuts down once the application returns.
        EclipseStarter.setInitialProperties(Map.of("osgi.bundles", bundles,
                "osgi.configuration.area", dir.toUri().toString(), "osgi.noShutdown", "false"));
        // The streams and the context class loader are saved first, so the finally block can put
        // them back even when the run fails.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        try {
            // Autoflush makes sure everything printed reaches the buffers before they are read.
            System.setOut(new PrintStream(stdout, true));
            System.setErr(new PrintStream(stderr, true));
            // Selects the application by id, then passes the test's arguments after it.
            String[] command = Stream.concat(Stream.of("-application", "com.talnoro.encrypt.password.application"),
                    Stream.of(args)).toArray(String[]::new);
            assertEquals(IApplication.EXIT_OK, EclipseStarter.run(command, null));
        } finally {
            System.setOut(out);
            System.setErr(err);
            Thread.currentThread().setContextClassLoader(loader);
        }
        // Standard output is trimmed to drop the trailing newline; standard error is returned as
        // printed.
        return new String[] { stdout.toString().trim(), stderr.toString() };
    }

    @Test
    void printsTheEncryptedArgument() throws Exception {
        String[] output = launch("secret");
        assertEquals("secret", new Password(output[0]).getPassword());
    }

    @Test
    void twoArgumentsPrintTheUsageOnStandardError() throws Exception {
        // Two arguments still exit with EXIT_OK, as launch asserts.
        String[] output = launch("a", "b");
        assertEquals("", output[0]);
        assertTrue(output[1].contains("Usage:"));
    }
}
