// Replacement for Microsoft Graph's OneDrive API and the Microsoft token endpoint (not reachable here); see the class comment.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Microsoft Graph's OneDrive calls (graph.microsoft.com/v1.0) and the Microsoft
 * identity platform's token endpoint, which can't be had here. Each account it is given
 * ({@link #addAccount}) keeps its drive items in memory, and the server answers from them:
 * /me, drive root and items (get, children, create folder, rename or move by PATCH, delete),
 * content download, content upload by path (PUT …:/name:/content) and upload sessions
 * (createUploadSession, then ranged PUTs), with Graph's JSON and its 401/404/409 errors. The
 * bearer token picks the account. The token endpoint exchanges an account's sign-in code (which
 * {@link OneDriveSignIn} hands out) or refresh token for tokens.
 *
 * {@link #start()} sets the system properties "astro.onedrive.graph" and "astro.onedrive.login"
 * to the server's Graph and login bases, which point OneDriveClient and the OAuth requests at it.
 */
public class OneDriveServer {
	public static final String GRAPH_PROPERTY = "astro.onedrive.graph";
	public static final String LOGIN_PROPERTY = "astro.onedrive.login";

	/** One drive item: a folder or a file with its bytes. */
	public static class Item {
		public final String id;
		public String name;
		public Item parent;
		public final boolean folder;
		public byte[] content = new byte[0];
		long modified = System.currentTimeMillis();

		Item(String id, String name, Item parent, boolean folder) {
			this.id = id;
			this.name = name;
			this.parent = parent;
			this.folder = folder;
		}
	}

	/** One account: its id, name, sign-in code and tokens, and its drive. */
	public static class Account {
		public final String id;
		public final String name;
		public final String code;
		final java.util.Set<String> tokens = new java.util.HashSet<>();
		String refreshToken;
		public final Item root;
		final Map<String, Item> items = new LinkedHashMap<>();

		Account(String id, String name, String code) {
			this.id = id;
			this.name = name;
			this.code = code;
			this.root = new Item(id + "!101", "root", null, true);
			items.put(root.id, root);
		}

		/** The items of the drive other than its root, in the order they were made. */
		public List<Item> items() {
			List<Item> list = new ArrayList<>(items.values());
			list.remove(root);
			return list;
		}
	}

	private static final Pattern UPLOAD = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Object[]> sessions = new HashMap<>();
	private int next;
	private HttpServer server;
	private ExecutorService executor;

	/** Adds an account with an empty drive; its code signs it in. */
	public synchronized Account addAccount(String name) {
		int n = accounts.size() + 1;
		String id = String.format(Locale.US, "%016X", 0x5D33DD65C6930000L + n);
		Account account = new Account(id, name, "M." + id + "." + Long.toHexString(System.nanoTime()));
		accounts.put(id, account);
		return account;
	}

	/** Adds a file under the folder, as if uploaded from elsewhere. */
	public synchronized Item addFile(Account account, Item folder, String name, byte[] content) {
		Item item = newItem(account, name, folder, false);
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
		System.setProperty(GRAPH_PROPERTY, base + "/v1.0");
		System.setProperty(LOGIN_PROPERTY, base + "/common/oauth2/v2.0");
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		System.clearProperty(GRAPH_PROPERTY);
		System.clearProperty(LOGIN_PROPERTY);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.equals("/common/oauth2/v2.0/token")) {
					token(exchange, new String(body, StandardCharsets.UTF_8));
					return;
				}
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				Account account = null;
				for (Account a : accounts.values()) {
					if (auth != null && auth.length() > 7 && auth.substring(0, 7).equalsIgnoreCase("bearer ") && a.tokens.contains(auth.substring(7))) {
						account = a;
					}
				}
				if (account == null) {
					reply(exchange, 401, error("InvalidAuthenticationToken", "Access token is empty or invalid."));
				} else if (path.startsWith("/upload/")) {
					upload(exchange, account, path.substring(8), body);
				} else if (path.startsWith("/v1.0/")) {
					graph(exchange, account, path.substring(5), body);
				} else {
					reply(exchange, 400, error("invalidRequest", "Invalid request"));
				}
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, error("generalException", e.toString()));
		} finally {
			exchange.close();
		}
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
			// Unlike the Microsoft token endpoint, client_id, redirect_uri and scope are never
			// checked, and a sign-in code is never used up, so the same code keeps giving tokens.
			if ("authorization_code".equals(params.get("grant_type")) ? a.code.equals(params.get("code"))
					: "refresh_token".equals(params.get("grant_type")) && a.refreshToken != null && a.refreshToken.equals(params.get("refresh_token"))) {
				account = a;
			}
		}
		if (account == null) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "invalid_grant");
			error.addProperty("error_description", "The code or refresh token is not valid.");
			reply(exchange, 400, error.toString());
			return;
		}
		// Access tokens stay good until they expire; a refresh only adds one.
		String access = "EwA" + Long.toHexString(System.nanoTime()) + (++next);
		// No entry is ever removed from tokens, so an access token keeps working here after its
		// expires_in has passed, unlike Microsoft's tokens.
		account.tokens.add(access);
		account.refreshToken = "M.R3" + Long.toHexString(System.nanoTime()) + next;
		JsonObject token = new JsonObject();
		token.addProperty("token_type", "Bearer");
		// The scope is fixed whatever the request asked for, while the real endpoint answers with
		// the scopes granted.
		token.addProperty("scope", "Files.ReadWrite User.ReadWrite");
		token.addProperty("expires_in", 3600);
		token.addProperty("access_token", access);
		token.addProperty("refresh_token", account.refreshToken);
		reply(exchange, 200, token.toString());
	}

	private void graph(HttpExchange exchange, Account account, String path, byte[] body) throws IOException {
		String method = exchange.getRequestMethod();
		List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
		parts.removeIf(String::isEmpty);
		if (parts.equals(Arrays.asList("me"))) {
			JsonObject me = new JsonObject();
			me.addProperty("id", account.id);
			me.addProperty("displayName", account.name);
			reply(exchange, 200, me.toString());
			return;
		}
		if (parts.size() < 3 || !parts.get(0).equals("me") || !parts.get(1).equals("drive")) {
			reply(exchange, 400, error("invalidRequest", "Invalid request"));
			return;
		}
		// me/drive/root[:/a/b:][/action] or me/drive/items/{id}[:/name:][/action]
		String rest = String.join("/", parts.subList(2, parts.size()));
		Item base;
		if (rest.startsWith("root")) {
			base = account.root;
			rest = rest.substring(4);
		} else if (rest.startsWith("items/")) {
			int end = rest.indexOf('/', 6);
			int colon = rest.indexOf(':', 6);
			end = end < 0 ? rest.length() : end;
			end = colon >= 0 && colon < end ? colon : end;
			base = account.items.get(decode(rest.substring(6, end)));
			rest = rest.substring(end);
		} else {
			reply(exchange, 400, error("invalidRequest", "Invalid request"));
			return;
		}
		if (base == null) {
			reply(exchange, 404, error("itemNotFound", "Item does not exist"));
			return;
		}
		// A path relative to the base item, between colons: the item there may not exist yet.
		String relative = null;
		if (rest.startsWith(":")) {
			int close = rest.indexOf(':', 1);
			relative = rest.substring(1, close < 0 ? rest.length() : close);
			rest = close < 0 ? "" : rest.substring(close + 1);
		}
		String action = rest.startsWith("/") ? rest.substring(1) : rest;
		Item parent = base;
		String name = null;
		Item item = base;
		if (relative != null) {
			List<String> names = new ArrayList<>(Arrays.asList(relative.split("/")));
			names.removeIf(String::isEmpty);
			for (int i = 0; i < names.size() - 1 && parent != null; i++) {
				parent = child(account, parent, decode(names.get(i)));
			}
			name = names.isEmpty() ? null : decode(names.get(names.size() - 1));
			item = parent == null || name == null ? parent : child(account, parent, name);
		}

		if (action.equals("content") && method.equals("PUT")) {
			if (parent == null || !parent.folder || name == null || (item != null && item.folder)) {
				reply(exchange, 409, error("nameAlreadyExists", "Cannot upload here"));
				return;
			}
			boolean created = item == null;
			if (created) {
				item = newItem(account, name, parent, false);
			}
			item.content = body;
			item.modified = System.currentTimeMillis();
			reply(exchange, created ? 201 : 200, json(account, item).toString());
			return;
		}
		if (action.equals("createUploadSession") && method.equals("POST")) {
			if (parent == null || !parent.folder || name == null || (item != null && item.folder)) {
				reply(exchange, 409, error("nameAlreadyExists", "Cannot upload here"));
				return;
			}
			String session = "s" + (++next);
			// A session never expires here, despite the expirationDateTime sent with it.
			sessions.put(session, new Object[] {parent, name, new java.io.ByteArrayOutputStream()});
			JsonObject answer = new JsonObject();
			answer.addProperty("uploadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/" + session);
			answer.addProperty("expirationDateTime", time(System.currentTimeMillis() + 3600000L));
			reply(exchange, 200, answer.toString());
			return;
		}
		if (item == null) {
			reply(exchange, 404, error("itemNotFound", "Item does not exist"));
			return;
		}
		switch (method + " " + action) {
			case "GET ":
				reply(exchange, 200, json(account, item).toString());
				return;
			case "GET children": {
				if (!item.folder) {
					reply(exchange, 400, error("invalidRequest", "Item is not a folder"));
					return;
				}
				// Unlike Graph, the listing is never paged (no @odata.nextLink), and query options
				// such as $select or $top are ignored, because only the raw path is read.
				JsonArray value = new JsonArray();
				for (Item child : account.items.values()) {
					if (child.parent == item) {
						value.add(json(account, child));
					}
				}
				JsonObject list = new JsonObject();
				list.add("value", value);
				reply(exchange, 200, list.toString());
				return;
			}
			case "POST children": {
				JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String newName = request.get("name").getAsString();
				if (!item.folder || !request.has("folder")) {
					reply(exchange, 400, error("invalidRequest", "Only folders are made here"));
					return;
				}
				if (child(account, item, newName) != null) {
					String behavior = request.has("@microsoft.graph.conflictBehavior")
							? request.get("@microsoft.graph.conflictBehavior").getAsString() : "fail";
					if (!behavior.equals("rename")) {
						reply(exchange, 409, error("nameAlreadyExists", "The specified item name already exists."));
						return;
					}
					String stem = newName;
					for (int i = 1; child(account, item, newName) != null; i++) {
						newName = stem + " " + i;
					}
				}
				reply(exchange, 201, json(account, newItem(account, newName, item, true)).toString());
				return;
			}
			case "GET content": {
				if (item.folder) {
					reply(exchange, 400, error("invalidRequest", "Folders have no content"));
					return;
				}
				// Graph answers a content GET with a 302 redirect to a download URL; this stub
				// sends the bytes itself with 200.
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, item.content.length == 0 ? -1 : item.content.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(item.content);
				}
				return;
			}
			case "PATCH ": {
				if (item == account.root) {
					reply(exchange, 400, error("invalidRequest", "The root can't be changed"));
					return;
				}
				JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				Item to = item.parent;
				if (request.has("parentReference") && request.getAsJsonObject("parentReference").has("id")) {
					to = account.items.get(request.getAsJsonObject("parentReference").get("id").getAsString());
				}
				String newName = request.has("name") ? request.get("name").getAsString() : item.name;
				if (to == null || !to.folder) {
					reply(exchange, 404, error("itemNotFound", "The target folder does not exist"));
					return;
				}
				Item other = child(account, to, newName);
				if (other != null && other != item) {
					reply(exchange, 409, error("nameAlreadyExists", "The specified item name already exists."));
					return;
				}
				item.parent = to;
				item.name = newName;
				item.modified = System.currentTimeMillis();
				reply(exchange, 200, json(account, item).toString());
				return;
			}
			case "DELETE ": {
				if (item == account.root) {
					reply(exchange, 403, error("accessDenied", "The root can't be deleted"));
					return;
				}
				// OneDrive moves deleted items to the recycle bin; here the item and everything
				// under it are removed for good.
				delete(account, item);
				exchange.sendResponseHeaders(204, -1);
				return;
			}
			default:
				reply(exchange, 400, error("invalidRequest", "Unsupported call: " + method + " " + path));
		}
	}

	/** A ranged PUT to an upload session; the last range makes the file. */
	private void upload(HttpExchange exchange, Account account, String session, byte[] body) throws IOException {
		Object[] state = sessions.get(session);
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		Matcher m = range == null ? null : UPLOAD.matcher(range);
		if (state == null || m == null || !m.matches()) {
			reply(exchange, state == null ? 404 : 400, error(state == null ? "itemNotFound" : "invalidRange", "Bad upload"));
			return;
		}
		java.io.ByteArrayOutputStream bytes = (java.io.ByteArrayOutputStream) state[2];
		long from = Long.parseLong(m.group(1));
		long to = Long.parseLong(m.group(2));
		long total = Long.parseLong(m.group(3));
		// Graph requires fragments in multiples of 320 KiB; this stub checks only that a range
		// starts where the last one ended and matches the body length.
		if (from != bytes.size() || to - from + 1 != body.length) {
			reply(exchange, 416, error("invalidRange", "Expected the range from " + bytes.size()));
			return;
		}
		bytes.write(body);
		if (bytes.size() < total) {
			JsonObject answer = new JsonObject();
			JsonArray ranges = new JsonArray();
			ranges.add(bytes.size() + "-");
			answer.add("nextExpectedRanges", ranges);
			reply(exchange, 202, answer.toString());
			return;
		}
		sessions.remove(session);
		Item parent = (Item) state[0];
		Item item = child(account, parent, (String) state[1]);
		boolean created = item == null;
		if (created) {
			item = newItem(account, (String) state[1], parent, false);
		}
		item.content = bytes.toByteArray();
		item.modified = System.currentTimeMillis();
		reply(exchange, created ? 201 : 200, json(account, item).toString());
	}

	private Item newItem(Account account, String name, Item parent, boolean folder) {
		Item item = new Item(account.id + "!" + (102 + next++), name, parent, folder);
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

	/** The path of a folder as Graph writes it in parentReference: /drive/root:/a/b. */
	private static String path(Item folder) {
		StringBuilder path = new StringBuilder();
		for (Item i = folder; i.parent != null; i = i.parent) {
			path.insert(0, "/" + i.name);
		}
		return "/drive/root:" + path;
	}

	private static JsonObject json(Account account, Item item) {
		JsonObject o = new JsonObject();
		o.addProperty("id", item.id);
		o.addProperty("name", item.name);
		// Unlike Graph, eTag and cTag never change when an item is renamed, moved or rewritten,
		// and createdDateTime is the last change time, not the creation time.
		o.addProperty("eTag", "\"{" + item.id + "},1\"");
		o.addProperty("cTag", "\"c:{" + item.id + "},1\"");
		o.addProperty("createdDateTime", time(item.modified));
		o.addProperty("lastModifiedDateTime", time(item.modified));
		long size = item.content.length;
		JsonObject parent = new JsonObject();
		parent.addProperty("driveId", item.id.substring(0, item.id.indexOf('!')));
		parent.addProperty("driveType", "personal");
		if (item.parent != null) {
			parent.addProperty("id", item.parent.id);
			parent.addProperty("path", path(item.parent));
		}
		o.add("parentReference", parent);
		if (item.folder) {
			int count = 0;
			for (Item child : account.items.values()) {
				count += child.parent == item ? 1 : 0;
			}
			JsonObject folder = new JsonObject();
			folder.addProperty("childCount", count);
			o.add("folder", folder);
			// Graph gives a folder the total size of its contents; this stub always gives 0.
			size = 0;
		} else {
			JsonObject file = new JsonObject();
			// Every file gets this MIME type whatever its extension, and no hashes or download URL
			// are given, unlike Graph.
			file.addProperty("mimeType", "application/octet-stream");
			o.add("file", file);
		}
		o.addProperty("size", size);
		return o;
	}

	private static String error(String code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.add("error", error);
		return o.toString();
	}

	private static String decode(String segment) {
		try {
			return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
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
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
