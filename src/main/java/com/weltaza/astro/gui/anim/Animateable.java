package com.weltaza.astro.gui.anim;

import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

/**
 * One stored animation step: which of the package's fades to run and for how long, stored as JSON
 * through PACKER.
 */
public class Animateable implements Packable {

	public enum Type {
		FADE_IN, FADE_OUT
	}

	public Type type = Type.FADE_IN;
	public long duration = 0L;

	@Override
	public String getTag() {
		return "Animateable";
	}

	public static final JsonPacker<Animateable> PACKER = new JsonPacker<Animateable>() {
		@Override
		public JsonPacket pack(Animateable o) {
			final JsonPacket packet = new JsonPacket();
			packet.putEnum("type", o.type);
			packet.putNumber("duration", o.duration);
			return packet;
		}

		@Override
		public Animateable unpack(JsonPacket packet) {
			final Animateable a = new Animateable();
			a.type = (Type) packet.getEnum("type", a.type);
			a.duration = packet.getNumber("duration", a.duration).longValue();
			return a;
		}
	};
}
