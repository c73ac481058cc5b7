/*
 * Stand-in for the host's password: holds a plain text password and gives its encrypted form, the
 * one that configurations store. The encrypted form is "{com.talnoro.1}" followed by the Base64 of
 * a random 12-byte IV and the AES-GCM cipher text of the UTF-8 password, under a key fixed in this
 * stand-in (the SHA-256 of the algorithm id). An empty text stands for no password.
 */
package com.talnoro.utils.password;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Password {

    /** The id of the one algorithm this stand-in knows, written before each encrypted form. */
    public static final String ALGORITHM = "com.talnoro.1";

    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private String password = "";

    public Password() {
    }

    /** A password from its encrypted form. */
    public Password(String encrypted) throws UnknownAlgorithmException, InvalidPasswordException {
        if (encrypted.isEmpty()) {
            return;
        }
        if (!encrypted.startsWith("{") || encrypted.indexOf('}') < 0) {
            throw new InvalidPasswordException("not an encrypted password", null);
        }
        String algorithm = encrypted.substring(1, encrypted.indexOf('}'));
        if (!ALGORITHM.equals(algorithm)) {
            throw new UnknownAlgorithmException("unknown password algorithm " + algorithm);
        }
        try {
            ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(encrypted.substring(algorithm.length() + 2)));
            byte[] iv = new byte[IV_LENGTH];
            data.get(iv);
            byte[] text = new byte[data.remaining()];
            data.get(text);
            password = new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | java.nio.BufferUnderflowException | GeneralSecurityException e) {
            throw new InvalidPasswordException("the encrypted password does not decrypt", e);
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptedPassword() {
        if (password.isEmpty()) {
            return "";
        }
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            byte[] text = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] data = ByteBuffer.allocate(iv.length + text.length).put(iv).put(text).array();
            return "{" + ALGORITHM + "}" + Base64.getEncoder().encodeToString(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encrypted form. */
    public static String decrypt(String encrypted) throws UnknownAlgorithmException, InvalidPasswordException {
        return new Password(encrypted).getPassword();
    }

    /** Whether value is an encrypted form (of this stand-in's algorithm). */
    public static boolean isEncrypted(String value) {
        return value != null && value.startsWith("{" + ALGORITHM + "}");
    }

    /** The plain text of an encrypted form; null where value is none or does not decrypt. */
    public static String safeDecrypt(String value) {
        try {
            return isEncrypted(value) ? new Password(value).getPassword() : null;
        } catch (UnknownAlgorithmException | InvalidPasswordException e) {
            return null;
        }
    }

    /**
     * The plain text of a stored password: an encrypted form decrypted (a failure is
     * logged and gives null), anything else as it is.
     */
    public static String decryptLoggingExceptions(String value) {
        if (!isEncrypted(value)) {
            return value;
        }
        try {
            return new Password(value).getPassword();
        } catch (UnknownAlgorithmException | InvalidPasswordException e) {
            java.util.logging.Logger.getLogger(Password.class.getName()).warning("Cannot decrypt a password: " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(ALGORITHM.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    /** The encrypted form under the algorithm of that id; ALGORITHM is the only one known. */
    public String getEncryptedPassword(String algorithm) throws UnknownAlgorithmException {
        if (!ALGORITHM.equals(algorithm)) {
            throw new UnknownAlgorithmException("unknown password algorithm " + algorithm);
        }
        return getEncryptedPassword();
    }
}
