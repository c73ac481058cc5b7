/*
 * Immutable value object holding a broker connection's SSL choices: whether SSL is on, the
 * distinguished name, the trust and identity store locations, and whether traffic is encrypted.
 * Every field is final and set once in the constructor, and the getters return the values
 * unchanged. WMSSLConfigurationComponent.createSSLSettings builds one from a saved config.
 */
package com.talnoro.a3.wmbroker.gui;

public class WMBrokerTransportSSLSettings
{

    private final boolean m_enableSSL;
    private final String m_distinguishedName;
    private final String m_trustStore;
    private final String m_identityStore;
    private final boolean m_encryptTraffic;

    public WMBrokerTransportSSLSettings(final boolean enableSSL,
                                        final String distinguishedName,
                                        final String trustStore,
                                        final String identityStore,
                                        final boolean encryptTraffic)
    {
        m_enableSSL = enableSSL;
        m_distinguishedName = distinguishedName;
        m_trustStore = trustStore;
        m_identityStore = identityStore;
        m_encryptTraffic = encryptTraffic;
    }

    public boolean enableSSL()
    {
        return m_enableSSL;
    }

    public String getDistinguishedName()
    {
        return m_distinguishedName;
    }

    public String getTrustStore()
    {
        return m_trustStore;
    }

    public String getIdentityStore()
    {
        return m_identityStore;
    }

    public boolean encryptTraffic()
    {
        return m_encryptTraffic;
    }

}
