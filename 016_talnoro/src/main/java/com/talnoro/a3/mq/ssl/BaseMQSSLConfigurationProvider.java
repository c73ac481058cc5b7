/*
 * Builds the SSL settings for IBM MQ connections from a Config and hands them to subclasses, which
 * apply them either as JNDI properties or directly on a connection factory. loadFromConfig must
 * run first, because it fills the protected fields that useSSL, getCipherSuite, getPeerName,
 * getFipsRequired and getKeyResetCount read. getSSLSocketFactory also needs
 * setAuthenticationManager: it looks up both the key store and the trust store by name among that
 * manager's identity stores, then initialises an SSLContext with them. The base configureFactory
 * and getJNDIContextProperties do nothing, so each subclass overrides the route it uses.
 */
package com.talnoro.a3.mq.ssl;

import com.talnoro.a3.jms.ssl.SSLConfigurationProvider;
import com.talnoro.a3.mq.utils.VersionSupport;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.ibmmq.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.ConnectionFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * A common parent class for classes which determine how, from the JMS/JNDI
 * level, MQ should be configured for making SSL connections. MQQueueManager
 * sets up its own connections and so classes extending this one are responsible
 * for starting up the SSL connection themselves.
 *
 */
public abstract class BaseMQSSLConfigurationProvider implements SSLConfigurationProvider {

    protected String m_protocol;
    protected String m_peerName = "";
    protected String m_cipherSuite = "";
    protected Boolean m_fipsRequired = false;
    protected Integer m_keyResetCount = 0;
    private AuthenticationManager m_authenticationManager = null;
    protected String m_trustStoreURL = "";
    protected String m_keyStoreURL = "";
    /**
     * Protocol names split from the semicolon-separated SSLProtocols entry and passed to SSLUtils
     * when the SSL context is created.
     */
    private Iterable<String> overrideProtocols;

    /**
     * True only when the configured protocol is exactly "SSL", case-sensitive; a null or any other
     * value turns off all SSL configuration in the subclasses.
     */
    protected boolean useSSL() {
        if (m_protocol != null && m_protocol.equals("SSL")) {
            return true;
        }
        return false;
    }

    public void configureFactory(ConnectionFactory factory) throws Exception {
        // common doesn't do this
    }

    @Override
    public Hashtable<String, Object> getJNDIContextProperties() throws Exception {
        // common doesn't do this
        return new Hashtable<String, Object>();
    }

    /**
     * Convenience method to simplify getting the socket factory from the
     * several stages involved in getting all the constituent parts.
     *
     * @return A <code>SocketFactory</code> configured according to the user's
     *         requirements.
     */
    protected SSLSocketFactory getSSLSocketFactory() throws GHException {
        // Without an authentication manager no identity store can be resolved, so no socket
        // factory is built and callers receive null.
        if (m_authenticationManager == null) {
            return null;
        }

        try {
            final KeyManager[] keyMgrs = getKeyManagers();
            final TrustManager[] trustMgrs = getTrustManagers();

            final SSLContext ctx = SSLUtils.getSSLContext(overrideProtocols);
            // A null array from either helper means no store URL is configured, and it lets JSSE
            // use its default key or trust managers; the null random source likewise selects the
            // default SecureRandom.
            ctx.init(keyMgrs == null ? null : keyMgrs, trustMgrs, null);

            return ctx.getSocketFactory();

        } catch (final Exception ex) {
            // Any failure, including one raised by a store helper, is wrapped with the original
            // message and cause.
            throw new GHException(MessageFormat.format(GHMessages.BaseMQSSLConfigurationProvider_couldNotCreateMQSSLSocketFactory, GHMessages.BaseMQSSLConfigurationProvider_errorMessageSeparator, ex.getMessage()), ex);
        }
    }

    private TrustManager[] getTrustManagers() throws GHException {
        // An unset trust store URL means no explicit trust managers are supplied.
        if (getTrustStoreURL() == null || getTrustStoreURL().equals("")) {
            return null;
        }

        TrustManagerFactory factory = null;

        try {
            factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // If no identity store carries this name, getIdentityStore returns null, and the
            // resulting NullPointerException is reported below as a trust store access failure.
            factory.init(getIdentityStore(getTrustStoreURL()).getKeyStore());

        } catch (final Exception ex) {
            throw new GHException(MessageFormat.format(GHMessages.BaseMQSSLConfigurationProvider_couldNotAccessTrustStore,
                    getTrustStoreURL(), GHMessages.BaseMQSSLConfigurationProvider_errorMessageSeparator, ex.getMessage()));
        }

        return factory.getTrustManagers();
    }

