/*
 * Splits a byte stream read from a socket into messages by a rule of its own, keeping any partial
 * message across reads, and frames outgoing bytes by the same rule.
 */
package com.talnoro.a3.packetiser;

import com.talnoro.config.Config;

public interface Packetiser {

    /** The bytes could not be split or framed by the packetiser's rule. */
    class PacketiserProcessingException extends Exception {

        public PacketiserProcessingException(String message) {
            super(message);
        }
    }

    String getPacketiserType();

    void processBytes(byte[] data) throws PacketiserProcessingException;

    void processBytes(byte[] data, int length) throws PacketiserProcessingException;

    void processBytes(byte[] data, boolean endOfStream) throws PacketiserProcessingException;

    void processBytes(byte[] data, int length, boolean endOfStream) throws PacketiserProcessingException;

    /**
     * Adds length bytes from offset to the data held and hands each complete message to the
     * listeners; endOfStream says that no more bytes will follow.
     */
    void processBytes(byte[] data, int offset, int length, boolean endOfStream) throws PacketiserProcessingException;

    /** The message framed for sending; lastMessage says that nothing will follow it. */
    byte[] prepareMessage(byte[] message, boolean lastMessage) throws PacketiserProcessingException;

    /** Whether the sender frames outgoing messages with prepareMessage. */
    boolean isWriteEnabled();

    void setWriteEnabled(boolean enabled);

    /** When set, messages end only at the end of the stream where the rule allows it. */
    void setReadUntilEndOfStream(boolean readUntilEndOfStream);

    /** Writes the type and the settings into config, as the factory reads them back. */
    void saveState(Config config);

    void addPacketiserListener(PacketiserListener listener);

    void removePacketiserListener(PacketiserListener listener);
}
