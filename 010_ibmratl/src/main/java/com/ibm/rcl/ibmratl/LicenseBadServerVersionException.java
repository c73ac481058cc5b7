/*
 * One constructor takes the message directly. The other takes the control, whose error string
 * LicenseException uses as the message.
 */
package com.ibm.rcl.ibmratl;

/**
 * The licence server's version is not compatible.
 */
public class LicenseBadServerVersionException extends LicenseException {
   private static final long serialVersionUID = 1L;

   public LicenseBadServerVersionException(String message) {
      super(message);
   }

   public LicenseBadServerVersionException(LicenseControl control) {
      super(control);
   }
}
