/*
 * Stand-in for the host's names of shared images (class-path locations for ImageRegistry).
 */
package com.talnoro.utils.genericGUI;

public final class SharedImages {

    public static final String REPAIR_ENABLE_FILTER = "com/talnoro/utils/genericGUI/images/filter.png";

    private SharedImages() {
    }
}
