/*
 * Recovers plain text from stored MQ secrets and encrypts new ones. Decryption first tries the
 * Password format; if the text isn't in that format, or uses an unknown algorithm, it tries each
 * DES cipher built at construction in order until one succeeds. Each cipher's key comes from a
 * SecureRandom of one available algorithm, seeded with a fixed value. A single instance is created
 * lazily by the synchronized static entry points, which also serialise use of the shared Cipher
 * objects.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Triple;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.talnoro.utils.throwable.GHException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class DataProcessor {
	private static final Logger LOGGER = Logger.getLogger(DataProcessor.class.getName());

	/**
	 * Seed given to every SecureRandom that generates a key.
	 */
	private static final String KEY = "<KEY_SEED_PLACEHOLDER>";

	private static DataProcessor INSTANCE = null;

	private final List<Triple<Cipher, SecretKey, String>> ciphers = new ArrayList<Triple<Cipher, SecretKey, String>>();
	/**
	 * Algorithms already reported as unavailable, so each one is logged only once.
	 */
	private final Set<String> unSupportedAlgorithms = new HashSet<String>();

	private DataProcessor() throws GHException {
		try {
			// Ciphers are tried by deserialise in the order they are added.
			addCipher("IBMSecureRandom");

			// With this property set to "true", every SecureRandom algorithm of every installed
			// provider is added instead of the two fixed choices below.
			if ("true".equals(System.getProperty("com.zaldarex.mq.algorithms.all"))) {

				for (final Provider p : Security.getProviders()) {

					for (final Provider.Service s : p.getServices()) {

						if (s.getType().equals("SecureRandom")) {
							final String alg = s.getAlgorithm();
							if (!("IBMSecureRandom".equals(alg))) {

								addCipher(alg);
							}
						}
					}
				}
			} else {

				addCipher("SHA1PRNG");
				// Null selects the default SecureRandom, seeded through its constructor.
				addCipher(null);
			}

		} catch (final Exception e) {
			throw new GHException("Error creating data processor: " + e.getMessage());
		}

	}

	private void addCipher(final String algorithm) throws Exception {

		try {

			final KeyGenerator keyGen = KeyGenerator.getInstance("DES");
			final SecureRandom sr;
			if (algorithm == null) {
				sr = new SecureRandom(KEY.getBytes("UTF-8"));
			} else {
				sr = SecureRandom.getInstance(algorithm);
				sr.setSeed(KEY.getBytes("UTF-8"));
			}
			keyGen.init(sr);
			final SecretKey key = keyGen.generateKey();

			final Cipher cipher = Cipher.getInstance(key.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, key);

			ciphers.add(Triple.of(cipher, key, algorithm));

		} catch (final NoSuchAlgorithmException e) {

			// An unavailable algorithm is skipped rather than aborting construction; other
			// exceptions propagate, and the constructor wraps them.
			if (unSupportedAlgorithms.add(algorithm)) {
				LOGGER.log(Level.FINEST, "Unsupported algorithm " + algorithm);
			}

		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * Null or empty input gives null, and so does a failed construction; INSTANCE then stays null,
	 * so the next call tries to build it again.
	 */
	public static synchronized String deserialiseData(final String text) {
		if (text == null || text.equals("")) {
			return null;
		}
		try {
			if (INSTANCE == null) {
				INSTANCE = new DataProcessor();
			}

			return INSTANCE.deserialise(text);

		} catch (final GHException e) {
			return null;
		}
	}

	public static synchronized String serialiseData(final String text) throws GHException {
		if (INSTANCE == null) {
			INSTANCE = new DataProcessor();
		}
		return INSTANCE.serialise(text);
	}

	private String deserialise(final String text) {

		if (text == null || text.trim().isEmpty()) {
			return "";
		}

		if (Password.isEncrypted(text)) {
			try {
				return Password.decrypt(text);
			} catch (final InvalidPasswordException e) {
				LOGGER.log(Level.FINEST, "InvalidPasswordException occurred deserialising MQ password");
				// Text recognised as this format that still fails to decrypt yields an empty
				// result without trying the ciphers.
				return "";
			} catch (final UnknownAlgorithmException e) {
				// Continue and attempt some older decryption mechanisms
				LOGGER.log(Level.FINEST, "UnknownAlgorithmException occurred deserialising MQ password");
			}
		}

		String deserialized = null;

		final List<String> algorithmsTried = new ArrayList<String>();

		for (final Triple<Cipher, SecretKey, String> p : ciphers) {
			algorithmsTried.add(p.getThird());

			deserialized = decryptUsingCipher(text, p.getFirst(), p.getSecond());

			if (deserialized != null) {
				break;
			}
		}

		if (deserialized == null) {
			LOGGER.log(Level.FINEST, "Failed to deserialise using algorithms " + algorithmsTried.toString());
		}

		// When every cipher fails the result is also an empty string, never null.
		return deserialized == null ? "" : deserialized;
	}

	private String decryptUsingCipher(final String text, final Cipher cipher, final SecretKey key) {
		try {
			final byte[] dec = GeneralUtils.fromBase64(text);
			final byte[] utf8 = cipher.doFinal(dec);

			return new String(utf8, "UTF8");
		} catch (final Exception e) {
			try {
				// Re-initialising after a failure leaves the shared cipher ready for the next
				// input, and returning null moves the caller on to the next cipher.
				cipher.init(Cipher.DECRYPT_MODE, key);
			} catch (final InvalidKeyException e1) {
			}
			return null;
		}
	}

	private String serialise(final String text) throws GHException {
		if (text == null || text.trim().isEmpty()) {
			return "";
		}

		// Encryption doesn't use the DES ciphers; whitespace-only text gives an empty string.
		return GeneralUtils.getEncryptedPassword(text);
	}
}
