/*
 * Maps one Box item between its JSON keys and public fields of the same names, so pack and unpack
 * mirror each other and a round trip keeps every field.
 */
package com.weltaza.astro.module.box.filesystem;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * One Box item (file or folder) as the API returns it.
 */
public class FileInfoResponse implements Packable {

	public String id;
	public String type;
	public String name;
	public long size;
	public String modified_at;

	/**
	 * Only the exact, case-sensitive type "folder" counts, so a null type or any other value gives
	 * false.
	 */
	public boolean isFolder() {
		return "folder".equals( type );
	}

	public static final JsonPacker<FileInfoResponse> PACKER = new JsonPacker<FileInfoResponse>() {
		@Override
		public JsonPacket pack(FileInfoResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("id", obj.id);
			result.putString("type", obj.type);
			result.putString("name", obj.name);
			result.putNumber("size", obj.size);
			result.putString("modified_at", obj.modified_at);
			return result;
		}

		@Override
		public FileInfoResponse unpack(JsonPacket packet) {
			FileInfoResponse item = new FileInfoResponse();
			item.id = packet.getString("id", null);
			item.type = packet.getString("type", null);
			item.name = packet.getString("name", null);
			// An absent size unpacks as 0, so 0 can mean either an empty item or no size sent.
			item.size = packet.getNumber("size", 0).longValue();
			item.modified_at = packet.getString("modified_at", null);
			return item;
		}
	};

	@Override
	public String getTag() {
		return "box.FileInfoResponse";
	}
}
