package com.ibm.rational.rit.apm.tivoli;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback server for the REST tests: the JSON for each path below the REST root comes from the
 * map, keyed "path?properties=X" for a query whose last properties parameter is X, else by path;
 * GETs of other paths get 404, DELETEs 200, and every request is recorded as "METHOD path?query"
 * (decoded) with its Authorization header.
 */
public class RestServer implements AutoCloseable {

  public final List<String> requests = new CopyOnWriteArrayList<>();
  public final List<String> auth = new CopyOnWriteArrayList<>();
  public volatile int status = 200;
  private final HttpServer server;

  public RestServer(Map<String, String> answers) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ibm/tivoli/rest/", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
      auth.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
      String path = exchange.getRequestURI().getPath().substring("/ibm/tivoli/rest/".length());
      String properties = query == null ? "" : query.replaceAll(".*properties=([^&]*).*|.*", "$1");
      String body = exchange.getRequestMethod().equals("DELETE") ? ""
          : answers.getOrDefault(path + "?properties=" + properties, answers.get(path));
      byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  /** {"items":[{"id":..,"label":..},..]} from id, label pairs. */
  public static String items(String... idLabel) {
    StringBuilder json = new StringBuilder("{\"items\":[");
    for (int i = 0; i < idLabel.length; i += 2) {
      json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idLabel[i]).append("\",\"label\":\"").append(idLabel[i + 1]).append("\"}");
    }
    return json.append("]}").toString();
  }

  /** {"items":[{"properties":[{"id":..,"value":..},..]},..]}; each row is id, value pairs. */
  public static String rows(String[]... rows) {
    StringBuilder json = new StringBuilder("{\"items\":[");
    for (int r = 0; r < rows.length; r++) {
      json.append(r == 0 ? "" : ",").append("{\"properties\":[");
      for (int i = 0; i < rows[r].length; i += 2) {
        json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(rows[r][i]).append("\",\"value\":\"").append(rows[r][i + 1]).append("\"}");
      }
      json.append("]}");
    }
    return json.append("]}").toString();
  }
}
