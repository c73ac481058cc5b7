package examples;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataIdentifier;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliAPMExtractor;
import com.ibm.rational.rit.apm.tivoli.rest.TivoliHttpClientImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionDetailsPresenter;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.gui.perfprofile.APMConnectionImportPresenter;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor.CSVData;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Plays the host for the performance-data import (003). It starts a small performance-management
 * REST server on 127.0.0.1 (user "perf", password "perf123") with data the run makes: providers,
 * data sources, data sets, agents, transaction groups, operations and a response-time row every 5
 * minutes per agent, operation and group. Without arguments, or with "csv [agent] [operation]", it
 * runs the REST extractor for the last 30 minutes and prints the CSV (the timestamp column becomes
 * the minutes to the next row). With "gui" it gets the connection provider from the plug-in
 * registry and opens the connection editor, and from it the import page.
 */
public class ApmExample {

    static final String USER = "perf";
    static final String PASSWORD = "perf123";
    /**
     * Served as the systems data set's items; a response-time row's ORIGINNODE echoes whatever
     * source token the request carries.
     */
    static final String[] AGENTS = {"web01:RT", "web02:RT", "db01:RT"};
    static final String[] OPERATIONS = {"checkout", "login", "search"};
    static final String[] GROUPS = {"Transaction", "Client"};
    /**
     * Column ids listed for the response-time data set; they are also the keys of every generated
     * row.
     */
    static final String[] COLUMNS = {"TIMESTAMP", "ORIGINNODE", "AGG_NAME", "GRP_LVL", "AVG_RESP", "COUNT"};
    /**
     * ROW_TIME formats TIMESTAMP values in rows. QUERY_TIME is the form of the time bounds the
     * extractor sends, which responseTimes parses back.
     */
    static final DateTimeFormatter ROW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter QUERY_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    /**
     * Used only to build JSON trees for replies.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        HttpServer server = startServer();
        // Port 0 asks for an ephemeral port, which is read back from the bound address.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("server: " + url);
        if (args.length > 0 && args[0].equals("gui")) {
            // main returns at once; the Swing screens run on the event thread while the server's
            // threads keep serving.
            SwingUtilities.invokeLater(() -> openConnectionEditor(url));
            return;
        }
        // args[0] is only compared with "gui", so "csv db01:RT login" selects agent db01:RT and
        // operation login.
        String agent = args.length > 1 ? args[1] : AGENTS[0];
        String operation = args.length > 2 ? args[2] : OPERATIONS[0];
        LocalDateTime now = LocalDateTime.now();
        // The server's GRP_LVL metadata maps the label "Transaction" to value 1, which is what its
        // rows carry.
        List<TivoliDataIdentifier.Filter> filters = new ArrayList<>(Arrays.asList(
                new TivoliDataIdentifier.Filter("AGG_NAME", "=", operation),
                new TivoliDataIdentifier.Filter("GRP_LVL", "=", "Transaction")));
        try {
            TivoliAPMExtractor extractor = new TivoliAPMExtractor(new TivoliHttpClientImpl(new URL(url), USER, PASSWORD), url);
            // The time range is the 30 minutes ending now, written in QUERY_TIME form. The first
            // three strings are labels the server publishes for provider, data source and data
            // set.
            CSVData csv = extractor.get(new TivoliDataIdentifier("Monitoring", "Hub server", "Response Time", agent,
                    "TIMESTAMP,AGG_NAME,GRP_LVL,AVG_RESP,COUNT", now.minusMinutes(30).format(QUERY_TIME), now.format(QUERY_TIME),
                    filters, null, "TIMESTAMP", false));
            System.out.print(toText(csv));
        } finally {
            // stop(0) shuts the server down without waiting, even when the extraction threw.
            server.stop(0);
        }
    }

    static String toText(CSVData csv) {
        // The header line comes first, then one line per row in header order. A missing column
        // becomes an empty value, and values are joined as they are, without quoting.
        StringBuilder text = new StringBuilder(String.join(",", csv.header)).append('\n');
        for (Map<String, String> row : csv.rows) {
            List<String> values = new ArrayList<>();
            for (String column : csv.header) {
                values.add(row.getOrDefault(column, ""));
            }
            text.append(String.join(",", values)).append('\n');
        }
        return text.toString();
    }

    /** The connection editor for a new connection to the server, as the host opens it. */
    static void openConnectionEditor(String url) {
        APMConnectionProvider provider;
        try {
            // Takes the first registered provider. An empty registry raises an array index
            // exception, which the catch wraps like any other failure.
            provider = (APMConnectionProvider) ServiceRegistry.getConfigurationElementsFor(APMConnectionProvider.PROVIDERS)[0]
                    .createExecutableExtension("class");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        APMConnection connection = provider.createNewConnection();
        // The form is prefilled with this run's server URL and credentials.
        APMConnectionDetailsPresenter details = provider.createPresenterForConnectionDetails(connection);
        details.setName("local server");
        details.setBaseURL(url);
        details.setUsername(USER);
        details.setPassword(PASSWORD);
        JFrame frame = new JFrame(provider.getName() + " - connection");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(provider.createSwingDetailsView(details).getDetailsPanel(), BorderLayout.CENTER);
        JButton next = new JButton("Save and import...");
        next.addActionListener(e -> {
            Config config = new SimpleXMLConfig("apmConnection");
            // Saving to a new XML config and loading it back means the import page works on the
            // connection as it is persisted, not on the edited object.
            provider.saveConnectionTo(connection, config);
            openImportPage(provider, provider.loadConnectionFrom(config));
        });
        frame.add(next, BorderLayout.SOUTH);
        frame.setSize(560, 380);
        frame.setVisible(true);
    }

    /** The saved connection's preview and import page; "Get data" prints and shows the CSV. */
    static void openImportPage(APMConnectionProvider provider, APMConnection connection) {
        APMConnectionImportPresenter presenter;
        try {
            // Checked failures are rethrown unchecked, so the import page is not opened.
            presenter = provider.createPresenterForImport(connection);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JFrame frame = new JFrame(connection + " - import");
        JPanel top = new JPanel(new BorderLayout());
        // The preview uses a new details presenter for the loaded connection, separate from the
        // editor's one.
        top.add(provider.createSwingDetailsPreview(provider.createPresenterForConnectionDetails(connection)).getDetailsPanel(),
                BorderLayout.NORTH);
        top.add(provider.createSwingImportPanel(presenter).getImportPanel(), BorderLayout.CENTER);
        JTextArea output = new JTextArea(8, 60);
        JButton get = new JButton("Get data");
        get.addActionListener(e -> {
            try {
                // Runs on the event thread and waits for the server's reply; any failure is shown
                // in a dialog and leaves the output area unchanged.
                String csv = toText(presenter.getCSVData());
                System.out.print(csv);
                output.setText(csv);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(frame, ex.getMessage());
            }
        });
        top.add(get, BorderLayout.SOUTH);
        frame.add(top, BorderLayout.NORTH);
        frame.add(new JScrollPane(output), BorderLayout.CENTER);
        frame.setSize(640, 700);
        frame.setVisible(true);
    }

    /** The REST server on 127.0.0.1, an ephemeral port; it prints each request it answers. */
    static HttpServer startServer() throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The Authorization header must equal this exact string; anything else, including a
        // missing header, gets 401 with "{}".
        String basic = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        server.createContext("/ibm/tivoli/rest/", exchange -> {
            System.out.println("> " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "{}");
                } else if (exchange.getRequestMethod().equals("DELETE")) {
                    reply(exchange, 200, "");
                } else {
                    // The path below the REST root is routed; /ibm/tivoli/rest/providers/ becomes
                    // "providers/".
                    String answer = answer(exchange.getRequestURI().getPath().substring("/ibm/tivoli/rest/".length()),
                            query(exchange.getRequestURI().getQuery()));
                    // A path answer() does not know gets 404 with an empty JSON object.
                    reply(exchange, answer == null ? 404 : 200, answer == null ? "{}" : answer);
                }
            } catch (RuntimeException e) {
                // Runtime failures while answering, such as an unparsable param_Time, become 400.
                reply(exchange, 400, "{}");
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> query(String query) {
        Map<String, String> parameters = new HashMap<>();
        // Each pair is split at its first "=" only; a key without "=" maps to "", and a repeated
        // key keeps its last value.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            parameters.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return parameters;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body, because 0 would mean a chunked body;
        // so an empty reply sends no body.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON for a path below the REST root, or null for a path the server does not have. */
    static String answer(String path, Map<String, String> query) {
        // String.split drops trailing empty parts, so "providers/itm/datasources/" gives three
        // parts, just as it would without the slash.
        String[] p = path.split("/");
        if (path.equals("version/")) {
            return "{\"restVersion\":{\"cdm:MajorVersion\":1}}";
        } else if (path.equals("providers/")) {
            return items("itm", "Monitoring", "web", "Web logs");
        } else if (p.length == 3 && p[2].equals("datasources")) {
            // Provider "itm" has the hub and remote sources; any other provider id gets only the
            // archive source.
            return p[1].equals("itm") ? items("hub", "Hub server", "remote", "Remote server") : items("arch", "Archive");
        } else if (p.length == 5 && p[4].equals("datasets")) {
            return items("rrt", "Response Time", "msys", "Systems");
        } else if (path.endsWith("/datasets/msys/items")) {
            return rows(Arrays.stream(AGENTS).map(a -> Map.of("ORIGINNODE", a)).toList());
        } else if (path.endsWith("/datasets/rrt/columns")) {
            ArrayNode columns = JSON.createArrayNode();
            Arrays.stream(COLUMNS).forEach(c -> columns.addObject().put("id", c));
            return JSON.createObjectNode().set("items", columns).toString();
        } else if (path.endsWith("/datasets/rrt/columns/GRP_LVL")) {
            ObjectNode metadata = JSON.createObjectNode();
            ArrayNode values = metadata.putObject("filter").putArray("possibleValues");
            // Values are numbered from 1, so Transaction is 1 and Client is 2, matching the
            // GRP_LVL strings in responseTimes.
            for (int i = 0; i < GROUPS.length; i++) {
                values.addObject().put("label", GROUPS[i]).put("value", i + 1);
            }
            return metadata.toString();
        } else if (path.contains("/datasets/rrt/columns/")) {
            return "{}";
        } else if (path.endsWith("/datasets/rrt/items")) {
            return responseTimes(query);
        }
        return null;
    }

    /**
     * The agent's rows in the time range (from--to, or an ISO-8601 duration ending now), every 5
     * minutes per operation and group, that meet the condition's "(COLUMN = value)" terms, with
     * the properties asked for; rows that are the same in those properties are given once. Without
     * a time range it is the last hour.
     */
    static String responseTimes(Map<String, String> query) {
        // The default "all" keeps every column. Otherwise only the listed ids survive, after
        // filtering.
        List<String> properties = Arrays.asList(query.getOrDefault("properties", "all").split(","));
        LocalDateTime to = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalDateTime from = to.minusHours(1);
        String time = query.get("param_Time");
        if (time != null && time.contains("--")) {
            // Both halves use QUERY_TIME; text that is not a valid date-time throws and the
            // request is answered with 400.
            from = LocalDateTime.parse(time.substring(0, time.indexOf("--")), QUERY_TIME);
            to = LocalDateTime.parse(time.substring(time.indexOf("--") + 2), QUERY_TIME);
        } else if (time != null) {
            // An ISO-8601 duration such as PT30M starts the range 30 minutes before now.
            from = to.minus(Duration.parse(time));
        }
        Map<String, String> condition = new HashMap<>();
        // Quotes are optional, so "(AGG_NAME = 'login') AND (GRP_LVL = 1)" gives AGG_NAME=login
        // and GRP_LVL=1; text outside the parenthesised terms is ignored.
        Matcher term = Pattern.compile("\\((\\w+) = '?([^')]*)'?\\)").matcher(query.getOrDefault("condition", ""));
        while (term.find()) {
            condition.put(term.group(1), term.group(2));
        }
        // Rows that become equal after columns are dropped are kept once, in first-seen order.
        // With properties=AGG_NAME this gives one row per operation.
        Set<Map<String, String>> rows = new LinkedHashSet<>();
        String agent = query.get("param_SourceToken");
        // Starts on the 5-minute mark at or before from: from 10:07:30 gives 10:05, which is
        // skipped as too early, so the first row is 10:10. A mark equal to to is still included.
        for (LocalDateTime t = from.truncatedTo(ChronoUnit.MINUTES).withMinute(from.getMinute() / 5 * 5);
                !t.isAfter(to); t = t.plusMinutes(5)) {
            if (t.isBefore(from)) {
                continue;
            }
            for (int o = 0; o < OPERATIONS.length; o++) {
                for (int g = 0; g < GROUPS.length; g++) {
                    Map<String, String> row = new HashMap<>();
                    row.put("TIMESTAMP", t.format(ROW_TIME));
                    row.put("ORIGINNODE", agent);
                    row.put("AGG_NAME", OPERATIONS[o]);
                    row.put("GRP_LVL", String.valueOf(g + 1));
                    // These are repeatable functions of the time: AVG_RESP stays within 80..199
                    // and COUNT within 5..44. At 10:10 with o=0 and g=0, AVG_RESP is 80+70=150 and
                    // COUNT is 5+(110+10)%40=5.
                    row.put("AVG_RESP", String.valueOf(80 + (t.getMinute() * 7 + o * 31 + g * 13) % 120));
                    row.put("COUNT", String.valueOf(5 + (t.getHour() * 11 + t.getMinute() + o * 3) % 40));
                    // A row passes only if each of its columns that the condition names has that
                    // exact string value. A condition on a column the row lacks is never checked,
                    // so it filters nothing.
                    if (row.entrySet().stream().allMatch(c -> !condition.containsKey(c.getKey())
                            || condition.get(c.getKey()).equals(c.getValue()))) {
                        if (!properties.contains("all")) {
                            // Columns are dropped only after filtering, so a condition may name
                            // columns that were not asked for.
                            row.keySet().retainAll(properties);
                        }
                        rows.add(row);
                    }
                }
            }
        }
        return rows(new ArrayList<>(rows));
    }

    /**
     * Arguments alternate id, label; an odd count throws an array index exception.
     */
    static String items(String... idLabel) {
        ArrayNode items = JSON.createArrayNode();
        for (int i = 0; i < idLabel.length; i += 2) {
            items.addObject().put("id", idLabel[i]).put("label", idLabel[i + 1]);
        }
        return JSON.createObjectNode().set("items", items).toString();
    }

    /**
     * Each row becomes an item whose properties array holds id/value pairs. A row is a HashMap, so
     * their order is not fixed.
     */
    static String rows(List<Map<String, String>> rows) {
        ArrayNode items = JSON.createArrayNode();
        for (Map<String, String> row : rows) {
            ArrayNode properties = items.addObject().putArray("properties");
            row.forEach((id, value) -> properties.addObject().put("id", id).put("value", value));
        }
        return JSON.createObjectNode().set("items", items).toString();
    }
}
