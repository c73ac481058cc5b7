/*
 * Tests the APM connection provider found through the service registry. Saving writes the uuid and
 * name to the Config but keeps the password out of it, storing it instead in workspace preferences
 * under "password." plus the uuid. Loading from that Config restores the fields and the password.
 * An empty password stores no preference, and a stored value that cannot be read back loads as an
 * empty password. removeDefaults clears the agent, transaction group and operation defaults that
 * an import presenter set.
 */
package com.ibm.rational.rit.apm.tivoli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.preferences.WorkspacePreferences;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class TivoliAPMConnectionProviderTest {

  private static APMConnectionProvider provider() throws Exception {
    // Takes the first registered provider and asserts it is the Tivoli one, so the test fails if
    // another provider is registered ahead of it.
    IConfigurationElement[] elements = ServiceRegistry.getConfigurationElementsFor(APMConnectionProvider.PROVIDERS);
    assertEquals(TivoliAPMConnectionProvider.ID, elements[0].getAttribute("id"));
    return (APMConnectionProvider) elements[0].createExecutableExtension("class");
  }

  @Test
  void savesToConfigAndPreferencesAndLoadsBack() throws Exception {
    APMConnectionProvider provider = provider();
    TivoliAPMConnection connection = (TivoliAPMConnection) provider.createNewConnection();
    connection.setName("perf");
    connection.setBaseURL("http://127.0.0.1:1/");
    connection.setUsername("ann");
    connection.setPassword("s3cret");
    connection.setDefaultTivoliDataSetId("rrt");
    connection.setDefaultTivoliDataSetName("Response Time");
    Config config = new SimpleXMLConfig("connection");
    provider.saveConnectionTo(connection, config);

    String uuid = connection.getUUID().toString();
    assertEquals(uuid, config.getString("uuid"));
    assertEquals("perf", config.getChild("name").getString("value"));
    // The password has no child in the Config at all, not even an empty one.
    assertNull(config.getChild("password"));
    // The stored preference must start with the asserted marker prefix rather than hold the
    // password as given.
    assertTrue(WorkspacePreferences.getInstance().getPreference("password." + uuid).startsWith("{com.talnoro.1}"));

    TivoliAPMConnection loaded = (TivoliAPMConnection) provider.loadConnectionFrom(config);
    assertEquals(connection.getUUID(), loaded.getUUID());
    assertEquals("http://127.0.0.1:1/", loaded.getBaseURL());
    assertEquals("ann", loaded.getUsername());
    assertEquals("s3cret", loaded.getPassword());
    assertEquals("Response Time", loaded.getDefaultTivoliDataSetName());
    // The provider id was never set, so it loads as null, not as an empty string.
    assertNull(loaded.getDefaultTivoliProviderId());
  }

  @Test
  void anUnreadableStoredPasswordLoadsEmptyAndNoPasswordStoresNone() throws Exception {
    APMConnectionProvider provider = provider();
    TivoliAPMConnection connection = (TivoliAPMConnection) provider.createNewConnection();
    Config config = new SimpleXMLConfig("connection");
    provider.saveConnectionTo(connection, config);
    String key = "password." + connection.getUUID();
    // A new connection has no password, so saving creates no preference.
    assertNull(WorkspacePreferences.getInstance().getPreference(key));

    // A value that keeps the prefix but whose remainder cannot be read back.
    WorkspacePreferences.getInstance().setPreference(key, "{com.talnoro.1}not-base64");
    assertEquals("", ((TivoliAPMConnection) provider.loadConnectionFrom(config)).getPassword());
  }

  @Test
  void removeDefaultsForgetsTheImportChoices() throws Exception {
    APMConnectionProvider provider = provider();
    TivoliAPMConnection connection = (TivoliAPMConnection) provider.createNewConnection();
    TivoliAPMImportPresenter presenter = (TivoliAPMImportPresenter) provider.createPresenterForImport(connection);
    presenter.setAgent("web01");
    presenter.setTransactionGroup("Transaction");
    presenter.setOperation("checkout");
    // The presenter's setters update the defaults that its getters read back.
    assertEquals("web01", presenter.getDefaultAgent());

    // Afterwards all three defaults read as an empty string through the same presenter.
    provider.removeDefaults(connection);
    assertEquals("", presenter.getDefaultAgent());
    assertEquals("", presenter.getDefaultTransactionGroup());
    assertEquals("", presenter.getDefaultOperation());
  }
}
