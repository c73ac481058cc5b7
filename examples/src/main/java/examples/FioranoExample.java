/*
 * Runs both ends of a JMX-monitored message server in one process. startServer registers standard
 * MBeans that report queue and topic counters behind a password-checked RMI connector. main builds
 * the probe Config pointing at that registry port and starts the data source, whose listener hands
 * each published Message to a queue that main polls. A daemon thread drains one message per queue
 * every 5 seconds, so successive samples can show falling counts and a queue going from ACTIVE to
 * EMPTY.
 */
package examples;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.ghTester.probe.extensions.ProbeConfigFactoryPlugin;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.ghviewer.plugins.fiorano.FioranoDatasourceFactory;
import com.talnoro.a3.plugins.ServiceRegistry;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Plays the viewer for the Fiorano data source (013) and a FioranoMQ server's JMX side: starts an
 * RMI registry and a JMX connector server on 127.0.0.1 (bound as "fmq", user admin/passwd) with an
 * MBean for each queue and topic named on the command line ("q1,q2" "t1"), each queue holding the
 * given number of messages, of which one is consumed every 5 seconds. It gets the Fiorano probe's
 * config factory and its data-source factory from the plug-in registry, fills in the server, queues
 * and topics, starts the data source and prints the first samples it publishes (one every 10
 * seconds).
 */
public class FioranoExample {

    /** What the server reports of a queue. */
    public interface QueueStatsMBean {
        int getNumberOfActiveConsumers();

        int getNumberOfActiveProducers();

        String getStateString();

        int getNumberOfDeliverableMessages();

        int getNumberOfUndeletedMessages();
    }

    /** What the server reports of a topic. */
    public interface TopicStatsMBean {
        int getNumberOfActiveConsumers();

        int getNumberOfActiveProducers();

        String getStateString();

        int getNumberOfPassiveDurableConsumers();
    }

    /**
     * Follows the JMX standard MBean rule that the interface is named after the class plus
     * "MBean", so each getter becomes a read-only attribute, such as getStateString giving
     * "StateString".
     */
    public static class QueueStats implements QueueStatsMBean {
        /**
         * Read by the MBean getters on connector threads and drained by the consumer thread in
         * main, hence a thread-safe queue.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        public int getNumberOfActiveConsumers() {
            return 1;
        }

        public int getNumberOfActiveProducers() {
            return 0;
        }

        /**
         * EMPTY once every message has been polled away, ACTIVE while any remain.
         */
        public String getStateString() {
            return messages.isEmpty() ? "EMPTY" : "ACTIVE";
        }

        public int getNumberOfDeliverableMessages() {
            return messages.size();
        }

        /**
         * Reports the same count as deliverable messages, since nothing here tracks messages as
         * delivered but not yet deleted.
         */
        public int getNumberOfUndeletedMessages() {
            return messages.size();
        }
    }

    /**
     * Every attribute is constant, so topic samples never change between polls.
     */
    public static class TopicStats implements TopicStatsMBean {
        public int getNumberOfActiveConsumers() {
            return 0;
        }

        public int getNumberOfActiveProducers() {
            return 0;
        }

        public String getStateString() {
            return "ACTIVE";
        }

        public int getNumberOfPassiveDurableConsumers() {
            return 0;
        }
    }

