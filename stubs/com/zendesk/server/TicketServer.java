// Replacement for the help desk's ticket server (not reachable here): takes the tickets that the Zendesk
// stand-in posts to /api/v2/requests.json on this machine and keeps each one; answers 201 with the ticket and
// its id, or 422 when the ticket has no description or email.
package com.zendesk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TicketServer {

	private final HttpServer server;
	/**
	 * Tickets live only in this list for the server's life and are gone once it stops, unlike a
	 * real help desk, which keeps them.
	 */
	private final List<JSONObject> tickets = new ArrayList<>();

	public TicketServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/v2/requests.json", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<JSONObject> getTickets() {
		return new ArrayList<>(tickets);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		String answer;
		try {
			JSONObject ticket = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("request");
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				answer = "{\"error\":\"MethodNotAllowed\"}";
			} else if (ticket.optString("description").isEmpty() || ticket.optString("email").isEmpty()) {
				status = 422;
				answer = "{\"error\":\"RecordInvalid\"}";
			} else {
				synchronized (this) {
					tickets.add(ticket);
					ticket.put("id", tickets.size());
				}
				status = 201;
				answer = new JSONObject().put("request", ticket).toString();
			}
		} catch (Exception e) {
			status = 400;
			answer = "{\"error\":\"InvalidRequest\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
