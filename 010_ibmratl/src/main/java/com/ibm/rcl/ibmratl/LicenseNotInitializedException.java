package com.ibm.rcl.ibmratl;

/**
 * The licence library was not initialized.
 */
public class LicenseNotInitializedException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseNotInitializedException(LicenseControl control) {
      super(control);
   }
}
