/*
 * Stand-in for the host's byte-array encoding registration: the encoding used for the byte fields
 * of messages of one schema type.
 */
package com.talnoro.a3.bytes;

public class ByteArrayEncodingPlugin {

    public static final Class<ByteArrayEncodingPlugin> EXTENSION_POINT_ID = ByteArrayEncodingPlugin.class;

    private final String m_schemaType;
    private final ByteArrayEncoding m_encoding;

    public ByteArrayEncodingPlugin(String schemaType, ByteArrayEncoding encoding) {
        m_schemaType = schemaType;
        m_encoding = encoding;
    }

    public String getSchemaType() {
        return m_schemaType;
    }

    public ByteArrayEncoding getEncoding() {
        return m_encoding;
    }
}
