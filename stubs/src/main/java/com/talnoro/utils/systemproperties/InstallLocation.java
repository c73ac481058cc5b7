/*
 * Stand-in for the host's install location: the folder named by the system property
 * osgi.install.area (a path or a file: URL), else the working folder. The launchers (Probe,
 * TestEngine, RunTests) are in that folder.
 */
package com.talnoro.utils.systemproperties;

import java.io.File;
import java.net.URI;

public final class InstallLocation {

    private InstallLocation() {
    }

    public static File getInstallLocationFile() {
        String area = System.getProperty("osgi.install.area");
        if (area == null) {
            return new File(System.getProperty("user.dir"));
        }
        return area.startsWith("file:") ? new File(URI.create(area)) : new File(area);
    }

    public static File getLauncherDirectory() {
        return getInstallLocationFile();
    }
}
