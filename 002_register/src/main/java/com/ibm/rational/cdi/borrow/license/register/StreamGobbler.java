package com.ibm.rational.cdi.borrow.license.register;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a child process's output to the given stream on its own thread; when verbose it also echoes
 * what it copies to the console.
 */
class StreamGobbler extends Thread {

	private final InputStream in;
	private final OutputStream out;
	private final boolean verbose;

	StreamGobbler(InputStream in, OutputStream out, boolean verbose) {
		this.in = in;
		this.out = out;
		this.verbose = verbose;
	}

	public void run() {
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				if (verbose) {
					System.out.write(buf, 0, len);
					System.out.flush();
				}
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
