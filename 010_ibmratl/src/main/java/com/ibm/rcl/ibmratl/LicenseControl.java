/*
 * Declares the public license-controller operations implemented by FLEXLicenseControl: server
 * version checks, retry and disconnected-use settings, manual heartbeats and listener
 * registration, error and vendor strings, feature queries and license path settings. Checkout and
 * checkin are not part of it.
 */
package com.ibm.rcl.ibmratl;

public interface LicenseControl {
   public void checkServerVersion(License license) throws LicenseException;

   public void setRetryForever(boolean retryForever);

   public void checkDisconnectedUsage(boolean checkDisconnectedUsage);

   public void useManualHeartbeats();

   public int doHeartbeat();

   public void setHeartbeatListener(LicenseHeartbeatListener listener);
   
   public void setHeartbeatListenerIbmratl(LicenseHeartbeatListener listener);

   public String getErrorString();

   public String getVendorString(License license);

   public String[] getFeatureList();

   public void setLicensePath(String pathToLicense) throws LicenseException;

   public FeatureInfo getFeatureInfo(String featureName) throws LicenseException;

   // throws only LicenseUnknownException
   public FeatureInfo[] getFeatureUserInfo(String featureName) throws LicenseException;
   
   public String findDaemonForFeature(String featureName) throws LicenseException;

   /**
    * A null feature name is rejected with LicenseInvalidInputException.
    */
   public boolean isFeatureAvailable(String featureName) throws LicenseException;
   
   public String getLicenseFileSearchList() throws LicenseConfigurationException;   
}
