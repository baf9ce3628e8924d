package unnamed;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.weltaza.astro.module.google.drive.DriveFileSystem;
import com.weltaza.astro.util.ParcelUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
/*
 * A Mime Type representation for both Content-Type headers and MimeType indications
 */
public final class MimeType implements Parcelable, Serializable {
	/**
	 * Reads type, then subtype, matching writeToParcel. A parcelled UNKNOWN returns as an equal
	 * but separate object.
	 */
	public static final Creator<MimeType> CREATOR = new ParcelUtils.ParcelCreator(MimeType.class) {
		@Override
		protected MimeType createFromParcel(Parcel in, ClassLoader loader) {
			return readMimeType(in, loader);
		}

		protected MimeType readMimeType(Parcel in, ClassLoader loader) {
			String type = in.readString();
			String subtype = in.readString();
			return new MimeType(type, subtype);
		}
	};
	/**
	 * Represents any unknown MIME type (shortcut method of declaring application/octet-stream)
	 */
	public static final MimeType UNKNOWN = new MimeType();
	public static final MimeType WILDCARD = new MimeType("*", "*");
	/**
	 * Known top-level media types.
	 */
	public static final String[] TOP_LEVEL_TYPES = {
			"text", "audio", "image", "video", "application", "model", "x-world"
	};
	/**
	 * For use when a directory contains a plain file structure
	 */
	public static final MimeType DIR_PLAIN = new MimeType("c.m.a.dir", "plain");
	/**
	 * For use when a directory contains a zip archive
	 */
	public static final MimeType DIR_ZIP = new MimeType("c.m.a.dir", "zip");
	/**
	 * Represents an Android Package file.
	 */
	public static final MimeType APK = new MimeType("application", "vnd.android.package-archive");
	/**
	 * For use when a directory should be represented as a bucket of files in some optimized best-effort way
	 */
	public static final MimeType DIR_BUCKET = new MimeType("c.m.a.dir", "bucket");
	/**
	 * Represents the mimetype used for default byte streams
	 */
	public static final MimeType OCTET_STREAM = new MimeType("application", "octet-stream");
	/**
	 * The hash function to use when hashing the type
	 */
	static final HashFunction HASHER = Hashing.murmur3_32(883325);
	/**
	 * Matches a "type/subtype" string such as application/vnd.android.package-archive,
	 * allowing whitespace around the slash.
	 */
	private static final Pattern MIME_PATTERN = Pattern.compile("(?i)([^\\c\\(\\)<>@,;:\\\\\"/\\[\\]\\?=\\s]+)\\s*/\\s*([^\\c\\(\\)<>@,;:\\\\\"/\\[\\]\\?=\\s]+)");

	/**
	 * Creates an "unknown" mime type.
	 */
	MimeType() {
		this.type = "application";
		this.subtype = "octet-stream";
	}

