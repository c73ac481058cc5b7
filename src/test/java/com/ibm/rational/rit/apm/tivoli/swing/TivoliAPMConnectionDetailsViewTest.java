/*
 * Drives the Tivoli APM connection details panel on the Swing event thread against a local
 * RestServer stub that answers the version, provider, data source and data set paths. Tests reach
 * widgets by type and position through find, click the first button to connect, and read the
 * outcome back from the bound TivoliAPMConnection and the combo boxes.
 */
package com.ibm.rational.rit.apm.tivoli.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.apm.tivoli.RestServer;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnection;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnectionPresenter;
import com.ibm.rational.rit.apm.tivoli.TivoliAPMConnectionProvider;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class TivoliAPMConnectionDetailsViewTest {

  /**
   * Searches depth first, a component before its children, so indexes follow each container's
   * child order; the other tests here pick widgets by those indexes.
   */
  static <T> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(find((Container) c, type));
      }
    }
    return found;
  }

  /**
   * A one-slot array lets the lambda run by invokeAndWait hand the built panel back to the calling
   * thread.
   */
  private static JPanel[] view;

  private static JPanel open(TivoliAPMConnectionPresenter presenter) throws Exception {
    view = new JPanel[1];
    // invokeAndWait builds the view on the event thread and returns only after it has finished, so
    // view[0] is set on return.
    SwingUtilities.invokeAndWait(() -> view[0] = new TivoliAPMConnectionProvider().createSwingDetailsView(presenter).getDetailsPanel());
    return view[0];
  }

  private static void connect(JPanel panel) throws Exception {
    SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class).get(0).doClick());
  }

  private static RestServer server() throws Exception {
    return new RestServer(Map.of(
        "version/", "{\"restVersion\":{\"cdm:MajorVersion\":1}}",
        "providers/", RestServer.items("p1", "Alpha", "p2", "Zeta"),
        "providers/p2/datasources", RestServer.items("dsB", "beta", "dsA", "Alpha hub"),
        "providers/p2/datasources/dsA/datasets", RestServer.items("rrt", "Response Time", "msys", "Managed Systems")));
  }

  @Test
  void connectFillsProviderDataSourceAndDataSetKeepingTheSavedProvider() throws Exception {
    try (RestServer server = server()) {
      TivoliAPMConnection connection = new TivoliAPMConnection(null, UUID.randomUUID());
      connection.setBaseURL(server.url());
      connection.setUsername("ann");
      connection.setDefaultTivoliProviderId("p2");
      JPanel panel = open(new TivoliAPMConnectionPresenter(connection));
      List<JTextComponent> fields = find(panel, JTextComponent.class);
      assertEquals(server.url(), fields.get(1).getText());
      // Index 3 is the password field; typing into it updates the connection at once, with no
      // connect needed.
      SwingUtilities.invokeAndWait(() -> fields.get(3).setText("s3cret"));
      assertEquals("s3cret", connection.getPassword());

      connect(panel);

      // The saved provider p2 stays selected though p1 is listed first; the data source and data
      // set expected are the alphabetically first names, Alpha hub and Managed Systems.
      assertEquals("p2", connection.getDefaultTivoliProviderId());
      assertEquals("Zeta", connection.getDefaultTivoliProviderName());
      assertEquals("dsA", connection.getDefaultTivoliDataSourceId());
      assertEquals("Managed Systems", connection.getDefaultTivoliDataSetName());
      // The third combo box holds the two data sets served for dsA.
      assertEquals(2, find(panel, JComboBox.class).get(2).getItemCount());
      assertTrue(find(panel, JComboBox.class).stream().allMatch(Component::isEnabled));
    }
  }

  @Test
  void aRejectedUserLeavesTheListsAsTheyWere() throws Exception {
    try (RestServer server = server()) {
      server.status = 401;
      TivoliAPMConnection connection = new TivoliAPMConnection(null, UUID.randomUUID());
      connection.setBaseURL(server.url());
      JPanel panel = open(new TivoliAPMConnectionPresenter(connection));
      connect(panel);
      // With status set to 401 the panel sends one request and stops, leaving the first combo box
      // disabled.
      assertEquals(1, server.requests.size());
      assertFalse(find(panel, JComboBox.class).get(0).isEnabled());
    }
  }
}
