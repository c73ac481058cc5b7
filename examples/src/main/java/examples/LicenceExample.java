package examples;

import com.ibm.rcl.ibmratl.LicenseControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Plays a product that asks for a licence: gets the licence control from
 * FLEXLicenseControl.getInstance() (the class is open to its own package only, so by reflection) and
 * asks whether the feature named on the command line is available.
 * Usage: LicenceExample <feature>
 */
public class LicenceExample {

   public static void main(String[] args) throws Exception {
      Method getInstance = Class.forName("com.ibm.rcl.ibmratl.FLEXLicenseControl").getMethod("getInstance");
      getInstance.setAccessible(true);
      LicenseControl control;
      try {
         control = (LicenseControl) getInstance.invoke(null);
      } catch (InvocationTargetException e) {
         System.out.println("refused: " + e.getCause());
         System.exit(1);
         return;
      }
      System.out.println(args[0] + " available: " + control.isFeatureAvailable(args[0]));
   }
}
