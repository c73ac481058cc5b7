/*
 * Told of each message a packetiser splits from its stream, and of bytes its rule cannot read.
 */
package com.talnoro.a3.packetiser;

public interface PacketiserListener {

    /** readBoundaryBroken: the message was cut by the end of the stream, not by the rule. */
    void onCompleteMessage(byte[] message, boolean readBoundaryBroken);

    void onInvalidData(String error, byte[] bufferContents);
}
