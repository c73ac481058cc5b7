/*
 * Stand-in for the host's general helpers: finds a resource on the class path.
 */
package com.talnoro.utils;

import java.net.URL;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The plain text of a saved password; the stand-in saves passwords as they are given. */
    public static String getPlainTextPassword(String saved) {
        return saved;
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

    /** A resource of the named bundle; the project is one bundle, so a class-path resource. */
    public static URL getResourceURL(String bundle, String path) {
        return getResourceURL(path);
    }

    public static URL getResourceURL(String path) {
        return GeneralUtils.class.getClassLoader().getResource(path);
    }
}
