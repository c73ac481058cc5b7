/*
 * Stand-in for the product's shim over the vendor adapter's TCP/IP managed connection: one socket
 * to the server. An interaction writes a Type-1 request (LLLL; IRM with the OTMA flag; OTMA message
 * control, state, security and user data headers; the record's LLZZ segments) in cp037 and, unless
 * the verb is send-only, reads the LLLL-framed reply, which getOutputData gives back.
 */
package com.ibm.connector2.ims.ico;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;
import javax.resource.cci.Record;
import javax.resource.cci.Streamable;
import javax.resource.spi.EISSystemException;

public class IMSTCPIPManagedConnectionWrapper {

    private static final String CP = "cp037";

    private final IMSManagedConnectionFactoryWrapper factory;
    private final IMSConnectionSpec spec;
    private Socket socket;
    private byte[] outputData;

    IMSTCPIPManagedConnectionWrapper(IMSManagedConnectionFactoryWrapper factory, IMSConnectionSpec spec) {
        this.factory = factory;
        this.spec = spec;
    }

    public synchronized void connect() throws ResourceException {
        if (socket == null || socket.isClosed()) {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(factory.hostName, factory.portNumber), 60000);
            } catch (IOException e) {
                socket = null;
                throw new EISSystemException("ICO0001E: cannot connect to " + factory.hostName + ":" + factory.portNumber, e);
            }
        }
    }

    public synchronized void disconnect() throws ResourceException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new ResourceException(e);
        } finally {
            socket = null;
        }
    }

    public synchronized byte[] getOutputData() {
        return outputData;
    }

    private static byte[] text(String s, int length) throws IOException {
        return String.format("%-" + length + "s", s == null ? "" : s).substring(0, length).getBytes(CP);
    }

    synchronized void execute(IMSInteractionSpec is, Record input) throws ResourceException {
        connect();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (input instanceof Streamable) {
                ((Streamable) input).write(data);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeInt(0);
            d.writeShort(28);
            d.writeShort(0);
            d.write(text("*SAMPL1*", 8));
            d.writeInt(0);
            d.write(new byte[] {(byte) 0x80, 0, 0x10, 0});
            d.write(text(spec.clientID, 8));
            int type = is.interactionVerb == 0 ? 0x88 : is.interactionVerb == 4 ? 0x10 : 0x80;
            d.write(new byte[] {1, (byte) type, 0, 0, 0, 0});
            d.write(text(spec.clientID, 8));
            d.write(new byte[] {(byte) 0xA0, (byte) (data.size() > 0 ? 0xF0 : 0xE0)});
            d.write(new byte[16]);
            d.writeShort(72);
            d.write(new byte[] {0, (byte) (is.commitMode == 0 ? 0x40 : 0x20), 0, 0});
            d.write(text("", 8));
            d.write(new byte[48]);
            d.write(text("", 8));
            d.writeShort(0);
            d.writeShort(106);
            d.write(new byte[] {0, 20, 9, 2});
            d.write(text(spec.userName != null ? spec.userName : factory.userName, 8));
            d.write(new byte[] {9, 3});
            d.write(text(spec.groupName != null ? spec.groupName : factory.groupName, 8));
            d.write(new byte[82]);
            d.writeShort(256);
            d.writeShort(0);
            d.write(text(factory.dataStoreName, 8));
            d.write(text(spec.clientID, 8));
            d.write(new byte[236]);
            d.write(data.toByteArray());
            byte[] request = bytes.toByteArray();
            ByteBuffer.wrap(request).putInt(0, request.length);
            socket.setSoTimeout(is.executionTimeout > 0 ? is.executionTimeout : 0);
            socket.getOutputStream().write(request);
            socket.getOutputStream().flush();
            if (is.interactionVerb == 0) {
                return;
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            byte[] reply = new byte[length];
            ByteBuffer.wrap(reply).putInt(length);
            in.readFully(reply, 4, length - 4);
            outputData = reply;
        } catch (IOException e) {
            disconnect();
            throw new EISSystemException("ICO0005E: " + e.getMessage(), e);
        }
    }
}
