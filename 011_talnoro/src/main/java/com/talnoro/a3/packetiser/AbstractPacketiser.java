/*
 * The shared part of the packetisers: the bytes held between reads, the listeners, the write and
 * end-of-stream switches, and the saved settings. A subclass finds the next message in the bytes
 * held (scan) and frames outgoing bytes (frame).
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPacketiser implements Packetiser {

    public static final String WRITE_ENABLED_KEY = "writeEnabled";

    private final String type;
    private final List<PacketiserListener> listeners = new CopyOnWriteArrayList<>();
    private byte[] held = new byte[0];
    private boolean writeEnabled;
    protected boolean readUntilEndOfStream;

    protected AbstractPacketiser(String type, Config config, boolean writeByDefault) {
        this.type = type;
        this.writeEnabled = config == null ? writeByDefault : config.getBoolean(WRITE_ENABLED_KEY, writeByDefault);
    }

    /**
     * Looks for one message at the start of data[0..length); hands it on with complete() or
     * reports bytes it cannot read with invalid(), and returns the bytes used up (0: more needed).
     */
    protected abstract int scan(byte[] data, int length, boolean endOfStream);

    protected abstract byte[] frame(byte[] message) throws PacketiserProcessingException;

    /** The settings that saveState writes besides the type and the write switch. */
    protected abstract void saveSettings(Config config);

    /** Bytes left at the end of the stream: by default a message cut short. */
    protected void endOfStream(byte[] rest) {
        complete(rest, true);
    }

    @Override
    public String getPacketiserType() {
        return type;
    }

    @Override
    public void processBytes(byte[] data) throws PacketiserProcessingException {
        processBytes(data, 0, data.length, false);
    }

    @Override
    public void processBytes(byte[] data, int length) throws PacketiserProcessingException {
        processBytes(data, 0, length, false);
    }

    @Override
    public void processBytes(byte[] data, boolean endOfStream) throws PacketiserProcessingException {
        processBytes(data, 0, data.length, endOfStream);
    }

    @Override
    public void processBytes(byte[] data, int length, boolean endOfStream) throws PacketiserProcessingException {
        processBytes(data, 0, length, endOfStream);
    }

    @Override
    public synchronized void processBytes(byte[] data, int offset, int length, boolean endOfStream)
            throws PacketiserProcessingException {
        byte[] all = Arrays.copyOf(held, held.length + length);
        System.arraycopy(data, offset, all, held.length, length);
        int start = 0;
        int used;
        while (start < all.length
                && (used = scan(Arrays.copyOfRange(all, start, all.length), all.length - start, endOfStream)) > 0) {
            start += used;
        }
        held = Arrays.copyOfRange(all, start, all.length);
        if (endOfStream && held.length > 0) {
            byte[] rest = held;
            held = new byte[0];
            endOfStream(rest);
        }
    }

    @Override
    public byte[] prepareMessage(byte[] message, boolean lastMessage) throws PacketiserProcessingException {
        return frame(message);
    }

    @Override
    public boolean isWriteEnabled() {
        return writeEnabled;
    }

    @Override
    public void setWriteEnabled(boolean enabled) {
        writeEnabled = enabled;
    }

    @Override
    public void setReadUntilEndOfStream(boolean readUntilEndOfStream) {
        this.readUntilEndOfStream = readUntilEndOfStream;
    }

    @Override
    public void saveState(Config config) {
        config.set(PacketiserFactory.TYPE_KEY, type);
        config.set(WRITE_ENABLED_KEY, writeEnabled);
        saveSettings(config);
    }

    @Override
    public void addPacketiserListener(PacketiserListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePacketiserListener(PacketiserListener listener) {
        listeners.remove(listener);
    }

    protected void complete(byte[] message, boolean readBoundaryBroken) {
        for (PacketiserListener listener : listeners) {
            listener.onCompleteMessage(message, readBoundaryBroken);
        }
    }

    protected void invalid(String error, byte[] contents) {
        for (PacketiserListener listener : listeners) {
            listener.onInvalidData(error, contents);
        }
    }

    /** Index of token in data[from..length), or -1. */
    protected static int indexOf(byte[] data, int from, int length, byte[] token) {
        for (int i = from; i + token.length <= length; i++) {
            if (Arrays.equals(data, i, i + token.length, token, 0, token.length)) {
                return i;
            }
        }
        return -1;
    }

    /** The bytes of a setting written with escapes: \r \n \t \\ and \xHH. */
    public static byte[] unescape(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char e = text.charAt(++i);
                if (e == 'x' && i + 2 < text.length()) {
                    out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                }
                c = e == 'r' ? '\r' : e == 'n' ? '\n' : e == 't' ? '\t' : e;
            }
            out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
