package com.ibm.rcl.ibmratl;

/**
 * No licence server serves the feature or version.
 */
public class LicenseNotFoundException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseNotFoundException(String message) {
      super(message);
   }

   public LicenseNotFoundException(LicenseControl control) {
      super(control);
   }
}
