/*
 * Holds the items listed under a drive folder and converts them to and from JSON whose "value" key
 * carries an array of item packets. Packing adds each child in list order. Unpacking hands every
 * array element to the packing registry under the "FileInfoResponse" tag, so each element becomes
 * a FileInfoResponse.
 */
package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;

import java.util.ArrayList;
import java.util.List;

public class ChildInfoResponse implements Packable {

	public final List<FileInfoResponse> children = new ArrayList<FileInfoResponse>();

	public static final JsonPacker<ChildInfoResponse> PACKER = new JsonPacker<ChildInfoResponse>() {
		@Override
		public JsonPacket pack(ChildInfoResponse obj) {
			JsonPacket result = new JsonPacket();

			JsonArrayWrapper array = new JsonArrayWrapper();
			for (FileInfoResponse c : obj.children) {
				array.addPackable(c);
			}

			result.putArray("value", array);

			return result;
		}

		@Override
		public ChildInfoResponse unpack(JsonPacket packet) throws UnpackException {
			ChildInfoResponse child = new ChildInfoResponse();

			// A missing "value" key yields an empty array, so unpacking then returns a response
			// with no children.
			JsonArrayWrapper array = packet.getArray("value", new JsonArrayWrapper());
			for (int i = 0; i < array.size(); ++i) {
				JsonPacket subPacket = array.getPacket(i, null);
				child.children.add((FileInfoResponse) JsonPacking.unpackWithTag(subPacket, "FileInfoResponse"));
			}

			return child;
		}

	};

	@Override
	public String getTag() {
		return "ChildInfoResponse";
	}
}
