// Replacement for Box's API 2.0, upload and OAuth token servers (not reachable here); see the class comment.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for Box's servers (api.box.com/2.0, upload.box.com/api/2.0 and the OAuth2 token
 * endpoint), which can't be had here. Each account it is given ({@link #addAccount}) keeps its
 * files and folders in memory, and the server answers from them: users/me, folder and file
 * info, folder items, create folder, rename or move (PUT), delete, download, and multipart
 * uploads of new files and new versions, with Box's JSON and its 401/404/409 errors. The bearer
 * token picks the account. The token endpoint exchanges an account's sign-in code (which
 * {@link BoxSignIn} hands out) or refresh token for tokens.
 *
 * {@link #start()} sets the system properties "astro.box.api", "astro.box.upload" and
 * "astro.box.oauth" to the server's bases, which point BoxFileApi and BoxAuth at it.
 */
public class BoxServer {
	public static final String API_PROPERTY = "astro.box.api";
	public static final String UPLOAD_PROPERTY = "astro.box.upload";
	public static final String OAUTH_PROPERTY = "astro.box.oauth";

	/** One file or folder. */
	public static class Item {
		public final String id;
		public final String type;
		public String name;
		public Item parent;
		public byte[] content = new byte[0];
		long modified = System.currentTimeMillis();

		Item(String id, String type, String name, Item parent) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.parent = parent;
		}
	}

	/** One account: its id, name, sign-in code and tokens, and its files. */
	public static class Account {
		public final String id;
		public final String name;
		public final String code;
		final java.util.Set<String> tokens = new java.util.HashSet<>();
		String refreshToken;
		public final Item root = new Item("0", "folder", "All Files", null);
		final Map<String, Item> items = new LinkedHashMap<>();

		Account(String id, String name, String code) {
			this.id = id;
			this.name = name;
			this.code = code;
			items.put(root.id, root);
		}

		/** The files and folders other than the root, in the order they were made. */
		public List<Item> items() {
			List<Item> list = new ArrayList<>(items.values());
			list.remove(root);
			return list;
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private long next = 1000;
	private HttpServer server;
	private ExecutorService executor;

	/** Adds an account with no files; its code signs it in. */
	public synchronized Account addAccount(String name) {
		String id = String.valueOf(200000000L + accounts.size() + 1);
		Account account = new Account(id, name, "code" + id + Long.toHexString(System.nanoTime()));
		accounts.put(id, account);
		return account;
	}

	/** Adds a file in the folder, as if uploaded from elsewhere. */
	public synchronized Item addFile(Account account, Item folder, String name, byte[] content) {
		Item item = newItem(account, "file", name, folder);
		item.content = content;
		return item;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(API_PROPERTY, base + "/2.0");
		System.setProperty(UPLOAD_PROPERTY, base + "/api/2.0");
		System.setProperty(OAUTH_PROPERTY, base + "/oauth2");
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		System.clearProperty(API_PROPERTY);
		System.clearProperty(UPLOAD_PROPERTY);
		System.clearProperty(OAUTH_PROPERTY);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.equals("/oauth2/token")) {
					token(exchange, new String(body, StandardCharsets.UTF_8));
					return;
				}
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				Account account = null;
				for (Account a : accounts.values()) {
					if (auth != null && auth.startsWith("Bearer ") && a.tokens.contains(auth.substring(7))) {
						account = a;
					}
				}
				if (account == null) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\"");
					exchange.sendResponseHeaders(401, -1);
				} else if (path.startsWith("/api/2.0/")) {
					upload(exchange, account, parts(path.substring(9)), body);
				} else if (path.startsWith("/2.0/")) {
					api(exchange, account, parts(path.substring(5)), body);
				} else {
					reply(exchange, 404, error(404, "not_found", "Not Found"));
				}
			}
		} catch (RuntimeException e) {
			// Malformed or incomplete JSON, such as a folder request without a parent, ends here
			// as a runtime exception and a 500, where Box answers 400.
			reply(exchange, 500, error(500, "internal_server_error", e.toString()));
		} finally {
			exchange.close();
		}
	}

	private static List<String> parts(String path) {
		List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
		parts.removeIf(String::isEmpty);
		return parts;
	}

	/** The token endpoint: authorization_code or refresh_token grants. */
	private void token(HttpExchange exchange, String form) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Account account = null;
		for (Account a : accounts.values()) {
			// A code can be exchanged any number of times and never expires, while Box's
			// authorization codes are single-use and last only seconds.
			if ("authorization_code".equals(params.get("grant_type")) ? a.code.equals(params.get("code"))
					: "refresh_token".equals(params.get("grant_type")) && a.refreshToken != null && a.refreshToken.equals(params.get("refresh_token"))) {
				account = a;
			}
		}
		if (account == null) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "invalid_grant");
			error.addProperty("error_description", "Auth code or refresh token is invalid");
			reply(exchange, 400, error.toString());
			return;
		}
		// Access tokens stay valid for the server's whole life, whatever expires_in says; Box's
		// expire after about an hour.
		String access = "T" + Long.toHexString(System.nanoTime()) + (++next);
		account.tokens.add(access);
		account.refreshToken = "R" + Long.toHexString(System.nanoTime()) + next;
		JsonObject token = new JsonObject();
		token.addProperty("access_token", access);
		token.addProperty("expires_in", 3600);
		token.add("restricted_to", new JsonArray());
		token.addProperty("refresh_token", account.refreshToken);
		token.addProperty("token_type", "bearer");
		reply(exchange, 200, token.toString());
	}

	private void api(HttpExchange exchange, Account account, List<String> parts, byte[] body) throws IOException {
		String method = exchange.getRequestMethod();
		if (parts.equals(Arrays.asList("users", "me"))) {
			JsonObject me = new JsonObject();
			me.addProperty("type", "user");
			me.addProperty("id", account.id);
			me.addProperty("name", account.name);
			me.addProperty("login", account.name.toLowerCase(Locale.ROOT).replace(' ', '.') + "@example.com");
			reply(exchange, 200, me.toString());
			return;
		}
		if (parts.equals(Arrays.asList("folders")) && method.equals("POST")) {
			JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			Item parent = account.items.get(request.getAsJsonObject("parent").get("id").getAsString());
			String name = request.get("name").getAsString();
			if (parent == null || !parent.type.equals("folder")) {
				reply(exchange, 404, error(404, "not_found", "Not Found"));
			} else if (child(account, parent, name) != null) {
				reply(exchange, 409, error(409, "item_name_in_use", "Item with the same name already exists"));
			} else {
				reply(exchange, 201, json(account, newItem(account, "folder", name, parent)).toString());
			}
			return;
		}
		if (parts.size() < 2 || !(parts.get(0).equals("folders") || parts.get(0).equals("files"))) {
			reply(exchange, 404, error(404, "not_found", "Not Found"));
			return;
		}
		String type = parts.get(0).equals("folders") ? "folder" : "file";
		Item item = account.items.get(parts.get(1));
		if (item == null || !item.type.equals(type)) {
			reply(exchange, 404, error(404, "not_found", "Not Found"));
			return;
		}
		String action = parts.size() > 2 ? parts.get(2) : "";
		switch (method + " " + action) {
			case "GET ":
				reply(exchange, 200, json(account, item).toString());
				return;
			// The fields parameter is ignored, so every entry carries all that json gives, and
			// limit is not capped, unlike Box, which caps it at 1000.
			case "GET items": {
				int offset = queryInt(exchange, "offset", 0);
				int limit = queryInt(exchange, "limit", 100);
				JsonArray entries = new JsonArray();
				int total = 0;
				for (Item child : account.items.values()) {
					if (child.parent == item) {
						if (total >= offset && entries.size() < limit) {
							entries.add(json(account, child));
						}
						total++;
					}
				}
				JsonObject list = new JsonObject();
				list.addProperty("total_count", total);
				list.add("entries", entries);
				list.addProperty("offset", offset);
				list.addProperty("limit", limit);
				reply(exchange, 200, list.toString());
				return;
			}
			// The bytes come back directly with 200; Box answers a download with a 302 redirect to
			// a separate download host.
			case "GET content": {
				if (!type.equals("file")) {
					break;
				}
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, item.content.length == 0 ? -1 : item.content.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(item.content);
				}
				return;
			}
			case "PUT ": {
				if (item == account.root) {
					reply(exchange, 403, error(403, "access_denied_insufficient_permissions", "Access denied"));
					return;
				}
				JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				Item to = request.has("parent") ? account.items.get(request.getAsJsonObject("parent").get("id").getAsString()) : item.parent;
				String name = request.has("name") ? request.get("name").getAsString() : item.name;
				if (to == null || !to.type.equals("folder")) {
					reply(exchange, 404, error(404, "not_found", "Not Found"));
					return;
				}
				Item other = child(account, to, name);
				if (other != null && other != item) {
					reply(exchange, 409, error(409, "item_name_in_use", "Item with the same name already exists"));
					return;
				}
				// Nothing stops a folder from being moved into itself or one of its own
				// subfolders, which Box refuses.
				item.parent = to;
				item.name = name;
				item.modified = System.currentTimeMillis();
				reply(exchange, 200, json(account, item).toString());
				return;
			}
			// Removal is permanent here, while Box moves a deleted item to its trash.
			case "DELETE ": {
				if (item == account.root) {
					reply(exchange, 403, error(403, "access_denied_insufficient_permissions", "Access denied"));
					return;
				}
				boolean hasChildren = false;
				for (Item child : account.items.values()) {
					hasChildren |= child.parent == item;
				}
				// The query must be exactly recursive=true, so any other parameter beside it
				// counts as non-recursive, though Box reads recursive among other parameters.
				if (hasChildren && !"recursive=true".equals(exchange.getRequestURI().getQuery())) {
					reply(exchange, 400, error(400, "folder_not_empty", "Cannot delete - folder not empty"));
					return;
				}
				delete(account, item);
				exchange.sendResponseHeaders(204, -1);
				return;
			}
			default:
		}
		reply(exchange, 405, error(405, "method_not_allowed", "Method Not Allowed"));
	}

	/** files/content (a new file in attributes.parent) or files/{id}/content (a new version). */
	private void upload(HttpExchange exchange, Account account, List<String> parts, byte[] body) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (!exchange.getRequestMethod().equals("POST") || b < 0 || parts.size() < 2 || !parts.get(0).equals("files")
				|| !parts.get(parts.size() - 1).equals("content")) {
			reply(exchange, 400, error(400, "bad_request", "Not a multipart upload"));
			return;
		}
		Map<String, byte[]> form = multipart(body, contentType.substring(b + 9));
		// Attributes are used only for a new file, so a name sent with a new version is ignored,
		// though Box renames the file to it; the order of the parts is not checked either, while
		// Box needs attributes before file.
		JsonObject attributes = new JsonParser().parse(new String(form.get("attributes"), StandardCharsets.UTF_8)).getAsJsonObject();
		byte[] content = form.get("file");
		Item item;
		int status;
		if (parts.size() == 2) {
			Item parent = account.items.get(attributes.getAsJsonObject("parent").get("id").getAsString());
			String name = attributes.get("name").getAsString();
			if (parent == null || !parent.type.equals("folder")) {
				reply(exchange, 404, error(404, "not_found", "Not Found"));
				return;
			}
			if (child(account, parent, name) != null) {
				reply(exchange, 409, error(409, "item_name_in_use", "Item with the same name already exists"));
				return;
			}
			item = newItem(account, "file", name, parent);
			status = 201;
		} else {
			item = account.items.get(parts.get(1));
			if (item == null || !item.type.equals("file")) {
				reply(exchange, 404, error(404, "not_found", "Not Found"));
				return;
			}
			status = 200;
		}
		item.content = content;
		item.modified = System.currentTimeMillis();
		JsonArray entries = new JsonArray();
		entries.add(json(account, item));
		JsonObject answer = new JsonObject();
		answer.addProperty("total_count", 1);
		answer.add("entries", entries);
		reply(exchange, status, answer.toString());
	}

	/** The parts of a multipart/form-data body, by their form name. */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int n = headers.indexOf("name=\"");
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, end));
			at = end + 2;
		}
		return parts;
	}

	private static int queryInt(HttpExchange exchange, String name, int fallback) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return Integer.parseInt(pair.substring(name.length() + 1));
			}
		}
		return fallback;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private Item newItem(Account account, String type, String name, Item parent) {
		Item item = new Item(String.valueOf(++next), type, name, parent);
		account.items.put(item.id, item);
		return item;
	}

	private static Item child(Account account, Item folder, String name) {
		for (Item item : account.items.values()) {
			if (item.parent == folder && item.name.equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	private static void delete(Account account, Item item) {
		for (Item child : new ArrayList<>(account.items.values())) {
			if (child.parent == item) {
				delete(account, child);
			}
		}
		account.items.remove(item.id);
	}

	private static JsonObject mini(Item item) {
		JsonObject o = new JsonObject();
		o.addProperty("type", item.type);
		o.addProperty("id", item.id);
		o.addProperty("name", item.name);
		return o;
	}

	/**
	 * Box item objects carry an etag and a sequence_id, and these have neither.
	 */
	private static JsonObject json(Account account, Item item) {
		JsonObject o = mini(item);
		long size = 0;
		for (Item i : account.items.values()) {
			for (Item p = i; p != null; p = p.parent) {
				if (p == item && i.type.equals("file")) {
					size += i.content.length;
				}
			}
		}
		o.addProperty("size", size);
		// created_at is the modification time, so it changes on every rename, move or upload,
		// unlike Box's, which keeps the creation time.
		o.addProperty("created_at", time(item.modified));
		o.addProperty("modified_at", time(item.modified));
		JsonArray path = new JsonArray();
		for (Item p = item.parent; p != null; p = p.parent) {
			path.add(mini(p));
		}
		JsonArray entries = new JsonArray();
		for (int i = path.size() - 1; i >= 0; i--) {
			entries.add(path.get(i));
		}
		JsonObject pathCollection = new JsonObject();
		pathCollection.addProperty("total_count", entries.size());
		pathCollection.add("entries", entries);
		o.add("path_collection", pathCollection);
		if (item.parent != null) {
			o.add("parent", mini(item.parent));
		}
		return o;
	}

	private static String error(int status, String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "error");
		o.addProperty("status", status);
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o.toString();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
