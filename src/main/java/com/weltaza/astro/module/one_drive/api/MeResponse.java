package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * The signed-in user as returned by Microsoft Graph /me: id and display name.
 */
public class MeResponse implements Packable {

	public String id;
	public String name;

	public static final JsonPacker<MeResponse> PACKER = new JsonPacker<MeResponse>() {
		@Override
		public JsonPacket pack(MeResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("id", obj.id);
			result.putString("displayName", obj.name);
			return result;
		}

		@Override
		public MeResponse unpack(JsonPacket packet) {
			MeResponse me = new MeResponse();
			me.id = packet.getString("id", me.id);
			me.name = packet.getString("displayName", me.name);
			return me;
		}
	};

	@Override
	public String getTag() {
		return "MeResponse";
	}
}
