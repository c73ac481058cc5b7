/*
 * Stand-in for the transaction gateway client's connection to a gateway (tcp://host, or
 * ssl://host with a key ring), which flows ECI requests. No gateway or CICS server is here: a
 * request goes where the routing proxy would send it, by the routing rules the host gave it
 * (com.zaldarex.vie.comms.proxy.util.RoutingRules: server and program name), i.e. to the
 * project's own stub server. It is POSTed there over loopback as a recorded CTG request event
 * (protobuf Proxy.RecordedEvent, header X-GH-ActivityID: the rule's id) and the answer is read
 * back into the request: a response event (return code, abend code, LUW token, commarea or
 * channel), or "X-GH-PassThrough: Error" with the return and abend codes to simulate. A request
 * that no rule routes, or that the stub passes through, would reach the gateway: with none here
 * it ends with ECI_ERR_NO_CICS. listSystems lists the servers that the rules route.
 */
package com.ibm.ctg.client;

import com.google.protobuf.ByteString;
import com.ibm.ctg.client.exceptions.ChannelException;
import com.ibm.ctg.client.exceptions.ContainerException;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.RoutingRules;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JavaGateway {

    private String url = "";
    private int port;
    private Properties protocolProperties = new Properties();
    private String requestExits;
    private boolean open;

    public void setURL(String url) {
        this.url = url;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocolProperties(Properties properties) {
        protocolProperties = properties;
    }

    public void setRequestExits(String classNames) {
        requestExits = classNames;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * In this stub, open only checks the URL scheme, the key ring property and that the exit class
     * loads, and it connects to nothing; the port from setPort is never read. The real client
     * opens a connection to the gateway here, so an unreachable gateway makes it fail, which never
     * happens in this stub.
     */
    public void open() throws IOException {
        if (!url.startsWith("tcp://") && !url.startsWith("ssl://")) {
            throw new IOException("Unsupported gateway URL " + url);
        }
        if (url.startsWith("ssl://") && protocolProperties.getProperty("SslKeyRingClass", "").isEmpty()) {
            throw new IOException("An SSL gateway connection needs a key ring");
        }
        if (requestExits != null) {
            try {
                Class.forName(requestExits);
            } catch (ClassNotFoundException e) {
                throw new IOException("Request exit " + requestExits + " not found", e);
            }
        }
        open = true;
    }

    public void close() throws IOException {
        // Closing only clears the flag that flow checks, because this stub has no connection to
        // release.
        open = false;
    }

    /** Flows the request and runs its callback; answers the gateway return code (0: it flowed). */
    public int flow(GatewayRequest request) throws IOException {
        if (!open) {
            throw new IOException("The gateway connection is not open");
        }
        ECIRequest eci = (ECIRequest) request;
        eci.rcString = "";
        if (eci.Call_Type == ECIRequest.ECI_GET_SYSTEMS) {
            eci.SystemList.clear();
            List<String> servers = RoutingRules.values(Proxy.Condition.Type.SERVER_NAME);
            eci.numServersReturned = Math.min(eci.maxSystems, servers.size());
            for (int i = 0; i < eci.numServersReturned; i++) {
                eci.SystemList.add(servers.get(i));
                eci.SystemList.add("routed to a stub");
            }
        } else if (!eci.hasChannel() && (eci.Commarea_Length > ECIRequest.MAX_COMMAREA || eci.Commarea_Length < 0)) {
            eci.cicsRc = ECIReturnCodes.ECI_ERR_INVALID_DATA_LENGTH;
        } else {
            call(eci);
        }
        eci.setEndTime(System.currentTimeMillis());
        // This stub runs the callback on the caller's thread before flow returns, whatever the
        // call type. With the real client, an ECI_ASYNC flow returns before the reply, and the
        // callback runs only when the reply arrives.
        Callbackable callback = eci.getCallback();
        if (callback != null) {
            callback.setResults(eci);
            callback.run();
        }
        return 0;
    }

    private void call(ECIRequest eci) throws IOException {
        Map<Proxy.Condition.Type, String> properties = new EnumMap<>(Proxy.Condition.Type.class);
        properties.put(Proxy.Condition.Type.SERVER_NAME, String.valueOf(eci.Server));
        properties.put(Proxy.Condition.Type.PROGRAM_NAME, String.valueOf(eci.Program));
        Proxy.Activity activity = RoutingRules.match(properties);
        if (activity == null || activity.getRoutingActivity().getDestinationsCount() == 0) {
            eci.cicsRc = ECIReturnCodes.ECI_ERR_NO_CICS;
            return;
        }
        Proxy.Address to = activity.getRoutingActivity().getDestinations(0);
        HttpURLConnection c = (HttpURLConnection) new URL("http", to.getHost(), to.getPort(), "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-GH-ActivityID", activity.getRoutingActivity().getId());
        c.setRequestProperty("Content-Type", "application/x-gh-ctg");
        try (OutputStream out = c.getOutputStream()) {
            Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.CTG).setTimestamp(System.currentTimeMillis())
                    .setCtgRecordedEvent(requestEvent(eci)).build().writeTo(out);
        }
        byte[] body;
        try (InputStream in = c.getInputStream()) {
            body = in.readAllBytes();
        }
        String passThrough = c.getHeaderField("X-GH-PassThrough");
        if ("PassThrough".equals(passThrough)) {
            eci.cicsRc = ECIReturnCodes.ECI_ERR_NO_CICS;
        } else if (body.length == 0) {
            eci.cicsRc = ECIReturnCodes.ECI_ERR_NO_REPLY;
        } else {
            Proxy.CTGRecordedEvent reply = Proxy.RecordedEvent.parseFrom(body).getCtgRecordedEvent();
            eci.cicsRc = reply.getCicsReturnCode();
            if (reply.hasCicsAbendCode()) {
                eci.Abend_Code = reply.getCicsAbendCode();
            }
            if (!"Error".equals(passThrough)) {
                readReply(eci, reply);
            }
        }
    }

    private static Proxy.CTGRecordedEvent requestEvent(ECIRequest eci) {
        Proxy.CTGRecordedEvent.Builder b = Proxy.CTGRecordedEvent.newBuilder().setType(Proxy.CTGRecordedEvent.Type.REQUEST)
                .setRequestSent(System.currentTimeMillis()).setLuwToken(eci.Luw_Token);
        if (eci.Program != null) {
            b.setProgram(eci.Program);
        }
        if (eci.Server != null) {
            b.setServer(eci.Server);
        }
        if (eci.Userid != null && !eci.Userid.isEmpty()) {
            b.setUserid(eci.Userid);
        }
        if (eci.Transid != null && !eci.Transid.isEmpty()) {
            if (eci.Call_Type == ECIRequest.ECI_SYNC_TPN) {
                b.setTpnName(eci.Transid);
            } else {
                b.setTranName(eci.Transid);
            }
        }
        if (eci.hasChannel()) {
            Proxy.CTGRecordedEvent.Channel.Builder ch = Proxy.CTGRecordedEvent.Channel.newBuilder()
                    .setName(eci.getChannel().getName()).setCcsid(eci.getChannel().getCCSID())
                    .setCodePage(eci.getChannel().getCodePage());
            for (Container c : eci.getChannel().getContainers()) {
                Proxy.CTGRecordedEvent.Container.Builder cb = Proxy.CTGRecordedEvent.Container.newBuilder().setName(c.getName());
                try {
                    if (c.getType() == Container.ContainerType.BIT) {
                        cb.setType(1).setBitData(ByteString.copyFrom(c.getBITData()));
                        if (c.getCCSID() != 0) {
                            cb.setCcsid(c.getCCSID());
                        }
                    } else {
                        cb.setType(2).setCharData(c.getCHARData());
                    }
                } catch (ContainerException e) {
                    throw new IllegalStateException(e);
                }
                ch.addContainers(cb);
            }
            b.setChannel(ch);
        } else {
            byte[] ca = eci.Commarea == null ? new byte[0] : eci.Commarea;
            int sent = Math.min(eci.getCommareaOutboundLength(), ca.length);
            while (sent > 0 && ca[sent - 1] == 0) {
                sent--;
            }
            b.setPayloadLength(eci.Commarea_Length);
            if (sent > 0) {
                b.setPayload(ByteString.copyFrom(ca, 0, sent));
            }
        }
        return b.build();
    }

    private static void readReply(ECIRequest eci, Proxy.CTGRecordedEvent reply) throws IOException {
        if (reply.hasLuwToken()) {
            eci.Luw_Token = reply.getLuwToken();
        }
        if (reply.hasChannel()) {
            try {
                Channel ch = new Channel(reply.getChannel().getName());
                for (Proxy.CTGRecordedEvent.Container c : reply.getChannel().getContainersList()) {
                    if (c.getType() == 2) {
                        ch.createContainer(c.getName(), c.getCharData());
                    } else {
                        ch.createContainer(c.getName(), c.getBitData().toByteArray(), c.getCcsid());
                    }
                }
                eci.setChannel(ch);
            } catch (ChannelException | ContainerException e) {
                throw new IOException("Invalid channel in the reply", e);
            }
        } else if (eci.Commarea != null) {
            // the reply fills the commarea up to its size; the inbound length is what came back
            byte[] data = reply.getPayload().toByteArray();
            java.util.Arrays.fill(eci.Commarea, (byte) 0);
            System.arraycopy(data, 0, eci.Commarea, 0, Math.min(data.length, eci.Commarea.length));
            eci.setCommareaInboundLength(Math.min(Math.max(reply.getPayloadLength(), data.length), eci.Commarea.length));
        }
    }
}
