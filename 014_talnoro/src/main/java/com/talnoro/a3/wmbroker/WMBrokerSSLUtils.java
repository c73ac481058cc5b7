package com.talnoro.a3.wmbroker;

import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class to assist with the setting of SSL related properties on a BrokerConnectionDescriptor.
 * <p>
 * The SSL setters are looked up and invoked by reflection, since they are not available
 * in every version of the broker client API.
 */
public class WMBrokerSSLUtils {

	private WMBrokerSSLUtils(){}

	/**
	 * Indicates if the additional SSL configurations for the BrokerConnectionDescriptor
	 * are supported or not.  This is entirely detection based.  Simple reflection probing is
	 * used to determine answer.
	 */
	public static boolean isSSLOptionAvailable(){
		boolean available = false;
		try {
			// Both setters must resolve; any failure during probing, including a missing enum
			// class, reports the option as unavailable.
			available = (getSSLCertificateSetter() != null && getSSLDistinguishedNameSetter() != null);
		}
		catch (Exception x){
			// undetermined
		}

		return available;
	}

	/**
	 * Sets the SSL Certificate on the connection descriptor.
	 */
	public static void setSSLCertificate(BrokerConnectionDescriptor bcd, String keystoreFile, String truststoreFile, String keyPass) throws BrokerException {
		try {
			// Callers should check isSSLOptionAvailable first, otherwise the lookup throws and
			// surfaces as IllegalStateException.
			getSSLCertificateSetter().invoke(bcd, keystoreFile, truststoreFile, getKeystoreTypeArg(), getTruststoreTypeArg(), keyPass);
		}
		catch (IllegalAccessException x) {
			throw new IllegalStateException("Reflective call failed", x);
		}
		catch (NoSuchMethodException x) {
			throw new IllegalStateException("Reflective call failed", x);
		}
		catch (InvocationTargetException x){
			// Unwraps the broker's own exception so callers see the same BrokerException a direct
			// call would throw.
			if (x.getTargetException() instanceof BrokerException){
				throw (BrokerException)x.getTargetException();
			}
			else if (x.getTargetException() instanceof RuntimeException){
				throw (RuntimeException)x.getTargetException();
			}
			throw new IllegalStateException("Reflective call failed", x);
		}
	}

	/**
	 *  Sets the SSL DName on the connection descriptor
	 *  
	 */
	public static void setSSLDistinguishedName(BrokerConnectionDescriptor bcd, String distinguishedName) throws BrokerException {
		try {
			getSSLDistinguishedNameSetter().invoke(bcd, distinguishedName);
		}
		catch (IllegalAccessException x) {
			throw new IllegalStateException("Reflective call failed", x);
		}
		catch (NoSuchMethodException x) {
			throw new IllegalStateException("Reflective call failed", x);
		}
		catch (InvocationTargetException x){
			if (x.getTargetException() instanceof BrokerException){
				throw (BrokerException)x.getTargetException();
			}
			else if (x.getTargetException() instanceof RuntimeException){
				throw (RuntimeException)x.getTargetException();
			}
			throw new IllegalStateException("Reflective call failed", x);
		}
	}

	private static Method getSSLDistinguishedNameSetter() throws NoSuchMethodException {
		return BrokerConnectionDescriptor.class.getMethod("setSSLDistinguishedName", new Class[] { String.class });
	}

	private static Method getSSLCertificateSetter() throws NoSuchMethodException {
		// The parameter types come from the enum constants, so a missing enum class makes getClass
		// fail with NullPointerException here.
		return BrokerConnectionDescriptor.class.getMethod("setSSLCertificate", new Class[]{String.class, String.class, getKeystoreTypeArg().getClass(), getTruststoreTypeArg().getClass(), String.class});
	}

	private static Enum<?> getKeystoreTypeArg() {
		return getEnumValue("COM.activesw.api.client.enums.KeystoreType", "PKCS12");
	}

	private static Enum<?> getTruststoreTypeArg() {
		return getEnumValue("COM.activesw.api.client.enums.TruststoreType", "JKS");
	}

	/**
	 * Returns null when the enum class is absent or has no constant with the given name.
	 */
	private static Enum<?> getEnumValue(String enumClassName, String actualValueName) {
		try {
			Class<?> enumClass = Class.forName(enumClassName);
			return findEnumValue(enumClass, actualValueName);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static Enum<?> findEnumValue(Class<?> enumClass, String actualValueName) {
	    for (Object obj : enumClass.getEnumConstants()) {
	        if (obj instanceof Enum<?>) {
	            if (((Enum<?>) obj).name().equals(actualValueName)) {
	                return (Enum<?>) obj;
	            }
	        }
        }

        return null;
	}
}
