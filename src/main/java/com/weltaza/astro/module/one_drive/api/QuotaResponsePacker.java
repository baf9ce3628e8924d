package com.weltaza.astro.module.one_drive.api;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;

/**
 * Packs a QuotaResponse under the Graph quota keys "total" and "remaining".
 */
public class QuotaResponsePacker implements JsonPacker<QuotaResponse> {
	@Override
	public JsonPacket pack(QuotaResponse obj) {
		JsonPacket result = new JsonPacket();
		result.putNumber("total", obj.quota);
		result.putNumber("remaining", obj.available);
		return result;
	}

	@Override
	public QuotaResponse unpack(JsonPacket packet) {
		return new QuotaResponse(packet.getNumber("total", 0).longValue(), packet.getNumber("remaining", 0).longValue());
	}
}
