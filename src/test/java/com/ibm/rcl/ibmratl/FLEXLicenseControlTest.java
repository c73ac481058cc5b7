/*
 * Checks that the FLEX licence control reports a missing native library, and loads it for
 * node-locked mode only when os.name names Windows.
 */
package com.ibm.rcl.ibmratl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FLEXLicenseControlTest {

   @Test
   void getInstanceRefusesWithoutTheLicenceLibrary() {
      // Clearing the static instance makes getInstance try loading again instead of returning one
      // cached by another test.
      FLEXLicenseControl.instance = null;
      LicenseConfigurationException e = assertThrows(LicenseConfigurationException.class,
            FLEXLicenseControl::getInstance);
      assertTrue(e.getMessage().contains("rcl_ibmratl"), e.getMessage());
   }

   @Test
   void nodeLockedModeLoadsTheLibraryOnlyOnWindows() {
      String os = System.getProperty("os.name");
      // os.name is restored in finally so later tests see the real value.
      try {
         System.setProperty("os.name", "Linux");
         assertDoesNotThrow(() -> FLEXLicenseControl.useNodeLocked(true));
         System.setProperty("os.name", "Windows 11");
         assertThrows(LicenseConfigurationException.class, () -> FLEXLicenseControl.useNodeLocked(true));
      } finally {
         System.setProperty("os.name", os);
      }
   }
}
