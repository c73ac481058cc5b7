/*
 * Describes one licence request. Every value is stored as given, without checks. The only part
 * that changes after construction is the one-element expiry array.
 */
package com.ibm.rcl.ibmratl;

/**
 * A licence to check out: the feature (as a token array or a name and version), its key and checkout
 * terms; checkout writes the days to expiry into getExpiryDays()[0].
 */
public class License {
   /**
    * Stored by reference. getFeature returns this same array, so changes a caller makes to it are
    * seen here.
    */
   private final int[] feature;
   private final String featureName;
   private final String featureVersion;
   private final String keyString;
   private final int duplicateGrouping;
   private final int numberOfLicenses;
   private final int lingerTime;
   private final String licensePath;
   /**
    * A one-element array rather than an int, so a checkout can write the days through the
    * reference that getExpiryDays returns. It reads 0 until then.
    */
   private final int[] expiryDays = new int[1];

   public License(int[] feature, String featureName, String featureVersion, String keyString, int duplicateGrouping,
         int numberOfLicenses, int lingerTime, String licensePath) {
      this.feature = feature;
      this.featureName = featureName;
      this.featureVersion = featureVersion;
      this.keyString = keyString;
      this.duplicateGrouping = duplicateGrouping;
      this.numberOfLicenses = numberOfLicenses;
      this.lingerTime = lingerTime;
      this.licensePath = licensePath;
   }

   public int[] getFeature() {
      return feature;
   }

   public String getFeatureName() {
      return featureName;
   }

   public String getFeatureVersion() {
      return featureVersion;
   }

   public String getKeyString() {
      return keyString;
   }

   public int getDuplicateGrouping() {
      return duplicateGrouping;
   }

   public int getNumberOfLicenses() {
      return numberOfLicenses;
   }

   public int getLingerTime() {
      return lingerTime;
   }

   public String getLicensePath() {
      return licensePath;
   }

   /**
    * Returns the live array, not a copy. Read element 0 after checkout.
    */
   public int[] getExpiryDays() {
      return expiryDays;
   }
}
