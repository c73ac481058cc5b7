package com.ibm.rcl.ibmratl;

/**
 * A licence call was given an argument it cannot use.
 */
public class LicenseInvalidInputException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseInvalidInputException(String message) {
      super(message);
   }
}
