package examples;

import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.jmx.api.ConnectorFactory;
import com.talnoro.utils.password.Password;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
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

/**
 * Plays the caller of the JMX connector factory (021): starts a JDK RMI connector server on
 * 127.0.0.1 (ephemeral ports) that admits only the user monitor with password s3cret, builds a
 * jmxConnector config for the "default" provider with createConfig/addConfigChild, connects
 * through the factory and prints the attribute; a refused connect prints the refusal.
 * Usage: JmxExample [<user> <password> <objectName> <attribute>]
 * (default: monitor s3cret java.lang:type=Runtime VmName)
 */
public class JmxExample {

    /** The one user and password the server admits, and the defaults of the command line. */
    private static final String USER = "monitor", PASSWORD = "s3cret";

    public static void main(String[] args) throws Exception {
        String user = args.length > 0 ? args[0] : USER;
        String password = args.length > 1 ? args[1] : PASSWORD;
        String objectName = args.length > 2 ? args[2] : "java.lang:type=Runtime";
        String attribute = args.length > 3 ? args[3] : "VmName";

        ServiceRegistry.getRegistry(); // the providers' plugin.xml, also as Platform.getExtensionRegistry()
        int port = startServer();

        Password secret = new Password();
        secret.setPassword(password);
        Config config = ConnectorFactory.getInstance().createConfig("default", user, secret);
        ConnectorFactory.getInstance().addConfigChild(config, "host", "127.0.0.1");
        ConnectorFactory.getInstance().addConfigChild(config, "port", String.valueOf(port));
        try (JMXConnector connector = ConnectorFactory.getInstance().newInstance(config)) {
            System.out.println(objectName + " " + attribute + " = "
                    + connector.getMBeanServerConnection().getAttribute(new ObjectName(objectName), attribute));
        } catch (SecurityException e) {
            System.out.println("refused: " + e);
            System.exit(1);
        }
        System.exit(0);
    }

    /** An RMI registry and connector server (/jmxrmi) on the loopback address; answers the registry's port. */
    private static int startServer() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        int[] port = new int[1];
        LocateRegistry.createRegistry(0, null, p -> {
            ServerSocket socket = loopback.createServerSocket(p);
            port[0] = socket.getLocalPort();
            return socket;
        });
        JMXAuthenticator authenticator = credentials -> {
            if (!Arrays.equals(new String[] { USER, PASSWORD }, (Object[]) credentials)) {
                throw new SecurityException("wrong user or password");
            }
            return new Subject();
        };
        JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port[0] + "/jmxrmi"),
                Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator,
                        RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
                ManagementFactory.getPlatformMBeanServer()).start();
        return port[0];
    }
}
