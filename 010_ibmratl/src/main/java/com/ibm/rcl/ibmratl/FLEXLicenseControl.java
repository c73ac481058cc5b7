/*
 * Wraps a native licensing library reached through JNI and turns the integer codes its calls
 * return into typed LicenseException subclasses. Static entry points load the library lazily
 * through LoadLicenseLibrary before their native call. Each constructor first stores itself in the
 * static instance field, then loads the library by name or by explicit path, then runs a native
 * initialization. Instance methods call native code directly, so they rely on a constructor having
 * loaded the library. Successful checkouts are recorded in a synchronized set and successful
 * checkins remove them; the inner HeartbeatInternal object, handed to native code, searches that
 * set to tell the registered listener when a license is lost or regained.
 */
package com.ibm.rcl.ibmratl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class FLEXLicenseControl implements LicenseControl {
   /**
    * Set only by LoadLicenseLibrary after a successful System.loadLibrary; the constructors that
    * call System.load with an explicit path leave it false, so a later static call still tries to
    * load the library by name.
    */
   static boolean nativeLibraryLoaded = false;
   private static final String OS_Name_Attribute = "os.name"; //$NON-NLS-1$
   private static final String OS_Windows = "Windows"; //$NON-NLS-1$
   /**
    * Target of HeartbeatInternal's lost/got notifications; while it is null, those notifications
    * are dropped.
    */
   private LicenseHeartbeatListener hbListener = null;
   /**
    * Every constructor assigns this as its first statement, so it refers to the most recently
    * constructed object, even if that constructor later throws.
    */
   static protected FLEXLicenseControl instance;

   /**
    * Status codes compared against native results: 0 means success, and the failure codes run from
    * 501 to 512.
    */
   private static final int TL_OK = 0;
   private static final int TL_ERRBASE = 500;
   private static final int TL_FAILED = 501;
   private static final int TL_NOSUCHFEATURE = 502;
   private static final int TL_NOLICENSEAVAILABLE = 503;
   private static final int TL_MAXSTRING = 504;
   private static final int TL_NOSERVER = 505;
   private static final int TL_NOUSER = 506;
   private static final int TL_LICENSEEXPIRED = 507;
   private static final int TL_INCOMPATIBLESERVERVERSION = 508;
   private static final int TL_NOSUCHVERSION = 509;
   private static final int TL_NOTINITIALIZED = 510;
   private static final int TL_DISCONNECTEDUSE = 511;
   private static final int TL_LICENSESERVERUNREACHABLE = 512;

   /**
    * Synchronized on the class, so concurrent first calls to this method construct at most one
    * object; the constructor, not this method, assigns instance.
    */
   public synchronized static FLEXLicenseControl getInstance() throws LicenseConfigurationException {
      if (instance == null) {
         try {
            int t[] = new int[3];
            t[0] = 0;
            t[1] = 0;
            t[2] = 0;
            // the constructor registers itself as the instance
            new FLEXLicenseControl(null, t);

         } catch (LicenseConfigurationException e) {
            throw e;
         }
      }
      return instance;
   }

   /**
    * Static, so it can run before any instance exists; it loads the library itself and then passes
    * the flag to native code.
    */
   public synchronized static void ignoreRegistrySettings(boolean ignoreRegistry) throws LicenseConfigurationException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      ignoreLicenseSettingsNative(ignoreRegistry);
   }

   /**
    * On non-Windows platforms this returns without loading the library or making any native call.
    */
   public synchronized static void useNodeLocked(boolean nodeLocked) throws LicenseConfigurationException {
      if (isWindowsPlatform()) {
         try {
            LoadLicenseLibrary();
         } catch (LicenseConfigurationException e) {
            throw e;
         }
         useNodeLockedNative(nodeLocked);
      }
   }

   public synchronized static void addBorrowPluginLocation(String id, String feature_name, String location)
         throws LicenseException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      // Any nonzero code, not only the TL_ failure codes, becomes a LicenseUnknownException with a
      // fixed message.
      int rc = addBorrowPluginLocationNative(id, feature_name, location);
      switch (rc) {
      case TL_OK:
         return;
      default:
         throw new LicenseUnknownException("Adding Borrow xml plugin location failed !!"); //$NON-NLS-1$
      }
   }

   public synchronized static void removeBorrowPluginLocation(String id, String feature_name) throws LicenseException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      int rc = removeBorrowPluginLocationNative(id, feature_name);
      switch (rc) {
      case TL_OK:
         return;
      default:
         throw new LicenseUnknownException("Removing Borrow xml plugin location failed !!"); //$NON-NLS-1$
      }
   }

   /**
    * Loads the library by name, then calls native initialize; the int that initialize returns is
    * not examined, so only a library-load failure makes this constructor throw.
    */
   public FLEXLicenseControl(String licensePath, int[] tokenlist) throws LicenseConfigurationException {
      instance = this;
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      initialize(licensePath, tokenlist);
   }

   /**
    * Same sequence as the token-list constructor, but initializes through initializeVersion with
    * the license path alone.
    */
   public FLEXLicenseControl(String licensePath) throws LicenseConfigurationException {
      instance = this;
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      initializeVersion(licensePath);
   }

   /**
    * System.load needs an absolute file path; an UnsatisfiedLinkError from it is rethrown as
    * LicenseConfigurationException with the error's text.
    */
   public FLEXLicenseControl(String libraryLocation, String licensePath) throws LicenseConfigurationException {
      instance = this;
      try {
         System.load(libraryLocation);
      } catch (UnsatisfiedLinkError e) {
         throw new LicenseConfigurationException(e.toString());
      }
      initializeVersion(licensePath);
   }

   public FLEXLicenseControl(String libraryLocation, String licensePath, int[] tokenlist) throws LicenseConfigurationException {
      instance = this;
      try {
         System.load(libraryLocation);
      } catch (UnsatisfiedLinkError e) {
         throw new LicenseConfigurationException(e.toString());
      }
      initialize(licensePath, tokenlist);
   }

   public synchronized void checkServerVersion(License License) throws LicenseException {
      int rc;
      // The int[] feature form takes precedence; the feature-name form is used only when
      // getFeature() returns null.
      if (License.getFeature() != null) {
         rc = checkServerVersionNative(License.getFeature());
      } else {
         rc = checkServerVersionNativeString(License.getFeatureName());
      }

      switch (rc) {
      case TL_OK:
         return;
      case TL_INCOMPATIBLESERVERVERSION:
         throw new LicenseBadServerVersionException(this);
      case TL_NOTINITIALIZED:
         throw new LicenseNotInitializedException(this);
      default:
         throw new LicenseUnknownException(this);
      }
   }

   public synchronized static void checkServerVersion(String Version) throws LicenseException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      // Both exception messages come from the native error string, read immediately after this
      // call.
      int rc = isServerCompatibleNative(Version);
      switch (rc) {
      case TL_OK:
         return;
      case TL_INCOMPATIBLESERVERVERSION:
         throw new LicenseBadServerVersionException(getErrorStringNative());
      default:
         throw new LicenseUnknownException(getErrorStringNative());
      }
   }

   public synchronized String getVendorString(License License) {
      String output = null;
      // With no feature name the method returns null without making any native call.
      if (License.getFeatureName() != null) {
         output = getVendorStringNative(License.getFeatureName());
      }
      return output;
   }

   public synchronized void setLicensePath(String pathToLicense) throws LicenseException {
      int rc = setLicensePathNative(pathToLicense);
      switch (rc) {
      case TL_OK:
         return;
      default:
         throw new LicenseUnknownException(this);
      }
   }

   public static synchronized void configureLicenseServerPortAtHostVals(String hostPort) throws LicenseException {
      if (isWindowsPlatform()) {
         try {
            LoadLicenseLibrary();
         } catch (LicenseConfigurationException e) {
            throw e;
         }
         // Reached only on Windows; on other platforms the method returns normally without doing
         // anything.
         int rc = configureLicenseServerPortAtHostValsNative(hostPort);
         switch (rc) {
         case TL_OK:
            return;
         default:
            throw new LicenseUnknownException("configureLicenseServerPortAtHostVals failed"); //$NON-NLS-1$
         }
      }
   }

   public synchronized void setRetryForever(boolean retryForever) {
      setRetryForeverNative(retryForever);
   }

   public synchronized void checkDisconnectedUsage(boolean checkDisconnectedUsage) {
      checkDisconnectedUsageNative(checkDisconnectedUsage);
   }

   public synchronized String[] getFeatureList() {
      return getFeatureListNative();
   }

   public synchronized FeatureInfo getFeatureInfo(String featureName) throws LicenseException {
      // A null native result is reported as LicenseNotAvailableException rather than returned.
      FeatureInfo rc = getFeatureInfoNative(featureName);
      if (rc == null) {
         throw new LicenseNotAvailableException(this);
      }
      return rc;
   }

   public synchronized FeatureInfo[] getFeatureUserInfo(String featureName) throws LicenseException {
      FeatureInfo finfo[] = getFeatureUserInfoNative(featureName);
      if (finfo == null) {
         throw new LicenseUnknownException(this);
      }
      return finfo;
   }

   public synchronized String findDaemonForFeature(String featureName) throws LicenseException {
      // A null name is rejected here, before any native call; a null native result then means no
      // configured server serves the feature.
      if (featureName == null)
         throw new LicenseInvalidInputException("Feature Name cannot be Null"); //$NON-NLS-1$
      String rc = findDaemonForFeatureNative(featureName);
      if (rc == null)
         throw new LicenseNotFoundException("A License with the featureName '" //$NON-NLS-1$
               + featureName + "' is not found to be served by any of the " //$NON-NLS-1$
               + "configured license servers"); //$NON-NLS-1$
      return rc;
   }

   public synchronized boolean isFeatureAvailable(String featureName) throws LicenseException {
      if (featureName == null)
         throw new LicenseInvalidInputException("Feature Name cannot be Null"); //$NON-NLS-1$
      int rc = isFeatureAvailableNative(featureName);
      // Only a native result of exactly 1 counts as available; 0 and every other value, error
      // codes included, give false.
      if (rc == 1)
         return true;
      else
         return false;
   }

   public synchronized String getLicenseFileSearchList() throws LicenseConfigurationException {
      return getLicenseFileSearchListNative();
   }

   public synchronized void useManualHeartbeats() {
      useManualHeartbeatsNative();
   }

   public synchronized int doHeartbeat() {
      return doHeartbeatNative();
   }

   /**
    * A new HeartbeatInternal is registered natively on each call, and the field is set only
    * afterwards, so any callback delivered in between reaches the previous listener, or none.
    */
   public void setHeartbeatListener(LicenseHeartbeatListener li) {
      setHeartbeatListenerNative(new HeartbeatInternal());
      hbListener = li;
   }

   public void setHeartbeatListenerIbmratl(LicenseHeartbeatListener li) {
      setHeartbeatListenerIbmratlNative(new HeartbeatInternal());
      hbListener = li;
   }

   synchronized void checkout(License lic) throws LicenseException {
      int context = 0;
      int handle;
      int rcs[] = null;
      // The result array carries the status in element 0 and the expiry day count in element 1.
      rcs = Out(lic.getFeature(), lic.getKeyString(), lic.getDuplicateGrouping(), lic.getNumberOfLicenses(), lic.getLingerTime());
      handle = rcs[0];
      // Expiry days are written into the license before the status is checked, so they are updated
      // even when the checkout fails.
      lic.getExpiryDays()[0] = rcs[1];
      switch (handle) {
      case TL_OK:
         // Locking the set itself takes the same monitor the synchronized set uses internally,
         // which is also the lock HeartbeatInternal holds while iterating.
         synchronized (checkedoutLicenses) {
            checkedoutLicenses.add(lic);
         }
         return;
      case TL_NOSUCHFEATURE:
      case TL_NOSUCHVERSION:
         // Unknown feature and unknown version both map to not-found; for example, a native status
         // of 503 instead raises LicenseNotAvailableException, and the license is not tracked.
         throw new LicenseNotFoundException(this);
      case TL_NOLICENSEAVAILABLE:
         throw new LicenseNotAvailableException(this);
      case TL_LICENSEEXPIRED:
         throw new LicenseExpiredException(this);
      case TL_LICENSESERVERUNREACHABLE:
         throw new LicenseServerUnreachableException(this);
      default:
         throw new LicenseUnknownException(this);
      }
   }

   synchronized void checkoutName(License lic) throws LicenseException {
      // null checks for the arguments
      if (lic == null) {
         throw new LicenseInvalidInputException("License object is null"); //$NON-NLS-1$
      }
      if (lic.getFeatureName() == null) {
         throw new LicenseInvalidInputException("Feature name is null"); //$NON-NLS-1$
      }
      if (lic.getKeyString() == null) {
         throw new LicenseInvalidInputException("Key is null"); //$NON-NLS-1$
      }

      int context = 0;
      int handle;
      int rcs[] = null;
      // now choose between Out_Name or Out_NameIbmRatl
      if (lic.getFeatureVersion() != null) {
         rcs = Out_NameIbmRatl(lic.getFeatureName(), lic.getFeatureVersion(), lic.getKeyString(), lic.getDuplicateGrouping(), lic
               .getNumberOfLicenses(), lic.getLingerTime());
      } else {
         rcs = Out_Name(lic.getFeatureName(), lic.getKeyString(), lic.getDuplicateGrouping(), lic.getNumberOfLicenses(), lic
               .getLingerTime());
      }
      handle = rcs[0];
      lic.getExpiryDays()[0] = rcs[1];
      switch (handle) {
      case TL_OK:
         synchronized (checkedoutLicenses) {
            checkedoutLicenses.add(lic);
         }
         return;
      case TL_NOSUCHFEATURE:
      case TL_NOSUCHVERSION:
         throw new LicenseNotFoundException(this);
      case TL_NOLICENSEAVAILABLE:
         throw new LicenseNotAvailableException(this);
      case TL_LICENSEEXPIRED:
         throw new LicenseExpiredException(this);
      // Unlike checkout, this path also maps incompatible-server-version and disconnected-use
      // codes to their own exceptions.
      case TL_INCOMPATIBLESERVERVERSION:
         throw new LicenseBadServerVersionException(this);
      case TL_LICENSESERVERUNREACHABLE:
         throw new LicenseServerUnreachableException(this);
      case TL_DISCONNECTEDUSE:
         throw new LicenseDisconnectedUseException(this);
      default:
         throw new LicenseUnknownException(this);
      }
   }

   synchronized void checkin(License License) throws LicenseException {
      int rc;
      // The license is removed from the tracked set only on TL_OK; after a failed checkin it stays
      // tracked, so heartbeat callbacks can still find it.
      rc = In(License.getFeature(), License.getKeyString(), License.getDuplicateGrouping());
      switch (rc) {
      case TL_OK:
         synchronized (checkedoutLicenses) {
            checkedoutLicenses.remove(License);
         }
         return;
      default:
         throw new LicenseUnknownException(this);
      }
   }

   synchronized void checkinname(License lic) throws LicenseException {
      // null checks for the arguments
      if (lic == null) {
         throw new LicenseInvalidInputException("License object is null"); //$NON-NLS-1$
      }
      if (lic.getFeatureName() == null) {
         throw new LicenseInvalidInputException("Feature name is null"); //$NON-NLS-1$
      }
      if (lic.getKeyString() == null) {
         throw new LicenseInvalidInputException("Key is null"); //$NON-NLS-1$
      }
      // Checks in by name and key only; no duplicate grouping is passed, unlike In.
      switch (In_Name(lic.getFeatureName(), lic.getKeyString())) {
      case TL_OK:
         synchronized (checkedoutLicenses) {
            checkedoutLicenses.remove(lic);
         }
         return;
      default:
         throw new LicenseUnknownException(this);
      }
   }

   /**
    * Only the feature name is validated; the key is passed to native code as is, including null.
    */
   synchronized String get_checkout_vendor_string(License lic) throws LicenseException {
      if (lic.getFeatureName() == null) {
         throw new LicenseInvalidInputException("Feature name is null"); //$NON-NLS-1$
      }

      return getCheckoutVendorStringNative(lic.getFeatureName(), lic.getKeyString());
   }

   synchronized void validate_license(License lic) throws LicenseException {
      // null checks for the arguments
      if (lic == null) {
         throw new LicenseInvalidInputException("License object is null"); //$NON-NLS-1$
      }
      if (lic.getFeatureName() == null) {
         throw new LicenseInvalidInputException("Feature name is null"); //$NON-NLS-1$
      }
      if (lic.getLicensePath() == null) {
         throw new LicenseInvalidInputException("License is null"); //$NON-NLS-1$
      }

      // Any native result other than exactly 1 is treated as the license not being found.
      if (Validate_License(lic.getLicensePath(), lic.getFeatureName()) != 1) {
         throw new LicenseNotFoundException(this);
      }
   }

   synchronized void setNoLicenseWizard() {
      SetNoLicenseWizard();
   }

   public synchronized String getErrorString() {
      return getErrorStringNative();
   }

   /**
    * Synchronized on the class, so the flag check and the load happen as one step; the flag is set
    * only after success, so a failed load is attempted again on the next call.
    */
   private static synchronized void LoadLicenseLibrary() throws LicenseConfigurationException {
      if (nativeLibraryLoaded)
         return;

      try {
         System.loadLibrary("rcl_ibmratl"); //$NON-NLS-1$
         nativeLibraryLoaded = true;
      } catch (UnsatisfiedLinkError e) {
         throw new LicenseConfigurationException(e.toString());
      }
   }

   public static synchronized void initializeRCLLogging(String originatingFileName) throws LicenseConfigurationException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      // Loads the library first, so logging can be set up before any instance is created.
      initializeRCLLoggingNative(originatingFileName);
   }

   public static synchronized boolean configureRCLLogging(String logPath, String logFile, String serverLogName,
         String debugLogName, int maxLines, int maxTime, int transactionMask, int diagnosticMask, boolean append,
         boolean componentPrefix) throws LicenseConfigurationException {
      try {
         LoadLicenseLibrary();
      } catch (LicenseConfigurationException e) {
         throw e;
      }
      // The boolean result comes straight from native code and is returned without interpretation.
      return configureRCLLoggingNative(logPath, logFile, serverLogName, debugLogName, maxLines, maxTime,
            transactionMask, diagnosticMask, append, componentPrefix);
   }

   /**
    * All natives are static, so every instance shares one native state; the most recent initialize
    * or initializeVersion call determines it.
    */
   private native static int initialize(String licensePath, int[] tokenlist);
   private native static int initializeVersion(String licensePath);

   private native static int checkServerVersionNative(int[] feature);
   private native static int checkServerVersionNativeString(String featureName);

   private native static String getVendorStringNative(String license);

   private native static void setHeartbeatListenerNative(HeartbeatInternal back);
   private native static void setHeartbeatListenerIbmratlNative(HeartbeatInternal back);
   private native static void useManualHeartbeatsNative();
   /**
    * Case-sensitive substring test on the os.name property, so any name that contains "Windows"
    * counts.
    */
   private static boolean isWindowsPlatform() {
      String osName = System.getProperty(OS_Name_Attribute);
      if (osName.contains(OS_Windows))
         return true;
      else
         return false;
   }
   private native static int doHeartbeatNative();

   /**
    * Returns a two-element array, read by the callers as status then expiry days.
    */
   private native static int[] Out(int[] feature, String key, int dupGroup, int nLic, int lingerTime);

   private native static int[] Out_Name(String featureName, String key, int dupGroup, int nLic, int lingerTime);

   private native static int[] Out_NameIbmRatl(String featureName, String version, String key, int dupGroup, int nLic, int lingerTime);

   private native static int In(int[] feature, String key, int dupGroup);

   private native static int In_Name(String featureName, String key);

   private native static int Validate_License(String licenseFile, String featureName);

   private native static String getErrorStringNative();

   private native static void SetNoLicenseWizard();

   private native static void ignoreLicenseSettingsNative(boolean ignore);
   private native static void useNodeLockedNative(boolean nodeLocked);

   private native static void setRetryForeverNative(boolean retry);
   private native static void checkDisconnectedUsageNative(boolean checkDisconnectedUsage);
   private native static String[] getFeatureListNative();
   private native static FeatureInfo getFeatureInfoNative(String featureName);

   private native static int setLicensePathNative(String pathToLicense);
   private native static int configureLicenseServerPortAtHostValsNative(String pathToLicense);

   private native static int isServerCompatibleNative(String Version);

   private native static String getCheckoutVendorStringNative(String featureName, String key);

   private native static int addBorrowPluginLocationNative(String id, String feature_name, String location);
   private native static int removeBorrowPluginLocationNative(String id, String feature_name);

   private native static FeatureInfo[] getFeatureUserInfoNative(String featureName);

   private native static int isFeatureAvailableNative(String featureName);
   
   private native static String findDaemonForFeatureNative(String featureName);

   private native static void initializeRCLLoggingNative(String originatingFileName);

   private native static boolean configureRCLLoggingNative(String logPath, String logFile, String serverLogName, String debugLogName,
         int maxLines, int maxTime, int transactionMask, int diagnosticMask, boolean append, boolean componentPrefix);
   private native static String getLicenseFileSearchListNative();

   /*
    * Internal heartbeat listener, called back from the native library
    */
   class HeartbeatInternal {

      /**
       * Element-by-element comparison; for example, {1,2} matches {1,2}, while {1,2} against
       * {1,2,3} fails at the length check.
       */
      boolean sameFeature(int[] b1, int[] b2) {
         if (b1.length != b2.length)
            return false;
         for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
               return false;
            }
         }
         return true;
      }

      License findLicense(int[] feature, String key) {
         // The set is locked for the whole scan because iterating a Collections.synchronizedSet
         // requires holding its lock by hand.
         synchronized (checkedoutLicenses) {
            for (Iterator<?> itr = checkedoutLicenses.iterator(); itr.hasNext();) {
               License lic = (License) itr.next();
               boolean keyMatches;
               // A null key on the license matches only a null key from the callback; otherwise
               // the keys are compared with equals.
               if (lic.getKeyString() == null) {
                  keyMatches = key == null;
               } else {
                  keyMatches = lic.getKeyString().equals(key);
               }
               // Returns the first match in the HashSet's iteration order, or null when nothing
               // matches.
               if (keyMatches && sameFeature(lic.getFeature(), feature)) {
                  return lic;
               }
            }
         }
         return null;
      }

      void reconnectFail(int[] feature, int errorcode, String key) {
         License lic = findLicense(feature, key);
         // The native error code is forwarded only when a tracked license matches and a listener
         // is set; otherwise the callback has no effect.
         if (lic != null && hbListener != null) {
            hbListener.lostLicense(lic, errorcode);
         }
      }

      void reconnectDone(int[] feature, int errorcode, String key) {
         License lic = findLicense(feature, key);
         // Success counterpart of reconnectFail: it reports a regained license through gotLicense
         // under the same conditions.
         if (lic != null && hbListener != null) {
            hbListener.gotLicense(lic, errorcode);
         }
      }

      // util to compare feature name for java callers
      boolean sameFeature(String p_fname1, String p_fname2) {
         // The length test is a shortcut; for non-null strings the result is the same as equals.
         if (p_fname1.length() != p_fname2.length()) {
            return false;
         }
         if (p_fname1.compareTo(p_fname2) == 0) {
            return true;
         }
         return false;
      }

      // finder for the FeatureName based call
      License findLicense(String fname, String key) {
         // Same scan as the int[] finder, but matches on the feature name, for licenses checked
         // out by name.
         synchronized (checkedoutLicenses) {
            for (Iterator<?> itr = checkedoutLicenses.iterator(); itr.hasNext();) {
               License lic_1 = (License) itr.next();
               boolean keyMatches_1;
               if (lic_1.getKeyString() == null) {
                  keyMatches_1 = key == null;
               } else {
                  keyMatches_1 = lic_1.getKeyString().equals(key);
               }

               if (keyMatches_1 && sameFeature(lic_1.getFeatureName(), fname)) {
                  return lic_1;
               }
            }
         }
         return null;
      }

      // heartbeat probe fail
      void reconnectFail(String fname, int errorcode, String key) {
         // Name-based counterpart of the int[] reconnectFail; it reports the loss only when a
         // match and a listener both exist.
         License lic_2 = findLicense(fname, key);
         if (lic_2 != null && hbListener != null) {
            hbListener.lostLicense(lic_2, errorcode);
         }
      }

      // heartbeat probe success
      void reconnectDone(String fname, int errorcode, String key) {
         // Reports a regained license found by name, when one is tracked and a listener is set.
         License lic_3 = findLicense(fname, key);
         if (lic_3 != null && hbListener != null) {
            hbListener.gotLicense(lic_3, errorcode);
         }
      }
   }


   private static final int INITIAL_MAP_SIZE = 113;
   /**
    * Each instance has its own set; HeartbeatInternal reaches it through its enclosing instance.
    * Entries are added by checkout and checkoutName and removed by checkin and checkinname.
    */
   private Set<License> checkedoutLicenses = Collections.synchronizedSet(new HashSet<License>(INITIAL_MAP_SIZE));

}
