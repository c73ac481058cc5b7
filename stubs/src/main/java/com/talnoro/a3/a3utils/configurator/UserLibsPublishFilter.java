/*
 * Stand-in for the host's filter of user library folders published with a transport.
 */
package com.talnoro.a3.a3utils.configurator;

public interface UserLibsPublishFilter {

    /** True to leave out the jars under jarsRootDirectoryName for the provider. */
    boolean exclude(String jarsRootDirectoryName, String providerId);
}
