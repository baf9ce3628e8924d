package com.weltaza.astro.gui.anim;

import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;

import java.util.ArrayList;

/**
 * An ordered list of Animateable steps, stored as JSON through PACKER.
 */
public class AnimateableSet implements Packable {

	public ArrayList<Animateable> items = new ArrayList<Animateable>();

	@Override
	public String getTag() {
		return "AnimateableSet";
	}

	public static final JsonPacker<AnimateableSet> PACKER = new JsonPacker<AnimateableSet>() {
		@Override
		public JsonPacket pack(AnimateableSet o) {
			final JsonPacket packet = new JsonPacket();
			final JsonArrayWrapper array = new JsonArrayWrapper();
			for (Animateable a : o.items) {
				array.addPackable(a);
			}
			packet.putArray("items", array);
			return packet;
		}

		@Override
		public AnimateableSet unpack(JsonPacket packet) throws UnpackException {
			final AnimateableSet set = new AnimateableSet();
			final JsonArrayWrapper array = packet.getArray("items", new JsonArrayWrapper());
			for (int i = 0; i < array.size(); i++) {
				final Packable p = array.getPackable(i, null);
				if (p instanceof Animateable) {
					set.items.add((Animateable) p);
				}
			}
			return set;
		}
	};
}
