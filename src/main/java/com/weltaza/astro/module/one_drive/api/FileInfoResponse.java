/*
 * Carries one drive item's metadata and maps it to and from a JSON packet with matching key names.
 * Nested objects such as folder, file and parentReference are kept as raw packets. Unpacking
 * derives parentId and mimeType from those packets rather than from top-level keys.
 */
package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

import unnamed.AppLog;

public class FileInfoResponse implements Packable {
	
	public String id;
	
	public String cTag;
	public String eTag;

	public String name;
	public String parentId;
	
	public long size;
	public String downloadUrl;
	
	public String webUrl;
	
	public String lastModifiedDateTime;
	public String createdDateTime;
	
	public JsonPacket folder;
	public JsonPacket file;
	
	public JsonPacket parentReference;
	
	public String mimeType;

	public static final JsonPacker<FileInfoResponse> PACKER = new JsonPacker<FileInfoResponse>() {
		@Override
		public JsonPacket pack(FileInfoResponse obj) {
			JsonPacket result = new JsonPacket();
			result.putString("id", obj.id);
			result.putString("cTag", obj.cTag);
			result.putString("eTag", obj.eTag);
			result.putString("name", obj.name);
			result.putString("parentId", obj.parentId);

			result.putNumber("size", obj.size);
			// The download link travels under the "@microsoft.graph.downloadUrl" key, not under
			// "downloadUrl".
			result.putString("@microsoft.graph.downloadUrl", obj.downloadUrl);

			result.putString("webUrl", obj.webUrl);
			
			result.putString("lastModifiedDateTime", obj.lastModifiedDateTime);
			result.putString("createdDateTime", obj.createdDateTime);
			
			result.putPacket("folder", obj.folder);
			result.putPacket("file", obj.file);

			result.putPacket("parentReference", obj.parentReference);
			
			return result;
		}

		@Override
		public FileInfoResponse unpack(JsonPacket packet) {
			FileInfoResponse child = new FileInfoResponse();
			
			AppLog.debug(this, "unpack:",packet.toString());
			
			child.id = packet.getString("id", child.id);
			child.cTag = packet.getString("cTag", child.cTag);
			child.eTag = packet.getString("eTag", child.eTag);
			child.name = packet.getString("name", child.name);
			// A missing size falls back to the field's initial value of 0.
			child.size = packet.getNumber("size", child.size).longValue();
			
			child.downloadUrl = packet.getString("@microsoft.graph.downloadUrl", child.downloadUrl);

			child.webUrl = packet.getString("webUrl", child.webUrl);

			child.lastModifiedDateTime = packet.getString("lastModifiedDateTime", child.lastModifiedDateTime);
			child.createdDateTime = packet.getString("createdDateTime", child.createdDateTime);
			
			child.folder = packet.getPacket("folder", child.folder);
			child.file = packet.getPacket("file", child.file);

			child.parentReference = packet.getPacket("parentReference", child.parentReference);
			// parentId is read from parentReference's "id". Pack writes a "parentId" key but
			// unpack does not read one, so on a round trip the value survives only through
			// parentReference.
			child.parentId = child.parentReference != null ? 
					child.parentReference.getString("id", null) : 
						child.parentId;
			
			// mimeType comes only from the nested file packet, so items without one keep null;
			// pack does not write mimeType.
			child.mimeType = child.file != null ? 
					child.file.getString("mimeType", null) : 
						child.mimeType;
			
			
			return child;
		}
	};

	@Override
	public String getTag() {
		return "FileInfoResponse";
	}
}
