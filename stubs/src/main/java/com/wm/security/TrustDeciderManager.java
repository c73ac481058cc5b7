// Stands in for the integration server client's SSL trust decider factory (com.wm.security, not served).
package com.wm.security;

public interface TrustDeciderManager {
    Object createTrustDecider();

    void setKeyAndCert(Object kac);

    Object getKeyAndCert();
}
