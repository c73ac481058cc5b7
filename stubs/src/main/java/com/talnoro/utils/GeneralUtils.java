/*
 * Stand-in for the host's general helpers: finds a resource on the class path.
 */
package com.talnoro.utils;

import com.talnoro.utils.password.Password;

import java.net.URL;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The plain text of a saved password; the stand-in saves passwords as they are given. */
    public static String getPlainTextPassword(String saved) {
        return Password.isEncrypted(saved) ? Password.safeDecrypt(saved) : saved;
    }

    /** The password encrypted for saving (Password's form, which getPlainTextPassword decrypts). */
    public static String getEncryptedPassword(String plain) {
        Password p = new Password();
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

    /** A resource of the bundle; outside OSGi every bundle shares the one class path. */
    public static URL getResourceURL(String bundle, String path) {
        return getResourceURL(path);
    }

    /** Bytes as upper-case hex text. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Hex text (either case) as bytes. */
    public static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String toBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] fromBase64(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }

    public static URL getResourceURL(String path) {
        return GeneralUtils.class.getClassLoader().getResource(path);
    }

    /** True where the text is an even number of hex digits (and not empty). */
    public static boolean isHexString(String text) {
        return text != null && !text.isEmpty() && text.length() % 2 == 0 && text.matches("[0-9a-fA-F]+");
    }

    /** The text's bytes in the named character set. */
    public static byte[] convertStringToBytes(String text, String charset) throws com.talnoro.utils.throwable.GHException {
        try {
            return text.getBytes(charset);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new com.talnoro.utils.throwable.GHException(e.getMessage(), e);
        }
    }

    /** The image at a class-path location, or null where there is none. */
    public static javax.swing.Icon getIcon(String path) {
        return com.talnoro.utils.genericGUI.GeneralGUIUtils.getIcon(path);
    }

    public static void showInfoWithTitle(String message, String title, java.awt.Component parent) {
        com.talnoro.utils.genericGUI.GeneralGUIUtils.showInfoWithTitle(message, title, parent);
    }

    public static void showErrorWithTitle(String message, String title, java.awt.Component parent) {
        com.talnoro.utils.genericGUI.GeneralGUIUtils.showErrorWithTitle(message, title, parent);
    }
}
