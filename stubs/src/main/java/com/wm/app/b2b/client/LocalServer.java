// Stands in for the integration server itself (not served): a server in this JVM, found by the
// "host:port" a Context connects to, holding services registered by name. Besides the services a run
// registers it holds the companion package the project's files call:
//   ZaldaRex.util:getGHStatus     version, capabilities (SaPT: pass-through), isClustered, handlers
//   ZaldaRex.util:executeService  invokes interfaceName:serviceName on the binary-coded sourceMsg
//   ZaldaRex.record:start/stopRecording  (recordingActivity: protobuf RecordingActivity; id)
//   ZaldaRex.route:start/stopRouting     (routingActivity: protobuf RoutingActivity; id)
//   wm.server.query:getStats, getServiceStats  what this server counted: requests, errors, average
//     time, connections, running invocations, memory, uptime; invocations per service
// Its namespace (schema, sync and reports): packages holding nodes (services, documents,
// adapter connections) as the server describes them, added with addNode, and read through
//   wm.server.ns:getNode, getNodeList (a package's nodes and sub-interfaces in an interface),
//   wm.server.packages:packageList, wm.server.packages.adminui:packageInfo,
//   wm.server.dispatcher.adminui:isBrokerConfigured (no broker here),
//   ZaldaRex.util:getSchema     (packages, depth, startPos, maxServices) the services of the packages
//     and those they invoke (to depth; -1 all) with their nodes, the documents of the packages and the
//     documents referred to
//   ZaldaRex.util:getSyncData   (packages, depth) the same services as sync elements with their
//     references (services invoked, adapter connections)
//   ZaldaRex.util:getStats      (packages) the log of finished invocations of the packages' services and
//     of the calls made during them, in order of start: n name, s/e start/end millis, x error
// A recorded service's input/output (or the exception it threw: Exception, Message) is POSTed as a
// WMISRecordedEvent to http://host:port/record?id; a routed service's input is POSTed binary-coded to
// /stub?id and the reply (200) is its output, a 202 reply an exception (Exception: its class, Message),
// a 203 reply no output.
package com.wm.app.b2b.client;

