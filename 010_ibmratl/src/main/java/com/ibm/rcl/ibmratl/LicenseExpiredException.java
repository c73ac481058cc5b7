/*
 * It can only be made from a control, so its message is always that control's error string.
 */
package com.ibm.rcl.ibmratl;

/**
 * The feature's licence has expired.
 */
public class LicenseExpiredException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseExpiredException(LicenseControl control) {
      super(control);
   }
}
