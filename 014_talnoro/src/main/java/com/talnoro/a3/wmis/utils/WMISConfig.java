/*
 * Holds the settings for reaching a webMethods Integration Server: URL, credentials, optional
 * proxy, fixed URI, redirect and retry options, SSL settings and an input-stream decoding flag.
 * restoreState fills every one of these fields from a Config using the keys in WMISConstants,
 * passing stored passwords through GeneralUtils.getPlainTextPassword. The setters then let callers
 * change single values.
 */
package com.talnoro.a3.wmis.utils;

import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.GeneralUtils;

public class WMISConfig {
    
    private String m_url;
    private String m_userid;
    private String m_password;
    private String m_proxyHost;
    private String m_proxyUserid;
    private String m_proxyPassword;
    private String m_fixedURI;
    private boolean m_isAllowRedirects;
    private String m_retryServer;
    private SslSettings m_sslSettings;

    /**
     * No setter exists, so this stays false until restoreState reads decodeInputStreams, which
     * itself defaults to false.
     */
    private boolean m_decodeInputStreams;

    public String getURL() {
        return m_url;
    }

    public void setURL(final String url) {
        this.m_url = url;
    }

    public String getUserid() {
        return m_userid;
    }

    public void setUserid(final String userid) {
        this.m_userid = userid;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(final String password) {
        this.m_password = password;
    }

    public String getProxyHost() {
        return m_proxyHost;
    }

    public void setProxyHost(final String proxyHost) {
        this.m_proxyHost = proxyHost;
    }

    public String getProxyUserid() {
        return m_proxyUserid;
    }

    public void setProxyUserid(final String proxyUserid) {
        this.m_proxyUserid = proxyUserid;
    }

    public String getProxyPassword() {
        return m_proxyPassword;
    }

    public void setProxyPassword(final String proxyPassword) {
        this.m_proxyPassword = proxyPassword;
    }

    public String getFixedURI() {
        return m_fixedURI;
    }

    public void setFixedURI(final String fixedURI) {
        this.m_fixedURI = fixedURI;
    }

    public boolean isAllowRedirects() {
        return m_isAllowRedirects;
    }

    public void setAllowRedirects(final boolean allowRedirects) {
        this.m_isAllowRedirects = allowRedirects;
    }

    public String getRetryServer() {
        return m_retryServer;
    }

    public void setRetryServer(final String retryServer) {
        this.m_retryServer = retryServer;
    }

    public SslSettings getSslSettings() {
        // Created on demand, so this getter never returns null, even before restoreState or after
        // setSslSettings(null).
        if (this.m_sslSettings == null) {
            this.m_sslSettings = new SslSettings();
        }
        return this.m_sslSettings;
    }

    public void setSslSettings(final SslSettings ssl) {
        this.m_sslSettings = ssl;
    }

    public boolean isDecodeInputStreams() {
        return m_decodeInputStreams;
    }

    public void restoreState(final Config config) {
        this.setURL(config.getString(WMISConstants.URL));
        this.setUserid(config.getString(WMISConstants.USERID));
        this.setPassword(GeneralUtils.getPlainTextPassword(config.getString(WMISConstants.PASSWORD)));

        // proxyEnabled defaults to whether a proxyHost key exists. For example, a config with only
        // proxyHost "gw:8080" sets the proxy, while proxyEnabled false or an empty host leaves all
        // three proxy fields null.
        if (config.getBoolean(WMISConstants.PROXY_ENABLED, config.getParameters_containsKey(WMISConstants.PROXY_HOST))
                                && config.getString(WMISConstants.PROXY_HOST).length() > 0) {
            this.setProxyHost(config.getString(WMISConstants.PROXY_HOST));
            this.setProxyUserid(config.getString(WMISConstants.PROXY_USERID));
            this.setProxyPassword(GeneralUtils.getPlainTextPassword(config.getString(WMISConstants.PROXY_PASSWORD)));
        } else {
            this.setProxyHost(null);
            this.setProxyUserid(null);
            this.setProxyPassword(null);
        }

        // Missing keys give no fixed URI and allow redirects; the retry server is read without a
        // default.
        this.setFixedURI(config.getString(WMISConstants.FIXED_URI, null));
        this.setAllowRedirects(config.getBoolean(WMISConstants.ALLOW_REDIR, true));
        this.setRetryServer(config.getString(WMISConstants.RETRY_SERVER));

        // Replaces any SslSettings set earlier instead of merging into it.
        m_sslSettings= SslSettings.fromConfig(config);

        this.m_decodeInputStreams = config.getBoolean(WMISConstants.DECODE_INPUT_STREAMS, false);
    }
}
