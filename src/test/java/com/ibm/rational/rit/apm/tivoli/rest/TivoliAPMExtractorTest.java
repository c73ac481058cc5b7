/*
 * Drives TivoliAPMExtractor through TivoliHttpClientImpl against RestServer. Provider, data source
 * and dataset are given by name, and the identifier still resolves even though those names differ
 * in case from the server labels. The extractor fetches the items as CSV, with the time column
 * turned into minutes to the next row. It then deletes the query with the same param_refId, and
 * every request carries basic authentication. It also covers an HTTP error status and an unknown
 * provider. createDuration keeps values that do not parse or that go backwards.
 */
package com.ibm.rational.rit.apm.tivoli.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.apm.tivoli.RestServer;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataIdentifier;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataIdentifier.Filter;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor.CSVData;
import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.ghTester.resources.perfprofile.ProcessingException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TivoliAPMExtractorTest {

  private static final String SET = "providers/p1/datasources/ds1/datasets/rrt";

  private static RestServer server() throws Exception {
    return new RestServer(Map.of(
        "providers/", RestServer.items("p2", "Other", "p1", "Perf"),
        "providers/p1/datasources", RestServer.items("ds1", "Hub"),
        "providers/p1/datasources/ds1/datasets", RestServer.items("rrt", "Response Time"),
        SET + "/columns/GRP_LVL", "{\"filter\":{\"possibleValues\":[{\"label\":\"Transaction\",\"value\":2}]}}",
        SET + "/columns/AGG_NAME", "{}",
        SET + "/columns/AVG", "{}",
        SET + "/items", RestServer.rows(
            new String[] {"TIMESTAMP", "2024-03-05T10:00:00", "AGG_NAME", "buy", "AVG", "12", "EXTRA", "x"},
            new String[] {"TIMESTAMP", "2024-03-05T10:07:30", "AGG_NAME", "buy", "AVG", "15"},
            new String[] {"TIMESTAMP", "2024-03-05T10:20:00", "AGG_NAME", "buy", "AVG", "9"},
            new String[] {"TIMESTAMP", "2024-03-05T10:25:00", "AGG_NAME", "buy", "AVG", "8"})));
  }

  private static TivoliAPMExtractor extractor(RestServer server) throws Exception {
    // The extractor's base gets a trailing slash that the client URL lacks.
    return new TivoliAPMExtractor(new TivoliHttpClientImpl(new URL(server.url()), "ann", "s3cret"), server.url() + "/");
  }

  @Test
  void getsTheItemsAsCsvWithMinutesToTheNextRowAndDeletesTheQuery() throws Exception {
    try (RestServer server = server()) {
      // The AVG filter has a null value and appears nowhere in the asserted condition.
      List<Filter> filters = new ArrayList<>(Arrays.asList(new Filter("AGG_NAME", "=", "buy"),
          new Filter("GRP_LVL", "=", "Transaction"), new Filter("AVG", ">", null)));
      // Provider, data source and dataset names here differ in case from the server's labels, yet
      // the identifier resolves.
      CSVData csv = extractor(server).get(new TivoliDataIdentifier("perf", "HUB", "response time", "web01",
          "TIMESTAMP,AGG_NAME,AVG", "20240305T100000", "20240305T110000", filters, null, "TIMESTAMP", false));

      // The header follows the requested properties, so EXTRA in the first row is dropped.
      assertEquals(List.of("TIMESTAMP", "AGG_NAME", "AVG"), csv.header);
      // Rows at 10:00, 10:07:30, 10:20 and 10:25 give 7, 12 and 5 minutes to the next row, with
      // fractions dropped; the last row has no successor and is left out.
      assertEquals(List.of(Map.of("TIMESTAMP", "7", "AGG_NAME", "buy", "AVG", "12"),
          Map.of("TIMESTAMP", "12", "AGG_NAME", "buy", "AVG", "15"),
          Map.of("TIMESTAMP", "5", "AGG_NAME", "buy", "AVG", "9")), csv.rows);

      String items = server.requests.get(server.requests.size() - 2);
      // The refId is read back so the DELETE can be checked for the same value.
      String refId = items.replaceAll(".*param_refId=(\\d+).*", "$1");
      assertEquals("GET /ibm/tivoli/rest/" + SET + "/items?param_SourceToken=web01&param_Time=20240305T100000--20240305T110000"
          + "&properties=TIMESTAMP,AGG_NAME,AVG&param_refId=" + refId + "&condition=((AGG_NAME = 'buy') and (GRP_LVL = 2))", items);
      // The DELETE targets the dataset path without /items and carries neither time nor condition.
      assertEquals("DELETE /ibm/tivoli/rest/" + SET + "?param_SourceToken=web01&properties=TIMESTAMP,AGG_NAME,AVG&param_refId=" + refId,
          server.requests.get(server.requests.size() - 1));
      String basic = "Basic " + Base64.getEncoder().encodeToString("ann:s3cret".getBytes());
      // Every recorded request, the DELETE included, must carry the same basic-auth header built
      // from the client's credentials.
      assertTrue(server.auth.stream().allMatch(basic::equals), server.auth::toString);
    }
  }

  @Test
  void anHttpErrorBecomesAnExceptionWithItsStatus() throws Exception {
    try (RestServer server = server()) {
      server.status = 503;
      // A 503 on the first call surfaces with its status in HttpClientException.status.
      assertEquals(503, assertThrows(HttpClientException.class, () -> extractor(server).getProviders()).status);
    }
  }

  @Test
  void anUnknownProviderIsRefused() throws Exception {
    try (RestServer server = server()) {
      // No provider label matches "none", so resolution fails with ProcessingException.
      TivoliDataIdentifier ident = new TivoliDataIdentifier("none", "Hub", "Response Time", "web01", "AVG",
          null, null, new ArrayList<>(), "PT1H", "TIMESTAMP", true);
      assertThrows(ProcessingException.class, () -> extractor(server).get(ident));
    }
  }

  @Test
  void aTimeThatDoesNotParseOrGoesBackIsKept() {
    // No HTTP client is needed, since createDuration only works on the strings.
    TivoliAPMExtractor extractor = new TivoliAPMExtractor(null, "http://h");
    // The end time lies before the start, so the first value is returned unchanged; the same
    // happens when it does not parse.
    assertEquals("2024-03-05T10:10:00", extractor.createDuration("2024-03-05T10:10:00", "2024-03-05T10:00:00"));
    assertEquals("soon", extractor.createDuration("soon", "2024-03-05T10:00:00"));
  }
}
