package com.weltaza.astro.search;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

import java.util.Date;

/**
 * An inclusive (start, end) pair of dates, stored as JSON through PACKER as epoch milliseconds.
 */
public class DatePair implements Packable {

	public Date start;
	public Date end;

	public DatePair() {
		this(new Date(0L), new Date(Long.MAX_VALUE));
	}

	public DatePair(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public String getTag() {
		return "DatePair";
	}

	public static final JsonPacker<DatePair> PACKER = new JsonPacker<DatePair>() {
		@Override
		public JsonPacket pack(DatePair o) {
			final JsonPacket packet = new JsonPacket();
			packet.putNumber("start", o.start.getTime());
			packet.putNumber("end", o.end.getTime());
			return packet;
		}

		@Override
		public DatePair unpack(JsonPacket packet) {
			final DatePair pair = new DatePair();
			pair.start = new Date(packet.getNumber("start", pair.start.getTime()).longValue());
			pair.end = new Date(packet.getNumber("end", pair.end.getTime()).longValue());
			return pair;
		}
	};
}
