/*
 * Runs BorrowLicenseInvoke in-process with the current JVM's java executable prepended to the
 * arguments, and checks its captured log. Four user arguments take the register path, and the
 * temporary folder holding the control jar must be gone afterwards. Three user arguments take the
 * unregister path.
 */
package com.ibm.rational.cdi.borrow.license.register;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class BorrowLicenseInvokeTest {

	private static String run(String... args) throws Exception {
		String[] all = new String[args.length + 1];
		// The first argument is the path of the java executable running the test.
		all[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		System.arraycopy(args, 0, all, 1, args.length);
		StringWriter log = new StringWriter();
		new BorrowLicenseInvoke().run(null, all, new PrintWriter(log), new NullProgressMonitor());
		return log.toString();
	}

	@Test
	void registerRunsTheCopiedControlJarWhichRefuses() throws Exception {
		String log = run("P1", "My Tool", "8.0", "bundle.zip");
		assertTrue(log.contains("Output=register borrowed licence P1_My_Tool 8.0 "
				+ new File("bundle.zip").getCanonicalPath() + ": refused"), log);
		// Takes the text after the 14-character prefix "cmdInstall[2]=", which is the copied jar's
		// path.
		String jar = log.lines().filter(l -> l.startsWith("cmdInstall[2]=")).findFirst().get().substring(14);
		assertFalse(new File(jar).getParentFile().exists(), "temporary folder left behind");
	}

	@Test
	void fourArgumentsUnregister() throws Exception {
		// With the executable prepended, this is four arguments in all, which the log shows as an
		// unregister command.
		String log = run("P1", "My Tool", "8.0");
		assertTrue(log.contains("cmdUninstall[4]=8.0"), log);
		assertTrue(log.contains("Output=unregister borrowed licence P1_My_Tool 8.0: refused"), log);
	}
}
