/*
 * Stand-in for the host's password holder. Stored passwords are kept encoded (marker "{enc}" and
 * Base64), not in clear text; this is the stand-in's own encoding, not the host's cipher.
 */
package com.talnoro.utils.password;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Password {

    private static final String MARK = "{enc}";

    private String m_password;

    public void setPassword(String password) {
        m_password = password;
    }

    public String getEncryptedPassword() {
        return m_password == null ? null : MARK + Base64.getEncoder().encodeToString(m_password.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isEncrypted(String value) {
        return value != null && value.startsWith(MARK);
    }

    /** The decoded text of an encoded value; null where it isn't one. */
    public static String safeDecrypt(String value) {
        try {
            return isEncrypted(value) ? new String(Base64.getDecoder().decode(value.substring(MARK.length())), StandardCharsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
