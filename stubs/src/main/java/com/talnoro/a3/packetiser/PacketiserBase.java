/*
 * Stand-in for the older generation of the host's packetiser API, where a packetiser was a base
 * class holding the unread bytes (m_rawData) and firing complete messages to its listeners; 015's
 * packetiser is written against it. It serves the current Packetiser interface (011): every
 * processBytes form comes to processBytes(bytes, endOfStream); outgoing messages go out as they
 * are (they carry their own length).
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PacketiserBase implements Packetiser {

    protected final ByteBuffer m_rawData = new ByteBuffer();
    private final List<PacketiserListener> listeners = new CopyOnWriteArrayList<>();
    private boolean writeEnabled = true;

    @Override
    public abstract void processBytes(byte[] bytes, boolean flush) throws PacketiserProcessingException;

    protected abstract void restoreSettingsState(Config saved);

    protected abstract void saveSettingsState(Config settings);

    /** The length of the packet at the start of bytes. */
    public abstract int getNextPacketLength(byte[] bytes);

    protected void fireOnCompleteMessage(byte[] message, boolean readBoundaryBroken) {
        for (PacketiserListener listener : listeners) {
            listener.onCompleteMessage(message, readBoundaryBroken);
        }
    }

    @Override
    public void processBytes(byte[] data) throws PacketiserProcessingException {
        processBytes(data, false);
    }

    @Override
    public void processBytes(byte[] data, int length) throws PacketiserProcessingException {
        processBytes(Arrays.copyOf(data, length), false);
    }

    @Override
    public void processBytes(byte[] data, int length, boolean endOfStream) throws PacketiserProcessingException {
        processBytes(Arrays.copyOf(data, length), endOfStream);
    }

    @Override
    public void processBytes(byte[] data, int offset, int length, boolean endOfStream) throws PacketiserProcessingException {
        processBytes(Arrays.copyOfRange(data, offset, offset + length), endOfStream);
    }

    @Override
    public byte[] prepareMessage(byte[] message, boolean lastMessage) {
        return message;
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
    }

    @Override
    public void saveState(Config config) {
        saveSettingsState(config);
    }

    @Override
    public void addPacketiserListener(PacketiserListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePacketiserListener(PacketiserListener listener) {
        listeners.remove(listener);
    }
}
