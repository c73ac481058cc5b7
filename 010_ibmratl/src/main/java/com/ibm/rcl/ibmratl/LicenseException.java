package com.ibm.rcl.ibmratl;

/**
 * A licence operation failed; made from a message, or from the control whose error string tells why.
 */
public class LicenseException extends Exception {
   private static final long serialVersionUID = 1L;

   public LicenseException(String message) {
      super(message);
   }

   public LicenseException(LicenseControl control) {
      super(control.getErrorString());
   }
}
