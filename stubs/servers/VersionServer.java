// Replacement for the app-version server (not reachable here); see the class comment.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app-version server, which can't be had here. GET api/v1/mdmapp/latest_version/
 * answers with the latest version it was given ({@link #setLatestVersion}) as the JSON that
 * com.lorsatia.appsupport.versionCheck.UpdateResponse reads; each request's query is kept.
 *
 * The version check uses it when the system property "versioncheck.server" holds its base URL
 * ({@link #start()} sets it).
 */
public class VersionServer {
    public static final String PROPERTY = "versioncheck.server";

    private final List<String> queries = new ArrayList<>();
    private String latestVersion;
    private String installUri;
    private HttpServer server;
    private ExecutorService executor;

    public synchronized void setLatestVersion(String version, String uri) {
        this.latestVersion = version;
        this.installUri = uri;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api/v1/mdmapp/latest_version/", this::handle);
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

    public synchronized List<String> getQueries() {
        return new ArrayList<>(queries);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status;
        synchronized (this) {
            queries.add(exchange.getRequestURI().getRawQuery());
            if (latestVersion == null) {
                status = 404;
                reply = "{}";
            } else {
                status = 200;
                reply = "{\"latest_version_display_string\":\"" + latestVersion + "\",\"install_uri\":\"" + installUri + "\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
