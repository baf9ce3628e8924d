// Replacement for the usage-data SDK's reporting and consent servers (not reachable here); see the class comment.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the usage-data SDK's servers (reporting and consent), which can't be had here.
 * It stores every request it receives (in memory and as files under its folder) and answers as the
 * SDK expects: the report post (mdmserver/xmlpost, a zlib XML body) gets the XML reply that
 * unnamed.ServerResponseParser accepts, the consent post (2018-05-01/consent_status) gets 200, and
 * the Wi-Fi probe gets ServerConfig.expectedWifiTestResponse.
 *
 * The SDK sends to it when the system property "tbird.server" holds its base URL
 * ({@link #getBaseUrl()}); without the property it uses the hosts of its engine configuration.
 */
public class TbirdServer {
    public static final String PROPERTY = "tbird.server";

    /**
     * One received request.
     */
    public static class Request {
        public final String path;
        public final String apiKey;
        public final String authorization;
        public final String checkinsHeader;
        public final String body;

        Request(String path, String apiKey, String authorization, String checkinsHeader, String body) {
            this.path = path;
            this.apiKey = apiKey;
            this.authorization = authorization;
            this.checkinsHeader = checkinsHeader;
            this.body = body;
        }
    }

    private final File folder;
    private final List<Request> reports = new ArrayList<>();
    private final List<Request> consents = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public TbirdServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts on a free port of 127.0.0.1 and points the SDK at it.
     */
    public synchronized void start() throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(PROPERTY, getBaseUrl());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        System.clearProperty(PROPERTY);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Request> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Request> getConsents() {
        return new ArrayList<>(consents);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        String body = new String("deflate".equalsIgnoreCase(encoding) ? inflate(raw) : raw, StandardCharsets.UTF_8);
        Request request = new Request(path,
                exchange.getRequestHeaders().getFirst("Api-key"),
                exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("X-TB-Checkins"),
                body);

        String reply;
        if (path.endsWith("/mdmserver/xmlpost")) {
            store(reports, request, "report", ".xml");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = format.format(new Date());
            reply = "<mdmserver><response status=\"OK\" servertime=\"" + now + "\" currentupdate=\"" + now + "\"/></mdmserver>";
        } else if (path.endsWith("/consent_status")) {
            store(consents, request, "consent", ".json");
            reply = "{\"status\":\"OK\"}";
        } else if (path.endsWith("/invalid_url_for_testing_public_wifi_access_points")) {
            reply = "OK";
        } else {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, reply);
    }

    private synchronized void store(List<Request> list, Request request, String name, String extension) throws IOException {
        list.add(request);
        try (OutputStream out = new FileOutputStream(new File(folder, name + "-" + list.size() + extension))) {
            out.write(request.body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws IOException {
        return readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(data), new Inflater()));
    }
}