	/**
	 * Constructs a MIME Type from both type and subtype. Both type and subtype should not contain slashes, or the MIME Type will be invalid.
	 *
	 * @param type
	 * 		The type, e.g. text
	 * @param subtype
	 * 		The subtype, e.g. plain
	 */
	public MimeType(String type, String subtype) {
		// Neither part may be null. Both are trimmed and lower-cased, so equals and hashCode
		// ignore case and surrounding spaces.
		this.type = type.trim().toLowerCase(Locale.ENGLISH);
		this.subtype = subtype.trim().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Builds a MIME Type given a string that should have at least one slash. If the slash is not present, only the type is set to the string value.
	 *
	 * @param mimeType
	 * 		The mimetype -- must not be null
	 */
	public MimeType(final String mimeType) {
		// Example: "Text/Plain; charset=x" gives type "text" and subtype "plain; charset=x";
		// anything after a second slash is dropped, and "" gives type "" with subtype "".
		String[] parts = mimeType.split("/");
		type = parts[0].trim().toLowerCase(Locale.ENGLISH);

		if ( parts.length > 1 ) {
			subtype = parts[1].trim().toLowerCase(Locale.ENGLISH);
		} else {
			subtype = "";
		}
	}

	/**
	 * Determines whether a MIME type represents an image file.
	 *
	 * @param mimeType
	 * 		The type to check
	 * @return true if it is an image, false otherwise
	 */
	public static boolean isImage(final MimeType mimeType) {
		// A null mimeType throws. Types are stored lower-case, so new MimeType("IMAGE", "png")
		// still counts.
		return mimeType.getType().equals("image");
	}

	/**
	 * Determines whether a mimetype represents a video file
	 *
	 * @param mimeType
	 * 		the mimetype to check
	 * @return true if it is any video type
	 */
	public static boolean isVideo(final MimeType mimeType) {
		return mimeType.getType().equals("video");
	}

	/**
	 * Whether a thumbnail can be decoded from files of this type (images).
	 */
	public static boolean isThumbnailable(final MimeType mimeType) {
		return mimeType != null && isImage(mimeType);
	}

	/**
	 * Attempts to determine whether the mimetype given resolves to a zip file
	 *
	 * @param mimeType
	 * 		the mimetype to check
	 * @return true iff the mimetype is a zip file encoding
	 */
	public static boolean isZip(MimeType mimeType) {
		String type = mimeType.toString();

		// application/octet-stream counts as zip, but UNKNOWN does not, because it prints as an
		// empty string.
		return type.equals("application/zip") || type.equals("application/x-zip")
				|| type.equals("application/x-zip-compressed")
				|| type.equals("application/octet-stream")
				|| type.equals("application/x-compress")
				|| type.equals("application/x-compressed")
				|| type.equals("multipart/x-zip");
	}

	/**
	 * Attempts to determine whether the mimetype given represents an Android Package file
	 *
	 * @param mimeType
	 * 		the mimetype to check
	 * @return true if the mimetype represents an Android Package file
	 */
	public static boolean isApk(MimeType mimeType) {

		return mimeType.toString().equals("application/vnd.android.package-archive");
	}

	/**
	 * Parses a mimetype from a String value; returns UNKNOWN when it cannot be parsed.
	 */
	public static final MimeType parse(final String s) {
		// Null, or any string not shaped as token/token, gives UNKNOWN; parameters such as ";
		// charset=utf-8" make the whole match fail. "Image / PNG" gives image/png.
		if ( s == null ) {
			return UNKNOWN;
		}

		Matcher matcher = MIME_PATTERN.matcher(s);

		if ( matcher.matches() ) {
			String type = matcher.group(1), subtype = matcher.group(2);

			return new MimeType(type, subtype);
		}

		return UNKNOWN;
	}

	public static final String appendExtension(String fileName, MimeType mimeType) {
		// An existing extension is always kept, even when it does not fit the mime type.
		if ( !Strings.isNullOrEmpty(ExtensionMimeResolver.getExtension(fileName)) ) {
			AppLog.debug(MimeType.class, "File ", fileName, " already has an extension, keeping that extension");
		} else {
			Set<String> extensions = ExtensionMimeResolver.getExtensionsForMimeType(mimeType);

			if ( extensions.size() > 0 ) {
				// Appends the first extension, either the Drive export one or the alphabetically
				// first from the database; nothing is appended when none is known.
				fileName = fileName + "." + extensions.iterator().next();
			}
		}

		return fileName;
	}

	public static MimeType fromFileName(String pFilePath) {
		String extension = ExtensionMimeResolver.getExtension(pFilePath);

		if ( "".equals(extension) ) {
			return UNKNOWN;
		}

		return ExtensionMimeResolver.getMimeType(extension);
	}

	/*
	 * The type portion of the MIME type. This variable should not change in its lifespan.
	 */
	public final String type;
	/*
	 * The subtype portion of the MIME type. This variable should not change in its lifespan.
	 */
	public final String subtype;

	/**
	 * Gets this MIME type's type, i.e. the part before the slash.
	 *
	 * @return The MIME type string.
	 */
	public final String getType() {
		return type;
	}

	/**
	 * Converts a MIME type to a string in the format "type/subtype".
	 *
	 * @return The MIME type string.
	 */
	@Override
	public final String toString() {
		// This is an identity check, not equals: only the UNKNOWN constant prints as empty. An
		// equal instance, such as OCTET_STREAM or one read from a parcel, prints
		// "application/octet-stream".
		if ( this == UNKNOWN ) {
			return "";
		}

		return type + "/" + subtype;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;

		if ((o instanceof MimeType) == false) {
			return false;
		}

		final MimeType other = (MimeType) o;
		// The constructors never store null parts, so this compares two non-null strings.
		return Objects.equal(type, other.type) && Objects.equal(subtype, other.subtype);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal types share a hash. The long
		// between them keeps "ab" with "c" and "a" with "bc" from hashing the same byte stream.
		return MimeType.HASHER.newHasher().putString(type, Charset.defaultCharset()).putLong(6599132169294257285L).putString(subtype, Charset.defaultCharset()).hash().asInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes type, then subtype; CREATOR reads them back in that order.
		dest.writeString(type);
		dest.writeString(subtype);
	}

	/**
	 * Determines whether a MIME Type matches another MIME Type, possibly with wildcards. For example "image/png" matches "image/*" and "image/png", but not
	 * "image/jpeg".
	 *
	 * @param toCompare
	 * 		The MIME type to compare against, possibly with wildcards.
	 * @return True if the MIME types match, false if they don't.
	 */
	public boolean matches(final MimeType toCompare) {
		final String type1 = type.toLowerCase();
		final String subtype1 = subtype.toLowerCase();

		final String type2 = toCompare.type.toLowerCase();
		final String subtype2 = toCompare.subtype.toLowerCase();

		boolean typeMatches = false;
		boolean subtypeMatches = false;

		if ( type1.equals("*") || type2.equals("*") || type1.equals(type2) ) {
			typeMatches = true;
		}

		if ( subtype1.equals("*") || subtype2.equals("*") || subtype1.equals(subtype2) ) {
			subtypeMatches = true;
		}

		return typeMatches && subtypeMatches;
	}

	public final boolean isDirectory() {
		// The c.m.a.dir type covers DIR_PLAIN, DIR_ZIP and DIR_BUCKET; Drive folder and album
		// types also count as directories.
		return getType().equals("c.m.a.dir")
				|| DriveFileSystem.FOLDER_MIME_TYPE.equals(this)
				|| DriveFileSystem.ALBUM_MIME_TYPE.equals(this);
	}
}
