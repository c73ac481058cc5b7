/*
 * Starts a password-checked JMX connector server over RMI, bound to the loopback address, and
 * drives ConnectorFactory against it. Each test builds a connector Config through connector().
 * That method fills in host and port after createConfig. The static port is captured while the RMI
 * registry creates its socket, so startServer has to run before any connector is built. One test
 * reads a platform MBean attribute through a settings node. Another expects the authenticator's
 * SecurityException. A third checks the URL and environment the weblogic provider passes to its
 * client provider.
 */
package com.talnoro.jmx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.password.Password;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Map;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import weblogic.management.remote.t3.ClientProvider;

/**
 * A JDK RMI connector server on 127.0.0.1 that lets in user monitor with password s3cret; the
 * providers come from the project's plugin.xml through the stand-in registry, the Platform's
 * registry outside OSGi.
 */
class ConnectorFactoryTest {
    /**
     * Written by the registry's socket factory. Asking for port 0 lets the OS choose a free port,
     * and the bound port is read back from the socket.
     */
    static int port;
    static Registry registry;
    static JMXConnectorServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Called only for its side effect; the returned registry is discarded.
        ServiceRegistry.getRegistry();
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // Accepts only on the loopback interface; a backlog of 0 means the default.
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        // Registry on an ephemeral port with default client sockets; the lambda records the port
        // actually bound before returning the socket.
        registry = LocateRegistry.createRegistry(0, null, p -> {
            ServerSocket socket = loopback.createServerSocket(p);
            port = socket.getLocalPort();
            return socket;
        });
        // Credentials arrive as a String array of user then password. Any other pair, including
        // the same two strings swapped, throws a SecurityException, which the client sees when it
        // connects.
        JMXAuthenticator authenticator = credentials -> {
            if (!Arrays.equals(new String[] { "monitor", "s3cret" }, (Object[]) credentials)) {
                throw new SecurityException("wrong user or password");
            }
            return new Subject();
        };
        // The URL names the registry at the recorded port and the jmxrmi binding. The connector's
        // own RMI objects also use the loopback socket factory.
        server = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
                Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator,
                        RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
                ManagementFactory.getPlatformMBeanServer());
        server.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
        // With force set to true, unexporting frees the registry port even if calls are still in
        // progress.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    /**
     * Builds one connector definition: provider name, user and password through createConfig, then
     * host and port as string children.
     */
    static Config connector(String provider, String user, String password) throws Exception {
        Password secret = new Password();
        secret.setPassword(password);
        Config config = ConnectorFactory.getInstance().createConfig(provider, user, secret);
        ConnectorFactory.getInstance().addConfigChild(config, "host", "127.0.0.1");
        ConnectorFactory.getInstance().addConfigChild(config, "port", String.valueOf(port));
        return config;
    }

    @Test
    void readsAnAttributeThroughTheFirstConnectorOfASettingsNode() throws Exception {
        Config settings = new SimpleXMLConfig("settings");
        settings.addChild(connector("default", "monitor", "s3cret"));
        // The connection is closed by try-with-resources. VmName equals the local property because
        // server and client share one JVM.
        try (JMXConnector connector = ConnectorFactory.getInstance().newInstance(settings)) {
            assertEquals(System.getProperty("java.vm.name"), connector.getMBeanServerConnection()
                    .getAttribute(new ObjectName("java.lang:type=Runtime"), "VmName"));
        }
    }

    @Test
    void wrongPasswordFails() {
        // The authenticator's SecurityException reaches the caller of newInstance unchanged.
        assertThrows(SecurityException.class,
                () -> ConnectorFactory.getInstance().newInstance(connector("default", "monitor", "guess")));
    }

    @Test
    void weblogicProviderGetsItsUrlAndEnvironment() {
        // No t3 server listens here, so connecting fails with an IOException. The provider is
        // still called, and the URL and environment it received are left in ClientProvider's
        // static fields.
        assertThrows(IOException.class,
                () -> ConnectorFactory.getInstance().newInstance(connector("weblogic", "admin", "s3cret")));
        assertEquals("service:jmx:t3://127.0.0.1:" + port + "/jndi/weblogic.management.mbeanservers.runtime",
                ClientProvider.url.toString());
        // The request timeout is stored as a Long of 10000, so comparing it with an Integer would
        // fail.
        assertEquals(10000L, ClientProvider.environment.get("jmx.remote.x.request.waiting.timeout"));
        assertEquals("admin", ClientProvider.environment.get("java.naming.security.principal"));
        assertEquals("s3cret", ClientProvider.environment.get("java.naming.security.credentials"));
    }
}
