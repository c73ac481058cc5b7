// Stands in for the integration server client's SSL trust settings (com.wm.security, not served): the
// manager the client asks for trust deciders.
package com.wm.security;

public class TrustManager {
    private static TrustDeciderManager s_manager;

    public static void setManager(TrustDeciderManager manager) {
        s_manager = manager;
    }

    public static TrustDeciderManager getManager() {
        return s_manager;
    }
}
