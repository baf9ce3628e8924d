// Replacement for the Google Drive API v2 server (not reachable here); see the class comment.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for Google's Drive API v2 server, which can't be had here. It keeps the files of each
 * account it is given ({@link #addAccount}) in memory, by id, with title, MIME type, parents,
 * trash label and content, and answers the calls of google-api-services-drive from them:
 * files.get (with the alias "root"), files.list (the "'&lt;id&gt;' in parents" and "trashed = false"
 * terms of its query), files.insert, files.update (metadata, and content as a resumable or simple
 * upload), files.copy, files.trash, files.delete, and the download links it hands out. The bearer
 * token picks the account; an unknown token gets 401.
 *
 * {@link #start()} sets the system property "astro.drive.rootUrl" to the server's root URL, which
 * points the Drive client at it.
 */
public class DriveServer {
	public static final String PROPERTY = "astro.drive.rootUrl";
	public static final String FOLDER = "application/vnd.google-apps.folder";

	/** One file or folder. */
	public static class Item {
		public final String id;
		public String title;
		public String mimeType;
		public List<String> parents = new ArrayList<>();
		public boolean trashed;
		public byte[] content = new byte[0];
		long modified = System.currentTimeMillis();

		Item(String id, String title, String mimeType) {
			this.id = id;
			this.title = title;
			this.mimeType = mimeType;
		}
	}

	/** One account: its token, name and files. */
	public static class Account {
		public final String token;
		public final String name;
		public final Item root;
		final Map<String, Item> items = new LinkedHashMap<>();

		Account(String token, String name, Item root) {
			this.token = token;
			this.name = name;
			this.root = root;
			items.put(root.id, root);
		}

		/** The account's files and folders, the root among them. */
		public synchronized List<Item> items() {
			return new ArrayList<>(items.values());
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> uploads = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;
	private String base;
	private int nextId;

	/** Adds an account with an empty Drive; its token signs in to it. */
	public synchronized Account addAccount(String name) {
		Account account = new Account("token-" + (accounts.size() + 1) + "-" + Long.toHexString(System.nanoTime()), name,
				new Item(newId(), "My Drive", FOLDER));
		accounts.put(account.token, account);
		return account;
	}

	/** Puts a file with the content into the folder. */
	public synchronized Item addFile(Account account, Item folder, String title, String mimeType, byte[] content) {
		Item item = new Item(newId(), title, mimeType);
		item.parents.add(folder.id);
		item.content = content;
		account.items.put(item.id, item);
		return item;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(PROPERTY, base + "/");
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		System.clearProperty(PROPERTY);
	}

	private String newId() {
		return String.format(Locale.US, "f%08d", ++nextId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			synchronized (this) {
				Account account = auth == null || !auth.startsWith("Bearer ") ? null : accounts.get(auth.substring(7));
				if (account == null) {
					reply(exchange, 401, error(401, "Invalid Credentials"));
					return;
				}
				synchronized (account) {
					answer(exchange, account, body);
				}
			}
		} catch (RuntimeException e) {
			// Malformed JSON ends as a runtime exception and a 500 here, where Drive answers 400.
			reply(exchange, 500, error(500, e.toString()));
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, Account account, byte[] body) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String[] parts = path.substring(1).split("/");

		if (path.startsWith("/download/")) {
			Item item = account.items.get(parts[1]);
			if (item == null || FOLDER.equals(item.mimeType)) {
				reply(exchange, 404, error(404, "File not found: " + parts[1]));
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", item.mimeType);
			exchange.sendResponseHeaders(200, item.content.length == 0 ? -1 : item.content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(item.content);
			}
			return;
		}
		if (path.startsWith("/upload/drive/v2/files/")) {
			Item item = find(account, parts[4]);
			if (item == null) {
				reply(exchange, 404, error(404, "File not found: " + parts[4]));
			} else if ("resumable".equals(query.get("uploadType")) && query.get("upload_id") == null) {
				// The session starts with the metadata; the content follows at the Location.
				if (body.length > 0) {
					applyMetadata(account, item, parse(body));
				}
				String uploadId = String.valueOf(uploads.size() + 1);
				uploads.put(uploadId, item.id);
				exchange.getResponseHeaders().add("Location", base + path + "?uploadType=resumable&upload_id=" + uploadId);
				reply(exchange, 200, "");
			} else {
				// The whole body becomes the content at once; Drive's resumable uploads can come
				// in several Content-Range chunks answered with 308, and here only the last would
				// be kept.
				item.content = body;
				item.modified = System.currentTimeMillis();
				reply(exchange, 200, json(item).toString());
			}
			return;
		}
		if (!path.startsWith("/drive/v2/files")) {
			reply(exchange, 404, error(404, "Not found: " + path));
			return;
		}
		if (parts.length == 3) {
			if ("GET".equals(method)) {
				// Only the parent and trashed terms of q are read, and title, mimeType and other
				// terms are ignored; maxResults and pageToken are ignored too, so all matches come
				// in one page without nextPageToken.
				reply(exchange, 200, list(account, query.get("q")).toString());
			} else if ("POST".equals(method)) {
				JsonObject meta = parse(body);
				Item item = new Item(newId(), meta.has("title") ? meta.get("title").getAsString() : "Untitled",
						meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream");
				item.parents.add(account.root.id);
				applyMetadata(account, item, meta);
				account.items.put(item.id, item);
				reply(exchange, 200, json(item).toString());
			} else {
				reply(exchange, 405, error(405, method));
			}
			return;
		}
		Item item = find(account, parts[3]);
		if (item == null) {
			reply(exchange, 404, error(404, "File not found: " + parts[3]));
			return;
		}
		String action = parts.length > 4 ? parts[4] : "";
		if ("GET".equals(method) && action.isEmpty()) {
			reply(exchange, 200, json(item).toString());
		} else if (("PUT".equals(method) || "PATCH".equals(method)) && action.isEmpty()) {
			// PUT and PATCH act the same and take only title, mimeType and parents, so other File
			// fields that Drive stores, such as description or labels, are dropped.
			applyMetadata(account, item, parse(body));
			item.modified = System.currentTimeMillis();
			reply(exchange, 200, json(item).toString());
		} else if ("DELETE".equals(method) && action.isEmpty()) {
			delete(account, item);
			exchange.sendResponseHeaders(204, -1);
		} else if ("POST".equals(method) && "trash".equals(action)) {
			item.trashed = true;
			reply(exchange, 200, json(item).toString());
		} else if ("POST".equals(method) && "copy".equals(action)) {
			Item copy = new Item(newId(), item.title, item.mimeType);
			copy.parents.addAll(item.parents);
			copy.content = item.content.clone();
			applyMetadata(account, copy, parse(body));
			account.items.put(copy.id, copy);
			reply(exchange, 200, json(copy).toString());
		} else {
			// POST untrash gets 405 here, while Drive v2 can restore a trashed file that way.
			reply(exchange, 405, error(405, method + " " + path));
		}
	}

	private static Item find(Account account, String id) {
		return "root".equals(id) ? account.root : account.items.get(id);
	}

	/** Takes title, MIME type and parents from the request's File. */
	private static void applyMetadata(Account account, Item item, JsonObject meta) {
		if (meta.has("title")) {
			item.title = meta.get("title").getAsString();
		}
		if (meta.has("mimeType")) {
			item.mimeType = meta.get("mimeType").getAsString();
		}
		if (meta.has("parents")) {
			item.parents.clear();
			for (JsonElement parent : meta.getAsJsonArray("parents")) {
				String id = parent.getAsJsonObject().get("id").getAsString();
				item.parents.add("root".equals(id) ? account.root.id : id);
			}
		}
	}

	private static void delete(Account account, Item item) {
		account.items.remove(item.id);
		for (Item child : new ArrayList<>(account.items.values())) {
			if (child.parents.contains(item.id)) {
				delete(account, child);
			}
		}
	}

	private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");
	private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");

	/** files.list: the items that match the query's parent and trashed terms. */
	private JsonObject list(Account account, String q) {
		Matcher parent = PARENT.matcher(q == null ? "" : q);
		Matcher trashed = TRASHED.matcher(q == null ? "" : q);
		String parentId = parent.find() ? parent.group(1) : null;
		if ("root".equals(parentId)) {
			parentId = account.root.id;
		}
		Boolean wantTrashed = trashed.find() ? Boolean.valueOf(trashed.group(1)) : null;
		JsonArray items = new JsonArray();
		for (Item item : account.items.values()) {
			if (item != account.root && (parentId == null || item.parents.contains(parentId))
					&& (wantTrashed == null || wantTrashed == item.trashed)) {
				items.add(json(item));
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("kind", "drive#fileList");
		result.add("items", items);
		return result;
	}

	private JsonObject json(Item item) {
		JsonObject o = new JsonObject();
		o.addProperty("kind", "drive#file");
		o.addProperty("id", item.id);
		o.addProperty("title", item.title);
		o.addProperty("mimeType", item.mimeType);
		String time = time(item.modified);
		o.addProperty("modifiedDate", time);
		o.addProperty("modifiedByMeDate", time);
		// shared and starred are fixed at false, where Drive reports the file's actual state.
		o.addProperty("shared", false);
		JsonObject labels = new JsonObject();
		labels.addProperty("trashed", item.trashed);
		labels.addProperty("starred", false);
		o.add("labels", labels);
		JsonArray parents = new JsonArray();
		for (String id : item.parents) {
			JsonObject p = new JsonObject();
			p.addProperty("id", id);
			parents.add(p);
		}
		o.add("parents", parents);
		// Every non-folder gets a downloadUrl, Google Docs types included, where Drive gives
		// exportLinks instead; no md5Checksum or createdDate is set either.
		if (!FOLDER.equals(item.mimeType)) {
			o.addProperty("fileSize", String.valueOf(item.content.length));
			o.addProperty("downloadUrl", base + "/download/" + item.id);
		}
		return o;
	}

	private static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Google's JSON error body, which GoogleJsonResponseException reads. */
	private static String error(int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.add("error", error);
		return o.toString();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
