/*
 * Converts a Box folder listing between JSON and a list of FileInfoResponse items. Each element
 * goes through FileInfoResponse.PACKER, so both classes share one field layout. Packing writes the
 * whole list under "entries", and unpacking reads it back in array order.
 */
package com.weltaza.astro.module.box.filesystem;

import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a Box folder (GET /folders/{id}/items), under the "entries" key.
 */
public class ChildInfoResponse implements Packable {

	/**
	 * Filled in entry order by unpack, and empty when the packet had no entries array.
	 */
	public final List<FileInfoResponse> children = new ArrayList<FileInfoResponse>();

	public static final JsonPacker<ChildInfoResponse> PACKER = new JsonPacker<ChildInfoResponse>() {
		@Override
		public JsonPacket pack(ChildInfoResponse obj) {
			JsonPacket result = new JsonPacket();
			JsonArrayWrapper array = new JsonArrayWrapper();
			for (FileInfoResponse c : obj.children) {
				array.addPacket(FileInfoResponse.PACKER.pack(c));
			}
			result.putArray("entries", array);
			return result;
		}

		@Override
		public ChildInfoResponse unpack(JsonPacket packet) throws UnpackException {
			ChildInfoResponse result = new ChildInfoResponse();
			// A missing "entries" key falls back to an empty array, so such a packet unpacks to
			// zero children instead of failing.
			JsonArrayWrapper array = packet.getArray("entries", new JsonArrayWrapper());
			for (int i = 0; i < array.size(); ++i) {
				result.children.add(FileInfoResponse.PACKER.unpack(array.getPacket(i, null)));
			}
			return result;
		}
	};

	@Override
	public String getTag() {
		return "box.ChildInfoResponse";
	}
}
