package com.ibm.rcl.ibmratl;

/**
 * The licence server could not be reached.
 */
public class LicenseServerUnreachableException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseServerUnreachableException(LicenseControl control) {
      super(control);
   }
}
