package com.ibm.rcl.ibmratl;

/**
 * No licence of the feature is free.
 */
public class LicenseNotAvailableException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseNotAvailableException(LicenseControl control) {
      super(control);
   }
}
