package com.weltaza.astro.search;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * An inclusive (min, max) pair of longs, such as a size range, stored as JSON through PACKER.
 */
public class LongPair implements Packable {

	public long min;
	public long max;

	public LongPair() {}

	public LongPair(long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String getTag() {
		return "LongPair";
	}

	public static final JsonPacker<LongPair> PACKER = new JsonPacker<LongPair>() {
		@Override
		public JsonPacket pack(LongPair o) {
			final JsonPacket packet = new JsonPacket();
			packet.putNumber("min", o.min);
			packet.putNumber("max", o.max);
			return packet;
		}

		@Override
		public LongPair unpack(JsonPacket packet) {
			final LongPair pair = new LongPair();
			pair.min = packet.getNumber("min", pair.min).longValue();
			pair.max = packet.getNumber("max", pair.max).longValue();
			return pair;
		}
	};
}
