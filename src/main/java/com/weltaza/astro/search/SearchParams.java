/*
 * Holds a recursion flag and a FileInfoFilter, serialized both as a Parcelable and as JSON through
 * PACKER; toString prints the JSON form.
 */
package com.weltaza.astro.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.util.ParcelUtils;

public class SearchParams implements Parcelable, Packable {

	public FileInfoFilter filter = new FileInfoFilter();
	public boolean recursive = false;

	public SearchParams() {}

	@Override
	public String getTag() {
		return "SearchParams";
	}

	/**
	 * Field order must mirror writeToParcel, with the boolean first and then the filter
	 * parcelable; changing one method without the other misreads the stream.
	 */
	void readFromParcel(Parcel in, ClassLoader loader) {
		recursive = ParcelUtils.readBoolean(in);
		filter = in.readParcelable(loader);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeBoolean(dest, recursive);
		dest.writeParcelable(filter, flags);
	}

	public static final Parcelable.Creator<SearchParams> CREATOR = new ParcelUtils.ParcelCreator<SearchParams>(
			SearchParams.class) {
		@Override
		protected SearchParams createFromParcel(Parcel in, ClassLoader loader) {
			return createSearchParams(in, loader);
		}

		protected SearchParams createSearchParams(Parcel in, ClassLoader loader) {
			final SearchParams params = new SearchParams();
			params.readFromParcel(in, loader);
			return params;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public static final JsonPacker<SearchParams> PACKER = new JsonPacker<SearchParams>() {
		@Override
		public JsonPacket pack(SearchParams o) {
			final JsonPacket packet = new JsonPacket();
			// The JSON keys "recursive" and "filter" must match the keys unpack reads.
			packet.putBoolean("recursive", o.recursive);
			packet.putPackable("filter", o.filter);
			return packet;
		}

		@Override
		public SearchParams unpack(JsonPacket packet)
				throws UnpackException {
			final SearchParams params = new SearchParams();
			// Missing keys fall back to the values of a new instance: recursive is false and
			// filter is a new FileInfoFilter.
			params.recursive = packet.getBoolean("recursive", params.recursive);
			params.filter = (FileInfoFilter) packet.getPackable("filter", params.filter);
			return params;
		}
	};

	@Override
	public String toString() {
		return PACKER.pack(this).toString();
	}

}
