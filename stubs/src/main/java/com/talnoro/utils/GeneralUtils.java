/*
 * Stand-in for the host's general helpers: finds a resource on the class path.
 */
package com.talnoro.utils;

import java.net.URL;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The plain text of a saved password: decrypted where it was saved encrypted (getEncryptedPassword), else as saved. */
    public static String getPlainTextPassword(String saved) {
        return com.talnoro.utils.password.Password.isEncrypted(saved) ? com.talnoro.utils.password.Password.safeDecrypt(saved) : saved;
    }

    /** The password encrypted for saving (com.talnoro.utils.password.Password). */
    public static String getEncryptedPassword(String plain) {
        com.talnoro.utils.password.Password p = new com.talnoro.utils.password.Password();
        p.setPassword(plain);
        return p.getEncryptedPassword();
    }

    /** The bytes written as hex digits in text, two a byte. */
    public static byte[] convertHexStringToBytes(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("The hex string must have an even number of characters");
        }
        byte[] result = new byte[text.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** The older form: a resource of the named bundle; here the class path holds every bundle's. */
    public static URL getResourceURL(String bundleId, String path) {
        return getResourceURL(path);
    }

    public static URL getResourceURL(String path) {
        return GeneralUtils.class.getClassLoader().getResource(path);
    }
}