    private KeyManager[] getKeyManagers() throws GHException {

        if (getKeyStoreURL() == null || getKeyStoreURL().equals("")) {
            return null;
        }

        KeyManagerFactory factory = null;

        try {
            factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            final IdentityStoreResource keyStore = getIdentityStore(getKeyStoreURL());
            // The key store's own password also unlocks the private keys held in it.
            factory.init(keyStore.getKeyStore(), keyStore.getPassword().toCharArray());

        } catch (final Exception ex) {
            throw new GHException(MessageFormat.format(GHMessages.BaseMQSSLConfigurationProvider_couldNotAccessKeyStore,
                    getKeyStoreURL(), GHMessages.BaseMQSSLConfigurationProvider_errorMessageSeparator, ex.getMessage()));
        }

        return factory.getKeyManagers();
    }

    /**
     * Searches the manager's stores in order and matches each store name exactly against the
     * resolved URL; the first match wins, and null means nothing matched or the iterator was null.
     */
    private IdentityStoreResource getIdentityStore(final String url) {
        IdentityStoreResource retVal = null;

        final Iterator<IdentityStoreResource> idStoreItr = m_authenticationManager.getIdentityStores();
        if (idStoreItr != null) {
            while (idStoreItr.hasNext()) {
                final IdentityStoreResource store = idStoreItr.next();
                if (store.getName().equals(url)) {
                    retVal = store;
                    break;
                }
            }
        }

        return retVal;
    }

    protected String getPeerName() {
        return m_peerName;
    }

    protected String getCipherSuite() {
        // With IBM cipher mappings switched off, the configured name is treated as an IBM JRE
        // suite name and translated through its spec name to the Oracle JRE name; if the second
        // lookup finds nothing, the configured name is returned unchanged.
        if ("false".equals(System.getProperty("com.ibm.mq.cfg.useIBMCipherMappings"))) {
            final String spec = VersionSupport.IBMJRE_SUITE_TO_SPEC.getOrDefault(m_cipherSuite, "");
            return VersionSupport.SPEC_TO_ORACLEJRE_SUITE.getOrDefault(spec, m_cipherSuite);
        }
        return m_cipherSuite;
    }

    protected Boolean getFipsRequired() {
        return m_fipsRequired;
    }

    protected Integer getKeyResetCount() {
        return m_keyResetCount;
    }

    private String getTrustStoreURL() {
        return m_trustStoreURL;
    }

    private String getKeyStoreURL() {
        return m_keyStoreURL;
    }

    @Override
    public void setAuthenticationManager(final AuthenticationManager authenticationManager) {
        m_authenticationManager = authenticationManager;
    }

    @Override
    public void loadFromConfig(final Config config) {
        m_protocol = config.getString("MQProtocol");
        m_cipherSuite = ConfigUtils.getStringValueIfSet(config, "SSLCipherSuite");
        m_peerName = ConfigUtils.getStringValueIfSet(config, "SSLPeerName");
        // Store URLs are resolved through the shared AuthenticationManager instance, not the one
        // passed to setAuthenticationManager, and the result is later compared with store names.
        m_trustStoreURL = AuthenticationManager.getInstance().getTagResolvedURLForIdentityStoreURL(ConfigUtils.getStringValueIfSet(config, "SSLTrustStore"));
        m_keyStoreURL = AuthenticationManager.getInstance().getTagResolvedURLForIdentityStoreURL(ConfigUtils.getStringValueIfSet(config, "SSLKeyStore"));

        m_fipsRequired = config.getBoolean("SSLFipsRequired", false);

        // An unset entry keeps the previous count, which starts at 0; unparseable text such as
        // "ten" resets it to 0, while "100" gives 100.
        final String keyResetCountString = ConfigUtils.getStringValueIfSet(config, "SSLKeyResetCount");
        if (keyResetCountString != null) {
            try {
                m_keyResetCount = Integer.valueOf(keyResetCountString);
            } catch (final NumberFormatException e) {
                m_keyResetCount = 0;
            }
        }

        final String overrideProtocolList = ConfigUtils.getStringValueIfSet(config, "SSLProtocols");
        overrideProtocols = SSLUtils.splitProtocolList(overrideProtocolList, ';');
    }
}
