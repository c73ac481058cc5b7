package examples;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.rational.cdi.borrow.license.register.BorrowLicenseInvoke;

import java.io.PrintWriter;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Plays the installer that invokes the borrowed-licence action: runs BorrowLicenseInvoke with this
 * JVM's java and the profile, product, version and (to register) bundle given on the command line.
 * Usage: BorrowLicenseExample <profile> <product> <version> [bundle]
 */
public class BorrowLicenseExample {

	public static void main(String[] args) throws Exception {
		String[] invokeArgs = new String[args.length + 1];
		invokeArgs[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		System.arraycopy(args, 0, invokeArgs, 1, args.length);
		new BorrowLicenseInvoke().run(new IInvokeContext() {
		}, invokeArgs, new PrintWriter(System.out, true), new NullProgressMonitor());
	}
}
