/*
 * Works out once, when the class loads, which IBM MQ client generation is on the classpath, and
 * holds two fixed tables for translating cipher names. The version is probed in the static block
 * and cached, so every getVersion call returns the same value for the life of the class. The two
 * maps are meant to be chained: an IBM JRE suite name maps to an MQ cipher spec, and that spec is
 * a key in the second map, which gives the Oracle JRE suite name.
 */
package com.talnoro.a3.mq.utils;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class VersionSupport {

	/**
	 * Assigned exactly once, in the static block below, and never changed afterwards.
	 */
	private static final MQVersion VERSION;
	static {
		// V7 is the default and is kept whenever the probe class below can be loaded.
		MQVersion version = MQVersion.V7;
		
		try {
			// Class.forName also initializes the class if it is found. Only ClassNotFoundException
			// is caught, so any other linkage error propagates and fails the initialization of
			// VersionSupport itself.
			Class.forName("com.ibm.mq.constants.MQConstants");
		} catch (ClassNotFoundException e) {
			// If the constants class is absent, the older V6 client is assumed.
			version = MQVersion.V6;
		}
		// The local variable lets the static final field be assigned in one place after the
		// try/catch.
		VERSION = version;
	}
	
	/**
	 * @return the MQ version detected on the classpath
	 */
	public static MQVersion getVersion() {
		return VERSION;
	}
	
	/**
	 * Keys are IBM JRE suite names, all starting with SSL_, and values are MQ cipher spec names.
	 * Collectors.toMap throws IllegalStateException on a duplicate key, which would fail
	 * initialization of this class, so each left-hand name must stay unique. A get with an unknown
	 * name returns null. Example: SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256 gives
	 * ECDHE_RSA_AES_128_GCM_SHA256.
	 */
	public static final Map<String, String> IBMJRE_SUITE_TO_SPEC = Arrays.stream(new String[][] {
		// IBM JRE cipher suite name to MQ cipher spec
		{ "SSL_RSA_EXPORT_WITH_RC4_40_MD5",         "RC4_MD5_EXPORT" },
		{ "SSL_RSA_WITH_DES_CBC_SHA",               "TLS_RSA_WITH_DES_CBC_SHA" },
		{ "SSL_RSA_WITH_NULL_MD5",                  "NULL_MD5" },
		{ "SSL_RSA_WITH_NULL_SHA",                  "NULL_SHA" },
		{ "SSL_RSA_WITH_RC4_128_MD5",               "RC4_MD5_US" },
		{ "SSL_RSA_WITH_RC4_128_SHA",               "TLS_RSA_WITH_RC4_128_SHA256" },
		
		{ "SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",  "ECDHE_ECDSA_3DES_EDE_CBC_SHA256" },
		{ "SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256","ECDHE_ECDSA_AES_128_CBC_SHA256" },
		{ "SSL_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256","ECDHE_ECDSA_AES_128_GCM_SHA256" },
		{ "SSL_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384","ECDHE_ECDSA_AES_256_CBC_SHA384" },
		{ "SSL_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384","ECDHE_ECDSA_AES_256_GCM_SHA384" },
		{ "SSL_ECDHE_ECDSA_WITH_NULL_SHA",          "ECDHE_ECDSA_NULL_SHA256" },
		{ "SSL_ECDHE_ECDSA_WITH_RC4_128_SHA",       "ECDHE_ECDSA_RC4_128_SHA256" },
		{ "SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",    "ECDHE_RSA_3DES_EDE_CBC_SHA256" },
		{ "SSL_ECDHE_RSA_WITH_AES_128_CBC_SHA256",  "ECDHE_RSA_AES_128_CBC_SHA256" },
		{ "SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256",  "ECDHE_RSA_AES_128_GCM_SHA256" },
		{ "SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384",  "ECDHE_RSA_AES_256_CBC_SHA384" },
		{ "SSL_ECDHE_RSA_WITH_AES_256_GCM_SHA384",  "ECDHE_RSA_AES_256_GCM_SHA384" },
		{ "SSL_ECDHE_RSA_WITH_NULL_SHA",            "ECDHE_RSA_NULL_SHA256" },
		{ "SSL_ECDHE_RSA_WITH_RC4_128_SHA",         "ECDHE_RSA_RC4_128_SHA256" },
		{ "SSL_RSA_WITH_3DES_EDE_CBC_SHA",          "TLS_RSA_WITH_3DES_EDE_CBC_SHA 1" },
		{ "SSL_RSA_WITH_AES_128_CBC_SHA",           "TLS_RSA_WITH_AES_128_CBC_SHA" },
		{ "SSL_RSA_WITH_AES_128_CBC_SHA256",        "TLS_RSA_WITH_AES_128_CBC_SHA256" },
		{ "SSL_RSA_WITH_AES_128_GCM_SHA256",        "TLS_RSA_WITH_AES_128_GCM_SHA256" },
		{ "SSL_RSA_WITH_AES_256_CBC_SHA",           "TLS_RSA_WITH_AES_256_CBC_SHA" },
		{ "SSL_RSA_WITH_AES_256_CBC_SHA256",        "TLS_RSA_WITH_AES_256_CBC_SHA256" },
		{ "SSL_RSA_WITH_AES_256_GCM_SHA384",        "TLS_RSA_WITH_AES_256_GCM_SHA384" },
		{ "SSL_RSA_WITH_NULL_SHA256",               "TLS_RSA_WITH_NULL_SHA256" } }
				
		).collect(Collectors.toMap(kv -> kv[0], kv -> kv[1]));

	/**
	 * Keys are the spec names produced by the map above, and values are Oracle JRE suite names,
	 * where the ECDHE and RSA AES suites use TLS_ instead of SSL_. Continuing the example,
	 * ECDHE_RSA_AES_128_GCM_SHA256 gives TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256. Keys must match
	 * the first map's values character for character, spacing included, or the chained lookup
	 * yields null.
	 */
	public static final Map<String, String> SPEC_TO_ORACLEJRE_SUITE = Arrays.stream(new String[][] {
		// MQ cipher spec to Oracle JRE cipher suite name
		{ "RC4_MD5_EXPORT", "SSL_RSA_EXPORT_WITH_RC4_40_MD5" },
		{ "TLS_RSA_WITH_DES_CBC_SHA", "SSL_RSA_WITH_DES_CBC_SHA" },
		{ "NULL_MD5", "SSL_RSA_WITH_NULL_MD5" },
		{ "NULL_SHA", "SSL_RSA_WITH_NULL_SHA" },
		{ "RC4_MD5_US", "SSL_RSA_WITH_RC4_128_MD5" },


		
		{ "TLS_RSA_WITH_RC4_128_SHA256", "SSL_RSA_WITH_RC4_128_SHA" },
		{ "ECDHE_ECDSA_3DES_EDE_CBC_SHA256", "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA" },
		{ "ECDHE_ECDSA_AES_128_CBC_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256" },
		{ "ECDHE_ECDSA_AES_128_GCM_SHA256", "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256" },
		{ "ECDHE_ECDSA_AES_256_CBC_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384" },
		{ "ECDHE_ECDSA_AES_256_GCM_SHA384", "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384" },
		{ "ECDHE_ECDSA_NULL_SHA256", "TLS_ECDHE_ECDSA_WITH_NULL_SHA" },
		{ "ECDHE_ECDSA_RC4_128_SHA256", "TLS_ECDHE_ECDSA_WITH_RC4_128_SHA" },
		{ "ECDHE_RSA_3DES_EDE_CBC_SHA256", "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA" },
		{ "ECDHE_RSA_AES_128_CBC_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256" },
		{ "ECDHE_RSA_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" },
		{ "ECDHE_RSA_AES_256_CBC_SHA384", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384" },
		{ "ECDHE_RSA_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384" },
		{ "ECDHE_RSA_NULL_SHA256", "TLS_ECDHE_RSA_WITH_NULL_SHA" },
		{ "ECDHE_RSA_RC4_128_SHA256", "TLS_ECDHE_RSA_WITH_RC4_128_SHA" },
		{ "TLS_RSA_WITH_3DES_EDE_CBC_SHA 1", "TLS_RSA_WITH_3DES_EDE_CBC_SHA" },
		{ "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_128_CBC_SHA" },
		{ "TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_128_CBC_SHA256" },
		{ "TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_128_GCM_SHA256" },
		{ "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA" },
		{ "TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA256" },
		{ "TLS_RSA_WITH_AES_256_GCM_SHA384", "TLS_RSA_WITH_AES_256_GCM_SHA384" },
		{ "TLS_RSA_WITH_NULL_SHA256", "TLS_RSA_WITH_NULL_SHA256" }
	
	}).collect(Collectors.toMap(kv -> kv[0], kv -> kv[1]));
}
