/*
 * Stand-in for the host's byte-array encoding: the character encoding of a byte field, from the
 * message it is in.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;

public interface ByteArrayEncoding {

    String getEncodingForField(MessageFieldNode fieldNode, MessageFieldNode schemaParent);

    String getEncodingForContents(byte[] byteArray, MessageFieldNode enclosingNode);
}
