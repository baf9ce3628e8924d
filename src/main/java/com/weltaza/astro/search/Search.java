/*
 * Bundles SearchParams with a set of target URIs and moves them across process boundaries as a
 * Parcelable, or to and from JSON through PACKER, with toString giving the JSON form. Both paths
 * carry the same two parts: params first, then targets.
 */
package com.weltaza.astro.search;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.json.UriSet;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;

/**
 * Describes a search operation: the location targets to search together with
 * the search parameters and filters.
 */
public class Search implements Parcelable, Packable {

	public SearchParams params = new SearchParams();

	public UriSet targets = new UriSet();

	Search() {}

	/**
	 * Reads in the order writeToParcel writes, params first and then the target list, which is
	 * added into the existing target set.
	 */
	void readFromParcel(Parcel in, ClassLoader loader) {
		params = in.readParcelable(loader);
		targets.addAll(in.createTypedArrayList(Uri.CREATOR));
	}

	@Override
	public String getTag() {
		return "Search";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(params, flags);
		// The set is copied into an ArrayList because writeTypedList takes a List.
		dest.writeTypedList(new ArrayList<Uri>(targets));
	}

	public static final Parcelable.Creator<Search> CREATOR = new ParcelUtils.ParcelCreator<Search>(
			Search.class) {
		@Override
		protected Search createFromParcel(Parcel in, ClassLoader loader) {
			return createSearch(in, loader);
		}

		protected Search createSearch(Parcel in, ClassLoader loader) {
			final Search search = new Search();
			search.readFromParcel(in, loader);
			return search;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public static final JsonPacker<Search> PACKER = new JsonPacker<Search>() {
		@Override
		public JsonPacket pack(Search o) {
			final JsonPacket packet = new JsonPacket();
			packet.putPackable("params", o.params);
			packet.putPackable("targets", o.targets);
			return packet;
		}

		@Override
		public Search unpack(JsonPacket packet) throws UnpackException {
			final Search search = new Search();
			// Each field passes the default already present in the freshly built Search as the
			// fallback value to getPackable.
			search.params = (SearchParams) packet.getPackable("params", search.params);
			search.targets = (UriSet) packet.getPackable("targets", search.targets);
			return search;
		}
	};

	@Override
	public String toString() {
		return PACKER.pack(this).toString();
	}

}
