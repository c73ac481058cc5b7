/*
 * Copies a jar and a DLL from this class's classpath resources into a fresh temporary directory,
 * then runs that jar in a separate JVM to register or unregister a product, and deletes the
 * directory afterwards. run drives the flow: copyResource extracts the files, execProgram launches
 * the child process, and deleteDir removes the directory. execProgram starts two StreamGobbler
 * threads that drain the child's stderr and stdout into caller-supplied streams. The caller gets
 * back the child's exit code. The captured output then goes to both the logger and the invoke
 * writer.
 */
package com.ibm.rational.cdi.borrow.license.register;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.eclipse.core.runtime.IProgressMonitor;

public class BorrowLicenseInvoke {

	final String PLUGIN_ID = "com.ibm.rational.cdi.borrow.license.register"; //$NON-NLS-1$

	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

	/**
	 * Loads resName through this class's loader and returns false if the resource is missing, dest
	 * cannot be opened, or a read or write fails; returns true only after every byte is copied and
	 * both streams are closed.
	 */
	public boolean copyResource(String resName, File dest) {

		ClassLoader loader = this.getClass().getClassLoader();

		InputStream resourceStream = loader.getResourceAsStream(resName);
		if (resourceStream == null) {
			return false;
		}

		FileOutputStream fileOut;
		try {
			fileOut = new FileOutputStream(dest);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		BufferedInputStream bufferedIn = new BufferedInputStream(resourceStream);
		BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);

		byte[] buf = new byte[1024];
		int len = 0;
		try {
			while ((len = bufferedIn.read(buf)) != -1) {
				// Only len bytes are written, because the last read can fill the buffer partially.
				bufferedOut.write(buf, 0, len);
			}

			bufferedIn.close();
			// Closing the buffered output flushes its remaining bytes to the file; without it the
			// tail of the copy could be lost.
			bufferedOut.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * args[0] to args[3] (JVM path, profile id, product name, version) must be present or indexing
	 * throws; a fifth element, the bundle path, switches from uninstall to install.
	 */
	public void run(IInvokeContext context, String[] args, PrintWriter writer, IProgressMonitor monitor)
			throws Exception {

		long startTime = System.currentTimeMillis();

		String jvmPath = args[0];
		String profileID = args[1];
		String productName = args[2];
		String version = args[3];
		File tempLocFile = null;
		File rcl_ibmratlFile = null;
		// createTempFile reserves a unique name; deleting that file and calling mkdirs at the same
		// path turns it into a directory.
		File tmpDir = File.createTempFile("BorrowLic", ""); //$NON-NLS-1$ //$NON-NLS-2$
		tmpDir.delete();
		tmpDir.mkdirs();
		tempLocFile = new File(tmpDir, "BorrowLicSet.jar"); //$NON-NLS-1$
		rcl_ibmratlFile = new File(tmpDir, "rcl_ibmratl.dll"); //$NON-NLS-1$

		copyResource("com/ibm/rational/cdi/borrow/license/register/com.ibm.rational.borrow.license.control.jar", //$NON-NLS-1$
				tempLocFile);

		copyResource("com/ibm/rational/cdi/borrow/license/register/rcl_ibmratl.dll", rcl_ibmratlFile); //$NON-NLS-1$

		// The same buffer receives both stdout and stderr, so the child's messages end up
		// interleaved in one string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] cmdInstall = new String[6];
		String[] cmdUninstall = new String[5];

		// Exactly four args gives uninstall; five or more gives install, and anything past args[4]
		// is ignored.
		if (args.length < 5) {
			// it is Uninstall procedure

			cmdUninstall[0] = new File(jvmPath).getCanonicalPath();
			cmdUninstall[1] = "-jar"; //$NON-NLS-1$
			cmdUninstall[2] = tempLocFile.getCanonicalPath();
			// Spaces are replaced after joining, e.g. profile "Profile A" and product "Tool X"
			// give "Profile_A_Tool_X".
			cmdUninstall[3] = (profileID + "_" + productName).replaceAll(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			cmdUninstall[4] = version;

			for (int i = 0; i < cmdUninstall.length; i++) {
				logger.debug("cmdUninstall[" + i + "]=" + cmdUninstall[i]); //$NON-NLS-1$ //$NON-NLS-2$
				writer.println("cmdUninstall[" + i + "]=" + cmdUninstall[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// tmpDir is the child's working directory, the folder that also holds the copied DLL.
			execProgram(cmdUninstall, null, tmpDir, out, out, true);

		}

		else {
			String bundlePath = args[4];

			cmdInstall[0] = new File(jvmPath).getCanonicalPath();
			cmdInstall[1] = "-jar"; //$NON-NLS-1$
			cmdInstall[2] = tempLocFile.getCanonicalPath();
			cmdInstall[3] = (profileID + "_" + productName).replaceAll(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			cmdInstall[4] = version;
			cmdInstall[5] = new File(bundlePath).getCanonicalPath();

			for (int i = 0; i < cmdInstall.length; i++) {
				logger.debug("cmdInstall[" + i + "]=" + cmdInstall[i]); //$NON-NLS-1$ //$NON-NLS-2$
				writer.println("cmdInstall[" + i + "]=" + cmdInstall[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}

			execProgram(cmdInstall, null, tmpDir, out, out, true);
		}
		logger.debug("Output=" + out.toString()); //$NON-NLS-1$
		writer.println("Output=" + out.toString()); //$NON-NLS-1$

		// This runs after the child has exited, since execProgram waits for it.
		deleteDir(tmpDir);

		String endMessage = getClass().getCanonicalName()
				+ "END. (Completed in " + (System.currentTimeMillis() - startTime) + " ms)"; //$NON-NLS-1$ //$NON-NLS-2$
		logger.debug(endMessage);
		writer.println(endMessage);

	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be removed, returning false and
	 * leaving the rest in place; a plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	public static int execProgram(String[] cmds, String[] envp, File workingDir, OutputStream out, OutputStream err,
			boolean verbose) {
		Runtime rt = null;
		Process proc = null;
		int exitVal = -1;

		try {
			rt = Runtime.getRuntime();
			// Returns the exit code, or -1 if launching fails or the wait is interrupted.
			proc = rt.exec(cmds, envp, workingDir);

			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), err, verbose);
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), out, verbose);

			// Both pipes are drained concurrently so the child does not stall on a full pipe
			// buffer while waitFor blocks.
			errorGobbler.start();
			outputGobbler.start();
			exitVal = proc.waitFor();

			// Joining after the child exits ensures all output has been copied into out and err
			// before returning.
			errorGobbler.join();
			outputGobbler.join();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return exitVal;
	}

	/**
	 * Same flow as the array form, but Runtime.exec splits cmdString on whitespace, so an argument
	 * that contains spaces is broken into several.
	 */
	public static int execProgram(String cmdString, String[] envp, File workingDir, OutputStream out, OutputStream err,
			boolean verbose) {
		Runtime rt = null;
		Process proc = null;
		int exitVal = -1;

		try {
			rt = Runtime.getRuntime();
			proc = rt.exec(cmdString, envp, workingDir);

			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), err, verbose);
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), out, verbose);

			errorGobbler.start();
			outputGobbler.start();
			exitVal = proc.waitFor();
			errorGobbler.join();
			outputGobbler.join();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return exitVal;
	}
}
