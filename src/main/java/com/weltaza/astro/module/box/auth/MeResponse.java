/*
 * A plain holder for the Box user's fields, with a packer that maps each field to the JSON key of
 * the same name; missing keys unpack as null. NewBoxLocationActivity uses id as the account
 * segment and name as the label.
 */
package com.weltaza.astro.module.box.auth;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * The signed-in Box user (GET /users/me): id, name and login.
 */
public class MeResponse implements Packable {

	public String id;
	public String name;
	public String login;

	public static final JsonPacker<MeResponse> PACKER = new JsonPacker<MeResponse>() {
		@Override
		public JsonPacket pack(MeResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("id", obj.id);
			result.putString("name", obj.name);
			result.putString("login", obj.login);
			return result;
		}

		@Override
		public MeResponse unpack(JsonPacket packet) {
			MeResponse me = new MeResponse();
			me.id = packet.getString("id", null);
			me.name = packet.getString("name", null);
			me.login = packet.getString("login", null);
			return me;
		}
	};

	@Override
	public String getTag() {
		return "box.MeResponse";
	}
}
