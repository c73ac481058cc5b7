package com.ibm.rcl.ibmratl;

/**
 * Told when a heartbeat loses or regains a checked-out licence.
 */
public interface LicenseHeartbeatListener {
   public void lostLicense(License license, int errorCode);

   public void gotLicense(License license, int errorCode);
}
