package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.Map;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

/**
 * Test double in place of the WebLogic client's t3 connector provider, which JMXConnectorFactory
 * looks up in the provider package that WLImplementation names: records what it is handed.
 */
public class ClientProvider implements JMXConnectorProvider {
    public static JMXServiceURL url;
    public static Map<String, ?> environment;

    @Override
    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> env) throws IOException {
        url = serviceURL;
        environment = env;
        throw new IOException("no WebLogic server");
    }
}
