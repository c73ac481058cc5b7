package com.ibm.rcl.ibmratl;

/**
 * The licence is in disconnected use.
 */
public class LicenseDisconnectedUseException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseDisconnectedUseException(LicenseControl control) {
      super(control);
   }
}