import com.google.protobuf.ByteString;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {
    /** A service: takes its input pipeline, gives its output pipeline. */
    public interface Service {
        IData invoke(IData input) throws ServiceException;
    }

    private static final Map<String, LocalServer> SERVERS = new ConcurrentHashMap<String, LocalServer>();

    private final String m_address;
    private final Map<String, Service> m_services = new ConcurrentHashMap<String, Service>();
    private final Map<String, String> m_users = new ConcurrentHashMap<String, String>();
    private final Map<String, Proxy.RecordingActivity> m_recordings = new ConcurrentHashMap<String, Proxy.RecordingActivity>();
    private final Map<String, Proxy.RoutingActivity> m_routes = new ConcurrentHashMap<String, Proxy.RoutingActivity>();
    private final Map<String, Integer> m_invoked = new ConcurrentHashMap<String, Integer>();
    private final long m_started = System.currentTimeMillis();
    private int m_requests;
    private int m_errors;
    private long m_totalMillis;
    private int m_running;
    private int m_runningMax;
    private int m_connections;

    private LocalServer(String address) {
        m_address = address;
        register("ZaldaRex.util:getGHStatus", this::X_status);
        register("ZaldaRex.util:executeService", this::X_execute);
        register("ZaldaRex.record:startRecording", in -> {
            Proxy.RecordingActivity a = X_parse(in, "recordingActivity", Proxy.RecordingActivity.parser());
            m_recordings.put(a.getId(), a);
            return IDataFactory.create();
        });
        register("ZaldaRex.record:stopRecording", in -> X_remove(m_recordings, in));
        register("ZaldaRex.route:startRouting", in -> {
            Proxy.RoutingActivity a = X_parse(in, "routingActivity", Proxy.RoutingActivity.parser());
            m_routes.put(a.getId(), a);
            return IDataFactory.create();
        });
        register("ZaldaRex.route:stopRouting", in -> X_remove(m_routes, in));
        X_registerNamespace();
        register("wm.server.query:getStats", in -> X_stats());
        register("wm.server.query:getServiceStats", in -> {
            java.util.List<IData> rows = new java.util.ArrayList<IData>();
            for (Map.Entry<String, Integer> e : m_invoked.entrySet()) {
                IData row = IDataFactory.create();
                IDataUtil.put(row.getCursor(), "name", e.getKey());
                IDataUtil.putInt(row.getCursor(), "sAccessTotal", e.getValue());
                // isCached and isPrefetched are always "N", whatever the service, so these rows
                // never show a service as cached or prefetched.
                IDataUtil.put(row.getCursor(), "isCached", "N");
                IDataUtil.put(row.getCursor(), "isPrefetched", "N");
                rows.add(row);
            }
            IData out = IDataFactory.create();
            IDataUtil.put(out.getCursor(), "SvcStats", rows.toArray(new IData[0]));
            return out;
        });
    }

    /** The server at "host:port", made on first use, with one user. */
    public static LocalServer start(String address, String user, String password) {
        LocalServer server = SERVERS.computeIfAbsent(address, LocalServer::new);
        server.m_users.put(user, password);
        return server;
    }

    static LocalServer find(String address) {
        return address == null ? null : SERVERS.get(address);
    }

    public void register(String fullName, Service service) {
        m_services.put(fullName, service);
    }

    void authenticate(String user, String password) throws ServiceException {
        // Passwords are compared with those given to start. Each successful check raises the
        // connection count, and nothing here ever lowers it, so conn only grows.
        if (user == null || password == null || !password.equals(m_users.get(user))) {
            throw new ServiceException("Invalid credentials for " + user, "AccessDenied");
        }
        synchronized (this) {
            m_connections++;
        }
    }

    public IData invoke(String fullName, IData input) throws ServiceException {
        long start = System.currentTimeMillis();
        synchronized (this) {
            m_runningMax = Math.max(m_runningMax, ++m_running);
        }
        m_invoked.merge(fullName, 1, Integer::sum);
        boolean failed = true;
        String error = null;
        IData logged = X_logStart(fullName, start);
        try {
            IData output = X_invoke(fullName, input);
            failed = false;
            return output;
        } catch (ServiceException | RuntimeException e) {
            error = e.getMessage();
            throw e;
        } finally {
            X_logEnd(logged, error);
            synchronized (this) {
                m_running--;
                m_requests++;
                m_errors += failed ? 1 : 0;
                m_totalMillis += System.currentTimeMillis() - start;
            }
        }
    }

    private synchronized IData X_stats() {
        Runtime rt = Runtime.getRuntime();
        long up = (System.currentTimeMillis() - m_started) / 1000;
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        IDataUtil.putInt(c, "sysT", Thread.activeCount());
        // Unlike svrTMax, which keeps the peak of running invocations, sysTMax and connMax carry
        // no peak of their own. They are the current thread and connection counts repeated.
        IDataUtil.putInt(c, "sysTMax", Thread.activeCount());
        IDataUtil.putInt(c, "svrT", m_running);
        IDataUtil.putInt(c, "svrTMax", m_runningMax);
        IDataUtil.putInt(c, "conn", m_connections);
        IDataUtil.putInt(c, "connMax", m_connections);
        IDataUtil.putInt(c, "reqTotal", m_requests);
        IDataUtil.putInt(c, "reqAvg", m_requests == 0 ? 0 : (int) (m_totalMillis / m_requests));
        IDataUtil.putInt(c, "errSvc", m_errors);
        IDataUtil.putInt(c, "totalMem", (int) (rt.totalMemory() / 1024));
        IDataUtil.putInt(c, "freeMem", (int) (rt.freeMemory() / 1024));
        IDataUtil.putInt(c, "usedMem", (int) ((rt.totalMemory() - rt.freeMemory()) / 1024));
        IDataUtil.put(c, "uptime", (up / 3600) + "h:" + (up / 60 % 60) + "m:" + (up % 60) + "s");
        return out;
    }

    private IData X_invoke(String fullName, IData input) throws ServiceException {
        Service service = m_services.get(fullName);
        if (service == null) {
            throw new ServiceException("[ISC.0049.9004] Service not found: " + fullName, "UnknownService");
        }
        if (input == null) {
            input = IDataFactory.create();
        }
        for (Proxy.RoutingActivity route : m_routes.values()) {
            if (route.getService().equals(fullName)) {
                return X_route(route, input);
            }
        }
        X_record(fullName, input, true, false);
        IData output;
        try {
            output = service.invoke(input);
        } catch (ServiceException e) {
            IData thrown = IDataFactory.create();
            IDataCursor c = thrown.getCursor();
            IDataUtil.put(c, "Exception", e.getErrorType() == null ? ServiceException.class.getName() : e.getErrorType());
            IDataUtil.put(c, "Message", e.getMessage());
            X_record(fullName, thrown, false, true);
            throw e;
        }
        X_record(fullName, output, false, false);
        return output;
    }

    private IData X_status(IData in) {
        IData out = IDataFactory.create();
        IDataCursor c = out.getCursor();
        // The version, capabilities and clustering flag are fixed values, whatever this server
        // holds. Only handlers follows the recording and routing activities that have been
        // started.
        IDataUtil.put(c, "version", "stand-in");
        IDataUtil.put(c, "capabilities", new String[] {"SaPT"});
        IDataUtil.put(c, "isClustered", "false");
        IDataUtil.putInt(c, "handlers", m_recordings.size() + m_routes.size());
        return out;
    }

    private IData X_execute(IData in) {
        IDataCursor c = in.getCursor();
        String name = IDataUtil.getString(c, "interfaceName") + ":" + IDataUtil.getString(c, "serviceName");
        IData out = IDataFactory.create();
        IDataCursor o = out.getCursor();
        try {
            IDataBinCoder coder = new IDataBinCoder();
            byte[] source = (byte[]) IDataUtil.get(c, "sourceMsg");
            IData result = invoke(name, source == null ? null : coder.decodeFromBytes(source));
            IDataUtil.put(o, "status", "true");
            IDataUtil.put(o, "targetMsg", coder.encodeToBytes(result));
        } catch (ServiceException | IOException e) {
            IDataUtil.put(o, "status", "false");
            IDataUtil.put(o, "exceptionMsg", e.getMessage());
        }
        return out;
    }

    private static <T> T X_parse(IData in, String key, com.google.protobuf.Parser<T> parser) throws ServiceException {
        try {
            return parser.parseFrom((byte[]) IDataUtil.get(in.getCursor(), key));
        } catch (Exception e) {
            throw new ServiceException("Invalid " + key + ": " + e.getMessage());
        }
    }

    private static IData X_remove(Map<String, ?> activities, IData in) {
        activities.remove(IDataUtil.getString(in.getCursor(), "id"));
        return IDataFactory.create();
    }

    private void X_record(String fullName, IData pipeline, boolean input, boolean exception) throws ServiceException {
        for (Proxy.RecordingActivity a : m_recordings.values()) {
            Proxy.RecordingActivity.Pipeline p = a.getPipeline();
            if (a.getService().equals(fullName) && (p == Proxy.RecordingActivity.Pipeline.BOTH
                    || (p == Proxy.RecordingActivity.Pipeline.IN) == input)) {
                Proxy.WMISRecordedEvent event = Proxy.WMISRecordedEvent.newBuilder().setService(fullName)
                        .setData(ByteString.copyFrom(X_encode(pipeline))).setIsInput(input).setSourceIS(m_address)
                        .setTimestamp(System.currentTimeMillis()).setIsException(exception).build();
                X_post(a.getAddress(), "/record?" + a.getId(), event.toByteArray());
            }
        }
    }

    private IData X_route(Proxy.RoutingActivity route, IData input) throws ServiceException {
        // Only the first destination is used, so any further destinations of the routing activity
        // are ignored. An activity with no destinations fails here rather than being skipped.
        Proxy.Address to = route.getDestinations(0);
        Reply reply = X_post(to, "/stub?" + route.getId(), X_encode(input));
        if (reply.code == 203 || reply.body.length == 0) {
            return IDataFactory.create();
        }
        try {
            IData output = new IDataBinCoder().decodeFromBytes(reply.body);
            if (reply.code == 202) {
                IDataCursor c = output.getCursor();
                throw new ServiceException(IDataUtil.getString(c, "Message"), IDataUtil.getString(c, "Exception"));
            }
            return output;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static byte[] X_encode(IData data) throws ServiceException {
        try {
            return new IDataBinCoder().encodeToBytes(data);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static final class Reply {
        int code;
        byte[] body;
    }

    private static Reply X_post(Proxy.Address to, String path, byte[] body) throws ServiceException {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http", to.getHost(), to.getPort(), path).openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/IData");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            Reply reply = new Reply();
            reply.code = http.getResponseCode();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                in.transferTo(bytes);
            }
            reply.body = bytes.toByteArray();
            return reply;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    // Members added for 014's schema, sync and reports: the namespace and the log.
    private final Map<String, IData> m_nodes = new java.util.concurrent.ConcurrentSkipListMap<String, IData>();
    private final java.util.List<IData> m_log = new java.util.concurrent.CopyOnWriteArrayList<IData>();

    /** Adds a node to a package: node_nsName, node_type (service, record ...) and its description. */
    public void addNode(String pkg, IData node) {
        IDataUtil.put(node.getCursor(), "node_pkg", pkg);
        m_nodes.put(IDataUtil.getString(node.getCursor(), "node_nsName"), node);
    }

    /** Logs an invocation as it starts (so the log is in order of start); its end is added when it ends. */
    private IData X_logStart(String name, long start) {
        IData entry = X_of("n", name, "s", Long.valueOf(start));
        m_log.add(entry);
        return entry;
    }

    private static void X_logEnd(IData entry, String error) {
        IDataCursor c = entry.getCursor();
        if (error != null) {
            IDataUtil.put(c, "x", error);
        }
        IDataUtil.put(c, "e", Long.valueOf(System.currentTimeMillis()));
    }

    private static long X_time(IData entry, String key) {
        return (Long) IDataUtil.get(entry.getCursor(), key);
    }

    private static String X_str(IData data, String key) {
        return data == null ? null : IDataUtil.getString(data.getCursor(), key);
    }

    private static IData X_of(Object... keyValues) {
        IData out = IDataFactory.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                IDataUtil.put(out.getCursor(), (String) keyValues[i], keyValues[i + 1]);
            }
        }
        return out;
    }

    private java.util.List<IData> X_nodes(String pkg, String type) {
        java.util.List<IData> nodes = new java.util.ArrayList<IData>();
        for (IData node : m_nodes.values()) {
            if ((pkg == null || pkg.equals(X_str(node, "node_pkg"))) && (type == null || type.equals(X_str(node, "node_type")))) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    private void X_registerNamespace() {
        register("wm.server.ns:getNode", in -> {
            IData node = m_nodes.get(X_str(in, "name"));
            return node == null ? IDataFactory.create() : X_of("node", node);
        });
        register("wm.server.ns:getNodeList", in -> {
            String folder = X_str(in, "interface") == null ? "" : X_str(in, "interface");
            Map<String, IData> list = new java.util.TreeMap<String, IData>();
            for (IData n : X_nodes(X_str(in, "package"), null)) {
                String name = X_str(n, "node_nsName");
                String in1 = name.lastIndexOf(':') < 0 ? "" : name.substring(0, name.lastIndexOf(':'));
                if (in1.equals(folder)) {
                    list.put(name, X_of("node_nsName", name, "node_type", X_str(n, "node_type")));
                } else if (folder.isEmpty() || in1.startsWith(folder + ".")) {
                    String sub = (folder.isEmpty() ? "" : folder + ".") + in1.substring(folder.isEmpty() ? 0 : folder.length() + 1).split("\\.")[0];
                    list.put(sub, X_of("node_nsName", sub, "node_type", "interface"));
                }
            }
            return X_of("nodeList", list.values().toArray(new IData[0]));
        });
        register("wm.server.packages:packageList", in -> {
            java.util.Set<String> names = new java.util.TreeSet<String>();
            m_nodes.values().forEach(n -> names.add(X_str(n, "node_pkg")));
            java.util.List<IData> packages = new java.util.ArrayList<IData>();
            // Every package is reported as enabled with no load errors. A package exists here only
            // as the node_pkg of added nodes, so a package with no nodes is never listed.
            names.forEach(n -> packages.add(X_of("name", n, "enabled", "true", "loaderr", "0")));
            return X_of("packages", packages.toArray(new IData[0]));
        });
        register("wm.server.packages.adminui:packageInfo", in -> {
            java.util.List<String> services = new java.util.ArrayList<String>();
            X_nodes(X_str(in, "package"), "service").forEach(n -> services.add(X_str(n, "node_nsName")));
            return X_of("services", services.toArray(new String[0]));
        });
        register("wm.server.dispatcher.adminui:isBrokerConfigured", in -> X_of("BROKERCONFIGURATION", "false"));
        register("ZaldaRex.util:getSchema", in -> {
            java.util.List<IData> services = X_services(in);
            int start = IDataUtil.getInt(in.getCursor(), "startPos", -1);
            int max = IDataUtil.getInt(in.getCursor(), "maxServices", -1);
            if (start >= 0 && max > 0) {
                services = services.subList(Math.min(start, services.size()), Math.min(start + max, services.size()));
            }
            java.util.List<IData> serviceNodes = new java.util.ArrayList<IData>();
            services.forEach(n -> serviceNodes.add(X_of("name", X_str(n, "node_nsName"), "node", n)));
            java.util.List<IData> referenced = new java.util.ArrayList<IData>();
            X_nodes(null, "record").forEach(n -> referenced.add(X_of("name", X_str(n, "node_nsName"), "node", n)));
            java.util.List<IData> records = new java.util.ArrayList<IData>();
            if (start <= 0) {
                for (String pkg : IDataUtil.getStringArray(in.getCursor(), "packages")) {
                    records.addAll(X_nodes(pkg, "record"));
                }
            }
            // The version in the schema result is always "2.0", whatever packages are asked for.
            return X_of("idataResult", X_of("serviceNodes", serviceNodes.toArray(new IData[0]), "referencedNodes",
                    referenced.toArray(new IData[0]), "records", records.toArray(new IData[0]), "version", "2.0"));
        });
        register("ZaldaRex.util:getSyncData", in -> {
            java.util.List<IData> elements = new java.util.ArrayList<IData>();
            for (IData n : X_services(in)) {
                java.util.List<IData> refs = new java.util.ArrayList<IData>();
                X_invoked(n).forEach(svc -> refs.add(X_of("syncElementName", "reference", "type", "service", "service", svc)));
                IData adapter = IDataUtil.getIData(n.getCursor(), "IRTNODE_PROPERTIES");
                if (adapter != null) {
                    refs.add(X_of("syncElementName", "reference", "type", "adapter", "adapterType", X_str(adapter, "adapterType"),
                            "connectionName", X_str(adapter, "connectionName")));
                }
                elements.add(X_of("syncElementName", "service", "node_nsName", X_str(n, "node_nsName"), "node_pkg",
                        X_str(n, "node_pkg"), "svc_type", X_str(n, "svc_type"), "svc_spec", X_str(n, "svc_spec"), "svc_sig",
                        IDataUtil.getIData(n.getCursor(), "svc_sig") == null ? null : "true", "syncElementChildren",
                        refs.toArray(new IData[0])));
            }
            return X_of("idataResult", X_of("syncElementChildren", elements.toArray(new IData[0])));
        });
        register("ZaldaRex.util:getStats", in -> {
            java.util.Set<String> services = new java.util.HashSet<String>();
            for (String pkg : IDataUtil.getStringArray(in.getCursor(), "packages")) {
                X_nodes(pkg, "service").forEach(n -> services.add(X_str(n, "node_nsName")));
            }
            java.util.List<IData> done = new java.util.ArrayList<IData>();
            m_log.forEach(e -> {
                if (IDataUtil.get(e.getCursor(), "e") != null) {
                    done.add(e);
                }
            });
            java.util.List<IData> entries = new java.util.ArrayList<IData>();
            for (IData e : done) {
                boolean during = false;
                for (IData p : done) {
                    during |= services.contains(X_str(p, "n")) && X_time(p, "s") <= X_time(e, "s") && X_time(e, "e") <= X_time(p, "e");
                }
                if (during) {
                    entries.add(e);
                }
            }
            return X_of("stats", X_of("stats", entries.toArray(new IData[0])));
        });
    }

    /** The services of the packages asked, and those they invoke to the depth asked (-1: all). */
    private java.util.List<IData> X_services(IData in) {
        int depth = IDataUtil.getInt(in.getCursor(), "depth", -1);
        java.util.Map<String, IData> found = new java.util.LinkedHashMap<String, IData>();
        java.util.List<IData> level = new java.util.ArrayList<IData>();
        for (String pkg : IDataUtil.getStringArray(in.getCursor(), "packages")) {
            level.addAll(X_nodes(pkg, "service"));
        }
        for (int d = 0; !level.isEmpty(); d++) {
            java.util.List<IData> next = new java.util.ArrayList<IData>();
            for (IData n : level) {
                if (found.putIfAbsent(X_str(n, "node_nsName"), n) == null && (depth < 0 || d < depth)) {
                    X_invoked(n).forEach(svc -> {
                        if (m_nodes.containsKey(svc)) {
                            next.add(m_nodes.get(svc));
                        }
                    });
                }
            }
            level = next;
        }
        return new java.util.ArrayList<IData>(found.values());
    }

    /** The services a flow service's steps invoke (steps: flow/nodes, each INVOKE with service, or with nodes). */
    private static java.util.List<String> X_invoked(IData node) {
        java.util.List<String> services = new java.util.ArrayList<String>();
        X_steps(IDataUtil.get(IDataUtil.getIData(node.getCursor(), "flow") == null ? IDataFactory.create().getCursor()
                : IDataUtil.getIData(node.getCursor(), "flow").getCursor(), "nodes"), services);
        return services;
    }

    private static void X_steps(Object steps, java.util.List<String> services) {
        if (steps instanceof Iterable) {
            for (Object o : (Iterable<?>) steps) {
                IData step = (IData) o;
                String svc = X_str(step, "service");
                if (svc != null && "INVOKE".equals(X_str(step, "type")) && !services.contains(svc)) {
                    services.add(svc);
                }
                X_steps(IDataUtil.get(step.getCursor(), "nodes"), services);
            }
        }
    }
}
