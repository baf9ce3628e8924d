// Stand-in for the Zendesk support SDK (not served here). A ticket is posted as JSON to
// <help desk URL>/api/v2/requests.json; the system property "astro.helpdesk.url" points it at another help desk,
// such as the replacement ticket server com.zendesk.server.TicketServer on this machine.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public enum ZendeskConfig {
	INSTANCE;

	private String url;
	private Identity identity;

	/**
	 * Context, applicationId and clientId are ignored, and only the URL is kept; the real SDK uses
	 * the application and client ids to reach its help desk.
	 */
	public void init(Context context, String url, String applicationId, String clientId) {
		this.url = System.getProperty("astro.helpdesk.url", url);
	}

	public boolean isInitialized() {
		return url != null;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	public ProviderStore provider() {
		return isInitialized() ? new ProviderStore(new TicketProvider()) : null;
	}

	private class TicketProvider implements RequestProvider {

		/**
		 * The ticket is posted on the calling thread, and the callback runs before this returns,
		 * whereas the SDK does its network work in the background.
		 */
		@Override
		public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
			final String body;
			final int status;
			try {
				JSONObject ticket = new JSONObject()
						.put("subject", request.getSubject())
						.put("description", request.getDescription())
						.put("email", identity != null ? identity.getEmail() : request.getEmail())
						.put("tags", new JSONArray(request.getTags()));
				HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/v2/requests.json").openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(new JSONObject().put("request", ticket).toString().getBytes(StandardCharsets.UTF_8));
				}
				status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (in != null) {
					try (InputStream stream = in) {
						stream.transferTo(bytes);
					}
				}
				body = bytes.toString("UTF-8");
			} catch (Exception e) {
				callback.onError(error(String.valueOf(e)));
				return;
			}
			if (status / 100 == 2) {
				callback.onSuccess(request);
			} else {
				callback.onError(error(body));
			}
		}

		private ErrorResponse error(final String body) {
			return new ErrorResponse() {
				@Override
				public String getResponseBody() {
					return body;
				}
			};
		}
	}
}
