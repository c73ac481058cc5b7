/*
 * Stand-in for the program in the installer's bundled borrowed-licence control jar, run as
 * java -jar <jar> <profile_product> <version> [bundle] (with a bundle it registers, without it
 * unregisters). No licence server grants a borrowed licence here, so it refuses and exits 1.
 * The build jars this package as the class-path resource that 002 copies (see pom.xml).
 */
package com.ibm.rational.borrow.license.control;

public class BorrowLicSet {

    public static void main(String[] args) {
        String action = args.length > 2 ? "register" : "unregister";
        System.err.println(action + " borrowed licence " + String.join(" ", args)
                + ": refused, no licence server grants it");
        System.exit(1);
    }
}
