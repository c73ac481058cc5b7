/*
 * Stand-in for the host's stub information server of a container run: only its default port.
 */
package com.talnoro.ghTester.commandline.container;

public class StubInfoServer {

    public static final int DEFAULT_PORT = 9647;
}
