/*
 * Carries the id and name of a newly made Box folder to and from JSON, each under a key of the
 * same name.
 */
package com.weltaza.astro.module.box.filesystem;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * A folder Box created (POST /folders): its id and name.
 */
public class FolderInfoResponse implements Packable {

	public String id;
	public String name;

	public static final JsonPacker<FolderInfoResponse> PACKER = new JsonPacker<FolderInfoResponse>() {
		@Override
		public JsonPacket pack(FolderInfoResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("id", obj.id);
			result.putString("name", obj.name);
			return result;
		}

		@Override
		public FolderInfoResponse unpack(JsonPacket packet) {
			FolderInfoResponse folder = new FolderInfoResponse();
			// Absent keys unpack as null instead of failing, so a folder with no id can come back
			// from here.
			folder.id = packet.getString("id", null);
			folder.name = packet.getString("name", null);
			return folder;
		}
	};

	@Override
	public String getTag() {
		return "box.FolderInfoResponse";
	}
}
