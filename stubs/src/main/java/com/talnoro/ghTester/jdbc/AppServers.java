/*
 * Stand-in for application servers that the host's data-source client administers: servers in this
 * JVM by host and administration port, each with a user (or none) and its data sources.
 */
package com.talnoro.ghTester.jdbc;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServers {

    private static final Map<String, Server> SERVERS = new ConcurrentHashMap<>();

    static final DataSourceFactory FACTORY = new DataSourceFactory() {
        @Override
        public Object connect(String host, int port, Map<String, String> props) throws Exception {
            Server server = SERVERS.get(host + ":" + port);
            if (server == null) {
                throw new ConnectException("Connection refused: " + host + ":" + port);
            }
            if (server.m_user != null && !(server.m_user.equals(props.get("USER"))
                    && server.m_password.equals(props.get("PASSWORD")))) {
                throw new SecurityException("Authentication failed for user " + props.get("USER"));
            }
            return new Session(server);
        }

        @Override
        public void disconnect(Object helper) {
            ((Session) helper).m_open = false;
        }

        @Override
        public Collection<DataSource> getDataSources(Object helper) {
            return new ArrayList<>(Session.server(helper).m_sources);
        }
    };

    private AppServers() {
    }

    /** Starts a server at host:port; user null: no log-in asked. */
    public static Server start(String host, int port, String user, String password) {
        Server server = new Server(user, password);
        SERVERS.put(host + ":" + port, server);
        return server;
    }

    public static void stop(String host, int port) {
        SERVERS.remove(host + ":" + port);
    }

    public static final class Server {
        private final String m_user;
        private final String m_password;
        private final List<DataSource> m_sources = new ArrayList<>();

        private Server(String user, String password) {
            m_user = user;
            m_password = password;
        }

        public DataSource addDataSource(String name, String jndiName) {
            DataSource source = new DataSource(name, jndiName);
            m_sources.add(source);
            return source;
        }
    }

    static final class Session {
        private final Server m_server;
        private volatile boolean m_open = true;

        private Session(Server server) {
            m_server = server;
        }

        static Server server(Object helper) {
            Session session = (Session) helper;
            if (!session.m_open) {
                throw new IllegalStateException("The connection to the application server is closed");
            }
            return session.m_server;
        }
    }
}
