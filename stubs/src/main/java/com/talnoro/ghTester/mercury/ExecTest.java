/*
 * Stand-in for the host's Quality Center test execution, which runs a test resource of a project
 * for Quality Center. Neither the test-management server nor the host's test engine is here: this
 * checks that the test resource is in the project folder and reports the run it would make.
 */
package com.talnoro.ghTester.mercury;

import java.io.File;

public class ExecTest {

    public static void main(String[] args) {
        if (args.length < 2 || args.length > 3) {
            System.err.println("Usage: ExecTest <project folder> <test resource> [<environment>]");
            return;
        }
        File test = new File(args[0], args[1]);
        if (!test.isFile()) {
            System.err.println("no test resource " + args[1] + " in " + args[0]);
            return;
        }
        System.out.println("would run " + args[1] + " of project " + args[0] + " in environment "
                + (args.length == 3 ? args[2] : "(project default)"));
    }
}
