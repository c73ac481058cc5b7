/*
 * Tests the import presenter against RestServer with canned JSON. Agent, transaction group and
 * operation choices come from the server. The data query is then built from the chosen agent,
 * group and operation and from either a period or a date range. A base URL that does not parse, or
 * a server that answers 404, surfaces as APMImportException.
 */
package com.ibm.rational.rit.apm.tivoli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor.CSVData;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TivoliAPMImportPresenterTest {

  /**
   * Path of the dataset that the presenter's connection defaults resolve to.
   */
  private static final String SET = "providers/p1/datasources/ds1/datasets/rrt";

  private static TivoliAPMImportPresenter presenter(String url) {
    // The connection preselects provider p1, data source ds1 and dataset rrt, so presenter
    // requests go under SET.
    TivoliAPMConnection connection = new TivoliAPMConnection(null, UUID.randomUUID());
    connection.setBaseURL(url);
    connection.setDefaultTivoliProviderId("p1");
    connection.setDefaultTivoliProviderName("Perf");
    connection.setDefaultTivoliDataSourceId("ds1");
    connection.setDefaultTivoliDataSourceName("Hub");
    connection.setDefaultTivoliDataSetId("rrt");
    connection.setDefaultTivoliDataSetName("Response Time");
    return new TivoliAPMImportPresenter(connection);
  }

  @Test
  void choicesThenFilteredCsvForAPeriodOrADateRange() throws Exception {
    // Agent choices come from ORIGINNODE values in the "msys/items" rows, kept in server order.
    // Group labels come from the GRP_LVL possibleValues. Operations come from the AGG_NAME-only
    // items query.
    Map<String, String> answers = new HashMap<>(Map.of(
        "providers/", RestServer.items("p1", "Perf"),
        "providers/p1/datasources", RestServer.items("ds1", "Hub"),
        "providers/p1/datasources/ds1/datasets", RestServer.items("rrt", "Response Time"),
        "providers/p1/datasources/ds1/datasets/msys/items", RestServer.rows(new String[] {"ORIGINNODE", "web02"},
            new String[] {"ORIGINNODE", "web01"}),
        SET + "/columns/GRP_LVL", "{\"filter\":{\"possibleValues\":[{\"label\":\"Transaction\",\"value\":1},"
            + "{\"label\":\"Client\",\"value\":2}]}}",
        SET + "/columns/AGG_NAME", "{}",
        SET + "/columns", "{\"items\":[{\"id\":\"TIMESTAMP\"},{\"id\":\"AVG\"}]}",
        SET + "/items?properties=AGG_NAME", RestServer.rows(new String[] {"AGG_NAME", "checkout"},
            new String[] {"AGG_NAME", "login"})));
    // The data query asks properties=TIMESTAMP,AVG, which has no "?properties=" key, so RestServer
    // falls back to this plain-path entry.
    answers.put(SET + "/items", RestServer.rows(new String[] {"TIMESTAMP", "2024-03-05T10:00:00", "AVG", "12"},
        new String[] {"TIMESTAMP", "2024-03-05T10:05:00", "AVG", "15"}));
    try (RestServer server = new RestServer(answers)) {
      TivoliAPMImportPresenter presenter = presenter(server.url());
      assertEquals(List.of("web02", "web01"), presenter.getAgentChoices());
      presenter.setAgent("web01");
      assertEquals(List.of("Transaction", "Client"), presenter.getTransactionGroupChoices());
      assertEquals(List.of("checkout", "login"), presenter.getOperationChoices());
      // The third recorded request is the operation lookup; it carries the chosen agent as
      // param_SourceToken.
      assertTrue(server.requests.get(2).contains("/items?param_SourceToken=web01&properties=AGG_NAME"));
      presenter.setTransactionGroup("Transaction");
      presenter.setOperation("checkout");
      presenter.setPeriod("PT1H");
      // hasNext holds once agent, group, operation and period are all set.
      assertTrue(presenter.hasNext());

      CSVData csv = presenter.getCSVData();
      assertEquals(List.of("TIMESTAMP", "AVG"), csv.header);
      assertEquals(List.of(Map.of("TIMESTAMP", "2024-03-05T10:00:00", "AVG", "12"),
          Map.of("TIMESTAMP", "2024-03-05T10:05:00", "AVG", "15")), csv.rows);
      // The data GET is second to last; the last request is not the data query.
      String items = server.requests.get(server.requests.size() - 2);
      // GRP_LVL = 1 is the value the column's possibleValues give for the label "Transaction", and
      // PT1H is passed through as param_Time.
      assertTrue(items.matches(".*/items\\?param_SourceToken=web01&param_Time=PT1H&properties=TIMESTAMP,AVG&param_refId=\\d+"
          + "&condition=\\(\\(AGG_NAME = 'checkout'\\) and \\(GRP_LVL = 1\\)\\)"), items);

      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Setting a date range replaces the period.
      presenter.setFromDate(format.parse("2024-03-05 10:00:00"));
      presenter.setToDate(format.parse("2024-03-05 11:30:00"));
      presenter.getCSVData();
      // The range is sent as two yyyyMMdd'T'HHmmss stamps joined by "--".
      assertTrue(server.requests.get(server.requests.size() - 2).contains("&param_Time=20240305T100000--20240305T113000&"));
    }
  }

  @Test
  void aBadUrlOrAServerErrorIsAnImportError() throws Exception {
    assertEquals(com.ibm.rational.rit.apm.tivoli.nls.GHMessages.TivoliAPMImportPresenter_malformedURLError,
        assertThrows(APMImportException.class, () -> presenter("no url").getCSVData()).getMessage());
    try (RestServer server = new RestServer(Map.of())) {
      // With an empty answer map every GET gets 404, which the presenter reports as an import
      // error.
      assertThrows(APMImportException.class, () -> presenter(server.url()).getAgentChoices());
    }
  }
}
