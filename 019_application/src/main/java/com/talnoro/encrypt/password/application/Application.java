/*
 * Runs as an Equinox application that takes exactly one program argument, hands it to a Password
 * object and prints what getEncryptedPassword returns to standard out. Any other argument count
 * prints usage text instead, and both paths return EXIT_OK.
 */
package com.talnoro.encrypt.password.application;

import com.talnoro.utils.GogoUtils;
import com.talnoro.utils.password.Password;

import java.io.PrintStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {
    /*
     * (non-Javadoc)
     * 
     *
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext
     * )
     */
    @Override
    public Object start( IApplicationContext context ) throws Exception {
        GogoUtils.stopGogo( 500L );

        // getApplicationArgs gives only the arguments the platform runtime has not consumed, so
        // the check below counts the user's values alone.
        String[] args = Platform.getApplicationArgs();
        // Zero arguments, or two, such as a password with an unquoted space, fall to the usage
        // text.
        if ( args.length != 1 ) {
            printUsage();
            return IApplication.EXIT_OK;
        }

        // The argument is set on the Password object first; the printed value is whatever
        // getEncryptedPassword then returns.
        Password privisioner = new Password();
        privisioner.setPassword( args[0] );
        System.out.println( privisioner.getEncryptedPassword() );

        return IApplication.EXIT_OK;
    }

    /*
     * (non-Javadoc)
     * 
     *
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
    public void stop() {
        // nothing to do
    }

    /**
     * Writes to standard error so that standard out carries only the encrypted value.
     */
    private void printUsage() {
        PrintStream p = System.err;
        p.println( "This application will encrypt the provided password and return the encrypted" );
        p.println( "value to standard out." );
        p.println();
        p.println( "Usage:" );
        p.println( "   EncrpytPassword [password]" );
        p.println();
        p.println( "password - The password you want to encrypt (required)." );
    }
}
