// Replacement for the Dropbox API v2 servers (not reachable here); see the class comment.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for Dropbox's API v2 servers (api and content hosts), which can't be had here. Each
 * account it is given ({@link #addAccount}) keeps its files as real files in its own folder under
 * the server's folder, and the server answers the calls of dropbox-core-sdk from them:
 * users/get_current_account, files/get_metadata, list_folder, list_folder/continue, create_folder,
 * delete, copy, move, upload, download and auth/token/revoke, with the SDK's JSON and its 401/409
 * errors. The bearer token picks the account.
 *
 * {@link #start()} sets the system property "astro.dropbox.host" to the server's base URL, which
 * points DropboxFileSystem's requests at it.
 */
public class DropboxServer {
	public static final String PROPERTY = "astro.dropbox.host";

	/** One account: its token, id and name. */
	public static class Account {
		public final String token;
		public final String id;
		public final String name;
		final File root;

		Account(String token, String id, String name, File root) {
			this.token = token;
			this.id = id;
			this.name = name;
			this.root = root;
		}
	}

	private final File folder;
	private final Map<String, Account> accounts = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public DropboxServer(File folder) {
		this.folder = folder;
	}

	/** Adds an account with an empty Dropbox; its token signs in to it. */
	public synchronized Account addAccount(String name) {
		int n = accounts.size() + 1;
		String id = String.format(Locale.US, "dbid:%035d", n);
		Account account = new Account("token-" + n + "-" + Long.toHexString(System.nanoTime()), id, name,
				new File(folder, "account" + n));
		account.root.mkdirs();
		accounts.put(account.token, account);
		return account;
	}

	/** The folder that holds the files of the account. */
	public File getFolder(Account account) {
		return account.root;
	}

	public synchronized void start() throws IOException {
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/2/", this::handle);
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

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String route = exchange.getRequestURI().getPath().substring(3);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			Account account;
			synchronized (this) {
				account = auth == null || !auth.startsWith("Bearer ") ? null : accounts.get(auth.substring(7));
			}
			if (account == null) {
				reply(exchange, 401, error("invalid_access_token", null));
				return;
			}
			String argHeader = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
			String argText = argHeader != null ? argHeader : new String(body, StandardCharsets.UTF_8);
			JsonObject arg = argText.trim().isEmpty() || "null".equals(argText.trim()) ? new JsonObject()
					: new JsonParser().parse(argText).getAsJsonObject();
			synchronized (this) {
				answer(exchange, route, arg, body, account);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, e.toString());
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, String route, JsonObject arg, byte[] body, Account account) throws IOException {
		switch (route) {
			case "users/get_current_account":
				reply(exchange, 200, fullAccount(account).toString());
				return;
			case "auth/token/revoke":
				accounts.remove(account.token);
				reply(exchange, 200, "null");
				return;
			case "files/get_metadata": {
				File file = file(account, arg.get("path").getAsString());
				if (file == null || !file.exists()) {
					reply(exchange, 409, error("path", notFound()));
				} else {
					reply(exchange, 200, metadata(account, file).toString());
				}
				return;
			}
			case "files/list_folder":
			case "files/list_folder/continue": {
				File dir = "files/list_folder".equals(route) ? file(account, arg.get("path").getAsString())
						: file(account, arg.get("cursor").getAsString());
				if (dir == null || !dir.isDirectory()) {
					reply(exchange, 409, error("path", notFound()));
					return;
				}
				JsonArray entries = new JsonArray();
				File[] children = dir.listFiles();
				if (children != null) {
					for (File child : children) {
						entries.add(metadata(account, child));
					}
				}
				JsonObject result = new JsonObject();
				result.add("entries", entries);
				result.addProperty("cursor", path(account, dir).isEmpty() ? "/" : path(account, dir));
				result.addProperty("has_more", false);
				reply(exchange, 200, result.toString());
				return;
			}
			case "files/create_folder": {
				File dir = file(account, arg.get("path").getAsString());
				if (dir == null || dir.exists() || !dir.getParentFile().isDirectory()) {
					reply(exchange, 409, error("path", dir != null && dir.exists() ? conflict("folder") : notFound()));
					return;
				}
				dir.mkdir();
				reply(exchange, 200, metadata(account, dir).toString());
				return;
			}
			case "files/delete": {
				File file = file(account, arg.get("path").getAsString());
				if (file == null || !file.exists()) {
					reply(exchange, 409, error("path_lookup", notFound()));
					return;
				}
				JsonObject deleted = metadata(account, file);
				deleteTree(file);
				reply(exchange, 200, deleted.toString());
				return;
			}
			case "files/copy":
			case "files/move": {
				File from = file(account, arg.get("from_path").getAsString());
				File to = file(account, arg.get("to_path").getAsString());
				if (from == null || !from.exists()) {
					reply(exchange, 409, error("from_lookup", notFound()));
				} else if (to == null || to.exists()) {
					reply(exchange, 409, error("to", conflict(to != null && to.isDirectory() ? "folder" : "file")));
				} else if (!to.getParentFile().isDirectory()) {
					reply(exchange, 409, error("to", notFound()));
				} else {
					if ("files/move".equals(route)) {
						Files.move(from.toPath(), to.toPath());
					} else {
						copyTree(from, to);
					}
					reply(exchange, 200, metadata(account, to).toString());
				}
				return;
			}
			case "files/upload": {
				File file = file(account, arg.get("path").getAsString());
				if (file == null || !file.getParentFile().isDirectory() || file.isDirectory()) {
					reply(exchange, 409, error("path", uploadConflict()));
					return;
				}
				Files.write(file.toPath(), body);
				reply(exchange, 200, metadata(account, file).toString());
				return;
			}
			case "files/download": {
				File file = file(account, arg.get("path").getAsString());
				if (file == null || !file.isFile()) {
					reply(exchange, 409, error("path", notFound()));
					return;
				}
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().add("Dropbox-API-Result", ascii(metadata(account, file).toString()));
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
				return;
			}
			default:
				reply(exchange, 400, "Unknown API function: " + route);
		}
	}

	/** The file under the account's folder for a Dropbox path ("" or "/a/b"); null outside it. */
	private static File file(Account account, String path) throws IOException {
		File file = path.isEmpty() || "/".equals(path) ? account.root : new File(account.root, path);
		String root = account.root.getCanonicalPath();
		String canonical = file.getCanonicalPath();
		return canonical.equals(root) || canonical.startsWith(root + File.separator) ? new File(canonical) : null;
	}

	private static String path(Account account, File file) throws IOException {
		String root = account.root.getCanonicalPath();
		return file.getCanonicalPath().substring(root.length()).replace(File.separatorChar, '/');
	}

	private static JsonObject metadata(Account account, File file) throws IOException {
		JsonObject m = new JsonObject();
		String path = path(account, file);
		m.addProperty(".tag", file.isDirectory() ? "folder" : "file");
		m.addProperty("name", file.getName());
		m.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()));
		m.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
		m.addProperty("path_display", path);
		if (file.isFile()) {
			String time = time(file.lastModified());
			m.addProperty("client_modified", time);
			m.addProperty("server_modified", time);
			m.addProperty("rev", String.format(Locale.US, "%016x", file.lastModified() ^ file.length()));
			m.addProperty("size", file.length());
			m.addProperty("content_hash", contentHash(file));
		}
		return m;
	}

	private static JsonObject fullAccount(Account account) {
		JsonObject name = new JsonObject();
		name.addProperty("given_name", account.name);
		name.addProperty("surname", "");
		name.addProperty("familiar_name", account.name);
		name.addProperty("display_name", account.name);
		name.addProperty("abbreviated_name", account.name.substring(0, 1));
		JsonObject type = new JsonObject();
		type.addProperty(".tag", "basic");
		JsonObject root = new JsonObject();
		root.addProperty(".tag", "user");
		root.addProperty("root_namespace_id", account.id.substring(5));
		root.addProperty("home_namespace_id", account.id.substring(5));
		JsonObject a = new JsonObject();
		a.addProperty("account_id", account.id);
		a.add("name", name);
		a.addProperty("email", account.name.toLowerCase(Locale.ROOT).replace(' ', '.') + "@example.com");
		a.addProperty("email_verified", true);
		a.addProperty("disabled", false);
		a.addProperty("locale", "en");
		a.addProperty("referral_link", "https://example.com/referrals/" + account.id.substring(5));
		a.addProperty("is_paired", false);
		a.add("account_type", type);
		a.add("root_info", root);
		return a;
	}

	private static JsonObject tag(String tag) {
		JsonObject o = new JsonObject();
		o.addProperty(".tag", tag);
		return o;
	}

	private static JsonObject notFound() {
		return tag("not_found");
	}

	private static JsonObject conflict(String what) {
		JsonObject o = tag("conflict");
		o.add("conflict", tag(what));
		return o;
	}

	private static JsonObject uploadConflict() {
		JsonObject o = tag("conflict");
		o.add("conflict", tag("folder"));
		JsonObject reason = new JsonObject();
		reason.add("reason", o);
		reason.addProperty("upload_session_id", "none");
		return reason;
	}

	/** The 401/409 error body: {"error_summary", "error": {".tag": tag, tag: detail}}. */
	private static String error(String tag, JsonObject detail) {
		JsonObject error = tag(tag);
		String summary = tag + "/";
		if (detail != null) {
			error.add(tag, detail);
			summary += detail.has(".tag") ? detail.get(".tag").getAsString() + "/" : "";
		}
		JsonObject o = new JsonObject();
		o.addProperty("error_summary", summary);
		o.add("error", error);
		return o.toString();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", status == 200 || status == 409 || status == 401
				? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** Dropbox's content hash: SHA-256 over the SHA-256 of each 4 MB block. */
	private static String contentHash(File file) throws IOException {
		try {
			MessageDigest all = MessageDigest.getInstance("SHA-256");
			try (InputStream in = new FileInputStream(file)) {
				byte[] block = new byte[4 * 1024 * 1024];
				int n;
				while ((n = in.readNBytes(block, 0, block.length)) > 0) {
					MessageDigest one = MessageDigest.getInstance("SHA-256");
					one.update(block, 0, n);
					all.update(one.digest());
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : all.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** Header values carry JSON with non-ASCII characters escaped, as Dropbox sends them. */
	private static String ascii(String json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdir();
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copyTree(child, new File(to, child.getName()));
				}
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
	}
}
