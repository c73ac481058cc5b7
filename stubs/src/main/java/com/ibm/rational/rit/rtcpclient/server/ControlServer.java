/*
 * Stand-in for the control server that agents register with (the vendor's server, which commands
 * other machines, can't be had). It runs on 127.0.0.1 and holds only what the run gives it:
 * registrations get an id (the one the agent already has, else agent-<n>), statuses and logged
 * errors are kept, commands queued for an agent are handed out one Instruction a poll (204 when
 * none), and files put under a path are served by GET (e.g. project archives).
 */
package com.ibm.rational.rit.rtcpclient.server;

import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Instruction;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.ecore.EObject;

public class ControlServer {

    private final HttpServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, AgentStatus> statuses = new ConcurrentHashMap<>();
    private final Map<String, Queue<Instruction>> commands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<EObject> logged = new CopyOnWriteArrayList<>();
    private final List<String> systemLog = new CopyOnWriteArrayList<>();

    public ControlServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL agents are given, ending with a slash. */
    public String getBaseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void putFile(String path, byte[] data) {
        files.put(path.startsWith("/") ? path : "/" + path, data);
    }

    public void queue(String agentId, Instruction instruction) {
        commands.computeIfAbsent(agentId, k -> new ConcurrentLinkedQueue<>()).add(instruction);
    }

    /** The last status (or registration) of each agent id. */
    public Map<String, AgentStatus> getStatuses() {
        return statuses;
    }

    /** What agents logged to rest/agent/log (AgentErrors), in order. */
    public List<EObject> getLogged() {
        return logged;
    }

    public List<String> getSystemLog() {
        return systemLog;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/rest/agent/register")) {
                AgentStatus status = (AgentStatus) EMFUtils.getFromXML(body);
                if (status.getId() == null) {
                    status.setId("agent-" + nextId.getAndIncrement());
                }
                statuses.put(status.getId(), status);
                reply(ex, 200, EMFUtils.toXML(status).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/rest/agent/status/")) {
                statuses.put(path.substring("/rest/agent/status/".length()), (AgentStatus) EMFUtils.getFromXML(body));
                reply(ex, 200, new byte[0]);
            } else if (path.startsWith("/rest/agent/commands/")) {
                Queue<Instruction> q = commands.get(path.substring("/rest/agent/commands/".length()));
                Instruction next = q == null ? null : q.poll();
                if (next == null) {
                    reply(ex, 204, null);
                } else {
                    reply(ex, 200, EMFUtils.toXML(next).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/rest/agent/log")) {
                logged.add(EMFUtils.getFromXML(body));
                reply(ex, 200, new byte[0]);
            } else if (path.equals("/rest/system/log")) {
                systemLog.add(body);
                reply(ex, 200, new byte[0]);
            } else if (files.containsKey(path) && "GET".equals(ex.getRequestMethod())) {
                reply(ex, 200, files.get(path));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data == null ? -1 : data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
