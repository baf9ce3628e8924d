package com.weltaza.astro.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.json.JsonArrayWrapper;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;

import unnamed.MimeType;

/**
 * The file filter of a SearchParams: name, dir, mime and scheme include/exclude lists and the case
 * flag. The lists are never null. It travels both as a Parcel and as packed JSON.
 */
public class FileInfoFilter implements Parcelable, Packable {

	public boolean case_insensitive = false;
	public ArrayList<String> dir_include = new ArrayList<String>();
	public ArrayList<String> dir_exclude = new ArrayList<String>();
	public ArrayList<MimeType> mime_include = new ArrayList<MimeType>();
	public ArrayList<MimeType> mime_exclude = new ArrayList<MimeType>();
	public ArrayList<String> name_include = new ArrayList<String>();
	public ArrayList<String> name_exclude = new ArrayList<String>();
	public ArrayList<String> scheme_include = new ArrayList<String>();

	public FileInfoFilter() {}

	@Override
	public String getTag() {
		return "FileInfoFilter";
	}

	/**
	 * The order must mirror writeToParcel.
	 */
	void readFromParcel(Parcel in) {
		case_insensitive = ParcelUtils.readBoolean(in);
		in.readStringList(dir_include);
		in.readStringList(dir_exclude);
		in.readTypedList(mime_include, MimeType.CREATOR);
		in.readTypedList(mime_exclude, MimeType.CREATOR);
		in.readStringList(name_include);
		in.readStringList(name_exclude);
		in.readStringList(scheme_include);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeBoolean(dest, case_insensitive);
		dest.writeStringList(dir_include);
		dest.writeStringList(dir_exclude);
		dest.writeTypedList(mime_include);
		dest.writeTypedList(mime_exclude);
		dest.writeStringList(name_include);
		dest.writeStringList(name_exclude);
		dest.writeStringList(scheme_include);
	}

	public static final Parcelable.Creator<FileInfoFilter> CREATOR = new ParcelUtils.ParcelCreator<FileInfoFilter>(
			FileInfoFilter.class) {
		@Override
		protected FileInfoFilter createFromParcel(Parcel in, ClassLoader loader) {
			final FileInfoFilter filter = new FileInfoFilter();
			filter.readFromParcel(in);
			return filter;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public static final JsonPacker<FileInfoFilter> PACKER = new JsonPacker<FileInfoFilter>() {
		@Override
		public JsonPacket pack(FileInfoFilter o) {
			final JsonPacket packet = new JsonPacket();
			packet.putBoolean("case_insensitive", o.case_insensitive);
			packet.putArray("dir_include", packStrings(o.dir_include));
			packet.putArray("dir_exclude", packStrings(o.dir_exclude));
			packet.putArray("mime_include", packMimes(o.mime_include));
			packet.putArray("mime_exclude", packMimes(o.mime_exclude));
			packet.putArray("name_include", packStrings(o.name_include));
			packet.putArray("name_exclude", packStrings(o.name_exclude));
			packet.putArray("scheme_include", packStrings(o.scheme_include));
			return packet;
		}

		@Override
		public FileInfoFilter unpack(JsonPacket packet) {
			final FileInfoFilter filter = new FileInfoFilter();
			filter.case_insensitive = packet.getBoolean("case_insensitive", filter.case_insensitive);
			unpackStrings(packet, "dir_include", filter.dir_include);
			unpackStrings(packet, "dir_exclude", filter.dir_exclude);
			unpackMimes(packet, "mime_include", filter.mime_include);
			unpackMimes(packet, "mime_exclude", filter.mime_exclude);
			unpackStrings(packet, "name_include", filter.name_include);
			unpackStrings(packet, "name_exclude", filter.name_exclude);
			unpackStrings(packet, "scheme_include", filter.scheme_include);
			return filter;
		}
	};

	static JsonArrayWrapper packStrings(ArrayList<String> list) {
		final JsonArrayWrapper array = new JsonArrayWrapper();
		for (String s : list) {
			array.addString(s);
		}
		return array;
	}

	static JsonArrayWrapper packMimes(ArrayList<MimeType> list) {
		final JsonArrayWrapper array = new JsonArrayWrapper();
		for (MimeType mime : list) {
			array.addString(mime.toString());
		}
		return array;
	}

	/**
	 * A missing key leaves the list empty; null entries are skipped.
	 */
	static void unpackStrings(JsonPacket packet, String key, ArrayList<String> into) {
		final JsonArrayWrapper array = packet.getArray(key, new JsonArrayWrapper());
		for (int i = 0; i < array.size(); i++) {
			final String s = array.getString(i, null);
			if (s != null) {
				into.add(s);
			}
		}
	}

	static void unpackMimes(JsonPacket packet, String key, ArrayList<MimeType> into) {
		final ArrayList<String> names = new ArrayList<String>();
		unpackStrings(packet, key, names);
		for (String name : names) {
			into.add(MimeType.parse(name));
		}
	}

	@Override
	public String toString() {
		return PACKER.pack(this).toString();
	}
}
