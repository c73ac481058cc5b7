/*
 * Holds one application server connection's settings as strings plus a Password object, and writes
 * or reads each one under a fixed Config key. Every string field starts as "" and is restored as
 * "" when its key is absent. A password that contains tags is saved as plain text and every other
 * password in encrypted form. On restore, Password.isEncrypted decides which of the two
 * constructors applies. getHostnameOrDefaultIfEmpty gives "localhost" in place of a blank
 * hostname, and both the resource's display text and the host translator rely on it.
 */
package com.talnoro.a3.mq.appserver;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class MQAppServerProperties implements ConfigSerializable {

    private static final String DEFAULT_HOSTNAME = "localhost";

    private static final String PASSWORD_PROPERTY = "password";
    private static final String USERNAME_PROPERTY = "username";
    private static final String BOOTSTRAP_PORT_PROPERTY = "port";
    private static final String SOAP_CONNECTOR_ADDRESS = "soap_port";
    private static final String HOSTNAME_PROPERTY = "hostname";
    private static final String TRUST_STORE_ID = "trust_store_id";
    private static final String KEY_STORE_ID = "key_store_id";

    private String hostname = "";
    private String port = "";
    private String soapPort = "";
    private String username = "";
    private Password password = new Password();
    private String trustStore = "";
    private String keyStore = "";

    @Override
    public void saveState(Config config) {
        config.setString(HOSTNAME_PROPERTY, this.hostname);
        config.setString(BOOTSTRAP_PORT_PROPERTY, this.port);
        config.setString(SOAP_CONNECTOR_ADDRESS, this.soapPort);
        config.setString(USERNAME_PROPERTY, this.username);
        // A tagged password is kept exactly as written rather than encrypted. restoreState then
        // reads it back as plain text because it does not pass isEncrypted.
        if (TagUtils.containsTags(new String[]{password.getPassword()})) {
            config.set(PASSWORD_PROPERTY, this.password.getPassword());
        } else {
            config.set(PASSWORD_PROPERTY, this.password.getEncryptedPassword());
        }

        config.setString(TRUST_STORE_ID, this.trustStore);
        config.setString(KEY_STORE_ID, this.keyStore);
    }

    /**
     * The plain fields are assigned before the password is read, so a password that fails to load
     * does not stop them from being restored.
     */
    @Override
    public void restoreState(Config config) {
        this.hostname = config.getString(HOSTNAME_PROPERTY, "");
        this.port = config.getString(BOOTSTRAP_PORT_PROPERTY, "");
        this.soapPort = config.getString(SOAP_CONNECTOR_ADDRESS, "");
        this.username = config.getString(USERNAME_PROPERTY, "");
        this.trustStore = config.getString(TRUST_STORE_ID, "");
        this.keyStore = config.getString(KEY_STORE_ID, "");

        try {
            String pwd = config.getString(PASSWORD_PROPERTY, "");
            // A value that was written by getEncryptedPassword goes to the decrypting constructor.
            // Any other value, including "" or a tagged string, becomes a new Password through
            // setPassword.
            if (Password.isEncrypted(pwd)) {
                this.password = new Password(pwd);
            } else {
                this.password = new Password();
                this.password.setPassword(pwd);
            }

        } catch (InvalidPasswordException ex) {
            Logger.getLogger(MQAppServerProperties.class.getName()).log(Level.WARNING, null, ex);
        } catch (UnknownAlgorithmException ex) {
            Logger.getLogger(MQAppServerProperties.class.getName()).log(Level.WARNING, null, ex);
        }
    }

    public String getHostname() {
        return this.hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    
    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }
    
    public String getSoapPort() {
        return this.soapPort;
    }

    public void setSoapPort(String port) {
        this.soapPort = port;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the live object and there is no setter, so callers change the password by modifying
     * this instance.
     */
    public Password getPassword() {
        return this.password;
    }
    
    public String getTrustStoreId() {
        return this.trustStore;
    }
    
    public void setTrustStoreId(String id) {
        this.trustStore = id;
    }
    
    public String getKeyStoreId() {
        return this.keyStore;
    }
    
    public void setKeyStoreId(String id) {
        this.keyStore = id;
    }

    public String getHostnameOrDefaultIfEmpty() {
        final String hostname = getHostname();
        // isBlank counts null, "" and whitespace-only text as empty; for example, "  " gives
        // "localhost".
        if (StringUtils.isBlank(hostname)) {
            return DEFAULT_HOSTNAME;
        }
        return hostname;
    }
    
}
