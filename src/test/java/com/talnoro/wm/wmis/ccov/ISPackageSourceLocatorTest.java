/*
 * Checks that ISPackageSourceLocator finds a service's source file under whichever package
 * folder's code/source tree holds it. The locator is built from the packages root, a charset name
 * and a number. getSourceFile returns a reader, or null for a missing file or a missing root.
 */
package com.talnoro.wm.wmis.ccov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ISPackageSourceLocatorTest {

    @Test
    void findsAServiceSourceInWhicheverPackageHoldsIt(@TempDir Path packages) throws Exception {
        // Only Orders holds the source, while Other has no code tree, so the search must look past
        // a folder without it.
        Path dir = Files.createDirectories(packages.resolve("Orders/code/source/shop/orders"));
        Files.writeString(dir.resolve("place.java"), "class place {}\n");
        Files.createDirectories(packages.resolve("Other"));
        ISPackageSourceLocator locator = new ISPackageSourceLocator(packages.toFile(), "UTF-8", 4);
        try (BufferedReader r = new BufferedReader(locator.getSourceFile("shop/orders", "place.java"))) {
            assertEquals("class place {}", r.readLine());
        }
        assertNull(locator.getSourceFile("shop/orders", "missing.java"));
        assertNull(new ISPackageSourceLocator(new File(packages.toFile(), "none"), "UTF-8", 4).getSourceFile("a", "b.java"));
    }
}
