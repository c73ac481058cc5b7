/*
 * Holds one server connection's settings. Only the provider and UUID are fixed at construction;
 * every other property starts null until its setter runs. The getters return what was stored, with
 * no validation or defaults, so callers must cope with null for anything not yet set. toString is
 * the only member with logic: it shows a localized placeholder while the name is missing.
 */
package com.ibm.rational.rit.apm.tivoli;

import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.ibm.rational.rit.apm.tivoli.nls.GHMessages;

import java.util.UUID;

/**
 * A connection to a performance-management server over REST: its name, base URL and credentials,
 * and the default provider, data source and data set (id and label each) that imports use.
 */
public class TivoliAPMConnection implements APMConnection {

  /**
   * Passed in at construction and never replaced. Each connection keeps the provider it was given.
   */
  private final APMConnectionProvider provider;
  /**
   * Identity returned by getUUID. It is final, so it stays the same when the name, URL or defaults
   * are edited.
   */
  private final UUID uuid;
  private String name;
  private String baseURL;
  private String username;
  /**
   * Kept as a plain String field and returned unchanged by getPassword.
   */
  private String password;
  /**
   * Each default is a pair of an id and a name with separate setters. Keeping an id and its name
   * in step is up to the caller.
   */
  private String defaultTivoliProviderId;
  private String defaultTivoliProviderName;
  private String defaultTivoliDataSourceId;
  private String defaultTivoliDataSourceName;
  private String defaultTivoliDataSetId;
  private String defaultTivoliDataSetName;

  public TivoliAPMConnection(APMConnectionProvider provider, UUID uuid) {
    this.provider = provider;
    this.uuid = uuid;
  }

  public APMConnectionProvider getProvider() {
    return provider;
  }

  @Override
  public UUID getUUID() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getDefaultTivoliProviderId() {
    return defaultTivoliProviderId;
  }

  public void setDefaultTivoliProviderId(String id) {
    this.defaultTivoliProviderId = id;
  }

  public String getDefaultTivoliProviderName() {
    return defaultTivoliProviderName;
  }

  public void setDefaultTivoliProviderName(String name) {
    this.defaultTivoliProviderName = name;
  }

  public String getDefaultTivoliDataSourceId() {
    return defaultTivoliDataSourceId;
  }

  public void setDefaultTivoliDataSourceId(String id) {
    this.defaultTivoliDataSourceId = id;
  }

  public String getDefaultTivoliDataSourceName() {
    return defaultTivoliDataSourceName;
  }

  public void setDefaultTivoliDataSourceName(String name) {
    this.defaultTivoliDataSourceName = name;
  }

  public String getDefaultTivoliDataSetId() {
    return defaultTivoliDataSetId;
  }

  public void setDefaultTivoliDataSetId(String id) {
    this.defaultTivoliDataSetId = id;
  }

  public String getDefaultTivoliDataSetName() {
    return defaultTivoliDataSetName;
  }

  public void setDefaultTivoliDataSetName(String name) {
    this.defaultTivoliDataSetName = name;
  }

  /** The name, or a placeholder for a connection that has none yet. */
  @Override
  public String toString() {
    // trim() makes a name of only spaces, such as "  ", count as missing, so it shows the
    // placeholder just as null or "" does.
    return name == null || name.trim().isEmpty() ? GHMessages.TivoliAPMConnection_noNameTag : name;
  }
}
