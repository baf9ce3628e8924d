// Replacement for the install-event server (not reachable here); see the class comment.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the install-event server, which can't be had here. GET /event carries the event as
 * query parameters (a: package, ts, did: install id, t: title, d: description, as
 * com.weltaza.astro.analytics.weltaza.AnalyticsClient sends them). Each event is kept (in memory and
 * as a file under its folder) and answered with its number and install id; one without package or
 * install id is refused with 400.
 *
 * The install report uses it when the system property "astro.events.server" holds its base URL
 * ({@link #start()} sets it).
 */
public class EventServer {
    public static final String PROPERTY = "astro.events.server";

    private final File folder;
    private final List<Map<String, String>> events = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public EventServer(File folder) {
        this.folder = folder;
    }

    public synchronized void start() throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/event", this::handle);
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        System.clearProperty(PROPERTY);
    }

    public synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> event = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                event.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status;
        String reply;
        if (event.get("a") == null || event.get("did") == null) {
            status = 400;
            reply = "{\"error\":\"package and install id required\"}";
        } else {
            int number;
            synchronized (this) {
                events.add(event);
                number = events.size();
                try (OutputStream out = new FileOutputStream(new File(folder, "event-" + number + ".txt"))) {
                    out.write(event.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            status = 200;
            reply = "{\"event\":" + number + ",\"did\":\"" + event.get("did") + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