    /**
     * The first argument is required; depth defaults to 3 messages per queue and samples to 2.
     */
    public static void main(String[] args) throws Exception {
        String[] queues = args[0].split(",");
        String[] topics = args.length > 1 ? args[1].split(",") : new String[0];
        int depth = args.length > 2 ? Integer.parseInt(args[2]) : 3;
        int samples = args.length > 3 ? Integer.parseInt(args[3]) : 2;

        BlockingQueue<QueueStats> all = new LinkedBlockingQueue<>();
        // Fills all with one QueueStats per queue, which the consumer thread later drains.
        int port = startServer(queues, topics, depth, all);

        ProbeConfigFactoryPlugin probe = ServiceRegistry.getService(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID, "probe.jms.fiorano.factory");
        Config config = probe.getFactory().createConfigFromSource();
        // The server child carries the host, the registry port answered by startServer and the
        // user and password the authenticator accepts.
        Config serverConfig = config.createNew("server");
        serverConfig.set("name", "127.0.0.1");
        serverConfig.set("port", port);
        serverConfig.set("user", "admin");
        serverConfig.set("password", "passwd");
        config.addChild(serverConfig);
        config.addChild(names(config, "queues", queues));
        config.addChild(names(config, "topics", topics));

        AbstractDatasource datasource = null;
        // Each registered factory is instantiated from its class attribute, and the data source is
        // taken from the one whose name matches.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghviewer.datasourceFactories")) {
            IDatasourceFactory factory = (IDatasourceFactory) e.createExecutableExtension("class");
            if (FioranoDatasourceFactory.DATASOURCE_NAME.equals(factory.getDatasourceName())) {
                datasource = (AbstractDatasource) factory.createDatasource();
            }
        }
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        datasource.addDataListener(data -> received.add(data.getMessage()));
        // The Config is handed over before startup, and the listener is attached first so no
        // published sample is missed.
        datasource.prepareDatasource(config);
        datasource.startupDatasource();
        // With depth 3 a queue holds 3, 2, 1, then 0 messages after 0, 5, 10 and 15 seconds, after
        // which polling an empty queue does nothing.
        Thread consumer = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5000);
                    for (QueueStats q : all) {
                        q.messages.poll();
                    }
                }
            } catch (InterruptedException e) {
                // done
            }
        });
        // A daemon thread, so it never holds the JVM open; the loop has no exit other than
        // interruption.
        consumer.setDaemon(true);
        consumer.start();
        for (int i = 0; i < samples; i++) {
            // Waits up to 15 seconds per sample; a timeout prints "no sample" and the loop still
            // moves on to the next one.
            Message sample = received.poll(15, TimeUnit.SECONDS);
            System.out.println(sample == null ? "no sample" : "sample " + (i + 1));
            if (sample != null) {
                print(sample, "  ");
            }
        }
        datasource.shutdownDatasource();
        // Exits explicitly because the RMI registry and connector server started earlier keep
        // non-daemon threads running.
        System.exit(0);
    }

    /**
     * Starts the server's JMX side on 127.0.0.1: an RMI registry on a free port and a connector
     * server bound there as "fmq" for the user admin/passwd, with the MBeans of the queues (each
     * holding depth messages, added to all) and topics. Answers the registry's port.
     */
    public static int startServer(String[] queues, String[] topics, int depth, Collection<QueueStats> all) throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port;
        // A free port is found by binding port 0 and closing the socket; the registry is then
        // created on that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        LocateRegistry.createRegistry(port);
        // A separate MBean server rather than the platform one, so the connector exposes only
        // these queue and topic MBeans plus the server's own delegate.
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        for (String q : queues) {
            QueueStats stats = new QueueStats();
            for (int i = 0; i < depth; i++) {
                stats.messages.add(q + " message " + i);
            }
            all.add(stats);
            // The queue name is quoted in the ObjectName value, so names containing characters
            // such as commas or equals signs still form a valid name.
            server.registerMBean(stats, new ObjectName("Fiorano.mq.ptp.Queues:ServiceType=Queue,Name=\"" + q + "\""));
        }
        for (String t : topics) {
            server.registerMBean(new TopicStats(), new ObjectName("Fiorano.mq.pubsub.Topics:ServiceType=Topic,Name=\"" + t + "\""));
        }
        // Expects the client credentials as a String array of user and password; any other pair is
        // refused with a SecurityException. Accepted users get a read-only Subject holding one
        // JMXPrincipal.
        JMXAuthenticator users = credentials -> {
            String[] pair = (String[]) credentials;
            if (!"admin".equals(pair[0]) || !"passwd".equals(pair[1])) {
                throw new SecurityException("unknown user " + pair[0]);
            }
            return new Subject(true, Collections.singleton(new JMXPrincipal(pair[0])), Collections.emptySet(), Collections.emptySet());
        };
        // The jndi/rmi path makes the connector bind its stub as "fmq" in the registry on that
        // port, where the data source looks it up.
        JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi://127.0.0.1/jndi/rmi://127.0.0.1:" + port + "/fmq"),
                Collections.singletonMap(JMXConnectorServer.AUTHENTICATOR, users), server);
        jmx.start();
        System.out.println("JMX server: " + jmx.getAddress());
        return port;

    }

    /**
     * Child entries are named after the list name minus its last letter, so "queues" gives "queue"
     * children; an empty array gives an empty list.
     */
    private static Config names(Config parent, String name, String[] names) {
        Config list = parent.createNew(name);
        for (String n : names) {
            Config child = list.createNew(name.substring(0, name.length() - 1));
            child.set("name", n);
            list.addChild(child);
        }
        return list;
    }

    /**
     * Nested messages print their field name, then their own fields two spaces deeper.
     */
    private static void print(Message message, String indent) {
        for (MessageField f : message) {
            if (f.getValue() instanceof Message) {
                System.out.println(indent + f.getName());
                print((Message) f.getValue(), indent + "  ");
            } else {
                System.out.println(indent + f.getName() + " = " + f.getValue());
            }
        }
    }
}
