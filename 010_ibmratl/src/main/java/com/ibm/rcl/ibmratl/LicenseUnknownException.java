package com.ibm.rcl.ibmratl;

/**
 * The licence library answered with a code that has no other meaning.
 */
public class LicenseUnknownException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseUnknownException(String message) {
      super(message);
   }

   public LicenseUnknownException(LicenseControl control) {
      super(control);
   }
}
